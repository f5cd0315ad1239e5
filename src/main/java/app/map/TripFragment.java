/*
 * Runs the rider's screen for a trip in progress: map markers and routes, driver details, payment
 * and promo choices, cancel or SOS, ETA sharing and a chat badge. loadTripDetail polls the trip on
 * start, on local broadcasts and on flagged socket updates. It hands each status to
 * handleProviderStatus, whose tripStatus field lets each stage fire once. Unflagged socket updates
 * move the provider marker and camera and refresh distance and time, while timers tick trip and
 * wait times in between. Card charges are confirmed through Stripe and finished in
 * onActivityResult, and listeners and the receiver are attached in onStart and removed in onStop.
 */
package app.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.content.res.AppCompatResources;

import app.adapter.PaymentGatewayAdapter;
import network.ApiClient;
import network.ApiService;
import network.ParseContent;
import directions.DirectionsHelper;
import utils.AppLogger;
import utils.ImageLoader;
import utils.LatLngEvaluator;
import utils.SocketManager;
import utils.AppUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.elluminati.eber.ChatActivity;
import com.elluminati.eber.MainDrawerActivity;
import com.elluminati.eber.PaymentActivity;
import com.elluminati.eber.components.ConfirmDialog;
import com.elluminati.eber.components.CustomEventMapView;
import com.elluminati.eber.components.DestinationPickerDialog;
import com.elluminati.eber.components.MessageDialog;
import com.elluminati.eber.components.MyFontButton;
import com.elluminati.eber.components.MyFontEdittextView;
import com.elluminati.eber.components.MyFontTextView;
import com.elluminati.eber.components.MyFontTextViewMedium;
import com.elluminati.eber.components.PaymentModeDialog;
import com.elluminati.eber.components.PromoCodeDialog;
import com.elluminati.eber.models.datamodels.Message;
import com.elluminati.eber.models.datamodels.PaymentGateway;
import com.elluminati.eber.models.datamodels.TripDetailOnSocket;
import com.elluminati.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.elluminati.eber.models.responsemodels.CancelTripResponse;
import com.elluminati.eber.models.responsemodels.CardsResponse;
import com.elluminati.eber.models.responsemodels.IsSuccessResponse;
import com.elluminati.eber.models.responsemodels.PromoResponse;
import com.elluminati.eber.models.responsemodels.ProviderDetailResponse;
import com.elluminati.eber.models.responsemodels.TripPathResponse;
import com.elluminati.eber.models.responsemodels.TripResponse;
import com.elluminati.eber.models.responsemodels.UpdateDestinationResponse;
import com.elluminati.eber.models.singleton.CurrentTrip;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mozserver.taximarcelo.R;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.gms.maps.OnMapReadyCallback;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;

/**
 * Each implemented interface is a separate way in. onMapReady stores the map, and onRouteReady
 * draws a route worked out by DirectionsHelper. The onTripUpdated overloads take socket updates
 * and destination-change notices, onTripCancelled takes the result of drawerActivity.cancelTrip,
 * and onDataChange watches the trip's chat node in Firebase.
 */
