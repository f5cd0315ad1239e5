/*
 * Hosts one content fragment at a time (map, trip or feedback). It shares helpers and the last
 * location with them through public fields and passes socket and location events to the listeners
 * they register. Trip updates arrive on a Socket.IO event named after the stored trip id.
 * followTrip stores the current trip's id and subscribes; opening the map or feedback screen, a
 * successful cancel or a driver cancellation unsubscribes. onStop drops the subscription, location
 * updates and reconnect handler, and onStart restores them. Each fragment switch resets the
 * toolbar first, so the new screen sets its own title and icons after that.
 */
package com.elluminati.eber;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elluminati.eber.models.datamodels.TripDetailOnSocket;
import com.elluminati.eber.models.responsemodels.CancelTripResponse;
import com.elluminati.eber.models.singleton.AddressUtils;
import com.elluminati.eber.models.singleton.CurrentTrip;
import com.mozserver.taximarcelo.R;
import com.stripe.android.Stripe;

import org.json.JSONException;
import org.json.JSONObject;

import app.map.MapFragment;
import app.map.TripFragment;
import io.socket.client.Manager;
import io.socket.emitter.Emitter;
import network.ApiClient;
import network.ApiService;
import network.ParseContent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppLogger;
import utils.AppUtils;
import utils.CurrencyHelper;
import utils.LocationHelper;
import utils.PreferenceHelper;
import utils.SocketManager;

/** The launcher activity: keeps the toolbar, hosts the map, trip and feedback screens and hands events to them. */
public class MainDrawerActivity extends AppCompatActivity implements LocationListener {

    /**
     * Only one listener is kept; registering another replaces it.
     */
    public interface LocationUpdateListener {
        void onLocationUpdated(Location location);
    }

    public interface TripSocketListener {
        void onTripUpdated(TripDetailOnSocket tripDetail);
    }

    public interface CancelTripListener {
        void onTripCancelled(CancelTripResponse response);
    }

    /**
     * Implemented by the content fragment itself, which is looked up on reconnect instead of being
     * registered.
     */
    public interface RefreshListener {
        void onRefreshRequested(boolean shouldRefresh);
    }

    public interface TripUpdateListener {
        void onTripUpdated(boolean isDestinationChanged);
    }

