/*
 * Robolectric tests that request rides from the map screen and check the trip the test backend
 * records and what follows: the waiting dialog, TripFragment, PaymentActivity or toasts. A test
 * signs in, places the rider, starts the app, enters booking mode and presses ride now through
 * rideNow, which confirms a surge prompt if one appears and answers the fixed-rate prompt that
 * must follow. Backend calls such as acceptTrip, or broadcasts on the local broadcast manager,
 * then move the app on, and network outages check that a failed request clears its progress
 * dialog.
 */
package app.map;

import static app.map.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elluminati.eber.PaymentActivity;
import com.mozserver.taximarcelo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import backend.Backend;

/** Requesting a ride from the map screen, and what the request's answers and events lead to. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentRequestTest extends TestSupport {
    /**
     * The user, token and location vary here, so the airport, second-user and corporate cases
     * reuse it.
     */
    private void start(String userId, String token, double lat, double lng) {
        signIn(userId, token);
        setLocation(lat, lng);
        startApp();
        waitForMapReady(activity);
    }

    private void book(int buttonId) {
        waitFor("button", () -> view(activity, buttonId).getVisibility() == View.VISIBLE);
        view(activity, buttonId).performClick();
        // Also waits for ride now to be enabled, then settles 300 ms, so the next step can click
        // it.
        waitFor("booking mode", () -> view(activity, R.id.llMapAddress).getVisibility() == View.VISIBLE
                && view(activity, R.id.btnRideNow).isEnabled());
        settle(300);
    }

    private String dialogText(int id) {
        // Returns empty rather than null when there is no dialog or no such view, so the
        // startsWith and equals checks need no null tests.
        TextView view = shownDialog() == null ? null : shownDialog().findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Ride now; a surge prompt (Friday and Saturday evenings) is confirmed; the fixed-rate prompt answered. */
    private void rideNow(boolean fixedRate) {
        view(activity, R.id.btnRideNow).performClick();
        idle();
        // Only a title starting with the surge text counts as a surge prompt; whatever shows after
        // it must be the fixed-rate prompt.
        if (dialogText(R.id.tvDialogTitle).startsWith(activity.getString(R.string.text_surge_pricing))) {
            clickInDialog(R.id.btnYes);
        }
        assertEquals(activity.getString(R.string.text_fixed_rate_available), dialogText(R.id.tvDialogTitle));
        clickInDialog(fixedRate ? R.id.btnYes : R.id.btnNo);
    }

    private boolean waitingDialogShown() {
        // The waiting dialog is recognised by its cancel-request button.
        return shownDialog() != null && shownDialog().findViewById(R.id.btnCancelRequest) != null;
    }

    private JSONObject currentTrip() throws Exception {
        // Null when the backend has no current trip for the main user.
        String tripId = backend.getCurrentTripId(Backend.USER_ID);
        return tripId == null ? null : backend.getTrip(tripId);
    }

    @Test
    public void requestAtFixedRateWaitAndDriverAccepts() throws Exception {
        start(Backend.USER_ID, Backend.TOKEN, Backend.SEED_LAT, Backend.SEED_LNG);
        book(R.id.llHomeAddress);
        // The first request, sent with the server down, must fail and clear its progress; the
        // repeat with the network back must create the trip.
        networkDown("taxi.server.url");
        rideNow(true);
        waitFor("the failed request's progress gone", () -> shownDialog() == null);
        networkUp();
        rideNow(true);
        waitFor("waiting dialog", this::waitingDialogShown);
        JSONObject trip = currentTrip();
        // The backend trip must carry the home address and a fixed fare, matching the yes to fixed
        // rate.
        assertEquals(Backend.HOME_ADDRESS, trip.getString("destination_address"));
        assertTrue(trip.getBoolean("is_fixed_fare"));
        // Accepting on the backend must move the app to TripFragment and close the waiting dialog.
        backend.acceptTrip(trip.getString("_id"));
        waitFor("trip screen", () -> shownFragment(activity) instanceof TripFragment);
        assertFalse(waitingDialogShown());
    }

    @Test
    public void bookWithoutADestination() throws Exception {
        start(Backend.USER_ID, Backend.TOKEN, Backend.SEED_LAT, Backend.SEED_LNG);
        book(R.id.gorider);
        assertEquals(activity.getString(R.string.text_hint_destination), text(activity, R.id.tvMapDestinationAddress));
        // gorider enters booking mode with no destination; accepting the fixed rate then only
        // toasts for a destination, while declining sends the request with an empty destination.
        rideNow(true);
        assertEquals(activity.getString(R.string.msg_add_destination_first), latestToast());
        rideNow(false);
        waitFor("waiting dialog", this::waitingDialogShown);
        assertEquals("", currentTrip().getString("destination_address"));
    }

    @Test
    public void surgeInARichAreaIsConfirmedBeforeTheRequest() throws Exception {
        // Driver 1 is moved 0.002 degrees north of the airport, so a driver is near the rider
        // placed there.
        backend.moveDriver(Backend.DRIVER1_ID, Backend.AIRPORT_LAT + 0.002, Backend.AIRPORT_LNG);
        start(Backend.USER_ID, Backend.TOKEN, Backend.AIRPORT_LAT, Backend.AIRPORT_LNG);
        book(R.id.gorider);
        view(activity, R.id.btnRideNow).performClick();
        idle();
        // the airport's rich-area multiplier, or the evening surge of Fridays and Saturdays
        assertTrue(dialogText(R.id.tvDialogTitle), dialogText(R.id.tvDialogTitle).matches(
                activity.getString(R.string.text_surge_pricing) + "\n\u21911\\.[35]x"));
        // Declining the surge closes the prompt without a request; the later rideNow confirms a
        // surge if it shows again.
        clickInDialog(R.id.btnNo);
        assertNull(shownDialog());
        rideNow(false);
        waitFor("waiting dialog", this::waitingDialogShown);
    }

    @Test
    public void scheduleARide() throws Exception {
        start(Backend.USER_ID, Backend.TOKEN, Backend.SEED_LAT, Backend.SEED_LNG);
        book(R.id.llHomeAddress);
        view(activity, R.id.ivRideLater).performClick();
        idle();
        DatePickerDialog datePicker = (DatePickerDialog) shownDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Tomorrow at 12:00 is always at least 12 hours after now, whatever time the test runs.
        datePicker.getDatePicker().updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) shownDialog();
        timePicker.updateTime(12, 0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After both pickers, the ride-now button's label must start with the schedule-ride text.
        assertTrue(text(activity, R.id.btnRideNow).startsWith(activity.getString(R.string.text_schedule_ride)));
        networkDown("taxi.server.url");
        view(activity, R.id.btnRideNow).performClick();
        idle();
        // Each press raises a dialog answered no; the first press fails offline and must clear its
        // progress.
        clickInDialog(R.id.btnNo);
        waitFor("the failed request's progress gone", () -> shownDialog() == null);
        networkUp();
        view(activity, R.id.btnRideNow).performClick();
        idle();
        clickInDialog(R.id.btnNo);
        waitFor("scheduled", () -> latestToast() != null && latestToast().startsWith("Your ride is scheduled"));
        // A scheduled ride must leave booking mode and create no current trip.
        assertEquals(View.GONE, view(activity, R.id.llMapAddress).getVisibility());
        assertNull("a scheduled ride is no current trip", backend.getCurrentTripId(Backend.USER_ID));
    }

    @Test
    public void bookARentalPackage() throws Exception {
        start(Backend.USER_ID, Backend.TOKEN, Backend.SEED_LAT, Backend.SEED_LNG);
        view(activity, R.id.tvEberRental).performClick();
        view(activity, R.id.btnSelectRent).performClick();
        idle();
        Dialog packages = shownDialog();
        // Rent now with nothing chosen only toasts; the list is then waited on until its single
        // package loads, and that package is chosen.
        packages.findViewById(R.id.btnRentNow).performClick();
        assertEquals(activity.getString(R.string.msg_plz_select_package), latestToast());
        RecyclerView list = packages.findViewById(R.id.rcvRentalPackages);
        waitFor("packages", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        packages.findViewById(R.id.btnRentNow).performClick();
        waitFor("waiting dialog", this::waitingDialogShown);
        assertNotNull(currentTrip());
    }

    @Test
    public void chargeTheRideToTheCorporateAccount() throws Exception {
        start(Backend.USER_ID, Backend.TOKEN, Backend.SEED_LAT, Backend.SEED_LNG);
        book(R.id.llHomeAddress);
        // The corporate box is shown for this user, and with it ticked the created trip has
        // trip_type 7.
        assertEquals(View.VISIBLE, view(activity, R.id.cbPayByCorporate).getVisibility());
        view(activity, R.id.cbPayByCorporate).performClick();
        rideNow(false);
        waitFor("waiting dialog", this::waitingDialogShown);
        assertEquals(7, currentTrip().getInt("trip_type"));
    }

    @Test
    public void pendingCancellationChargeLeadsToPayment() throws Exception {
        signInAtSeed();
        // The setup goes through the API: a trip is created, reaches arrival and is cancelled
        // there by the rider, so the next request meets a pending payment.
        String tripId = post(Backend.USER_ID, Backend.TOKEN, "create_trip", TestSupport.rideNow(Backend.TYPE_ECONOMY, 1))
                .getString("trip_id");
        backend.acceptTrip(tripId);
        backend.startToPickup(tripId);
        backend.arrive(tripId);
        post(Backend.USER_ID, Backend.TOKEN, "cancel_trip", new JSONObject().put("trip_id", tripId));
        start(Backend.USER_ID, Backend.TOKEN, Backend.SEED_LAT, Backend.SEED_LNG);
        book(R.id.llHomeAddress);
        rideNow(false);
        waitFor("payment pending", () -> activity.getString(R.string.text_payment_pending_title)
                .equals(dialogText(R.id.tvDialogTitle)));
        clickInDialog(R.id.btnYes);
        // Yes on the payment-pending dialog must open PaymentActivity with is_from_invoice set.
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertTrue(payment.getBooleanExtra("is_from_invoice", false));
    }

    @Test
    public void cardThatCannotBeChargedLeadsToPayment() {
        // The second user's card can't be charged: the request toasts error_code_899, opens
        // PaymentActivity and leaves no current trip.
        start(Backend.USER2_ID, Backend.TOKEN2, Backend.SEED_LAT, Backend.SEED_LNG);
        book(R.id.gorider);
        view(activity, R.id.llAddPayment).performClick();
        idle();
        clickInDialog(R.id.tvPaymentCard);
        rideNow(false);
        waitFor("payment error", () -> activity.getString(R.string.error_code_899).equals(latestToast()));
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(backend.getCurrentTripId(Backend.USER2_ID));
    }

    @Test
    public void tripAlreadyRunningIsResumed() throws Exception {
        start(Backend.USER_ID, Backend.TOKEN, Backend.SEED_LAT, Backend.SEED_LNG);
        book(R.id.llHomeAddress);
        // meanwhile the rider requested a ride elsewhere
        String tripId = post(Backend.USER_ID, Backend.TOKEN, "create_trip", TestSupport.rideNow(Backend.TYPE_VAN, 1))
                .getString("trip_id");
        // Ride now while a trip already runs must show the waiting dialog for that trip, and the
        // backend's current trip must stay the van request.
        rideNow(false);
        waitFor("waiting for the running request", this::waitingDialogShown);
        assertEquals(tripId, backend.getCurrentTripId(Backend.USER_ID));
    }

    /**
     * A trip is created through the API before launch, so the app must start straight into the
     * waiting dialog.
     */
    private void startWaiting() throws Exception {
        signInAtSeed();
        post(Backend.USER_ID, Backend.TOKEN, "create_trip", TestSupport.rideNow(Backend.TYPE_ECONOMY, 1));
        startApp();
        waitFor("waiting dialog", this::waitingDialogShown);
    }

    @Test
    public void driverAcceptedBroadcastOpensTheTrip() throws Exception {
        startWaiting();
        // The accepted broadcast alone, with no accept call on the backend, must open
        // TripFragment.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("eber.client.ACCEPTED"));
        waitFor("trip screen", () -> shownFragment(activity) instanceof TripFragment);
        assertFalse(waitingDialogShown());
    }

    @Test
    public void noDriverFoundBroadcastEndsTheWait() throws Exception {
        startWaiting();
        // The no-provider broadcast must close the waiting dialog, toast and stay on MapFragment.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("eber.client.NO_PROVIDER_FOUND"));
        idle();
        assertFalse(waitingDialogShown());
        assertEquals(activity.getString(R.string.message_no_provider_found), latestToast());
        assertTrue(shownFragment(activity) instanceof MapFragment);
    }

    @Test
    public void cancelledRequestsResult() throws Exception {
        startWaiting();
        // Cancelling from the dialog must clear the backend's current trip as well as the dialog.
        clickInDialog(R.id.btnCancelRequest);
        waitFor("cancelled", () -> "Your trip is cancelled".equals(latestToast()));
        assertFalse(waitingDialogShown());
        assertNull(backend.getCurrentTripId(Backend.USER_ID));
    }
}