public class TripFragment extends BaseFragment
        implements OnMapReadyCallback, MainDrawerActivity.LocationUpdateListener, DirectionsHelper.DirectionsCallback,
        MainDrawerActivity.TripSocketListener, ValueEventListener, MainDrawerActivity.CancelTripListener,
        MainDrawerActivity.TripUpdateListener {

    /**
     * sourceLatLng is the pickup point from the last trip detail. destinationLatLng stays null
     * until a trip detail reports both destination coordinates as nonzero, and route, ETA and
     * marker code check for that null before using it.
     */
    private LatLng sourceLatLng, destinationLatLng;
    /**
     * The single status-message dialog reused by showProgress. dismissProgressDialog sets it back
     * to null, so the next showProgress builds a fresh one.
     */
    private MessageDialog progressDialog;
    /**
     * carNumberText and carModelText each do two jobs: they show the car number and model before
     * the trip begins, then total distance and total time once status is 6.
     */
    private TextView pickupAddressText, destinationAddressText, tripNumberText, ratingText, carNumberText;
    TextView carModelText;
    private TextView paymentLabel;
    /**
     * promoButton's tag holds the Boolean set by setPromoState. onClick reads it to choose between
     * removing the promo and opening the promo dialog.
     */
    private TextView promoButton;
    private Polyline routePolyline;
    /**
     * tripPath gathers the travelled route. Points come from loadTripPath and
     * updateProviderMarker, and only updateProviderMarker draws it on the map.
     */
    private PolylineOptions tripPath;
    private Marker providerMarker, userMarker, destinationMarker;
    private LatLng providerLatLng;
    private ImageButton cardButton, cashButton, mpesaButton, paypalButton;
    private ImageView etaShareButton;
    private FrameLayout paymentLayout;
    private FloatingActionButton paymentFab, targetFab;
    private Dialog genericDialog;
    private LinearLayout cardLayout, cashLayout, mpesaLayout, paypalLayout;
    private boolean paymentLayoutVisible;
    private LinearLayout waitTimeLayout, carDetailLayout, tripNoLayout, driverDetailLayout;
    private Spinner paymentSpinner;
    private PaymentGatewayAdapter paymentAdapter;

    private PromoCodeDialog promoDialog;
    private ConfirmDialog paymentFailedDialog;
    private Dialog cancelReasonDialog;
    private DestinationPickerDialog destinationDialog;
    private GoogleMap googleMap;
    private CustomEventMapView mapView;

    private boolean etaShareEnabled = true;
    /**
     * Holds the reason picked in the cancel dialog. Only that dialog's cancel button resets it, so
     * a reason chosen earlier is still set when the dialog is closed another way and opened again.
     */
    private String cancelReason = "";
    /**
     * Gates the two camera paths. moveCamera runs only while it is true and clears it, and
     * animateCameraPath runs only while it is false. The target button and a successful
     * destination update set it back to true.
     */
    private boolean cameraFollowing = true;
    /**
     * The points the camera fits to. updateMapMarkers rebuilds the list and the target button
     * reuses it.
     */
    private ArrayList<LatLng> routePoints;
    private NumberFormat currencyFormat;
    private Button cancelTripButton;
    private DatabaseReference tripDatabaseRef;
    private ConfirmDialog sosDialog;
    private String distanceUnit;
    private LocalBroadcastManager localBroadcastManager;
    private TripEventReceiver tripReceiver;
    /**
     * Each flag stops its timer from being started twice and tells the matching stop method
     * whether there is anything to cancel.
     */
    private boolean waitTimerRunning, tripTimerRunning;
    private CountDownTimer waitCountDownTimer;
    /**
     * The latest trip status body. applyPromo writes the new promo id into it and removePromo
     * reads that id back, so both need a trip detail that has already loaded.
     */
    private TripResponse tripResponse;
    private IntentFilter intentFilter;
    private PaymentModeDialog paymentModeDialog;
    private ArrayList<PaymentGateway> paymentGateways;
    private TextView waitTimeValue;
    private MyFontTextViewMedium waitTimeLabel;
    private MyFontTextViewMedium totalTimeLabel;
    private MyFontTextViewMedium totalDistanceLabel;
    private MyFontTextViewMedium driverNameText;
    private ImageView driverPhotoView, callDriverButton, chatButton, driverCarImage, messageBadge;
    private DirectionsHelper directionsHelper;
    /**
     * The pool is built for one stream. The arrived and started sounds share the soundPlaying
     * flag, so while either one plays the other is not started.
     */
    private SoundPool soundPool;
    private int bulletinSoundId;
    private boolean soundPlaying, soundLoaded;
    private int driverArrivedSoundId;
    private int arrivedStreamId, startedStreamId;
    /**
     * The last bearing handed to moveCamera. onTripUpdated subtracts it from the socket's bearing
     * before passing the result on to updateMapMarkers.
     */
    private float bearing = 0;
    /**
     * Stays -1 until the first trip detail with a status of at least 1, then takes that status.
     * After that it only moves through 2, 4, 6 and 9 as handleProviderStatus fires each stage. The
     * value 9 also turns the cancel button into SOS.
     */
    private int tripStatus = -1;

    /**
     * Static, so every instance of this fragment shares it. startTripTimer replaces it and
     * stopTripTimer cancels whichever timer it holds at that moment.
     */
    private static Timer minuteTimer;

    /**
     * distanceUnit is the label set by loadTripDetail. A distance of 3.4 is shown as
     * "3.4" followed by that label.
     */
    private void showTotalDistance(double km) {
        // The shared distanceFormat decides how many decimals are shown, so the text follows that
        // formatter rather than the raw double.
        String distance = drawerActivity.parseContent.distanceFormat.format(km);
        carNumberText.setText(String.format("%s %s", distance, distanceUnit));
    }

    final void showTotalTime(int minute) {
        // The raw minute count is kept as the view's tag so MinuteTickRunnable can compare it with
        // the minute last shown and never step back. For example, after a socket update shows 14,
        // a timer tick holding 13 leaves the text alone.
        carModelText.setTag(minute);
        String time = drawerActivity.parseContent.minuteFormat.format(minute);
        carModelText.setText(String.format("%s %s", time,
                drawerActivity.getResources().getString(R.string.text_unit_mins)));
    }

    /**
     * Called from onMapReady. The top and bottom padding move the camera centre and any bounds
     * fitting away from those edges, so markers fitted by zoomToPoints stay inside the inset area.
     * It also loads the map style from a raw JSON resource.
     */
    private void setupMap() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        int left = 0;
        int top = drawerActivity.getResources().getDimensionPixelOffset(R.dimen.map_trip_padding_top);
        int right = 0;
        int bottom = drawerActivity.getResources().getDimensionPixelOffset(R.dimen.map_trip_padding_bottom);
        googleMap.setPadding(left, top, right, bottom);
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(drawerActivity, R.raw.styleable_map));
    }

    /**
     * Slides a marker from where it is now to toPosition over 3 seconds at constant speed, asking
     * latLngInterpolator for each in-between point. Nothing happens when marker is null.
     */
    private void animateMarker(final Marker marker, LatLng toPosition,
                               final LatLngEvaluator latLngInterpolator, float bearing) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(toPosition.latitude, toPosition.longitude);
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // An exception during one frame is swallowed. The marker stays where it was
                    // for that frame and the animation goes on with the next one.
                    try {
                        float v = valueAnimator.getAnimatedFraction();
                        LatLng newPosition =
                                latLngInterpolator.evaluate(
                                        v,
                                        startPosition, endPosition);
                        marker.setPosition(newPosition);
                        // Setting the anchor to the icon's middle on every frame keeps the icon
                        // centred on the coordinate while it moves.
                        marker.setAnchor(0.5f,0.5f);
                    } catch (Exception ex) {
                    }

                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            // The same 3000 ms is used by moveCamera and animateCameraPath, so the marker and
            // camera movements run side by side.
            valueAnimator.setDuration(3000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.start();
        }
    }

    private void registerListener() {
        // Registers this fragment as the activity's location listener. The onLocationUpdated
        // callback here has an empty body.
        drawerActivity.setLocationListener(this);
    }

    /**
     * Asks the server to connect a call to the provider, sending the trip id and type 1; onClick
     * uses this path when call masking is on. On any reply the call notice dialog opens and the
     * call button is disabled for 5 seconds, which blocks repeat taps for that time. A network
     * failure only hides the progress dialog and logs.
     */
    private void callDriver() {
        AppUtils.showCustomProgressDialog(drawerActivity, "", false, null);
        JSONObject object = new JSONObject();
        try {
            object.put("trip_id", drawerActivity.preferenceHelper.getTripId());
            object.put("type", 1);
            ApiClient.getClient().create(ApiService.class).callProvider(ApiClient.makeJSONRequestBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.hideCustomProgressDialog();
                    showCallDialog();
                    callDriverButton.setEnabled(false);
                    // Retrofit's enqueue delivers callbacks on the Android main thread, so this
                    // Handler posts to the main looper and the button is re-enabled on the UI
                    // thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callDriverButton.setEnabled(true);
                        }
                    }, 5000);
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppUtils.hideCustomProgressDialog();
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }

    /**
     * Opens the system share chooser with the ETA sentence as plain text, then turns the ETA
     * button back on. The chooser is a separate activity, so this method returns at once.
     */
    private void shareEta(String eta) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, eta);
        startActivity(
                Intent.createChooser(intent,
                        drawerActivity.getResources().getString(R.string.text_wait_share_eta)));
        etaShareEnabled = true;
    }

    /**
     * Mirrors the provider-accepted flag onto the activity's waiting dialog. A value of 1 closes
     * it, 2 opens it with this fragment passed in, and any other value leaves it as it is.
     */
    private void handleAcceptedState(int isProviderAccepted) {
        switch (isProviderAccepted) {
            case 1:
                drawerActivity.closeWaitingForProviderDialog();
                break;
            case 2:
                drawerActivity.showWaitingForProviderDialog(this);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the trip clock from the given minute count, but only while the fragment is attached
     * and no clock is running. The first tick comes after 1 second and then one every 60 seconds,
     * and each tick moves to the UI thread through MinuteTickRunnable.
     */
    private void startTripTimer(int minute) {
        if (isAdded()) {
            AppLogger.log("MINUTE", "" + minute);
            AppLogger.log("TripTimeCounter", "Start");
            if (!tripTimerRunning) {
                tripTimerRunning = true;
                minuteTimer = null;
                minuteTimer = new Timer();
                minuteTimer.scheduleAtFixedRate(new MinuteTimerTask(this, minute),
                        1000,
                        60000);
            }
        }
    }

    /**
     * Fits the payment choices to what the account allows, then shows the trip's current mode.
     * With card off, the card row is hidden, the payment button is made non-clickable and the
     * gateway list becomes a single cash entry with id 1. With cash off, only the cash row is
     * hidden and the button is made non-clickable. With both on, a cash entry is added after the
     * server's gateways. When both flags are 0, the card branch wins.
     */
    private void setupPaymentOptions(ArrayList<PaymentGateway> paymentGateways) {
        PaymentGateway paymentGateway;
        if (drawerActivity.preferenceHelper.getPaymentCardAvailable() == 0) {
            cardLayout.setVisibility(View.GONE);
            paymentFab.setClickable(false);
            paymentGateways.clear();
            paymentGateway = new PaymentGateway();
            paymentGateway.setId(1);
            paymentGateway.setName(drawerActivity.getResources().getString(R.string.text_cash));
            paymentGateways.add(paymentGateway);
        } else if (drawerActivity.preferenceHelper.getPaymentCashAvailable() == 0) {
            cashLayout.setVisibility(View.GONE);
            paymentFab.setClickable(false);
        } else {
            paymentGateway = new PaymentGateway();
            paymentGateway.setId(1);
            paymentGateway.setName(drawerActivity.getResources().getString(R.string.text_cash));
            paymentGateways.add(paymentGateway);
        }

        // payment modes: 0 card, 1 cash, 2 M-Pesa, 3 PayPal
        updatePaymentMode(drawerActivity.currentTrip.getPaymentMode() == 0,
                drawerActivity.currentTrip.getPaymentMode() == 2,
                drawerActivity.currentTrip.getPaymentMode() == 3,
                drawerActivity.currentTrip.getPaymentMode() == 1);

    }

    /**
     * Shows the wait-time row and counts seconds up from the start value once a second, for at
     * most 24 hours (86,400,000 ms). A negative start is shown as time left: from -3 the ticks
     * show 2s, 1s, 0s, then 1s, 2s and upward. Once the count turns positive, the "starts after"
     * label switches to the plain wait-time label. The call is ignored while a wait timer is
     * already running.
     */
    private void startWaitTimer(final int seconds) {

        if (!waitTimerRunning) {
            AppLogger.log("SECONDS", String.valueOf(seconds));
            AppLogger.log("WaitTimeCountDownTimerStart", "Start");
            toggleWaitTimeLayout(true);
            waitTimerRunning = true;
            waitCountDownTimer = null;
            waitCountDownTimer = new CountDownTimer(86400000L, 1000) {
                // The counter lives inside the anonymous timer, so each new timer starts from the
                // seconds passed in rather than from the last count shown.
                long i = seconds;
                public void onTick(long millisUntilFinished) {
                    i++;
                    if (i > 0 && TextUtils.equals(waitTimeLabel.getText().toString(), drawerActivity.getResources().getString(R.string.text_wait_time_start_after))) {
                        waitTimeLabel.setText(drawerActivity.getResources().getString(R.string.text_wait_time));
                    }
                    if (i < 0) {
                        waitTimeValue.setText(String.format("%ss", String.valueOf(i * -1)));
                    } else {
                        waitTimeValue.setText(String.format("%ss", String.valueOf(i)));
                    }
                }

                // When the 24 hours run out, only the running flag is cleared and the wait row
                // stays on screen.
                public void onFinish() {

                    waitTimerRunning = false;
                }
            };
            waitCountDownTimer.start();

        }
    }

    /**
     * Example trace: a first detail at status 2 sets tripStatus to 2, so onTripStarted fires and
     * moves it to 4. A later reload still at 2 now finds 4 and does nothing. The first reload at
     * status 4 fires onDriverArrived and moves tripStatus to 6, so dialogs and sounds are not
     * repeated on the same status.
     */
    private void handleProviderStatus(int isProviderStatus) {
        // tripStatus holds the next status this screen still has to react to
        switch (isProviderStatus) {
            case 1:
                // Status 1 only primes tripStatus, so the next detail at status 2 triggers
                // onTripStarted.
                tripStatus = 2;
                break;
            case 2:
                if (tripStatus == isProviderStatus) {
                    onTripStarted();
                }

                break;
            case 4:
                if (tripStatus == isProviderStatus) {
                    onDriverArrived();
                }
                // The wait timer can start on any status-4 reload, not just the first. Waiting
                // must be charged, the timer must not already be running and the fare must not be
                // fixed. The trip's total wait time is the timer's start value in seconds.
                if (drawerActivity.currentTrip.getPriceForWaitingTime() > 0 && !waitTimerRunning && !tripResponse.getTrip().isFixedFare()) {
                    startWaitTimer(drawerActivity.currentTrip.getTotalWaitTime());
                }
                break;
            case 6:
                if (tripStatus == isProviderStatus) {
                    onTripBegun();
                }
                // Every status-6 reload refreshes time and distance from CurrentTrip. It also
                // starts the trip timer, which does nothing if one is already running, and closes
                // any cancel dialog that is still open.
                showTotalTime(CurrentTrip.getInstance().getTotalTime());
                showTotalDistance(CurrentTrip.getInstance().getTotalDistance());
                startTripTimer(CurrentTrip.getInstance().getTotalTime());
                dismissCancelDialog();
                break;
            case 9:
                // Completion is not gated on tripStatus, so every status-9 detail leads to
                // onTripCompleted.
                onTripCompleted();
                break;
            default:
                break;
        }
    }

    /**
     * etaShareEnabled blocks further taps while a share is pending. The two early exits here and
     * the distance lookup's answer or failure turn it back on. Sharing needs status 6 and a known
     * destination, and the ETA is measured from the pickup point.
     */
    private void requestEtaShare() {
        etaShareEnabled = false;
        if (drawerActivity.currentTrip.getIsProviderStatus() == 6) {
            if (destinationLatLng != null) {
                requestEtaToDestination(sourceLatLng, destinationLatLng);

            } else {
                etaShareEnabled = true;
                AppUtils.showToast(drawerActivity.getResources().getString(R.string.msg_with_out_destination_eta_not_share), drawerActivity);
            }

        } else {
            etaShareEnabled = true;
            AppUtils.showToast(drawerActivity.getResources().getString(R.string.msg_share_et_after_trip_start), drawerActivity);
        }
    }

    /**
     * Closes the cancel-reason dialog and hides the keyboard its text field may have opened. The
     * field is nulled so showCancelTripDialog builds a fresh dialog next time.
     */
    private void dismissCancelDialog() {
        if (cancelReasonDialog != null && cancelReasonDialog.isShowing()) {
            hideKeyboard(drawerActivity);
            cancelReasonDialog.dismiss();
            cancelReasonDialog = null;
        }
    }

    /**
     * Cancels the shared static timer. The flag check keeps an instance that never started a timer
     * from touching minuteTimer.
     */
    private void stopTripTimer() {
        if (tripTimerRunning) {
            AppLogger.log("TripTimeCounter", "Stop");
            tripTimerRunning = false;
            minuteTimer.cancel();
        }
    }

    /**
     * Also stops the started sound, so closing the status message silences it. That happens
     * through the OK button, completion, cancellation or payment success.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            stopStartedSound();
        }
    }

    /**
     * Hides the wait row and brings back the trip number and car rows before cancelling. It does
     * nothing when no wait timer is running.
     */
    private void stopWaitTimer() {
        AppLogger.log("WaitTimeCountDownTimerStart", "Stop");
        if (waitTimerRunning) {
            toggleWaitTimeLayout(false);
            waitTimerRunning = false;
            waitCountDownTimer.cancel();
        }
    }

    /**
     * Called from onDestroy so genericDialog is not left showing after the fragment goes away.
     */
    private void dismissDialogs() {
        if (genericDialog != null && genericDialog.isShowing()) {
            genericDialog.dismiss();
        }
    }

    /**
     * Fixed-rate trips lock the destination. Otherwise a tap on the address opens the destination
     * picker through onClick.
     */
    private void setDestinationClickable(boolean fixedFareCurrent) {
        if (fixedFareCurrent) {
            destinationAddressText.setClickable(false);
        } else {
            destinationAddressText.setClickable(true);
        }
    }

    /**
     * Starts a card charge for the trip with type 10. The server returns a Stripe payment method
     * and client secret, which are confirmed through drawerActivity.stripe with this fragment as
     * host. The progress dialog stays up through confirmation and the result handling in
     * onActivityResult hides it. With no saved payment method the failed dialog opens with code 0,
     * and an unsuccessful body opens it with the server's error code.
     */
    private void payWithCard() {
        AppUtils.showCustomProgressDialog(drawerActivity, "", false, null);
        JSONObject object = new JSONObject();
        try {
            object.put("type", 10);
            object.put("trip_id", drawerActivity.preferenceHelper.getTripId());
            object.put("user_id", drawerActivity.preferenceHelper.getUserId());
            object.put("token", drawerActivity.preferenceHelper.getSessionToken());
            ApiClient.getClient().create(ApiService.class).getStripePaymentIntent(ApiClient.makeJSONRequestBody(object))
                    .enqueue(new Callback<CardsResponse>() {
                @Override
                public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                    if (drawerActivity.parseContent.isSuccessful(response)) {
                        if (response.body().isSuccess()
                                && TextUtils.isEmpty(response.body().getError())) {
                            if (!TextUtils.isEmpty(response.body().getPaymentMethod())) {
                                ConfirmPaymentIntentParams confirmParams
                                        = ConfirmPaymentIntentParams.createWithPaymentMethodId(
                                        response.body().getPaymentMethod(),
                                        response.body().getClientSecret());
                                // Passing this fragment makes Stripe return any authentication
                                // result to this fragment's onActivityResult, where
                                // onPaymentResult finishes the flow.
                                drawerActivity.stripe.confirmPayment(TripFragment.this, confirmParams);
                            } else {
                                AppUtils.hideCustomProgressDialog();
                                showPaymentFailedDialog(0);
                            }

                        } else {
                            AppUtils.hideCustomProgressDialog();
                            showPaymentFailedDialog(response.body().getErrorCode());
                        }
                        // A non-empty error text is shown as a toast as well, whichever branch
                        // above ran.
                        if (!TextUtils.isEmpty(response.body().getError())) {
                            AppUtils.showToast(response.body().getError(), drawerActivity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CardsResponse> call, Throwable t) {
                    AppUtils.hideCustomProgressDialog();
                    AppLogger.handleThrowable(PaymentActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }
    }

    /**
     * Centres on the provider at zoom 17 with the given bearing over 3 seconds, keeping the
     * current tilt. It runs only while cameraFollowing is true and turns the flag off right away,
     * so repeated socket updates do not restart the follow animation. The flag comes back only
     * through the target button or a successful destination update.
     */
    private void moveCamera(float bearing, LatLng center) {
        if (center != null && cameraFollowing && googleMap != null) {
            this.bearing = bearing;
            AppLogger.log("CAMERA_BEARING", String.valueOf(bearing));
            CameraPosition camPos
                    = CameraPosition
                    .builder(googleMap.getCameraPosition())
                    .bearing(bearing)
                    .target(center)
                    .zoom(17)
                    .build();
            googleMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(camPos), 3000,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onCancel() {
                            AppLogger.log("CAMERA", "cancelling camera");
                            cameraFollowing = false;
                        }

                        @Override
                        public void onFinish() {
                            AppLogger.log("CAMERA", "FINISH");
                            cameraFollowing = false;
                        }
                    });
            // Cleared as soon as the animation starts, so the next socket update goes to
            // animateCameraPath even before this animation ends.
            cameraFollowing = false;
        }
    }

    /**
     * Adds the new point to the travelled path while the trip is running (status 6). The path is
     * drawn only while the fragment is at least STARTED. Each drawing adds a new Polyline built
     * from the whole path so far, so points gathered while stopped appear on the next drawing.
     */
    private void updateProviderMarker(LatLng latLng) {
        if (drawerActivity.currentTrip.getIsProviderStatus() == 6) {
            tripPath.add(latLng);
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                googleMap.addPolyline(tripPath);
            }
        }
    }

    /**
     * Pans the camera to the provider with a new bearing while keeping the zoom, and only when
     * follow mode is off. When the 3-second pan ends or is cancelled, the path is extended with
     * providerLatLng 3 seconds later, using whatever value the field holds at that moment.
     */
    private void animateCameraPath(LatLng center, float bearing) {
        if (center != null) {
            if (googleMap != null && !cameraFollowing) {
                CameraPosition camPos =
                        CameraPosition
                                .builder(googleMap.getCameraPosition())
                                .bearing(bearing)
                                .target(center)
                                .build();
                googleMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(camPos), 3000,
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onCancel() {
                                AppLogger.log("CameraPathDraw", "cancelling camera");
                                // Both callbacks do the same delayed extension, so a pan cut short
                                // by another camera move still records the position.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProviderMarker(providerLatLng);
                                    }
                                }, 3000);
                            }

                            @Override
                            public void onFinish() {
                                AppLogger.log("CameraPathDraw", "FINISH");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProviderMarker(providerLatLng);
                                    }
                                }, 3000);
                            }
                        });
            }

        }

    }

    /**
     * Returns the starting bearing, in degrees east of true north, from one point to the other,
     * using Location.bearingTo, which gives values from -180 to 180. If either point is null the
     * result is 0. For example, from a point due south of the target the result is about 0, and
     * from a point due west it is about 90.
     */
    private float computeBearing(LatLng from, LatLng to) {
        float bearing = 0;
        if (from != null && to != null) {
            Location start = new Location("start");
            start.setLatitude(from.latitude);
            start.setLongitude(from.longitude);

            Location end = new Location("end");
            end.setLatitude(to.latitude);
            end.setLongitude(to.longitude);

            bearing = start.bearingTo(end);
            AppLogger.log("BEARING", String.valueOf(bearing));
        }
        return bearing;
    }

    /**
     * Sets the payment button's icon and label and the mode stored in CurrentTrip. The flags are
     * checked in this order: card, mode 2, mode 3 (only when cash is false), then cash as the
     * fallback. Passing all false, as happens for an unknown mode, shows cash and stores mode 1.
     */
    private void updatePaymentMode(boolean card, boolean mpesa, boolean paypal, boolean cash) {
        if (card) {
            paymentFab.setImageDrawable(AppCompatResources.getDrawable(drawerActivity, R.drawable.cartaocredito));
            paymentLabel.setText(drawerActivity.getResources().getString(R.string.text_card));
            drawerActivity.currentTrip.setPaymentMode(0);
        } else if (mpesa) {
            paymentFab.setImageDrawable(AppCompatResources.getDrawable(drawerActivity, R.drawable.mpesa));
            paymentLabel.setText(drawerActivity.getResources().getString(R.string.text_mpesa));
            drawerActivity.currentTrip.setPaymentMode(2);
        } else if (paypal && !cash) {
            paymentFab.setImageDrawable(AppCompatResources.getDrawable(drawerActivity, R.drawable.paypal));
            paymentLabel.setText(drawerActivity.getResources().getString(R.string.text_paypal));
            drawerActivity.currentTrip.setPaymentMode(3);
        } else {
            paymentFab.setImageDrawable(AppCompatResources.getDrawable(drawerActivity, R.drawable.cashh));
            paymentLabel.setText(drawerActivity.getResources().getString(R.string.text_cash));
            drawerActivity.currentTrip.setPaymentMode(1);
        }
    }

    /**
     * Calls the Google Distance Matrix service for one origin and one destination, each sent as
     * "lat,lng" text; (12.5, 77.25) becomes "12.5,77.25". The key is the server key from
     * preferences. On success the parsed map gives the destination address and the duration text,
     * which are joined with the provider's name and fixed strings into one sentence for shareEta.
     * Both outcomes turn the ETA button back on.
     */
    private void requestEtaToDestination(LatLng source, LatLng destination) {
        AppLogger.log("API_DISTANCE_MATRIX", "called");
        AppUtils.showCustomProgressDialog(drawerActivity, "", false, null);

        StringBuilder sbOrigin = new StringBuilder();
        sbOrigin.append(source.latitude).append(",").append(source.longitude);
        StringBuilder sbDest = new StringBuilder();
        sbDest.append(destination.latitude).append(",").append(destination.longitude);

        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("origins", sbOrigin.toString());
        queryMap.put("destinations", sbDest.toString());
        queryMap.put("key", drawerActivity.preferenceHelper.getGoogleServerKey());

        new ApiClient()
                .getGoogleApiClient("https://maps.googleapis.com/maps/")
                .create(ApiService.class)
                .getGoogleDistanceMatrix(queryMap).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    AppUtils.hideCustomProgressDialog();
                    etaShareEnabled = true;
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        HashMap etaMap =
                                drawerActivity.parseContent.parseDistanceMatrix(response);
                        // A null map means the response could not be parsed, so nothing is shared.
                        // The progress dialog was already hidden above.
                        if (etaMap != null) {
                            String eta;
                            eta = drawerActivity.getResources().getString(R.string.text_i_will_reach) + " ";
                            eta += etaMap.get("destination_addresses") + " ";
                            eta += drawerActivity.getResources().getString(R.string.text_with) + " ";
                            eta += drawerActivity.currentTrip.getProviderFirstName() + " "
                                    + drawerActivity.currentTrip.getProviderLastName() + " ";
                            eta += drawerActivity.getResources().getString(R.string.text_in) + " ";
                            eta += etaMap.get("text");
                            shareEta(eta);
                        }

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    AppLogger.handleThrowable(MapFragment.class.getSimpleName(), t);
                    AppUtils.hideCustomProgressDialog();
                    etaShareEnabled = true;
                }
            });

    }

    /**
     * Sends the new destination and its address for the trip. On success, and only at status 4 or
     * 6, the route is redrawn from the pickup to the destination the server returns, with index 0
     * as latitude and index 1 as longitude. Follow mode is then turned back on. A network failure
     * hides the progress dialog and logs the error.
     */
    private void updateDestination(final LatLng latLng, final String address) {
        AppUtils.showCustomProgressDialog(drawerActivity, drawerActivity.getString(R.string.msg_waiting_for_update_destination), false, null);
        JSONObject object = new JSONObject();
        try {
            object.put("trip_id", drawerActivity.preferenceHelper.getTripId());
            object.put("user_id", drawerActivity.preferenceHelper.getUserId());
            object.put("d_latitude", latLng.latitude);
            object.put("d_longitude", latLng.longitude);
            object.put("token", drawerActivity.preferenceHelper.getSessionToken());
            object.put("destination_address", address);
            ApiClient.getClient().create(ApiService.class).setDestination(ApiClient.makeJSONRequestBody(object))
                    .enqueue(new Callback<UpdateDestinationResponse>() {
                @Override
                public void onResponse(Call<UpdateDestinationResponse> call,
                              Response<UpdateDestinationResponse> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {

                        if (response.body().isSuccess()) {


                            AppUtils.showMessageToast(response.body().getMessage(), drawerActivity);
                            if (drawerActivity.currentTrip.getIsProviderStatus() == 6
                                    || drawerActivity.currentTrip.getIsProviderStatus() == 4) {
                                directionsHelper.getDirections(sourceLatLng,
                                        new LatLng(response.body().getDestinationLocation().get(0),
                                                response.body().getDestinationLocation().get(1)),
                                        drawerActivity.preferenceHelper.isPathDraw());
                            }
                            cameraFollowing = true;
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                        }
                        AppUtils.hideCustomProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<UpdateDestinationResponse> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                    AppUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("MapFragmentApp", e);
        }
    }

    /**
     * Runs only when path drawing is on and restores two things. The planned pickup-to-destination
     * route is decoded from the stored polyline when there is one, or requested from directions
     * when there is not, and only when a destination is known. The travelled points are added to
     * tripPath in server order, with index 0 as latitude and index 1 as longitude. That travelled
     * path appears on the map at the next updateProviderMarker call.
     */
    private void loadTripPath() {
        if (drawerActivity.preferenceHelper.isPathDraw()) {
            JSONObject object = new JSONObject();
            try {
                object.put("token", drawerActivity.preferenceHelper.getSessionToken());
                object.put("user_id", drawerActivity.preferenceHelper.getUserId());
                object.put("trip_id", drawerActivity.preferenceHelper.getTripId());
                ApiClient.getClient().create(ApiService.class).getTripPath(ApiClient.makeJSONRequestBody(object))
                        .enqueue(new Callback<TripPathResponse>() {
                    @Override
                    public void onResponse(Call<TripPathResponse> call, Response<TripPathResponse> response) {
                        if (ParseContent.getInstance().isSuccessful(response)) {
                            if (response.body().isSuccess()) {
                                String points = response.body().getTriplocation()
                                        .getGooglePickUpLocationToDestinationLocation();
                                if (destinationLatLng != null) {

                                    if (TextUtils.isEmpty(points)) {
                                        directionsHelper.getDirections(sourceLatLng,
                                                destinationLatLng,
                                                drawerActivity.preferenceHelper.isPathDraw());
                                    } else {
                                        directionsHelper.new RouteDecodeTask(39)
                                                .execute(points);
                                    }
                                } else {
                                    AppLogger.log("tripFragment", "destLatLng = " + destinationLatLng);
                                }
                                List<List<Double>> tripLatLng = response.body().getTriplocation().getStartTripToEndTripLocations();
                                for (int i = 0, size = tripLatLng.size(); i < size; i++) {
                                    List<Double> latLng = tripLatLng.get(i);
                                    LatLng point = new LatLng(latLng.get(0), latLng.get(1));
                                    tripPath.add(point);
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TripPathResponse> call, Throwable t) {
                        AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                    }
                });
            } catch (JSONException e) {
                AppLogger.handleException("MainDrawerActivity", e);
            }
        }
    }

    /**
     * Stores a freshly computed route on the server as the pickup-to-destination polyline, with
     * the start-to-pickup path sent empty. The reply is ignored and failures are only logged.
     * loadTripPath reads the same field back, so a later session can redraw the route without a
     * new directions request.
     */
    private void sendTripPath(String path) {
        JSONObject object = new JSONObject();
        try {
            object.put("trip_id", drawerActivity.preferenceHelper.getTripId());
            object.put("googlePathStartLocationToPickUpLocation", "");
            object.put("googlePickUpLocationToDestinationLocation", path);
            object.put("token", drawerActivity.preferenceHelper.getSessionToken());
            object.put("user_id", drawerActivity.preferenceHelper.getUserId());
            ApiClient.getClient().create(ApiService.class).setTripPath(ApiClient.makeJSONRequestBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }

    /**
     * Checks that the user has emergency contacts before offering SOS. On success a 10-second SOS
     * countdown opens; otherwise a toast says there are no contacts. The progress dialog is hidden
     * inside the isSuccessful branch and in onFailure.
     */
    private void requestEmergencyContacts() {
        JSONObject object = new JSONObject();
        AppUtils.showCustomProgressDialog(drawerActivity, getResources().getString(R.string.msg_loading), false, null);
        try {
            object.put("user_id", drawerActivity.preferenceHelper.getUserId());
            object.put("token", drawerActivity.preferenceHelper.getSessionToken());
            ApiClient.getClient().create(ApiService.class).getEmergencyContacts(ApiClient.makeJSONRequestBody(object)).enqueue(
                    new Callback<AllEmergencyContactsResponse>() {
                        @Override
                        public void onResponse(Call<AllEmergencyContactsResponse> call,
                                      Response<AllEmergencyContactsResponse> response) {
                            if (ParseContent.getInstance().isSuccessful(response)) {
                                AppUtils.hideCustomProgressDialog();
                                if (response.body().isSuccess()) {
                                    showSosCountdown(10);
                                } else {
                                    AppUtils.showToast(drawerActivity.getResources().
                                            getString(R.string.text_no_emergency_contact), drawerActivity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<AllEmergencyContactsResponse> call, Throwable t) {
                            AppLogger.handleThrowable(TripFragment.class.
                                    getSimpleName(), t);
                            AppUtils.hideCustomProgressDialog();
                        }
                    }
            );
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }

    /**
     * Points the camera along the provider's heading toward the next target: the destination at
     * status 4 or higher, the pickup before that. With a null destination, computeBearing returns
     * 0, which means north-up. moveCamera applies the bearing only when following is on.
     */
    private void refreshCameraBearing() {
        float bearing;
        if (drawerActivity.currentTrip.getIsProviderStatus() >= 4) {
            bearing = computeBearing(providerLatLng, destinationLatLng);
        } else {
            bearing = computeBearing(providerLatLng, sourceLatLng);
        }
        moveCamera(bearing, providerLatLng);

    }

    /**
     * Fetches the profile for CurrentTrip's provider id. parseProviderDetail fills CurrentTrip,
     * and from there the name, photo (200x200 with the ellipse placeholder), rating and, except at
     * status 6, the car model and number are shown. A location in the reply replaces
     * providerLatLng. updateMapMarkers then runs with bearing 0, so markers appear without waiting
     * for a socket update.
     */
    private void loadProviderDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id",
                    CurrentTrip.getInstance().getProviderId());
            ApiClient.getClient().create(ApiService.class).getProviderDetail(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(
                    new Callback<ProviderDetailResponse>() {
                        @Override
                        public void onResponse(Call<ProviderDetailResponse> call,
                                      Response<ProviderDetailResponse> response) {
                            if (ParseContent.getInstance().isSuccessful(response)) {
                                if (drawerActivity.parseContent.parseProviderDetail(response.body())) {
                                    driverNameText.setText(String.format("%s %s",
                                            drawerActivity.currentTrip.getProviderFirstName(),
                                            drawerActivity.currentTrip.getProviderLastName()));
                                    ImageLoader.with(drawerActivity)
                                            .load(drawerActivity.currentTrip.getProviderProfileImage())
                                            .override(200, 200)
                                            .placeholder(R.drawable.ellipse)
                                            .error(R.drawable.ellipse)
                                            .dontAnimate()
                                            .into(driverPhotoView);
                                    // At status 6 these two views show total time and distance,
                                    // and car details would overwrite them.
                                    if (CurrentTrip.getInstance().getIsProviderStatus()
                                            != 6) {
                                        carModelText.setText(drawerActivity.currentTrip.getProviderCarModel());
                                        carNumberText.
                                                setText(drawerActivity.currentTrip.getProviderCarNumber());
                                    }
                                    ratingText.setText(drawerActivity.currentTrip.getRating());
                                    List<Double> currentLocation =
                                            response.body().getProvider().getProviderLocation();
                                    // An empty location list keeps the previous providerLatLng,
                                    // which may still be null. In that case updateMapMarkers skips
                                    // the provider marker.
                                    if (currentLocation != null && !currentLocation.isEmpty()) {
                                        providerLatLng =
                                                new LatLng(currentLocation.get(0), currentLocation.get(1));
                                    }
                                    updateMapMarkers(providerLatLng,
                                            sourceLatLng,
                                            destinationLatLng, 0);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ProviderDetailResponse> call, Throwable t) {
                            AppLogger.handleThrowable(MainDrawerActivity.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }

    private void setPromoState(boolean isPromo) {
        if (isPromo) {
            promoButton.setText(String.format("%s %s",
                    drawerActivity.getResources().getString(R.string.text_promo_applied),
                    drawerActivity.getResources().getString(R.string.text_tap_to_remove)));
            promoButton.setTag(true);
        } else {
            promoButton.setText(drawerActivity.getResources().getString(R.string.text_have_promocode));
            promoButton.setTag(false);
        }
    }

    /**
     * synchronized covers only building and queueing the request. Replies come later, in the order
     * the server answers, so two quick reloads can be applied in either order.
     */
    private synchronized void loadTripDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", drawerActivity.preferenceHelper.getUserId());
            jsonObject.put("token", drawerActivity.preferenceHelper.getSessionToken());
            ApiClient.getClient().create(ApiService.class).getTripStatus(ApiClient.makeJSONRequestBody(jsonObject)).enqueue(
                    new Callback<TripResponse>() {
                        @Override
                        public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                            if (ParseContent.getInstance().isSuccessful(response)) {
                                stopStartedSound();
                                tripResponse = response.body();
                                // A failed parse, or a map that is not ready yet, takes the else
                                // branch below. That branch marks the trip cancelled and leaves
                                // the screen.
                                if (drawerActivity.parseContent.parseTripStatus(tripResponse) && googleMap != null) {
                                    // currencyFormat must be set before the cancel dialog can show
                                    // the cancellation fee.
                                    currencyFormat = drawerActivity.currencyHelper.getCurrencyFormat(drawerActivity.currentTrip.getCurrencyCode());
                                    setDestinationClickable(drawerActivity.currentTrip.isFixedRate());
                                    // The car image loaded into driverCarImage also becomes the
                                    // provider marker icon. updateMapMarkers turns that view's
                                    // drawable into a bitmap the first time it creates the marker,
                                    // so the icon can be the placeholder if the image has not
                                    // arrived yet.
                                    ImageLoader.with(drawerActivity.getApplicationContext())
                                            .load(drawerActivity.currentTrip.getDriverCarImage())
                                            .override(drawerActivity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_width),
                                                    drawerActivity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_height))
                                            .placeholder(R.drawable.driver_car)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(driverCarImage);

                                    sourceLatLng = new LatLng(drawerActivity.currentTrip.getSrcLatitude(),
                                            drawerActivity.currentTrip.getSrcLongitude());
                                    // A zero coordinate is read as "no destination", and
                                    // destinationLatLng then keeps its earlier value, which is
                                    // null on the first load.
                                    if (drawerActivity.currentTrip.getDestLatitude() != 0
                                            && drawerActivity.currentTrip.getDestLongitude() != 0) {
                                        destinationLatLng = new LatLng(drawerActivity.currentTrip.getDestLatitude(),
                                                drawerActivity.currentTrip.getDestLongitude());
                                    }
                                    // The driver name view is empty only until loadProviderDetail
                                    // fills it. So the trip number, title and provider fetch
                                    // happen once per view, not on every reload.
                                    if (TextUtils.isEmpty(driverNameText.getText().toString())) {
                                        tripNumberText.setText(drawerActivity.currentTrip.getTripNumber());
                                        String tripNumber = drawerActivity.getResources().getString(R.string.text_trip_number)
                                                + drawerActivity.currentTrip.getTripNumber();
                                        drawerActivity.titleText.setText(tripNumber);
                                        loadProviderDetail();
                                    }
                                    distanceUnit = AppUtils.getDistanceUnit(drawerActivity, drawerActivity.currentTrip.getUnit());
                                    if (!TextUtils.isEmpty(drawerActivity.currentTrip.getSrcAddress())) {
                                        pickupAddressText.setText(AppUtils.formatAddress(drawerActivity.currentTrip.getSrcAddress()));
                                    }
                                    if (!TextUtils.isEmpty(drawerActivity.currentTrip.getDestAddress())) {
                                        destinationAddressText.setText(AppUtils.formatAddress(drawerActivity.currentTrip.getDestAddress()));
                                    }
                                    setPromoState(drawerActivity.currentTrip.getIsPromoUsed() == 1);
                                    handleAcceptedState(drawerActivity.currentTrip.getIsProviderAccepted());
                                    // One-time setup, done while tripStatus is -1 and the trip has
                                    // a status of at least 1. tripStatus is seeded, the server's
                                    // gateways are added and the payment options are set up.
                                    // Because this runs once, later reloads do not add the
                                    // gateways a second time.
                                    if (tripStatus == -1
                                            && drawerActivity.currentTrip.getIsProviderStatus() >= 1) {
                                        tripStatus = drawerActivity.currentTrip.getIsProviderStatus();
                                        paymentGateways.addAll(tripResponse.getPaymentGateway());
                                        setupPaymentOptions(paymentGateways);
                                        paymentAdapter.notifyDataSetChanged();
                                        // A trip the user cancelled, with a cancellation fee owed,
                                        // starts the card charge here, after the trip update
                                        // listener is dropped. Once a failed-payment dialog has
                                        // been created, later reloads do not start another charge.
                                        if (tripResponse.getTrip().getIsTripCancelledByUser() == 1
                                                && tripResponse.getTrip().getIsCancellationFee() == 1
                                                && drawerActivity.currentTrip.getIsTripCanceled()
                                                == 1) {
                                            if (paymentFailedDialog == null) {
                                                drawerActivity.setTripUpdateListener(null);
                                                payWithCard();
                                            }

                                        }
                                    }
                                    // Runs on every successful reload, after the one-time setup,
                                    // so status changes flow from here.
                                    handleProviderStatus(drawerActivity.currentTrip.getIsProviderStatus());
                                    AppUtils.hideCustomProgressDialog();

                                } else {
                                    AppUtils.hideCustomProgressDialog();
                                    dismissCancelDialog();
                                    dismissProgressDialog();
                                    drawerActivity.currentTrip.setIsTripCanceled(1);
                                    exitTrip();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TripResponse> call, Throwable t) {
                            AppLogger.handleThrowable(MainDrawerActivity.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.handleException("MainDrawerActivity", e);
        }
    }

    /**
     * Showing the wait row hides the trip number row. Hiding the wait row brings back both the
     * trip number row and the car/time row.
     */
    private void toggleWaitTimeLayout(boolean show) {
        if (show) {
            tripNoLayout.setVisibility(View.GONE);
            waitTimeLayout.setVisibility(View.VISIBLE);
        } else {
            waitTimeLayout.setVisibility(View.GONE);
            tripNoLayout.setVisibility(View.VISIBLE);
            carDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the chat screen with a slide-in-from-right transition. Unread messages are tracked
     * separately by onDataChange.
     */
    private void openChat() {
        Intent chatIntent = new Intent(drawerActivity, ChatActivity.class);
        startActivity(chatIntent);
        drawerActivity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * The isAdded check stops a callback that arrives after this fragment was detached from
     * opening the map fragment.
     */
    private void exitTrip() {
        if (isAdded()) {
            drawerActivity.openMapFragment();
        }
    }

    /**
     * Stage for status 4, when the provider is at the pickup. It moves tripStatus to 6, shows the
     * arrived message, plays the arrived sound and reloads the planned route.
     */
    private void onDriverArrived() {
        tripStatus = 6;
        showProgress(drawerActivity.getResources().getString(R.string.text_driver_arrvied));
        playArrivedSound();
        loadTripPath();
        dismissCancelDialog();
    }

    /**
     * Stage for status 2. It moves tripStatus to 4, announces that the provider has started and
     * draws a route from the provider's position to the pickup.
     */
    private void onTripStarted() {
        tripStatus = 4;
        showProgress(drawerActivity.getResources().getString(R.string.text_driver_started));
        playStartedSound();
        dismissCancelDialog();
        directionsHelper.getDirections(providerLatLng,
                sourceLatLng,
                drawerActivity.preferenceHelper.isPathDraw());
    }

    /**
     * The rating flag is read before the dialog is dismissed. A trip that is already rated goes
     * back to the map; otherwise the feedback screen opens if the fragment is still attached.
     */
    private void onTripCompleted() {
        int isProviderRated = drawerActivity.currentTrip.getIsProviderRated();
        dismissProgressDialog();
        if (isProviderRated == 1) {
            exitTrip();
        } else if (isAdded()) {
            drawerActivity.openFeedbackFragment();
        }
    }

    /**
     * Stage for status 6, so waiting is over and the wait timer and arrived sound stop. tripStatus
     * becomes 9, which makes the cancel button open SOS. The detail labels switch to total time
     * and total distance, and distance shows 0 until the next update.
     */
    private void onTripBegun() {
        stopWaitTimer();
        stopArrivedSound();
        tripStatus = 9;
        cancelTripButton.setText(drawerActivity.getResources().getString(R.string.text_sos));
        showProgress(drawerActivity.getResources().getString(R.string.text_trip_started));
        playStartedSound();
        totalTimeLabel.setText(drawerActivity.getResources().getString(R.string.text_total_time));
        totalDistanceLabel.setText(drawerActivity.getResources().getString(R.string.text_total_distance));
        showTotalDistance(0.0);
        loadTripPath();
        dismissCancelDialog();
    }

    /**
     * Hides the soft keyboard for the focused view. getCurrentFocus returns null when nothing has
     * focus, and the exception that follows is caught and printed.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Template for the travelled path. Later points are added to this same options object, so
     * every polyline drawn from it carries the full path.
     */
    private void setupRoutePolyline() {
        tripPath = new PolylineOptions();
        tripPath.color(ResourcesCompat.getColor(drawerActivity.getResources(), R.color.color_app_red_path, null));
        tripPath.width(15f);
    }

    /**
     * The chat reference is the database child named after the trip id. With no trip id it stays
     * null, and onStart and onStop skip the listener.
     */
    private void setupTripDatabase() {
        if (!TextUtils.isEmpty(drawerActivity.preferenceHelper.getTripId())) {
            tripDatabaseRef = FirebaseDatabase.getInstance().getReference().child(drawerActivity.preferenceHelper.getTripId());
        }
    }

    /**
     * The adapter wraps the same list that loadTripDetail fills and setupPaymentOptions edits, so
     * changes reach the spinner after notifyDataSetChanged.
     */
    private void setupPaymentAdapter() {
        paymentGateways = new ArrayList<>();
        paymentAdapter = new PaymentGatewayAdapter(drawerActivity, paymentGateways);
        paymentSpinner.setAdapter(paymentAdapter);
    }

    /**
     * Only builds the filter and receiver. onStart registers the receiver and onStop removes it,
     * so broadcasts are handled only while the fragment is started.
     */
    private void setupReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("eber.client.TRIP_START");
        intentFilter.addAction("eber.client.TRIP_END");
        intentFilter.addAction("eber.client.PROVIDER_STARTED");
        intentFilter.addAction("eber.client.PROVIDER_ARRIVED");
        intentFilter.addAction("eber.client.WAITING_FOR_TIP");
        intentFilter.addAction("eber.client.TRIP_CANCEL_BY_PROVIDER");
        tripReceiver = new TripEventReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(drawerActivity);
    }

    /**
     * Timer task for the trip clock. minuteCount starts at the given minute and goes up by one on
     * each tick, on the UI thread. The view changes only when the count passes the minute last
     * shown.
     */
    class MinuteTimerTask extends TimerTask {

        int minuteCount;
        final int startMinutes;
        final TripFragment tripFragment;

        MinuteTimerTask(TripFragment tripFragment, int minute) {
            this.tripFragment = tripFragment;
            startMinutes = minute;
            minuteCount = minute;
        }

        /**
         * java.util.Timer runs tasks on its own background thread, so the view work is posted to
         * the UI thread.
         */
        @Override
        public void run() {
            AppLogger.log("TripTimeCounter", "" + minuteCount);
            tripFragment.drawerActivity.runOnUiThread(new MinuteTickRunnable(this));
        }

        class MinuteTickRunnable implements Runnable {
            final MinuteTimerTask minuteTask;

            MinuteTickRunnable(MinuteTimerTask minuteTask) {
                this.minuteTask = minuteTask;
            }

            @Override
            public void run() {
                // The tag is null until showTotalTime has run once, and it always holds the
                // Integer that method stored. Without a tag the count still goes up but nothing is
                // drawn. Example: started at 12 with 12 shown, the first tick at 1 s leaves 12 and
                // counts to 13; the next tick at 61 s shows 13.
                if (minuteTask.tripFragment.carModelText.getTag() != null) {
                    int minutes = (int) minuteTask.tripFragment.carModelText.getTag();
                    if (minutes < minuteTask.minuteCount) {
                        minuteTask.tripFragment.showTotalTime(minuteTask.minuteCount);
                    }
                }
                minuteTask.minuteCount++;
            }
        }
    }

    /**
     * Loads both alert sounds into a one-stream pool with notification-ringtone usage. soundLoaded
     * records whether the latest finished load had status 0, which means success. The play methods
     * stay silent until a load has succeeded.
     */
    private void setupSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                soundLoaded = status == 0;
            }
        });
        bulletinSoundId = soundPool.load(drawerActivity, R.raw.bullitin, 1);
        driverArrivedSoundId = soundPool.load(drawerActivity, R.raw.driver_arrived_at_pickup, 1);
    }

    /**
     * Builds and shows the cancel-reason dialog unless the activity is finishing or one is already
     * up. Back presses and outside taps cannot close it; only its two buttons or
     * dismissCancelDialog can.
     */
    private void showCancelTripDialog() {
        if (!drawerActivity.isFinishing()) {
            if (cancelReasonDialog == null || !cancelReasonDialog.isShowing()) {
                cancelReasonDialog = new Dialog(drawerActivity);
                cancelReasonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                cancelReasonDialog.setContentView(R.layout.dialog_cancle_trip_reason);
                LinearLayout llCancelCharge =
                        (LinearLayout) cancelReasonDialog.findViewById(R.id.llCancelCharge);
                final MyFontEdittextView otherReasonText =
                        (MyFontEdittextView) cancelReasonDialog.findViewById(R.id.etOtherReason);
                final RadioButton radioButtonOne =
                        (RadioButton) cancelReasonDialog.findViewById(R.id.rbReasonOne);
                final RadioButton radioButtonTwo =
                        (RadioButton) cancelReasonDialog.findViewById(R.id.rbReasonTwo);
                final RadioButton radioButtonThree =
                        (RadioButton) cancelReasonDialog.findViewById(R.id.rbReasonThree);
                final RadioButton radioButtonOther =
                        (RadioButton) cancelReasonDialog.findViewById(R.id.rbReasonOther);
                RadioGroup radioGroup =
                        (RadioGroup) cancelReasonDialog.findViewById(R.id.dialogRadioGroup);
                MyFontTextViewMedium textViewCancelCharge =
                        (MyFontTextViewMedium) cancelReasonDialog.findViewById(R.id.tvCancelCharge);
                // Only at status 4 is the fee row shown, formatted with the trip currency. At
                // other statuses it keeps its layout default.
                if (drawerActivity.currentTrip.getIsProviderStatus() == 4) {
                    textViewCancelCharge.setText(currencyFormat.format(drawerActivity.currentTrip.getCancellationFee()));
                    llCancelCharge.setVisibility(View.VISIBLE);
                }
                cancelReasonDialog.findViewById(R.id.btnIamSure).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // "Other" takes the typed text at submit time, so an empty field
                                // gives an empty reason and the toast below.
                                if (radioButtonOther.isChecked()) {
                                    cancelReason = otherReasonText.getText().toString();
                                }
                                if (!cancelReason.isEmpty()) {
                                    // The trip update listener is detached before cancelling. The
                                    // result comes back through onTripCancelled, because this
                                    // fragment is passed as the listener.
                                    drawerActivity.setTripUpdateListener(null);
                                    drawerActivity.cancelTrip(cancelReason, TripFragment.this);
                                    cancelReasonDialog.dismiss();
                                } else {
                                    AppUtils.showToast(drawerActivity.getResources().
                                            getString(R.string.msg_plz_give_valid_reason), drawerActivity);
                                }
                            }
                        }
                );
                cancelReasonDialog.findViewById(R.id.btnCancel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelReason = "";
                                dismissCancelDialog();
                            }
                        }
                );
                radioGroup.setOnCheckedChangeListener(
                        new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // The three fixed choices copy their button text as the reason and
                                // hide the free-text field. "Other" only shows the field and
                                // leaves cancelReason unchanged until submit.
                                switch (checkedId) {
                                    case R.id.rbReasonOne:
                                        cancelReason = radioButtonOne.getText().toString();
                                        otherReasonText.setVisibility(View.GONE);
                                        break;
                                    case R.id.rbReasonTwo:
                                        cancelReason = radioButtonTwo.getText().toString();
                                        otherReasonText.setVisibility(View.GONE);
                                        break;
                                    case R.id.rbReasonThree:
                                        cancelReason = radioButtonThree.getText().toString();
                                        otherReasonText.setVisibility(View.GONE);
                                        break;
                                    case R.id.rbReasonOther:
                                        otherReasonText.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }
                        }
                );
                WindowManager.LayoutParams layoutParams =
                        cancelReasonDialog.getWindow().getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                cancelReasonDialog.getWindow().setAttributes(layoutParams);
                cancelReasonDialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cancelReasonDialog.setCancelable(false);
                cancelReasonDialog.show();
            }

        }
    }

    /**
     * Opens the destination picker seeded with the current destination. The picker is built with
     * flag 2, and only selections that report flag 2 are acted on. A selection sends
     * updateDestination and moves or creates the destination marker right away, before the server
     * answers.
     */
    private void showDestinationDialog() {
        if (!drawerActivity.isFinishing()) {
            if (destinationDialog == null || !destinationDialog.isShowing()) {
                destinationDialog = new DestinationPickerDialog(drawerActivity, destinationLatLng,
                        drawerActivity.currentTrip.getDestAddress(), 2) {
                    @Override
                    public void onAddressSelected(String address, LatLng latLng, int flag) {
                        if (flag == 2) {
                            updateDestination(latLng, address);
                            if (destinationMarker != null) {
                                destinationMarker.setPosition(latLng);
                            } else {
                                addDestinationMarker(latLng);
                            }
                        }
                    }
                };
                destinationDialog.show();
            }
        }
    }

    /**
     * Opens the payment mode picker. Picking the mode already in use just closes it; any other
     * mode goes through changePaymentType.
     */
    private void showPaymentModeDialog() {
        if (!drawerActivity.isFinishing()) {
            if (paymentModeDialog == null || !paymentModeDialog.isShowing()) {
                paymentModeDialog = new PaymentModeDialog(drawerActivity) {
                    @Override
                    public void onPaymentModeSelected(int paymentType) {
                        if (CurrentTrip.getInstance().getPaymentMode() != paymentType) {
                            changePaymentType(paymentType);
                        }
                        dismiss();
                    }
                };
                paymentModeDialog.setPaymentModes(drawerActivity.preferenceHelper.getPaymentCardAvailable(),
                        2,
                        drawerActivity.preferenceHelper.getPaymentCardAvailable(),
                        drawerActivity.preferenceHelper.getPaymentCashAvailable());
                paymentModeDialog.show();
            }
        }
    }

    /**
     * Shows a retry or add-card dialog unless one is already visible. One button opens
     * PaymentActivity flagged as coming from the invoice with request code 1001, and its return
     * reopens this dialog through onActivityResult. The other button retries payWithCard. The
     * dialog field stays set after dismissal, and loadTripDetail relies on that to avoid another
     * cancellation charge.
     */
    private void showPaymentFailedDialog(int code) {
        if (paymentFailedDialog == null || !paymentFailedDialog.isShowing()) {
            paymentFailedDialog
                    = new ConfirmDialog(drawerActivity,
                    getResources().getString(R.string.text_payment_failed),
                    getResources().getString(R.string.msg_payment_failed),
                    drawerActivity.getResources().getString(R.string.text_pay_agin),
                    drawerActivity.getResources().getString(R.string.text_add_new_card)) {
                @Override
                public void onClickLeftButton() {
                    paymentFailedDialog.dismiss();
                    Intent intent = new Intent(drawerActivity, PaymentActivity.class);
                    intent.putExtra("is_from_invoice", true);
                    startActivityForResult(intent,
                            1001);
                }

                @Override
                public void onClickRightButton() {
                    paymentFailedDialog.dismiss();
                    payWithCard();
                }
            };
            paymentFailedDialog.show();
            // 435: no card available, only offer adding a new card
            if (code == 435) {
                paymentFailedDialog.findViewById(R.id.btnYes).setVisibility(View.GONE);
                // btnNo is restyled as the only button, with a blue background, white text, a
                // fixed dialog_button_size width and a bottom margin.
                MyFontButton btnNo = (MyFontButton) paymentFailedDialog.findViewById(R.id.btnNo);
                btnNo.setVisibility(View.VISIBLE);
                btnNo.setBackground(ResourcesCompat.getDrawable(drawerActivity.getResources(),
                        R.drawable.selector_rect_shape_blue, null));
                btnNo.setTextColor(Color.WHITE);
                LinearLayout.LayoutParams layoutParams
                        = new LinearLayout.LayoutParams(drawerActivity.getResources()
                        .getDimensionPixelSize(R.dimen.dialog_button_size),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0,
                        0, drawerActivity.getResources()
                        .getDimensionPixelSize(R.dimen.activity_horizontal_margin));
                btnNo.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Promo entry dialog with input forced to capitals. An empty code shows a toast and keeps the
     * dialog open; otherwise applyPromo runs, and the dialog closes only when the promo is
     * accepted.
     */
    private void showPromoDialog() {
        if (!drawerActivity.isFinishing()) {
            if (promoDialog == null || !promoDialog.isShowing()) {
                promoDialog = new PromoCodeDialog(drawerActivity,
                        drawerActivity.getResources().getString(R.string.text_promo_apply),
                        drawerActivity.getResources().getString(R.string.text_apply),
                        drawerActivity.getResources().getString(R.string.text_cancel),
                        drawerActivity.getResources().getString(R.string.text_enter_promo_hint),
                        true) {
                    @Override
                    public void onClickTextLink() {

                    }

                    @Override
                    public void onClickLeftButton() {
                        dismiss();
                    }

                    @Override
                    public void onClickRightButton(EditText editText) {
                        String promo = editText.getText().toString();
                        if (!promo.isEmpty()) {
                            applyPromo(promo);
                        } else {
                            AppUtils.showToast(drawerActivity.getResources().getString(R.string.text_enter_promo_code), drawerActivity);
                        }
                    }
                };
                promoDialog.setEditTextInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                promoDialog.show();
            }
        }
    }

    /**
     * Warns before the payment mode changes while a promo is applied. Continuing opens the mode
     * picker, and changePaymentType later removes the promo if the new mode does not allow it.
     */
    private void showPromoRemoveDialog() {
        ConfirmDialog confirmDialog
                = new ConfirmDialog(drawerActivity, drawerActivity.getResources().getString(R.string.text_attention),
                drawerActivity.getResources().getString(R.string.msg_promo_void),
                drawerActivity.getResources().getString(R.string.text_continue_or_next),
                drawerActivity.getResources().getString(R.string.text_cancel)) {
            @Override
            public void onClickLeftButton() {
                dismiss();
            }

            @Override
            public void onClickRightButton() {
                dismiss();
                showPaymentModeDialog();
            }
        };
        confirmDialog.show();
    }

    /**
     * Counts down from time seconds in the SOS dialog's message, showing the whole seconds left,
     * rounded down. Reaching zero or pressing the send button sends the SOS; the other button
     * stops it. The timer is created first so both buttons can cancel it.
     */
    private void showSosCountdown(final int time) {
        if (!drawerActivity.isFinishing()) {
            CountDownTimer sosCountDownTimer = new CountDownTimer(1000L * time, 1000) {
                public void onTick(long millisUntilFinished) {
                    long sec = (millisUntilFinished / 1000);
                    sosDialog.updateMessage(String.valueOf(sec));
                }

                public void onFinish() {
                    sosDialog.dismiss();
                    sendSos();
                }
            };
            sosDialog = new ConfirmDialog(drawerActivity,
                    drawerActivity.getResources().getString(R.string.text_sos),
                    "",
                    drawerActivity.getResources().getString(R.string.text_send),
                    drawerActivity.getResources().getString(R.string.text_cancel)) {
                @Override
                public void onClickLeftButton() {
                    sosCountDownTimer.cancel();
                    dismiss();
                }

                @Override
                public void onClickRightButton() {
                    sosCountDownTimer.cancel();
                    dismiss();
                    sendSos();
                }
            };
            MyFontTextView textViewMsg =
                    (MyFontTextView) sosDialog.findViewById(R.id.tvDialogMessage);
            textViewMsg.setTextSize(drawerActivity.getResources().getDimension(R.dimen.size_general));
            sosDialog.show();
            sosCountDownTimer.start();
        }
    }

    /**
     * A visible status dialog is reused by changing its message, so stage messages replace each
     * other instead of stacking. A new dialog is shown only if the activity is not finishing.
     */
    private void showProgress(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            progressDialog = new MessageDialog(drawerActivity, message) {
                @Override
                public void onOkClick() {
                    dismissProgressDialog();
                }
            };
            if (!drawerActivity.isFinishing()) {
                progressDialog.show();
            }
        }

    }

    /**
     * Tells the user that the server-placed call is on its way, and closes on OK.
     */
    private void showCallDialog() {
        if (!drawerActivity.isFinishing()) {
            new MessageDialog(drawerActivity, drawerActivity.getResources().getString(R.string.text_call_message)) {
                @Override
                public void onOkClick() {
                    dismiss();
                }
            }.show();
        }
    }

    /**
     * Tells the server that the Stripe payment for the trip (type 10) went through. On success the
     * waiting and status dialogs close and the screen returns to the map. A server error shows its
     * code and the user stays on this screen.
     */
    private void confirmPaymentSuccess() {
        AppUtils.showCustomProgressDialog(drawerActivity, "", false, null);
        JSONObject object = new JSONObject();
        try {
            object.put("type", 10);
            object.put("trip_id", drawerActivity.preferenceHelper.getTripId());
            object.put("user_id", drawerActivity.preferenceHelper.getUserId());
            object.put("token", drawerActivity.preferenceHelper.getSessionToken());
            ApiClient.getClient().create(ApiService.class).completeStripePayment(ApiClient.makeJSONRequestBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                              Response<IsSuccessResponse> response) {
                    if (drawerActivity.parseContent.isSuccessful(response)) {
                        AppUtils.hideCustomProgressDialog();
                        if (response.body().isSuccess()) {
                            drawerActivity.closeWaitingForProviderDialog();
                            dismissProgressDialog();
                            exitTrip();
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call,
                              Throwable t) {
                    AppUtils.hideCustomProgressDialog();
                    AppLogger.handleThrowable(PaymentActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("ViewPaymentActivity", e);
        }
    }

    /**
     * Sends the new payment type for the trip. On success the shown mode is updated, and the promo
     * is removed when the preference for the new mode forbids it: the card flag is checked for
     * modes 0, 2 and 3, and the cash flag for mode 1. On a server error the requested mode is
     * still shown before the error toast.
     */
    private void changePaymentType(final int paymentType) {
        AppUtils.showCustomProgressDialog(drawerActivity, drawerActivity.getResources().getString(R.string.msg_loading), false, null);

        JSONObject object = new JSONObject();
        try {
            object.put("trip_id", drawerActivity.preferenceHelper.getTripId());
            object.put("user_id", drawerActivity.preferenceHelper.getUserId());
            object.put("token", drawerActivity.preferenceHelper.getSessionToken());
            object.put("payment_type", paymentType);
            ApiClient.getClient().create(ApiService.class).changePaymentType(ApiClient.makeJSONRequestBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {

                            AppUtils.showMessageToast(response.body().getMessage(), drawerActivity);
                            updatePaymentMode(paymentType == 0,
                                    paymentType == 2,
                                    paymentType == 3,
                                    paymentType == 1);
                            if ((drawerActivity.preferenceHelper.getPromoApplyForCard() == 0
                                    && paymentType == 0)
                                    || (drawerActivity.preferenceHelper.getPromoApplyForCash() == 0
                                    && paymentType == 1)
                                    || (drawerActivity.preferenceHelper.getPromoApplyForCard() == 0
                                    && paymentType == 2)
                                    || (drawerActivity.preferenceHelper.getPromoApplyForCard() == 0
                                    && paymentType == 3)) {
                                removePromo();
                            }
                        } else {
                            updatePaymentMode(paymentType == 0,
                                    paymentType == 2,
                                    paymentType == 3,
                                    paymentType == 1);
                            AppUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                        }
                        AppUtils.hideCustomProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                    AppUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("MapFragmentApp", e);
        }
    }

    /**
     * Slides out whichever of the cash or card rows is visible. After 300 ms all four payment rows
     * are hidden, which gives the animation time to play first.
     */
    private void hidePaymentOptions() {
        Animation animation;
        if (cashLayout.getVisibility() == View.VISIBLE) {
            animation = AnimationUtils
                    .loadAnimation(drawerActivity, R.anim.flot_slide_in_top);
            cashLayout.startAnimation(animation);
        } else {
            animation = AnimationUtils
                    .loadAnimation(drawerActivity, R.anim.flot_slide_in_top);
            cardLayout.startAnimation(animation);
        }
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                mpesaLayout.setVisibility(View.GONE);
                paypalLayout.setVisibility(View.GONE);
                cardLayout.setVisibility(View.GONE);
                cashLayout.setVisibility(View.GONE);
            }
        }, 300);

        paymentLayoutVisible = false;
    }

    /**
     * Applies a promo code to the trip. On success the dialog closes, the promo button switches to
     * its remove state and the returned promo id is stored in tripResponse for removePromo.
     */
    private void applyPromo(final String promo) {
        AppUtils.showCustomProgressDialog(drawerActivity,
                drawerActivity.getResources().getString(R.string.msg_waiting_for_apply_promo),
                false, null);
        JSONObject object = new JSONObject();
        try {
            object.put("promocode", promo);
            object.put("user_id", drawerActivity.preferenceHelper.getUserId());
            object.put("token", drawerActivity.preferenceHelper.getSessionToken());
            object.put("trip_id", drawerActivity.preferenceHelper.getTripId());
            ApiClient.getClient().create(ApiService.class).applyPromoCode(ApiClient.makeJSONRequestBody(object))
                    .enqueue(new Callback<PromoResponse>() {
                @Override
                public void onResponse(Call<PromoResponse> call, Response<PromoResponse> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            if (promoDialog != null && promoDialog.isShowing()) {
                                promoDialog.dismiss();
                            }
                            AppUtils.showMessageToast(response.body().getMessage(), drawerActivity);
                            setPromoState(true);
                            tripResponse.getTrip().setPromoId(response.body().getPromoId());
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                        }
                        AppUtils.hideCustomProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<PromoResponse> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                    AppUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }

    /**
     * Does nothing unless the trip has a stored promo id, so no request is made when no promo is
     * applied. On success the promo button goes back to its entry state.
     */
    private void removePromo() {
        if (!TextUtils.isEmpty(tripResponse.getTrip().getPromoId())) {
            AppUtils.showCustomProgressDialog(drawerActivity,
                    drawerActivity.getResources().getString(R.string.msg_waiting_for_apply_promo),
                    false, null);
            JSONObject object = new JSONObject();
            try {
                object.put("promo_id", tripResponse.getTrip().getPromoId());
                object.put("user_id", drawerActivity.preferenceHelper.getUserId());
                object.put("token", drawerActivity.preferenceHelper.getSessionToken());
                object.put("trip_id", drawerActivity.preferenceHelper.getTripId());
                ApiClient.getClient().create(ApiService.class).removePromoCode(ApiClient.makeJSONRequestBody(object))
                        .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(Call<IsSuccessResponse> call,
                                  Response<IsSuccessResponse> response) {
                        AppUtils.hideCustomProgressDialog();
                        if (ParseContent.getInstance().isSuccessful(response)) {
                            if (response.body().isSuccess()) {
                                AppUtils.showMessageToast(response.body().getMessage(),
                                        drawerActivity);
                                setPromoState(false);
                            } else {
                                AppUtils.showErrorToast(response.body().getErrorCode(),
                                        drawerActivity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                        AppUtils.hideCustomProgressDialog();
                    }
                });
            } catch (JSONException e) {
                AppLogger.handleException("tripFragment", e);
            }
        }

    }

    /**
     * Reads the last known device location and sends a map link built from it, with the user id
     * and token. For example, latitude 12.5 and longitude 77.25 give ".../maps/place/12.5,77.25".
     * The progress dialog is hidden in both reply branches and on failure.
     */
    private void sendSos() {
        AppUtils.showCustomProgressDialog(drawerActivity, drawerActivity.getResources().getString(R.string.msg_loading), false, null);
        drawerActivity.locationHelper.getLastLocation(drawerActivity, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                StringBuilder sbGoogleMapUrl = new StringBuilder();
                sbGoogleMapUrl.append("https://www.google.co.in/maps/place/")
                        .append(location.getLatitude())
                        .append(",")
                        .append(location.getLongitude());
                JSONObject object = new JSONObject();
                try {
                    object.put("user_id", drawerActivity.preferenceHelper.getUserId());
                    object.put("token", drawerActivity.preferenceHelper.getSessionToken());
                    object.put("map", sbGoogleMapUrl.toString());
                    ApiClient.getClient().create(ApiService.class).sendSosMessage(ApiClient.makeJSONRequestBody(object))
                            .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                      Response<IsSuccessResponse> response) {
                            if (ParseContent.getInstance().isSuccessful(response)) {

                                if (response.body().isSuccess()) {
                                    AppUtils.hideCustomProgressDialog();
                                    AppUtils.showMessageToast(response.body().getMessage(), drawerActivity);
                                } else {
                                    AppUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                                    AppUtils.hideCustomProgressDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                            AppUtils.hideCustomProgressDialog();
                        }
                    });
                } catch (JSONException e) {
                    AppLogger.handleException("MainDrawerActivity", e);
                }
            }
        });
    }

    /**
     * Creates the destination marker from the vector pin, centred on the point. Callers check
     * destinationMarker first so only one is created.
     */
    private void addDestinationMarker(LatLng latLng) {
        BitmapDescriptor destinationBitMap =
                BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromVectorDrawable(drawerActivity, R.drawable.destination_pin));
        destinationMarker = googleMap.addMarker(new MarkerOptions()
                .position(latLng).icon(destinationBitMap).anchor(0.5f, 0.5f));
    }

    /**
     * Fits the camera around all points with a map_padding margin in pixels. It animates when
     * padding is true and jumps otherwise, and a null or empty list leaves the camera alone.
     * newLatLngBounds with padding throws if the map view has no size yet; updateMapMarkers
     * catches that.
     */
    private void zoomToPoints(boolean padding, ArrayList<LatLng> points) {
        if (points != null && !points.isEmpty()) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (int i = 0, size = points.size(); i < size; i++) {
                boundsBuilder.include(points.get(i));
            }
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                    drawerActivity.getResources().getDimensionPixelOffset(R.dimen.map_padding));
            if (padding) {
                googleMap.animateCamera(cu);
            } else {
                googleMap.moveCamera(cu);
            }
        }
    }

    /**
     * routePoints is rebuilt on every call: the provider
     * plus the pickup, or plus the drop-off once status is 4 or 6. With no drop-off at those
     * statuses, only the provider point is used.
     */
    private void updateMapMarkers(LatLng providerPosition, LatLng pickup,
                                  LatLng dropOff, float currentBearing) {
        // The whole update is skipped until onMapReady has stored the map.
        if (googleMap != null) {
            routePoints.clear();
            boolean isMarkerUpdated = false;
            if (providerPosition != null) {
                // The provider marker is created once, using the car image's current drawable, and
                // later updates animate it.
                if (providerMarker == null) {
                    BitmapDescriptor providerBitmap =
                            BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(driverCarImage.getDrawable()));
                    providerMarker = googleMap.addMarker(new MarkerOptions().position(providerPosition).icon(providerBitmap));
                    providerMarker.setAnchor(0.5f, 0.5f);

                }

                animateMarker(providerMarker, providerPosition, new LatLngEvaluator.LinearLatLngEvaluator(),
                        currentBearing);

                // The marker has not moved yet when this runs, so this is the heading from where
                // it was last shown to the new position.
                float bearing = computeBearing(providerMarker.getPosition(), providerPosition);

                // When the bearing is NaN, the camera pan is skipped and only the marker moves.
                if (!Float.isNaN(bearing)) {
                    animateCameraPath(providerPosition, bearing);
                }
                routePoints.add(providerPosition);
            }

            // The pickup marker is created only once, and that first creation triggers the
            // one-time fit of all route points. Every later call refreshes the camera bearing
            // instead.
            if (userMarker == null) {
                BitmapDescriptor destinationBitMap =
                        BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromVectorDrawable(drawerActivity, R.drawable.user_pin));
                userMarker = googleMap.addMarker(new MarkerOptions().
                        position(pickup).icon(destinationBitMap).anchor(0.5f, 0.5f));
                isMarkerUpdated = true;
                if (providerMarker != null) {
                    providerMarker.setAnchor(0.5f, 0.5f);
                }
            }

            // An existing destination marker is moved rather than created again.
            if (dropOff != null) {
                if (destinationMarker == null) {
                    addDestinationMarker(dropOff);
                } else {
                    destinationMarker.setPosition(dropOff);

                }
            }

            if (drawerActivity.currentTrip.getIsProviderStatus()
                    == 4
                    || drawerActivity.currentTrip.getIsProviderStatus()
                    == 6) {
                if (dropOff != null) {
                    routePoints.add(dropOff);
                }

            } else {
                routePoints.add(pickup);
            }

            if (isMarkerUpdated) {
                try {
                    zoomToPoints(false, routePoints);
                } catch (Exception e) {
                    AppLogger.handleException("tripFragment", e);
                }
            } else {
                refreshCameraBearing();
            }


        }

    }

    /**
     * One click handler for every view registered in onActivityCreated, chosen by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivTripTargetLocation:
                // The target button turns following back on and animates a fit of the last route
                // points.
                cameraFollowing = true;
                if (routePoints != null) {
                    zoomToPoints(true, routePoints);
                }
                break;
            case R.id.btnTripCancel:
                // Once the trip has begun (tripStatus 9, set by onTripBegun), the same button
                // opens SOS instead of cancelling.
                if (tripStatus == 9) {
                    requestEmergencyContacts();
                } else {
                    showCancelTripDialog();
                }
                break;
            case R.id.tvDestinationAddress:
                showDestinationDialog();
                break;
            case R.id.btnCallDriver:
                // With call masking on, the server places the call; otherwise the dialer gets the
                // country code joined directly to the number.
                if (TextUtils.isEmpty(drawerActivity.currentTrip.getPhoneCountryCode())
                        || TextUtils.isEmpty(drawerActivity.currentTrip.getProviderPhone())) {
                    AppUtils.showToast(drawerActivity.getResources().
                            getString(R.string.text_phone_not_available), drawerActivity);
                } else if (drawerActivity.preferenceHelper.isCallMaskingEnabled()) {
                    callDriver();
                } else {
                    drawerActivity.makePhoneCall(drawerActivity.currentTrip.getPhoneCountryCode()
                            + drawerActivity.currentTrip.getProviderPhone());
                }

                break;
            case R.id.ivEtaShare:
                if (etaShareEnabled) {
                    requestEtaShare();
                }
                break;
            case R.id.ivSelectPayment:
                // With a promo applied, the user is warned before the mode picker opens.
                if (promoButton.getTag() != null && (boolean) promoButton.getTag()) {
                    showPromoRemoveDialog();
                } else {
                    showPaymentModeDialog();
                }

                break;

            case R.id.ivBtnMpesa:
                // Each payment button updates the UI first, closes the options and then sends the
                // change. Tapping the mode already in use only closes the options.
                if (drawerActivity.currentTrip.getPaymentMode() != 2) {
                    updatePaymentMode(false, true, false, false);
                    hidePaymentOptions();
                    changePaymentType(2);
                } else {
                    hidePaymentOptions();
                }
                break;

            case R.id.ivBtnCash:
                if (drawerActivity.currentTrip.getPaymentMode() != 1) {
                    updatePaymentMode(false, false, false, true);
                    hidePaymentOptions();
                    changePaymentType(1);
                } else {
                    hidePaymentOptions();
                }
                break;

            case R.id.ivBtnCard:
                if (drawerActivity.currentTrip.getPaymentMode() != 0) {
                    updatePaymentMode(true, false, false, false);
                    hidePaymentOptions();
                    changePaymentType(0);
                } else {
                    hidePaymentOptions();
                }
                break;

            case R.id.ivBtnPaypal:
                if (drawerActivity.currentTrip.getPaymentMode() != 3) {
                    updatePaymentMode(false, false, true, false);
                    hidePaymentOptions();
                    changePaymentType(3);
                } else {
                    hidePaymentOptions();
                }

                break;
            case R.id.ivBtnPromo:
                if (promoButton.getTag() != null && (boolean) promoButton.getTag()) {
                    removePromo();
                } else {
                    showPromoDialog();
                }

                break;
            case R.id.btnChat:
                openChat();
                break;
            default:
                break;

        }
    }

    /**
     * getMapAsync answers later, so map work elsewhere checks googleMap for null because socket
     * updates and trip details can arrive first.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        AppLogger.log("tripFragment", "GoogleMapReady");
        this.googleMap = googleMap;
        setupMap();
    }

    /**
     * Replaces any earlier route line with the new one. Only a route with STATUS_NEW_ROUTE at
     * status 4 or 6 is sent to the server through sendTripPath.
     */
    @Override
    public void onRouteReady(PolylineOptions polylineOptions, String encodedPolyline, int status) {
        if (polylineOptions != null) {
            if (routePolyline != null) {
                routePolyline.remove();
            }
            routePolyline = googleMap.addPolyline(polylineOptions);
            if (status == DirectionsHelper.STATUS_NEW_ROUTE) {
                if (CurrentTrip.getInstance().getIsProviderStatus() == 4
                        || CurrentTrip.getInstance()
                        .getIsProviderStatus() == 6) {
                    sendTripPath(encodedPolyline);
                }
            }
        }
    }

    @Override
    public void onLocationUpdated(Location location) {

    }

    /**
     * Handles the cancel result. paymentStatus 1 means nothing more is owed, so the screen leaves.
     * Success with an unpaid fee starts a Stripe confirmation, or opens the failed dialog when no
     * payment method came back. A failed cancel shows its error code both as a toast and in the
     * failed dialog. Any error text is shown as a toast at the end as well.
     */
    @Override
    public void onTripCancelled(CancelTripResponse cancelTrip) {
        drawerActivity.closeWaitingForProviderDialog();
        dismissProgressDialog();
        if (cancelTrip.isSuccess() && cancelTrip.getPaymentStatus() == 1) {
            AppUtils.hideCustomProgressDialog();
            AppUtils.showMessageToast(cancelTrip.getMessage(), drawerActivity);
            drawerActivity.closeWaitingForProviderDialog();
            dismissProgressDialog();
            exitTrip();

        } else if (cancelTrip.isSuccess() && cancelTrip.getPaymentStatus() != 1) {
            if (TextUtils.isEmpty(cancelTrip.getPaymentMethod())) {
                AppUtils.hideCustomProgressDialog();
                showPaymentFailedDialog(0);
            } else {
                AppUtils.showCustomProgressDialog(drawerActivity, "", false, null);
                ConfirmPaymentIntentParams confirmParams
                        = ConfirmPaymentIntentParams.createWithPaymentMethodId(
                        cancelTrip.getPaymentMethod(), cancelTrip.getClientSecret());
                drawerActivity.stripe.confirmPayment(this, confirmParams);
            }
        } else {
            AppUtils.hideCustomProgressDialog();
            AppUtils.showErrorToast(cancelTrip.getErrorCode(), drawerActivity);
            showPaymentFailedDialog(cancelTrip.getErrorCode());
        }
        if (!TextUtils.isEmpty(cancelTrip.getError())) {
            AppUtils.showToast(cancelTrip.getError(), drawerActivity);
        }
    }

    /**
     * Socket updates are ignored while the fragment is not visible. A flagged trip change triggers
     * a full reload. Otherwise, at status 6, distance and time are shown and the time is saved
     * into CurrentTrip. A new provider location then moves the markers when the fragment is
     * started, or only extends the travelled path when it is not.
     */
    @Override
    public void onTripUpdated(TripDetailOnSocket tripDetailOnSocket) {
        if (this.isVisible()) {
            if (tripDetailOnSocket.isTripUpdated()) {
                loadTripDetail();
            } else {
                if (drawerActivity.currentTrip.getIsProviderStatus() == 6
                        && googleMap != null) {
                    showTotalDistance(tripDetailOnSocket.getTotalDistance());
                    // Storing the time in CurrentTrip means later status-6 reloads show and start
                    // the trip timer from the socket's value.
                    CurrentTrip.getInstance().setTotalTime((int) tripDetailOnSocket.getTotalTime());
                    showTotalTime((int) tripDetailOnSocket.getTotalTime());
                }

                List<Double> location = tripDetailOnSocket.getProviderLocations();
                if (location != null && !location.isEmpty()) {
                    providerLatLng = new LatLng(location.get(0), location.get(1));
                }
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    updateMapMarkers(providerLatLng,
                            sourceLatLng,
                            destinationLatLng,
                            tripDetailOnSocket.getBearing() - bearing);
                } else {
                    updateProviderMarker(providerLatLng);
                }
            }
        }
    }

    /**
     * Called with true after the destination changed, which needs a full reload; otherwise only
     * the progress dialog is hidden.
     */
    @Override
    public void onTripUpdated(boolean isDestinationChanged) {
        if (isDestinationChanged) {
            loadTripDetail();
        } else {
            AppUtils.hideCustomProgressDialog();
        }
    }

    /**
     * Recomputes the chat badge from the whole trip node on each change. It shows as soon as any
     * child parses as an unread chat message, and the loop stops at the first one found.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        AppLogger.log(TripFragment.class.getCanonicalName(), "message = "
                + dataSnapshot.getValue());
        int badgeVisibility = View.GONE;
        Iterable<DataSnapshot> snapshotIterable = dataSnapshot.getChildren();
        for (DataSnapshot snapshot : snapshotIterable) {
            Message message = snapshot.getValue(Message.class);
            // type 11: chat message
            if (message != null && !message.isIs_read()
                    && message.getType() == 11) {
                badgeVisibility = View.VISIBLE;
                break;
            }
        }
        messageBadge.setVisibility(badgeVisibility);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trip, container, false);
        // Only binds views here; listeners and map setup wait for onActivityCreated, when
        // drawerActivity-based setup can run.
        driverNameText = (MyFontTextViewMedium) view.findViewById(R.id.tvDriverName);
        carNumberText = (TextView) view.findViewById(R.id.tvCarNumber);
        carModelText = (TextView) view.findViewById(R.id.tvCarModal);
        callDriverButton = (ImageView) view.findViewById(R.id.btnCallDriver);
        driverPhotoView = (ImageView) view.findViewById(R.id.ivDriverPhoto);
        mapView = (CustomEventMapView) view.findViewById(R.id.tripMapView);
        cardLayout = (LinearLayout) view.findViewById(R.id.llMapCard);
        mpesaLayout = (LinearLayout) view.findViewById(R.id.llMapMpesa);
        paypalLayout = (LinearLayout) view.findViewById(R.id.llMapPaypal);
        cashLayout = (LinearLayout) view.findViewById(R.id.llMapCash);
        totalDistanceLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvLabelPlateNo);
        totalTimeLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvLabelCarId);
        driverDetailLayout = (LinearLayout) view.findViewById(R.id.llDriverDetail);
        cardButton = (ImageButton) view.findViewById(R.id.ivBtnCard);
        cashButton = (ImageButton) view.findViewById(R.id.ivBtnCash);
        mpesaButton = (ImageButton) view.findViewById(R.id.ivBtnMpesa);
        paypalButton = (ImageButton) view.findViewById(R.id.ivBtnPaypal);
        paymentFab = (FloatingActionButton) view.findViewById(R.id.ivSelectPayment);
        paymentLabel = (MyFontTextView) view.findViewById(R.id.tvSelectPayment);
        paymentLayout = (FrameLayout) view.findViewById(R.id.llSelectPayment);
        promoButton = (TextView) view.findViewById(R.id.ivBtnPromo);
        targetFab = (FloatingActionButton) view.findViewById(R.id.ivTripTargetLocation);
        tripNumberText = (TextView) view.findViewById(R.id.tvTripNumber);
        waitTimeLayout = (LinearLayout) view.findViewById(R.id.llWaitTime);
        carDetailLayout = (LinearLayout) view.findViewById(R.id.llCarAndTimeDetail);
        tripNoLayout = (LinearLayout) view.findViewById(R.id.llTripNo);
        waitTimeLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvWaitTimeLabel);
        waitTimeValue = (MyFontTextView) view.findViewById(R.id.tvWaitTimeValue);
        etaShareButton = (ImageView) view.findViewById(R.id.ivEtaShare);
        paymentSpinner = (Spinner) view.findViewById(R.id.tripPaymentSpinner);
        driverCarImage = (ImageView) view.findViewById(R.id.ivDriverCar);
        cancelTripButton = (Button) view.findViewById(R.id.btnTripCancel);
        pickupAddressText = (TextView) view.findViewById(R.id.tvPickupAddress);
        destinationAddressText = (TextView) view.findViewById(R.id.tvDestinationAddress);
        chatButton = (ImageView) view.findViewById(R.id.btnChat);
        messageBadge = (ImageView) view.findViewById(R.id.ivHaveMessage);
        ratingText = (TextView) view.findViewById(R.id.tvRatting);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here. The MapView must get onCreate before getMapAsync. routePoints,
        // directionsHelper, the payment adapter, tripPath and the receiver must exist before
        // onStart's loadTripDetail and registerReceiver use them. The loading dialog shown here is
        // hidden when loadTripDetail handles its reply.
        super.onActivityCreated(savedInstanceState);
        drawerActivity.setToolbarBackground(false, R.color.color_white, 0);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        AppUtils.showCustomProgressDialog(drawerActivity, drawerActivity.getResources().getString(R.string.msg_loading), false, null);
        paymentLayout.setVisibility(View.VISIBLE);
        paymentFab.setOnClickListener(this);
        registerListener();

        cancelTripButton.setText(drawerActivity.getResources().getString(R.string.text_cancel_trip));
        cancelTripButton.setOnClickListener(this);
        callDriverButton.setOnClickListener(this);
        etaShareButton.setOnClickListener(this);
        cashButton.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        mpesaButton.setOnClickListener(this);
        paypalButton.setOnClickListener(this);
        promoButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        targetFab.setOnClickListener(this);
        destinationAddressText.setOnClickListener(this);
        routePoints = new ArrayList<>();
        directionsHelper = new DirectionsHelper(drawerActivity, this);
        setupPaymentAdapter();
        setDestinationClickable(true);
        setupTripDatabase();
        setupRoutePolyline();
        setupReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs once per fragment, so the sound pool is built once and released in
        // onDestroy. The trip update listener is set here, before the view exists.
        super.onCreate(savedInstanceState);
        drawerActivity.setToolbarRightIcon(null, null);
        setupSoundPool();
        drawerActivity.setTripUpdateListener(this);
    }

    @Override
    public void onDestroy() {
        // MapView needs its lifecycle forwarded from the host. Releasing the sound pool frees its
        // native resources.
        dismissProgressDialog();
        mapView.onDestroy();
        dismissDialogs();
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Each MapView lifecycle call mirrors the fragment's own, which MapView requires.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Every start reconnects the socket and reloads the trip. It then attaches the chat,
        // socket and broadcast listeners, and onStop removes each of them again.
        super.onStart();
        SocketManager.getInstance().connectSocket();
        loadTripDetail();
        drawerActivity.preferenceHelper.setWaitingForTrip(false);
        drawerActivity.closeWaitingForProviderDialog();
        if (tripDatabaseRef != null) {
            tripDatabaseRef.addValueEventListener(this);
        }
        drawerActivity.setTripSocketListener(this);
        localBroadcastManager.registerReceiver(tripReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        // Both timers stop as well. handleProviderStatus restarts them on the next reload after
        // onStart if the trip is still at status 4 or 6.
        super.onStop();
        stopWaitTimer();
        localBroadcastManager.unregisterReceiver(tripReceiver);
        if (tripDatabaseRef != null) {
            tripDatabaseRef.removeEventListener(this);
        }
        drawerActivity.setTripSocketListener(null);
        stopTripTimer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A return from PaymentActivity (request 1001) reopens the failed dialog so the user can
        // retry. Every result is then passed to Stripe. Its success callback finishes the payment
        // through confirmPaymentSuccess when the intent Succeeded, and otherwise shows the failed
        // dialog.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            showPaymentFailedDialog(0);
        }
        drawerActivity.stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
            @Override
            public void onSuccess(PaymentIntentResult result) {
                PaymentIntent paymentIntent = result.getIntent();
                StripeIntent.Status status = paymentIntent.getStatus();
                if (status == StripeIntent.Status.Succeeded) {
                    confirmPaymentSuccess();
                } else {
                    AppUtils.hideCustomProgressDialog();
                    showPaymentFailedDialog(0);
                }
            }

            @Override
            public void onError(Exception e) {
                AppUtils.hideCustomProgressDialog();
                AppUtils.showToast(e.getMessage(), drawerActivity);
            }
        });
    }

    /**
     * Reacts to trip events broadcast inside the app. Five actions reload the trip detail, and a
     * cancellation by the provider notifies the activity and leaves the screen. Nothing runs if
     * the activity is finishing or this fragment is detached.
     */
    public class TripEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!drawerActivity.isFinishing() && isAdded()) {
                switch (intent.getAction()) {
                    case "eber.client.TRIP_END":
                    case "eber.client.TRIP_START":
                    case "eber.client.WAITING_FOR_TIP":
                    case "eber.client.PROVIDER_STARTED":
                    case "eber.client.PROVIDER_ARRIVED":
                        loadTripDetail();
                        break;
                    case "eber.client.TRIP_CANCEL_BY_PROVIDER":
                        drawerActivity.notifyTripCancelled();
                        exitTrip();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Plays the arrived sound once, at full volume and without looping. It plays only when a load
     * has succeeded, no sound is flagged as playing and the preference allows it. soundPlaying
     * stays true until a stop method clears it.
     */
    public void playArrivedSound() {
        AppLogger.log("LOADED", soundLoaded + "");
        if (soundLoaded && !soundPlaying && drawerActivity.preferenceHelper.isArrivedSoundEnabled()) {
            arrivedStreamId = soundPool.play(driverArrivedSoundId, 1, 1, 1, 0, 1f);
            soundPlaying = true;
        }
    }

    /**
     * Stops only the arrived stream, but clears the flag shared with the started sound.
     */
    public void stopArrivedSound() {
        if (soundPlaying) {
            soundPool.stop(arrivedStreamId);
            soundPlaying = false;
        }
    }

    /**
     * Same gating as playArrivedSound, but with the trip sound preference and the bulletin sample.
     */
    public void playStartedSound() {
        AppLogger.log("LOADED", soundLoaded + "");
        if (soundLoaded && !soundPlaying && drawerActivity.preferenceHelper.isTripSoundEnabled()) {
            startedStreamId = soundPool.play(bulletinSoundId, 1, 1, 1, 0, 1f);
            soundPlaying = true;
        }
    }

    /**
     * Called on every successful trip reload and every status-dialog dismissal, so the started
     * sound is cut short at those points.
     */
    public void stopStartedSound() {
        if (soundPlaying) {
            soundPool.stop(startedStreamId);
            soundPlaying = false;
        }
    }

    /**
     * Read errors on the chat node are ignored, and the badge keeps its last state.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
