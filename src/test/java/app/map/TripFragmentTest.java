/*
 * Robolectric tests of the trip screen that MainDrawerActivity shows for an accepted ride, with
 * the driver's side played through calls on the per-test backend. openTrip creates and accepts a
 * trip before startApp. It waits until the screen shows the driver and the socket is connected, so
 * later backend pushes reach the app. driverTo then advances the provider status in order through
 * 2, 4, 6 and 9, waiting until CurrentTrip shows each step. Many actions are tried first with a
 * server URL pointed at a closed port, checking that the progress dialog goes away on failure,
 * then again with networkUp. StreamSoundPool records which sounds play and stop.
 */
package app.map;

import static app.map.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elluminati.eber.ChatActivity;
import com.elluminati.eber.FeedbackFragment;
import com.elluminati.eber.PaymentActivity;
import com.elluminati.eber.models.datamodels.Provider;
import com.elluminati.eber.models.singleton.CurrentTrip;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mozserver.taximarcelo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import backend.Backend;
import network.ApiClient;
import utils.SocketManager;

/** The trip screen as MainDrawerActivity opens it on an accepted ride; the driver's side is played through the backend. */
@RunWith(RobolectricTestRunner.class)
public class TripFragmentTest extends TestSupport {
    /**
     * Set by openTrip, startAppOnTripAt or the test that creates its own trip. driverTo, trip and
     * savedRoute all address this trip.
     */
    private String tripId;

    /** The rider requests a ride (pickup at the seed point, destination the station), the nearest driver accepts, the app opens. */
    private void openTrip(String userId, String token, int paymentMode) throws Exception {
        signIn(userId, token);
        setLocation(Backend.SEED_LAT, Backend.SEED_LNG);
        // Created and accepted before startApp, so the app opens straight on the trip rather than
        // the map.
        tripId = post(userId, token, "create_trip", rideNow(Backend.TYPE_ECONOMY, paymentMode)).getString("trip_id");
        backend.acceptTrip(tripId);
        startApp();
        // The fragment type alone is not enough: the driver's name fills in only after the trip
        // details load, and the marker at the seed point shows the pickup has been drawn.
        waitFor("the trip screen with its driver", () -> shownFragment(activity) instanceof TripFragment
                && !text(activity, R.id.tvDriverName).isEmpty()
                && markerAt(activity, Backend.SEED_LAT, Backend.SEED_LNG));
        // Backend pushes travel over the socket, so nothing that moves the driver or changes the
        // status may run before it connects.
        waitFor("the socket", () -> SocketManager.getInstance().getSocket().connected());
    }

    private void openTrip() throws Exception {
        // Mode 1 is cash, shown as text_cash in showsTheTripAndTheDriver; mode 0 is card, as
        // changesThePaymentMode shows.
        openTrip(Backend.USER_ID, Backend.TOKEN, 1);
    }

    /** Plays the driver's side up to the status, one step at a time, each seen by the app. */
    private void driverTo(int status) {
        // The steps are started to pickup (2), arrived (4), trip begun (6) and completed (9),
        // issued in that order. For example, driverTo(6) from a fresh trip calls startToPickup,
        // then arrive, then startTrip.
        for (int step : new int[]{2, 4, 6, 9}) {
            // Steps above the target are skipped, as are steps the app already shows. So
            // driverTo(4) after driverTo(2) issues only arrive, and a status already reached
            // issues nothing.
            if (step > status || CurrentTrip.getInstance().getIsProviderStatus() >= step) {
                continue;
            }
            if (step == 2) {
                backend.startToPickup(tripId);
            } else if (step == 4) {
                backend.arrive(tripId);
            } else if (step == 6) {
                backend.startTrip(tripId);
            } else {
                backend.completeTrip(tripId);
            }
            // Waiting after each step lets tests check that status's dialog and sound before the
            // next one arrives.
            waitFor("provider status " + step, () -> CurrentTrip.getInstance().getIsProviderStatus() == step);
        }
    }

