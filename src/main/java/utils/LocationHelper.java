/*
 * Wraps the platform location service: it picks the newest last known location, checks that GPS or
 * network location is on, asks for location permissions and streams updates. Results go to the
 * listener passed in, synchronously, except when the settings check has to show a dialog. Updates
 * go through one registered listener, so each startLocationUpdates needs a matching
 * stopLocationUpdates.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.mozserver.taximarcelo.R;

public class LocationHelper {
    public static final int PERMISSION_REQUEST_CODE = 2;
    private final Context context;
    private final LocationManager locationManager;
    /**
     * Non-null exactly while updates are registered; removeUpdates needs this same object.
     */
    private LocationListener updatesListener;

    public LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Hands on the newest last known fix of any provider (null when there is none or no permission). */
    public void getLastLocation(Activity activity, OnSuccessListener<Location> listener) {
        Location best = null;
        if (AppUtils.hasLocationPermission(activity)) {
            // Only enabled providers are asked, and the location with the latest time wins, so a
            // network reading from 10 s ago beats a GPS reading from a minute ago.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        listener.onSuccess(best);
    }

    /** With location on, calls onSuccess; otherwise offers the location settings (result requestCode). */
    public void checkLocationSetting(final Activity activity, final int requestCode, final OnSuccessListener<Void> listener,
                                     final NavigationHelper.NavigationCallback callback) {
        // Either provider being on is enough.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            listener.onSuccess(null);
            return;
        }
        // The dialog can't be dismissed. The settings button returns to the activity under
        // requestCode, not now calls callback.onCancel, and listener is never called on this path.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.msg_location_off)
                .setCancelable(false)
                .setPositiveButton(R.string.text_location_settings, (dialog, which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode))
                .setNegativeButton(R.string.text_not_now, (dialog, which) -> callback.onCancel())
                .show();
    }

    public void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    public void startLocationUpdates(LocationListener listener) {
        // A second start is ignored, even with a different listener, until stopLocationUpdates
        // clears the field.
        if (updatesListener != null || !AppUtils.hasLocationPermission(context)) {
            return;
        }
        updatesListener = listener;
        for (String provider : locationManager.getProviders(true)) {
            // The same listener goes to every enabled provider, on the main thread, at most every
            // 5000 ms and after 5 m of movement; one removeUpdates call drops them all.
            locationManager.requestLocationUpdates(provider, 5000, 5, listener, Looper.getMainLooper());
        }
    }

    public void stopLocationUpdates() {
        if (updatesListener != null) {
            locationManager.removeUpdates(updatesListener);
            updatesListener = null;
        }
    }
}
