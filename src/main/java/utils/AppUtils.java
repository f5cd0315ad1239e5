/*
 * Static helpers shared across screens: one shared progress dialog, toasts that look up server
 * messages and error codes in string resources, drawable-to-bitmap conversion, and small
 * address-text and location-permission helpers.
 */
package utils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.mozserver.taximarcelo.R;

import java.util.TimeZone;

public class AppUtils {
    /**
     * Only one progress dialog exists at a time; showing a new one dismisses the old one, and
     * hiding clears the reference.
     */
    private static Dialog progressDialog;

    public static void showCustomProgressDialog(Context context, String message, boolean isCancelable,
                                                DialogInterface.OnCancelListener cancelListener) {
        // Hiding first keeps a second call from leaving the earlier dialog on screen with no
        // reference left to dismiss it.
        hideCustomProgressDialog();
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        // A null or empty message keeps the layout's own text.
        if (!TextUtils.isEmpty(message)) {
            ((TextView) progressDialog.findViewById(R.id.tvProgressMessage)).setText(message);
        }
        progressDialog.setCancelable(isCancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public static void hideCustomProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** A server message is shown as the string message_code_<message> when the app has one. */
    public static void showMessageToast(String message, Context context) {
        // getIdentifier returns 0 when no such string exists; for example, message "21" looks up
        // message_code_21 and, without it, shows "21" itself.
        int id = context.getResources().getIdentifier("message_code_" + message, "string", context.getPackageName());
        showToast(id == 0 ? message : context.getString(id), context);
    }

    /** Shows the string error_code_<code>. */
    public static void showErrorToast(int code, Context context) {
        int id = context.getResources().getIdentifier("error_code_" + code, "string", context.getPackageName());
        // An unknown code shows msg_error_code formatted with the number instead.
        showToast(id == 0 ? context.getString(R.string.msg_error_code, code) : context.getString(id), context);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, not copied, so changes to it affect the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Shape and colour drawables report an intrinsic size of -1, so Math.max keeps the bitmap
        // at least 1x1, because createBitmap rejects sizes below 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw; otherwise the drawable paints into empty bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** Any drawable resource, vector and shape drawables too. */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        // AppCompatResources also inflates vector drawables on API levels without native vector
        // support.
        return drawableToBitmap(AppCompatResources.getDrawable(context, drawableId));
    }

    /** unit 1 = kilometres, otherwise miles (the city's unit). */
    public static String getDistanceUnit(Context context, int unit) {
        return context.getString(unit == 1 ? R.string.text_unit_km : R.string.text_unit_mile);
    }

    public static String getEtaString(Context context, String minutes) {
        return context.getString(R.string.text_eta) + " : " + minutes + " " + context.getString(R.string.text_unit_min);
    }

    public static String getTimeZoneName() {
        return TimeZone.getDefault().getID();
    }

    /** The first part of an address (up to its first comma). */
    public static String trimString(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        // A comma at index 0 is ignored, so ", Main" comes back whole after trimming, while "12
        // Main St, Springfield" gives "12 Main St".
        int comma = address.indexOf(',');
        return (comma > 0 ? address.substring(0, comma) : address).trim();
    }

    /** An address on one line: its parts joined by ", ". */
    public static String formatAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        // Commas and newlines, with any surrounding spaces, become separators, so "12 Main St,\n
        // Springfield" becomes "12 Main St, Springfield"; an empty part between two commas stays
        // as a blank entry.
        return TextUtils.join(", ", address.trim().split("\\s*[,\\n]\\s*"));
    }

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location permission counts as granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