    /**
     * The backend's stored trip, read directly, so assertions see the server's state rather than
     * the app's.
     */
    private JSONObject trip() {
        return backend.getTrip(tripId);
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /** Whether the dialog shown last shows the message. */
    private boolean dialogSays(String message) {
        Dialog dialog = shownDialog();
        // A missing dialog, or a dialog without tvDialogMessage, counts as not saying the message.
        TextView text = dialog == null ? null : dialog.findViewById(R.id.tvDialogMessage);
        return text != null && message.equals(text.getText().toString());
    }

    private void click(int id) {
        // idle runs what the click posted; answers from the network still need a waitFor.
        activity.findViewById(id).performClick();
        idle();
    }

    private Intent nextStartedActivity() {
        // Each call consumes the intent it returns, so a second call gives the next intent or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean onMap() {
        return shownFragment(activity) instanceof MapFragment;
    }

    // ---- what the trip screen does ----

    @Test
    public void showsTheTripAndTheDriver() throws Exception {
        openTrip();
        assertEquals("Carlos Mendes", text(activity, R.id.tvDriverName));
        assertEquals("4.8", text(activity, R.id.tvRatting));
        assertEquals("Toyota Corolla", text(activity, R.id.tvCarModal));
        assertEquals("TL-101", text(activity, R.id.tvCarNumber));
        assertEquals("1001", text(activity, R.id.tvTripNumber));
        assertEquals("Trip no. 1001", activity.titleText.getText().toString());
        assertEquals(Backend.SEED_ADDRESS, text(activity, R.id.tvPickupAddress));
        assertEquals(Backend.STATION_ADDRESS, text(activity, R.id.tvDestinationAddress));
        assertEquals(string(R.string.text_cash), text(activity, R.id.tvSelectPayment));
        // The driver's marker is at 10.0027, 20.0, the point where the map-screen test also found
        // a driver.
        assertTrue("driver", markerAt(activity, 10.0027, 20.0));
        assertTrue("destination", markerAt(activity, Backend.STATION_LAT, Backend.STATION_LNG));
    }

    @Test
    @Config(shadows = StreamSoundPool.class)
    public void statusChangesShowTheirDialogAndSoundsUntilTheRatingEndsTheTrip() throws Exception {
        // The shadow's lists are static and outlive a test, so they are cleared before the
        // activity can play anything.
        StreamSoundPool.reset();
        openTrip();
        driverTo(2);
        assertTrue(dialogSays(string(R.string.text_driver_started)));
        // The started sound alone; its stream id, 101, is the one the arrival step is expected to
        // stop.
        assertEquals(Arrays.asList(R.raw.bullitin), StreamSoundPool.played);
        driverTo(4);
        assertTrue(dialogSays(string(R.string.text_driver_arrvied)));
        // the started sound is stopped by the stream id play() gave, then the arrival sound plays
        assertEquals(101, (int) StreamSoundPool.stopped.get(0));
        assertEquals(Arrays.asList(R.raw.bullitin, R.raw.driver_arrived_at_pickup), StreamSoundPool.played);
        driverTo(6);
        assertTrue(dialogSays(string(R.string.text_trip_started)));
        // The trip-start sound reuses bullitin, making three plays in all.
        assertEquals(Arrays.asList(R.raw.bullitin, R.raw.driver_arrived_at_pickup, R.raw.bullitin),
                StreamSoundPool.played);
        // Once the trip has begun, the cancel button turns into the SOS button.
        assertEquals(string(R.string.text_sos), text(activity, R.id.btnTripCancel));
        driverTo(9);
        waitFor("the feedback screen", () -> shownFragment(activity) instanceof FeedbackFragment);
        // No status dialog may remain above the feedback screen.
        assertNull(shownDialog());
        ((RatingBar) activity.findViewById(R.id.ratingBarFeedback)).setRating(4);
        click(R.id.btnFeedbackDone);
        waitFor("the map", this::onMap);
        assertEquals(4, trip().getInt("provider_rating"));
        assertEquals(1, trip().getInt("is_provider_rated"));
        // Restarting the app checks that a rated trip does not bring back the trip or feedback
        // screen.
        controller.pause().stop().destroy();
        startApp();
        waitForMapReady(activity);
        // settle lets late start-up calls run for 500 ms, so a switch away from the map after it
        // became ready would be caught.
        settle(500);
        assertTrue(onMap());
    }

    @Test
    public void theWaitingDialogClosesWhenTheDriverAccepts() throws Exception {
        signInAtSeed();
        tripId = post(Backend.USER_ID, Backend.TOKEN, "create_trip", rideNow(Backend.TYPE_ECONOMY, 1))
                .getString("trip_id");
        startApp();
        // Acceptance is sent only after the waiting dialog is up and the socket is connected, so
        // the change of screen must come from the live push.
        waitFor("the waiting dialog", () -> shownDialog() != null
                && shownDialog().findViewById(R.id.btnCancelRequest) != null);
        Dialog waiting = shownDialog();
        waitFor("the socket", () -> SocketManager.getInstance().getSocket().connected());
        backend.acceptTrip(tripId);
        waitFor("the trip screen", () -> shownFragment(activity) instanceof TripFragment
                && !text(activity, R.id.tvDriverName).isEmpty());
        // The reference held from before shows that this same waiting dialog was dismissed, not
        // merely replaced as the latest dialog.
        assertFalse(waiting.isShowing());
    }

    @Test
    public void theDriverMovesOnTheMap() throws Exception {
        openTrip();
        backend.moveDriver(Backend.DRIVER1_ID, 10.0015, 20.0005);
        waitFor("the driver's marker at the new point", () -> markerAt(activity, 10.0015, 20.0005));
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(10.0015, camera.target.latitude, 1e-6);
        assertEquals(20.0005, camera.target.longitude, 1e-6);
        // The target on the new point and zoom 17 show that the camera follows the driver during
        // the trip.
        assertEquals(17, camera.zoom, 0.01);
    }

    @Test
    public void theTargetButtonFitsTheDriverAndThePickup() throws Exception {
        openTrip();
        map(activity).moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(3).build()));
        click(R.id.ivTripTargetLocation);
        LatLng target = map(activity).getCameraPosition().target;
        // Fitting the driver at latitude 10.0027 and the pickup puts the centre at their mean
        // latitude; with a seed latitude of 10.0 it would be 10.00135. The longitude check holds
        // only because both points share the seed longitude.
        assertEquals((10.0027 + Backend.SEED_LAT) / 2, target.latitude, 1e-6);
        assertEquals(Backend.SEED_LNG, target.longitude, 1e-6);
    }

    @Test
    public void drawsTheRouteAndSavesIt() throws Exception {
        openTrip();
        driverTo(2);
        // lastRoutePointIs reads the end of the newest polyline, so each wait sees the route drawn
        // last.
        waitFor("the route to the pickup", () -> lastRoutePointIs(Backend.SEED_LAT, Backend.SEED_LNG));
        driverTo(4);
        waitFor("the route to the destination", () -> lastRoutePointIs(Backend.STATION_LAT, Backend.STATION_LNG));
        // savedRoute reads the route the app stored on the server back through get_trip_path.
        waitFor("the saved route", () -> !savedRoute(tripId).isEmpty());
        // Captured before the trip begins, so the old line objects can be told from the redrawn
        // ones.
        List<Polyline> drawn = map(activity).getPolylines();
        driverTo(6);
        // the saved route is decoded and replaces the one drawn
        waitFor("the saved route drawn", () -> !map(activity).getPolylines().contains(drawn.get(drawn.size() - 1)));
        // An unchanged polyline count shows that the redrawn route replaced the last line instead
        // of adding one.
        assertEquals(drawn.size(), map(activity).getPolylines().size());
        assertTrue(lastRoutePointIs(Backend.STATION_LAT, Backend.STATION_LNG));
    }

    /**
     * The tolerance is 1e-4 degrees, looser than markerAt's, because route points need not match
     * the stored coordinates exactly. It throws if the last polyline has no points.
     */
    private boolean lastRoutePointIs(double lat, double lng) {
        List<Polyline> lines = map(activity).getPolylines();
        if (lines.isEmpty()) {
            return false;
        }
        List<LatLng> points = lines.get(lines.size() - 1).getPoints();
        LatLng last = points.get(points.size() - 1);
        return Math.abs(last.latitude - lat) < 1e-4 && Math.abs(last.longitude - lng) < 1e-4;
    }

    @Test
    public void theWaitTimeCountsFromArrivalUntilTheTripBegins() throws Exception {
        openTrip();
        driverTo(4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llWaitTime).getVisibility());
        // The wait-time row takes the place of the trip number row while the driver waits at the
        // pickup.
        assertEquals(View.GONE, activity.findViewById(R.id.llTripNo).getVisibility());
        assertEquals(string(R.string.text_wait_time_start_after), text(activity, R.id.tvWaitTimeLabel));
        // the backend gives a minute free: the count runs down to 0, then up as wait time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals(string(R.string.text_wait_time), text(activity, R.id.tvWaitTimeLabel));
        // The pattern accepts 1 to 99 seconds with an s suffix. After 62 s of looper time with 60
        // s free, the count has passed zero and counts up a little.
        assertTrue(text(activity, R.id.tvWaitTimeValue), text(activity, R.id.tvWaitTimeValue).matches("[1-9]\\d?s"));
        driverTo(6);
        // Beginning the trip hides the wait time and brings back the trip number.
        assertEquals(View.GONE, activity.findViewById(R.id.llWaitTime).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llTripNo).getVisibility());
    }

    @Test
    public void showsTheRunningTripsTimeAndDistance() throws Exception {
        openTrip();
        driverTo(6);
        // After the trip begins, the labels of the plate and car-id fields show total distance and
        // total time instead.
        assertEquals(string(R.string.text_total_distance), text(activity, R.id.tvLabelPlateNo));
        assertEquals(string(R.string.text_total_time), text(activity, R.id.tvLabelCarId));
        String km = string(R.string.text_unit_km);
        assertEquals("0.00 " + km, text(activity, R.id.tvCarNumber));
        backend.moveDriver(Backend.DRIVER1_ID, 10.01, 20.0);
        // The distance is read from the backend after the move and formatted with the app's own
        // distanceFormat, so the expected text uses exactly the value the app receives.
        double distance = trip().getDouble("total_distance");
        assertTrue(distance > 0);
        String shown = activity.parseContent.distanceFormat.format(distance) + " " + km;
        waitFor("the distance " + shown, () -> shown.equals(text(activity, R.id.tvCarNumber)));
        assertEquals("0 " + string(R.string.text_unit_mins), text(activity, R.id.tvCarModal));
    }

    @Test
    public void cancelsWithAReason() throws Exception {
        openTrip();
        click(R.id.btnTripCancel);
        Dialog dialog = shownDialog();
        // No cancellation charge is shown before the driver has arrived.
        assertEquals(View.GONE, dialog.findViewById(R.id.llCancelCharge).getVisibility());
        clickInDialog(R.id.rbReasonTwo);
        clickInDialog(R.id.btnIamSure);
        waitFor("the map", this::onMap);
        assertEquals("Your trip is cancelled", latestToast());
        // The flag on the server proves the cancel reached it, not just that the app left the trip
        // screen.
        assertEquals(1, trip().getInt("is_trip_cancelled_by_user"));
    }

    /** Cancelling after arrival costs the fee: the card answers unpaid, a card is added, paying again succeeds. */
    @Test
    public void paysTheCancellationFeeByCardAfterThePaymentFailedDialog() throws Exception {
        // Card payment, mode 0, so the cancellation fee is charged to the card.
        openTrip(Backend.USER_ID, Backend.TOKEN, 0);
        driverTo(4);
        click(R.id.btnTripCancel);
        Dialog cancel = shownDialog();
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.llCancelCharge).getVisibility());
        // The fee is compared in the app's own currency format for 2.5.
        assertEquals(activity.currencyHelper.getCurrencyFormat(Backend.CURRENCY).format(2.5),
                ((TextView) cancel.findViewById(R.id.tvCancelCharge)).getText().toString());
        clickInDialog(R.id.rbReasonOne);
        clickInDialog(R.id.btnIamSure);
        waitFor("the payment failed dialog", () -> dialogSays(string(R.string.msg_payment_failed)));
        // Answering no to the failed payment leads to adding a card.
        clickInDialog(R.id.btnNo);
        ShadowActivity.IntentForResult addCard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), addCard.intent.getComponent().getClassName());
        assertTrue(addCard.intent.getBooleanExtra("is_from_invoice", false));
        // Returning RESULT_OK makes the app try again, which fails again because no payment has
        // been approved yet.
        shadowOf(activity).receiveResult(addCard.intent, Activity.RESULT_OK, null);
        waitFor("the payment failed dialog again", () -> dialogSays(string(R.string.msg_payment_failed)));
        // stripe is the activity's payment field. Approving its next payment lets the retry
        // started by yes succeed.
        activity.stripe.approveNextPayment();
        clickInDialog(R.id.btnYes);
        waitFor("the map", this::onMap);
        // The server reports nothing left to pay, so the fee was settled.
        assertEquals(Backend.ERR_NOTHING_TO_PAY, post(Backend.USER_ID, Backend.TOKEN, "stripe_payment_intent",
                new JSONObject().put("trip_id", tripId)).getInt("error_code"));
    }

    @Test
    public void sosCountsDownAndSendsTheLocation() throws Exception {
        openTrip();
        driverTo(6);
        click(R.id.btnTripCancel);
        // Seeing 9 shows that the SOS countdown has started ticking.
        waitFor("the SOS countdown", () -> dialogSays("9"));
        networkDown("taxi.server.url");
        // Yes sends at once, here to a closed port, and the failure must still remove the progress
        // dialog.
        clickInDialog(R.id.btnYes);
        waitFor("the failed SOS's progress gone", () -> shownDialog() == null);
        networkUp();
        click(R.id.btnTripCancel);
        waitFor("the SOS countdown", () -> dialogSays("9"));
        // Ten seconds of looper time without pressing yes lets the countdown finish and send by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("the SOS sent", () -> !backend.getSosMessages(Backend.USER_ID).isEmpty());
        // Exactly one message: a maps link to 10.0,20.0, the location the app reports at that
        // moment.
        assertEquals(Arrays.asList("https://www.google.co.in/maps/place/10.0,20.0"),
                backend.getSosMessages(Backend.USER_ID));
        waitFor("the answer", () -> "SOS sent to 1 emergency contact(s)".equals(latestToast()));
    }

    @Test
    public void callsTheDriverThroughTheDialer() throws Exception {
        openTrip();
        click(R.id.btnCallDriver);
        Intent dial = nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is the driver's country code and phone number joined without a space.
        // ACTION_DIAL only opens the dialer.
        assertEquals("tel:+99555 0100", dial.getData().toString());
    }

    @Test
    public void opensTheChatAndShowsTheUnreadBadge() throws Exception {
        openTrip();
        // Clears the trip's messages in Firebase first, so earlier data cannot affect the badge.
        DatabaseReference messages = FirebaseDatabase.getInstance().getReference().child(tripId);
        messages.setValue(null);
        View badge = activity.findViewById(R.id.ivHaveMessage);
        Map<String, Object> message = new HashMap<>();
        message.put("type", 11);
        message.put("is_read", false);
        message.put("message", "I am at the gate");
        DatabaseReference unread = messages.child("m1");
        unread.setValue(message);
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        unread.child("is_read").setValue(true);
        // Marking the message read must hide the badge again.
        waitFor("no badge", () -> badge.getVisibility() == View.GONE);
        messages.setValue(null);
        click(R.id.btnChat);
        assertEquals(ChatActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharesTheEtaOnceTheTripHasBegun() throws Exception {
        openTrip();
        click(R.id.ivEtaShare);
        // Before the trip begins, sharing only shows a toast.
        assertEquals(string(R.string.msg_share_et_after_trip_start), latestToast());
        driverTo(6);
        // Only the lookup URL is down, so the ETA lookup fails while the app server stays
        // reachable.
        networkDown("taxi.google.url");
        click(R.id.ivEtaShare);
        waitFor("the failed lookup's progress gone", () -> shownDialog() == null);
        networkUp();
        assertSharesEtaTo(Backend.STATION_ADDRESS);
    }

    /** Taps the ETA share: a chooser for a text naming the destination, the driver and the minutes. */
    private void assertSharesEtaTo(String destination) {
        click(R.id.ivEtaShare);
        waitFor("the share", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String eta = send.getStringExtra(Intent.EXTRA_TEXT);
        // Pattern.quote keeps the address literal inside the regular expression, and the minutes
        // must be a whole number.
        assertTrue(eta, eta.matches("I will reach " + Pattern.quote(destination) + " with Carlos Mendes in \\d+ mins"));
    }

    @Test
    public void changesTheDestinationOfATripUnderWay() throws Exception {
        openTrip();
        driverTo(6);
        networkDown("taxi.server.url");
        click(R.id.tvDestinationAddress);
        ((EditText) shownDialog().findViewById(R.id.etDestinationAddress)).setText("Airport Avenue");
        clickInDialog(R.id.btnYes);
        waitFor("the failed change's progress gone", () -> shownDialog() == null);
        networkUp();
        click(R.id.tvDestinationAddress);
        ((EditText) shownDialog().findViewById(R.id.etDestinationAddress)).setText("Airport Avenue");
        clickInDialog(R.id.btnYes);
        waitFor("the new destination", () -> Backend.AIRPORT_ADDRESS.equals(trip().optString("destination_address")));
        waitFor("the answer", () -> "Destination changed".equals(latestToast()));
        // The destination marker must move: present at the new address and gone from the station.
        assertTrue(markerAt(activity, Backend.AIRPORT_LAT, Backend.AIRPORT_LNG));
        assertFalse(markerAt(activity, Backend.STATION_LAT, Backend.STATION_LNG));
        waitFor("the new destination shown", () -> Backend.AIRPORT_ADDRESS.equals(text(activity, R.id.tvDestinationAddress)));
        // The ETA share must now name the new destination.
        assertSharesEtaTo(Backend.AIRPORT_ADDRESS);
    }

    @Test
    public void changesThePaymentMode() throws Exception {
        openTrip();
        networkDown("taxi.server.url");
        click(R.id.ivSelectPayment);
        clickInDialog(R.id.tvPaymentCard);
        waitFor("the failed change's progress gone", () -> shownDialog() == null);
        networkUp();
        click(R.id.ivSelectPayment);
        clickInDialog(R.id.tvPaymentCard);
        // Mode 0 is card in the server's record.
        waitFor("card payment", () -> trip().optInt("payment_mode") == 0);
        waitFor("the answer", () -> "Payment mode changed".equals(latestToast()));
        assertEquals(string(R.string.text_card), text(activity, R.id.tvSelectPayment));
    }

    @Test
    public void appliesAndRemovesAPromoCode() throws Exception {
        openTrip();
        networkDown("taxi.server.url");
        click(R.id.ivBtnPromo);
        Dialog promo = shownDialog();
        ((EditText) promo.findViewById(R.id.etPromoCode)).setText(Backend.PROMO_VALID);
        clickInDialog(R.id.btnYes);
        waitFor("the failed call's progress gone", () -> shownDialog() == null);
        networkUp();
        // clickInDialog cannot be used here, because the latest dialog is the dismissed progress
        // dialog. The promo dialog held from before is clicked directly.
        promo.findViewById(R.id.btnYes).performClick();
        String applied = string(R.string.text_promo_applied) + " " + string(R.string.text_tap_to_remove);
        waitFor("the promo applied", () -> applied.equals(text(activity, R.id.ivBtnPromo)));
        assertEquals("promo-1", trip().getString("promo_id"));
        // A successful apply closes the promo dialog.
        assertNull(shownDialog());
        networkDown("taxi.server.url");
        // With a promo applied, the button removes it without opening a dialog.
        click(R.id.ivBtnPromo);
        waitFor("the failed removal's progress gone", () -> shownDialog() == null);
        networkUp();
        click(R.id.ivBtnPromo);
        waitFor("the promo removed", () -> string(R.string.text_have_promocode).equals(text(activity, R.id.ivBtnPromo)));
        // A removed promo leaves an empty promo_id on the server.
        assertEquals("", trip().getString("promo_id"));
    }

    @Test
    public void theDriverCancelsTheTrip() throws Exception {
        openTrip();
        backend.cancelTripByDriver(tripId);
        // sendBroadcastSync delivers on the test thread, so a single idle is enough to reach the
        // map.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("eber.client.TRIP_CANCEL_BY_PROVIDER"));
        idle();
        assertTrue(onMap());
        assertEquals(string(R.string.msg_trip_cancelled_by_driver), latestToast());
    }

    @Test
    public void aTripTheServerNoLongerHasExitsToTheMap() throws Exception {
        openTrip();
        backend.cancelTripByDriver(tripId);
        // No broadcast here: the exit has to come from the app's own traffic with the server,
        // hence waitFor.
        waitFor("the map", this::onMap);
        assertEquals(1, CurrentTrip.getInstance().getIsTripCanceled());
    }

    // ---- the branches it rests on ----

    /** The app starts on the rider's trip, which the driver has already taken on to the pickup (2) or begun (6). */
    private void startAppOnTripAt(int status) throws Exception {
        signInAtSeed();
        tripId = post(Backend.USER_ID, Backend.TOKEN, "create_trip", rideNow(Backend.TYPE_ECONOMY, 1))
                .getString("trip_id");
        backend.acceptTrip(tripId);
        backend.startToPickup(tripId);
        // Status 6 needs arrive and startTrip after startToPickup; any other argument stops at 2.
        if (status == 6) {
            backend.arrive(tripId);
            backend.startTrip(tripId);
        }
        startApp();
    }

    @Test
    public void aTripAlreadyBegunOpensAsBegun() throws Exception {
        startAppOnTripAt(6);
        waitFor("the begun trip", () -> shownFragment(activity) instanceof TripFragment
                && string(R.string.text_sos).equals(text(activity, R.id.btnTripCancel)));
        // A trip that has already begun shows the trip-started dialog on start as well.
        assertTrue(dialogSays(string(R.string.text_trip_started)));
        assertEquals(string(R.string.text_total_time), text(activity, R.id.tvLabelCarId));
    }

    @Test
    public void aTripWhoseDriverHasSetOffOpensWithTheDriver() throws Exception {
        startAppOnTripAt(2);
        waitFor("the trip screen with its driver", () -> shownFragment(activity) instanceof TripFragment
                && "Carlos Mendes".equals(text(activity, R.id.tvDriverName)));
        assertTrue(dialogSays(string(R.string.text_driver_started)));
    }

    @Test
    public void aMaskedCallGoesThroughTheServer() throws Exception {
        // Call masking is set in the preferences before the app starts, so the screen reads it
        // when it opens.
        app().getSharedPreferences("taxi_prefs", Context.MODE_PRIVATE).edit().putBoolean("call_masking", true).commit();
        openTrip();
        click(R.id.btnCallDriver);
        waitFor("the call message", () -> dialogSays(string(R.string.text_call_message)));
        // A masked call starts no dialer intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
        View call = activity.findViewById(R.id.btnCallDriver);
        assertFalse(call.isEnabled());
        // The call button is enabled again after 5 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(call.isEnabled());
    }

    @Test
    public void noPhoneNumberNoCall() throws Exception {
        openTrip();
        // a driver with a country code but no phone number
        CurrentTrip.getInstance().setProvider(ApiClient.getGson().fromJson("{\"country_phone_code\":\"+99\"}", Provider.class));
        click(R.id.btnCallDriver);
        // A missing number only shows a toast and starts no intent.
        assertEquals(string(R.string.text_phone_not_available), latestToast());
        assertNull(nextStartedActivity());
    }

    @Test
    public void noEmergencyContactNoSos() throws Exception {
        // USER3 has no emergency contact, unlike the seed rider, whose SOS reached one.
        openTrip(Backend.USER3_ID, Backend.TOKEN3, 1);
        driverTo(6);
        click(R.id.btnTripCancel);
        waitFor("the answer", () -> string(R.string.text_no_emergency_contact).equals(latestToast()));
        // Every dialog shown so far is checked, since another dialog may have become the latest
        // over an SOS dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.tvDialogTitle);
            assertFalse(dialog.isShowing() && title != null && title.getText().toString().equals(string(R.string.text_sos)));
        }
    }

    @Test
    public void anEmptyOtherReasonIsRefused() throws Exception {
        openTrip();
        click(R.id.btnTripCancel);
        Dialog dialog = shownDialog();
        clickInDialog(R.id.rbReasonOther);
        // Choosing the other reason shows the free-text field.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.etOtherReason).getVisibility());
        clickInDialog(R.id.btnIamSure);
        assertEquals(string(R.string.msg_plz_give_valid_reason), latestToast());
        // A refused reason keeps the cancel dialog open.
        assertTrue(dialog.isShowing());
        // settle gives a cancel sent in error time to reach the server before the flag is read.
        settle(500);
        assertEquals(0, trip().getInt("is_trip_cancelled"));
    }

    /** SoundPool as the device's: each play() gives a new stream id (101, 102, ...), stop() takes one; loads complete at once. */
    @Implements(SoundPool.class)
    public static class StreamSoundPool extends ShadowSoundPool {
        /**
         * Static so tests can read them through the class; reset clears them, since they outlive a
         * test.
         */
        static final List<Integer> played = new ArrayList<>();
        static final List<Integer> stopped = new ArrayList<>();
        /**
         * Maps the sound ids from super.load to raw resource ids, so played holds R.raw values
         * that tests can compare.
         */
        private final Map<Integer, Integer> resources = new HashMap<>();

        static void reset() {
            played.clear();
            stopped.clear();
        }

        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            int soundId = super.load(context, resId, priority);
            resources.put(soundId, resId);
            // Reports the load as finished at once, so sounds load without delay.
            notifyResourceLoaded(resId, true);
            return soundId;
        }

        @Implementation
        @Override
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
            super._play(soundId, left, right, priority, loop, rate, playerIId);
            played.add(resources.get(soundId));
            // The stream id is 100 plus the number played so far, so the first play gets 101.
            // Tests use this to know which id stop() should receive.
            return 100 + played.size();
        }

        @Implementation
        protected void stop(int streamId) {
            // Records the id without calling super.
            stopped.add(streamId);
        }
    }
}
