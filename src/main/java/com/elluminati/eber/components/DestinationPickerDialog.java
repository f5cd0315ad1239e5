/*
 * Collects a destination address in a text field prefilled by the caller, then geocodes it with
 * the Google Geocoding API through Retrofit. The static resolveAddress does the network work and
 * reports only successes through AddressCallback; each failure ends in a toast. The dialog stays
 * open until a lookup succeeds, then dismisses itself before passing the formatted address, the
 * coordinates and the constructor's flag to the subclass's onAddressSelected.
 */
package com.elluminati.eber.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.mozserver.taximarcelo.R;

import java.util.HashMap;

import network.ApiClient;
import network.ApiService;
import network.ParseContent;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppLogger;
import utils.AppUtils;
import utils.PreferenceHelper;

/**
 * The user types an address; it is resolved through the geocode call and handed back with its LatLng and the
 * flag the dialog was made with.
 */
public abstract class DestinationPickerDialog extends Dialog {

    public interface AddressCallback {
        void onAddressResolved(String address, LatLng latLng);
    }

    /**
     * The Yes-button lambda captures flag, and flag comes back unchanged in onAddressSelected.
     */
    public DestinationPickerDialog(Activity activity, LatLng latLng, String address, final int flag) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_destination_picker);
        final EditText addressEdit = findViewById(R.id.etDestinationAddress);
        addressEdit.setText(address);
        // No only dismisses; onAddressSelected is not called, so cancelling reports nothing to the
        // subclass.
        findViewById(R.id.btnNo).setOnClickListener(v -> dismiss());
        // The text is trimmed first, so input made only of spaces counts as empty. Each tap starts
        // a new request, and the dialog closes only inside the success callback.
        findViewById(R.id.btnYes).setOnClickListener(v -> resolveAddress(getContext(),
                addressEdit.getText().toString().trim(), (resolvedAddress, resolvedLatLng) -> {
                    dismiss();
                    onAddressSelected(resolvedAddress, resolvedLatLng, flag);
                }));
    }

    /**
     * Shared with DestinationSelectionActivity: an empty address gets msg_add_destination_first, an unknown one
     * msg_address_not_found; a resolved one reaches the callback.
     */
    public static void resolveAddress(final Context context, String address, final AddressCallback callback) {
        // The method returns before any request is built, so the callback never runs for empty
        // input.
        if (TextUtils.isEmpty(address)) {
            AppUtils.showToast(context.getString(R.string.msg_add_destination_first), context);
            return;
        }
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("address", address);
        // The key is read from stored preferences on every call, and both entries are sent as
        // query parameters of the geocode request.
        queryMap.put("key", new PreferenceHelper(context).getGoogleServerKey());
        new ApiClient().getGoogleApiClient("https://maps.googleapis.com/maps/").create(ApiService.class)
                .getGoogleGeocode(queryMap).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Stays null when the HTTP response is not successful or when reading or
                        // parsing the body throws, so both cases reach the not-found toast below.
                        HashMap<String, String> map = null;
                        if (ParseContent.getInstance().isSuccessful(response)) {
                            try {
                                map = ParseContent.getInstance().parseGeocode(response.body().string());
                            } catch (Exception e) {
                                AppLogger.handleException(DestinationPickerDialog.class.getSimpleName(), e);
                            }
                        }
                        // A parsed map without a "lat" entry gets the same not-found toast as a
                        // failed request.
                        if (map == null || map.get("lat") == null) {
                            AppUtils.showToast(context.getString(R.string.msg_address_not_found), context);
                        } else {
                            // The address passed on is the geocoder's formatted one, not the typed
                            // text. For example, lat "12.5" and lng "-3.25" become LatLng(12.5,
                            // -3.25).
                            callback.onAddressResolved(map.get("formatted_address"), new LatLng(
                                    Double.parseDouble(map.get("lat")), Double.parseDouble(map.get("lng"))));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network or conversion failures are logged and then get the same message
                        // as an unknown address, so the user sees no difference between them.
                        AppLogger.handleThrowable(DestinationPickerDialog.class.getSimpleName(), t);
                        AppUtils.showToast(context.getString(R.string.msg_address_not_found), context);
                    }
                });
    }

    /**
     * Called after the dialog has been dismissed, with the flag that was given to the constructor.
     */
    public abstract void onAddressSelected(String address, LatLng latLng, int flag);
}