    /**
     * Set in onCreate and read directly by fragments, such as FeedbackFragment reading currentTrip
     * and parseContent.
     */
    public PreferenceHelper preferenceHelper;
    public CurrentTrip currentTrip;
    public AddressUtils addressUtils;
    public ParseContent parseContent;
    public LocationHelper locationHelper;
    public CurrencyHelper currencyHelper;
    /**
     * The last fix from onLocationChanged; null until the first one arrives.
     */
    public Location currentLocation;
    public Stripe stripe;
    public TextView titleText;
    private Toolbar toolbar;
    private ImageView toolbarIcon;
    private Dialog waitingDialog;
    /**
     * True while the map is in booking mode; back then leaves booking mode instead of the
     * activity.
     */
    private boolean requestMode;
    private LocationUpdateListener locationListener;
    private TripSocketListener tripSocketListener;
    private TripUpdateListener tripUpdateListener;
    /**
     * The quoted event name currently subscribed to, or null; subscribeTripSocket compares against
     * it to skip subscribing to the same trip twice.
     */
    private String tripChannel;
    private final Emitter.Listener tripSocketEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Parsed on the socket's thread from the first event argument; only the delivery moves
            // to the main thread.
            final TripDetailOnSocket tripDetail = ApiClient.getGson().fromJson(args[0].toString(),
                    TripDetailOnSocket.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read when the runnable runs, so a listener cleared in between gets nothing.
                    if (tripSocketListener != null) {
                        tripSocketListener.onTripUpdated(tripDetail);
                    }
                }
            });
        }
    };

    /** After the socket reconnects, pushes may have been missed: the screen shown reloads its trip. */
    private final Emitter.Listener reconnectEvent = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
                    if (fragment instanceof RefreshListener) {
                        ((RefreshListener) fragment).onRefreshRequested(true);
                    }
                    if (tripUpdateListener != null) {
                        tripUpdateListener.onTripUpdated(true);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        preferenceHelper = new PreferenceHelper(this);
        currentTrip = CurrentTrip.getInstance();
        addressUtils = AddressUtils.getInstance();
        parseContent = ParseContent.getInstance();
        locationHelper = new LocationHelper(this);
        currencyHelper = new CurrencyHelper();
        stripe = new Stripe(this, preferenceHelper.getStripePublishableKey());
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.titleText);
        toolbarIcon = findViewById(R.id.ivToolbarIcon);
        // The toolbar arrow takes the same path as system back, so it also leaves booking mode
        // first.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only on a fresh start: after recreation the fragment manager restores the previous
        // fragment, and adding a map here would replace it.
        if (savedInstanceState == null) {
            openMapFragment();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        locationHelper.startLocationUpdates(this);
        SocketManager.getInstance().getSocket().io().on(Manager.EVENT_RECONNECT, reconnectEvent);
        // Resumes listening on the stored trip's event, if any, for example after returning from
        // the background.
        subscribeTripSocket();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationHelper.stopLocationUpdates();
        SocketManager.getInstance().getSocket().io().off(Manager.EVENT_RECONNECT, reconnectEvent);
        // This sets tripChannel to null, so the next onStart subscribes again.
        unsubscribeTripSocket();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // In booking mode on the map, back only leaves booking mode and the activity stays open.
        if (requestMode && fragment instanceof MapFragment) {
            ((MapFragment) fragment).setBookingMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Updates restart only when the location permission request was granted; the map then
        // recenters.
        if (requestCode == LocationHelper.PERMISSION_REQUEST_CODE && AppUtils.hasLocationPermission(this)) {
            locationHelper.startLocationUpdates(this);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            if (fragment instanceof MapFragment) {
                ((MapFragment) fragment).moveToCurrentLocation(true);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored even when no listener is set, so a screen can read the latest fix when it
        // registers later.
        currentLocation = location;
        if (locationListener != null) {
            locationListener.onLocationUpdated(location);
        }
    }

    public void updateCountryCode(String countryCode) {
        addressUtils.setCountryCode(countryCode);
    }

    public void resetToolbar() {
        titleText.setText("");
        setRequestMode(false);
        setToolbarRightIcon(null, null);
        // The title colour is left as it is because 0 is passed.
        setToolbarBackground(true, R.color.color_toolbar, 0);
    }

    /** The listener the toolbar's icon falls back to. */
    public void setToolbarListener(View.OnClickListener listener) {
        // Replaces only the click listener; the icon and visibility set by setToolbarRightIcon
        // stay.
        toolbarIcon.setOnClickListener(listener);
    }

    public void setTitleOnToolbar(String title) {
        titleText.setText(title);
    }

    /** Background colour, shadow on or off, and a title colour (0 keeps it). */
    public void setToolbarBackground(boolean isElevated, int colorId, int titleColorId) {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorId));
        toolbar.setElevation(isElevated ? getResources().getDimension(R.dimen.toolbar_elevation) : 0);
        if (titleColorId != 0) {
            titleText.setTextColor(ContextCompat.getColor(this, titleColorId));
        }
    }

    /** In request (booking) mode the toolbar shows a back arrow that leaves it. */
    public void setRequestMode(boolean isRequestMode) {
        requestMode = isRequestMode;
        toolbar.setNavigationIcon(isRequestMode ? ContextCompat.getDrawable(this, R.drawable.ic_toolbar_back) : null);
    }

    public void setToolbarRightIcon(Drawable icon, View.OnClickListener listener) {
        toolbarIcon.setImageDrawable(icon);
        // A null icon makes the view GONE so it takes no space; a null listener clears clicks.
        toolbarIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        toolbarIcon.setOnClickListener(listener);
    }

    public void setLocationListener(LocationUpdateListener listener) {
        locationListener = listener;
    }

    public void setTripSocketListener(TripSocketListener listener) {
        tripSocketListener = listener;
    }

    public void setTripUpdateListener(TripUpdateListener listener) {
        tripUpdateListener = listener;
    }

    /** "Waiting for a driver", with a cancel button that cancels the request and tells the listener. */
    public void showWaitingForProviderDialog(final CancelTripListener listener) {
        // A second call while the dialog is showing does nothing, so no second dialog is stacked.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            return;
        }
        // Subscribes before showing the dialog, so a driver acceptance pushed now reaches the trip
        // listener.
        followTrip();
        waitingDialog = new Dialog(this);
        waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitingDialog.setContentView(R.layout.dialog_waiting_provider);
        // Back and outside taps cannot close it; only the cancel button path or
        // closeWaitingForProviderDialog can.
        waitingDialog.setCancelable(false);
        waitingDialog.findViewById(R.id.btnCancelRequest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancelTrip does not close this dialog; closing it is left to the listener.
                cancelTrip(getString(R.string.text_cancel_request_reason), listener);
            }
        });
        // Showing a dialog for a finishing activity can throw, so it is skipped, while
        // waitingDialog still holds the dialog.
        if (!isFinishing()) {
            waitingDialog.show();
        }
    }

    public void closeWaitingForProviderDialog() {
        if (waitingDialog != null) {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            // Cleared so the next showWaitingForProviderDialog builds a fresh dialog.
            waitingDialog = null;
        }
    }

    public void cancelTrip(String reason, final CancelTripListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            // Taken from preferences, where followTrip stored it, not from currentTrip.
            jsonObject.put("trip_id", preferenceHelper.getTripId());
            jsonObject.put("cancel_reason", reason);
        } catch (JSONException e) {
            AppLogger.handleException("MainDrawerActivity", e);
        }
        AppUtils.showCustomProgressDialog(this, "", false, null);
        ApiClient.getClient().create(ApiService.class).cancelTrip(ApiClient.makeJSONRequestBody(jsonObject))
                .enqueue(new Callback<CancelTripResponse>() {
                    @Override
                    public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                        AppUtils.hideCustomProgressDialog();
                        if (parseContent.isSuccessful(response)) {
                            if (response.body().isSuccess()) {
                                // On success updates stop and the waiting flag is cleared. The
                                // listener is told even when isSuccess is false, but on a network
                                // failure it is never called.
                                unsubscribeTripSocket();
                                preferenceHelper.setWaitingForTrip(false);
                            }
                            listener.onTripCancelled(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                        AppUtils.hideCustomProgressDialog();
                        AppLogger.handleThrowable("MainDrawerActivity", t);
                    }
                });
    }

    /** The ride is requested: keep its id and follow its updates. */
    public void onTripRequested() {
        preferenceHelper.setWaitingForTrip(true);
        // followTrip takes the id from currentTrip, so currentTrip must already hold the new trip.
        followTrip();
    }

    /** The card could not be charged (error 899): let the rider fix the payment. */
    public void onPaymentError() {
        startActivity(new Intent(this, PaymentActivity.class));
    }

    public void goToTripFragment() {
        closeWaitingForProviderDialog();
        // subscribeTripSocket returns early when already on this trip's event, so following again
        // after the dialog subscribed does not subscribe twice.
        followTrip();
        showFragment(new TripFragment());
    }

    public void openMapFragment() {
        // The map has no trip to follow, so updates stop before the switch.
        unsubscribeTripSocket();
        showFragment(new MapFragment());
    }

    public void openFeedbackFragment() {
        unsubscribeTripSocket();
        showFragment(new FeedbackFragment());
    }

    /** The driver cancelled the trip. */
    public void notifyTripCancelled() {
        // Only stops updates and tells the user; the shown screen does not change here.
        unsubscribeTripSocket();
        AppUtils.showToast(getString(R.string.msg_trip_cancelled_by_driver), this);
    }

    public void makePhoneCall(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    private void showFragment(Fragment fragment) {
        resetToolbar();
        // commitAllowingStateLoss lets network callbacks switch screens after state is saved, at
        // the cost that the switch can be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment)
                .commitAllowingStateLoss();
    }

    private void followTrip() {
        // Copying the id to preferences makes subscribe, cancelTrip and ChatActivity all use the
        // same trip id.
        preferenceHelper.putTripId(currentTrip.getTripId());
        subscribeTripSocket();
    }

    /** Trip updates arrive on event "'" + tripId + "'". */
    private void subscribeTripSocket() {
        String tripId = preferenceHelper.getTripId();
        // Example: trip id abc gives event 'abc', and when that is already the channel nothing
        // happens; a null or empty id subscribes to nothing.
        if (TextUtils.isEmpty(tripId) || ("'" + tripId + "'").equals(tripChannel)) {
            return;
        }
        // Leaves the previous trip's event first, so only one trip is listened to at a time.
        unsubscribeTripSocket();
        tripChannel = "'" + tripId + "'";
        SocketManager.getInstance().connectSocket();
        SocketManager.getInstance().getSocket().on(tripChannel, tripSocketEvent);
    }

    private void unsubscribeTripSocket() {
        if (tripChannel != null) {
            SocketManager.getInstance().getSocket().off(tripChannel, tripSocketEvent);
            // Reset so that a later subscribe to the same trip is not skipped.
            tripChannel = null;
        }
    }
}
