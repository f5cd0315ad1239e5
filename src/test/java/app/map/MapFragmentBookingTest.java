/*
 * Robolectric tests that drive the map screen through its views and check the drawn map, the
 * CurrentTrip and AddressUtils singletons and the test backend. Most tests sign in at the seed
 * location, wait for the map, then enter booking mode by tapping a saved-address shortcut. book
 * returns only once the sheet is expanded, a positive fare estimate exists and a route polyline is
 * drawn. networkDown and networkUp bracket the failure cases, and each failure is checked by
 * waiting for the progress dialog to disappear.
 */
package app.map;

import static app.map.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elluminati.eber.DestinationSelectionActivity;
import com.elluminati.eber.models.singleton.AddressUtils;
import com.elluminati.eber.models.singleton.CurrentTrip;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mozserver.taximarcelo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import backend.Backend;
import network.ApiClient;
import network.ApiService;
import network.ParseContent;

/** The map screen in booking mode: destination, route, vehicle types, fares, payment, promo, filters. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentBookingTest extends TestSupport {
    /**
     * The order matters: the app is launched after sign-in, and nothing is tapped until the map is
     * ready.
     */
    private void startAtSeed() {
        signInAtSeed();
        startApp();
        waitForMapReady(activity);
    }

    /** Taps a saved-address shortcut and waits for booking mode with its route and fare. */
    private void book(int shortcutId) {
        // The shortcut is waited for, not clicked at once, because it may only become visible
        // after startup work.
        waitFor("shortcut", () -> view(activity, shortcutId).getVisibility() == View.VISIBLE);
        view(activity, shortcutId).performClick();
        // Requiring the fare and the polyline as well lets the tests that follow read the estimate
        // and the route without waiting again.
        waitFor("booking mode", () -> bookingMode() && sheetState() == BottomSheetBehavior.STATE_EXPANDED
                && CurrentTrip.getInstance().getEstimatedFareTotal() > 0 && !map(activity).getPolylines().isEmpty());
    }

    private boolean bookingMode() {
        // Booking mode is recognised solely by the address bar llMapAddress being visible.
        return view(activity, R.id.llMapAddress).getVisibility() == View.VISIBLE;
    }

    private int sheetState() {
        return BottomSheetBehavior.from(view(activity, R.id.llRequestView)).getState();
    }

    private void assertLeftBookingMode() {
        // Leaving booking mode must hide the address bar, show the where-to card again and reset
        // the destination to the empty string.
        assertFalse(bookingMode());
        assertEquals(View.VISIBLE, view(activity, R.id.llWhereToGo).getVisibility());
        assertEquals("", AddressUtils.getInstance().getDestinationAddress());
    }

    @Test
    public void backKeyAndTargetButtonLeaveBookingMode() {
        startAtSeed();
        book(R.id.llHomeAddress);
        // Both a down and an up event are sent, making one complete back key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertLeftBookingMode();
        book(R.id.llWorkAddress);
        // The target-location button is the second way out; it must reset booking mode just like
        // back and keep MapFragment shown.
        view(activity, R.id.ivTargetLocation).performClick();
        idle();
        assertLeftBookingMode();
        assertEquals(MapFragment.class, shownFragment(activity).getClass());
    }

    @Test
    public void nearestDriversEtaInBookingMode() {
        startAtSeed();
        book(R.id.llHomeAddress);
        // driver 1 (economy) is 0.3 km away: 36 s at the backend's speed, shown rounded to a minute
        waitFor("ETA", () -> "ETA : 1 min".equals(text(activity, R.id.tvMapEta)));
    }

    @Test
    public void chooseDestinationAndSeeTheRoute() {
        startAtSeed();
        // Tapping the where-to card must start the destination search for a result, and that
        // activity is then built from the very intent the map started.
        view(activity, R.id.cardWhereTo).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DestinationSelectionActivity.class.getName(), started.intent.getComponent().getClassName());
        DestinationSelectionActivity search = Robolectric.buildActivity(DestinationSelectionActivity.class,
                started.intent).setup().get();
        ((EditText) search.findViewById(R.id.etDestinationAddress)).setText("central station");
        search.findViewById(R.id.btnYes).performClick();
        waitFor("destination chosen", search::isFinishing);
        assertEquals(1, shadowOf(search).getResultCode());
        // receiveResult hands that result code back to the map activity with a null data intent,
        // which must be enough to enter booking mode.
        shadowOf(activity).receiveResult(started.intent, 1, null);
        waitFor("route", () -> bookingMode() && !map(activity).getPolylines().isEmpty());
        assertEquals("Central Station", text(activity, R.id.tvMapDestinationAddress));
        // The route must start at the seed latitude and end at the station's longitude, each to
        // within 1e-5 degrees, and both ends must carry markers.
        List<LatLng> route = map(activity).getPolylines().get(0).getPoints();
        assertEquals(Backend.SEED_LAT, route.get(0).latitude, 1e-5);
        assertEquals(Backend.STATION_LNG, route.get(route.size() - 1).longitude, 1e-5);
        assertTrue(markerAt(activity, Backend.SEED_LAT, Backend.SEED_LNG));
        assertTrue(markerAt(activity, Backend.STATION_LAT, Backend.STATION_LNG));
    }

    @Test
    public void routeUploadedToTheTripTheDriverHadReached() throws Exception {
        // the app followed a trip until the driver arrived; then the driver cancelled it and the rider books again
        signInAtSeed();
        String tripId = post(Backend.USER_ID, Backend.TOKEN, "create_trip", rideNow(Backend.TYPE_ECONOMY, 1))
                .getString("trip_id");
        backend.acceptTrip(tripId);
        backend.startToPickup(tripId);
        backend.arrive(tripId);
        JSONObject rider = new JSONObject().put("user_id", Backend.USER_ID).put("token", Backend.TOKEN);
        // The rider's trip status is fetched and parsed through the real API client while the
        // driver has arrived, before the driver cancels.
        ParseContent.getInstance().parseTripStatus(ApiClient.getClient().create(ApiService.class)
                .getTripStatus(ApiClient.makeJSONRequestBody(rider)).execute().body());
        // commit() writes synchronously under the file name and key that PreferenceHelper reads,
        // so the app starts with the old trip id stored.
        app().getSharedPreferences("taxi_prefs", Context.MODE_PRIVATE).edit().putString("trip_id", tripId).commit();
        backend.cancelTripByDriver(tripId);
        startApp();
        waitForMapReady(activity);
        book(R.id.llHomeAddress);
        // Booking again must upload the new route under that old trip id, which savedRoute reads
        // back from the backend.
        waitFor("route uploaded", () -> !savedRoute(tripId).isEmpty());
    }

    @Test
    public void selectAVehicleTypeAndSeeItsDetails() {
        startAtSeed();
        book(R.id.llHomeAddress);
        RecyclerView types = view(activity, R.id.rcvMapVehicleType);
        // Tapping item 2 with the flag set opens the van's details dialog while Economy stays
        // selected; the later tap on item 1 with the flag clear selects Comfort.
        tapItem(types, 2, true);
        assertEquals("Van", ((TextView) shownDialog().findViewById(R.id.tvDialogLabel)).getText().toString());
        assertEquals("Wheelchair-accessible, up to 7",
                ((TextView) shownDialog().findViewById(R.id.tvDialogMessage)).getText().toString());
        assertEquals("Economy", selectedVehicleType(activity));
        clickInDialog(R.id.btnClosed);
        tapItem(types, 1, false);
        assertEquals("Comfort", selectedVehicleType(activity));
        // only the comfort driver is asked for now
        waitFor("comfort drivers", () -> markerAt(activity, 10.0, 20.0073) && !markerAt(activity, 10.0027, 20.0));
    }

    @Test
    public void nowAndRentalTabs() {
        startAtSeed();
        // The rental tab must show the package list and select button, hide the fare estimate and
        // show package "1".
        view(activity, R.id.tvEberRental).performClick();
        idle();
        assertEquals(View.VISIBLE, view(activity, R.id.llRentPackages).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.btnSelectRent).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.llFareEstimate).getVisibility());
        assertEquals("1", text(activity, R.id.tvRentalPackage));
        // Switching back to now must restore the fare estimate, hide the rental button and leave
        // vehicle price type 0.
        view(activity, R.id.tvEberNow).performClick();
        idle();
        assertEquals(View.VISIBLE, view(activity, R.id.llFareEstimate).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.btnSelectRent).getVisibility());
        assertEquals(0, CurrentTrip.getInstance().getVehiclePriceType());
    }

    @Test
    public void fareEstimateInlineAndItsBreakdown() {
        startAtSeed();
        book(R.id.llHomeAddress);
        // settle(500) gives pending work on the screen time to finish before the label is
        // compared.
        settle(500);
        // The expected text is formatted by the activity's own CurrencyHelper in the backend
        // currency, so it follows the same locale rules as the label.
        String fare = activity.currencyHelper.getCurrencyFormat(Backend.CURRENCY)
                .format(CurrentTrip.getInstance().getEstimatedFareTotal());
        assertEquals(fare, text(activity, R.id.tvFareEst));
        view(activity, R.id.llFareEstimate).performClick();
        idle();
        assertEquals("Economy", ((TextView) shownDialog().findViewById(R.id.tvFareTypeName)).getText().toString());
        assertEquals(View.VISIBLE, shownDialog().findViewById(R.id.tvFareRoute).getVisibility());
        // Continue must close the breakdown dialog completely.
        clickInDialog(R.id.btnContinue);
        assertNull(shownDialog());
        // With the server unreachable, choosing another type makes the estimate fail; the test
        // only requires that its progress dialog goes away.
        networkDown("taxi.server.url");
        tapItem(view(activity, R.id.rcvMapVehicleType), 1, false);
        waitFor("the failed estimate's progress gone", () -> shownDialog() == null);
    }

    @Test
    public void chooseAPaymentMode() {
        startAtSeed();
        view(activity, R.id.llAddPayment).performClick();
        idle();
        // Card is offered and PayPal hidden; choosing card closes the dialog, labels the row Card
        // and sets payment mode 0.
        assertEquals(View.VISIBLE, shownDialog().findViewById(R.id.tvPaymentCard).getVisibility());
        assertEquals(View.GONE, shownDialog().findViewById(R.id.tvPaymentPaypal).getVisibility());
        clickInDialog(R.id.tvPaymentCard);
        assertNull(shownDialog());
        assertEquals("Card", text(activity, R.id.tvPaymentType));
        assertEquals(0, CurrentTrip.getInstance().getPaymentMode());
    }

    /**
     * Opens the promo dialog, types the code and presses yes, returning the dialog so a test can
     * retry or retype in it.
     */
    private Dialog enterPromo(String code) {
        view(activity, R.id.allpromo).performClick();
        idle();
        Dialog dialog = shownDialog();
        ((EditText) dialog.findViewById(R.id.etPromoCode)).setText(code);
        dialog.findViewById(R.id.btnYes).performClick();
        idle();
        return dialog;
    }

    @Test
    public void applyAPromoAndRemoveIt() {
        startAtSeed();
        // The first apply fails with the network down, and the same dialog is then reused for a
        // retry once the network is back.
        networkDown("taxi.server.url");
        Dialog promo = enterPromo(Backend.PROMO_VALID);
        waitFor("the failed call's progress gone", () -> shownDialog() == null);
        networkUp();
        promo.findViewById(R.id.btnYes).performClick();
        waitFor("promo applied", () -> view(activity, R.id.ivBtnPromo).getVisibility() == View.VISIBLE);
        // Success shows both a toast and the promo button with its remove hint.
        assertEquals("Promo code applied: 10% off", latestToast());
        assertEquals("Promo applied. Tap to remove", text(activity, R.id.ivBtnPromo));
        // changing the payment mode now warns that the promo goes
        view(activity, R.id.llAddPayment).performClick();
        idle();
        // The payment tap must show the msg_promo_void warning instead of the chooser, and no
        // keeps the promo.
        assertEquals(activity.getString(R.string.msg_promo_void),
                ((TextView) shownDialog().findViewById(R.id.tvDialogMessage)).getText().toString());
        clickInDialog(R.id.btnNo);
        // Tapping the promo button removes it, after which the payment tap opens the plain chooser
        // with its card row.
        view(activity, R.id.ivBtnPromo).performClick();
        idle();
        assertEquals(View.GONE, view(activity, R.id.ivBtnPromo).getVisibility());
        view(activity, R.id.llAddPayment).performClick();
        idle();
        assertNotNull(shownDialog().findViewById(R.id.tvPaymentCard));
    }

    @Test
    public void voidOrEmptyPromoIsRefused() {
        startAtSeed();
        Dialog promo = enterPromo(Backend.PROMO_VOID);
        // The void code is refused with the error_code_418 message while the dialog stays open for
        // another try.
        waitFor("refused", () -> activity.getString(R.string.error_code_418).equals(latestToast()));
        assertTrue(promo.isShowing());
        ((EditText) promo.findViewById(R.id.etPromoCode)).setText("");
        // An empty code is rejected on the spot, checked right after the click without waiting,
        // and no promo is applied.
        promo.findViewById(R.id.btnYes).performClick();
        assertEquals(activity.getString(R.string.text_enter_promo_code), latestToast());
        assertEquals(View.GONE, view(activity, R.id.ivBtnPromo).getVisibility());
    }

    @Test
    public void filterDriversByGenderAndSeeLanguages() {
        startAtSeed();
        book(R.id.llHomeAddress);
        // Both economy drivers must be on the map before filtering, so that a later absence comes
        // from the filter.
        waitFor("economy drivers", () -> markerAt(activity, 10.0027, 20.0) && markerAt(activity, 10.013, 20.013));
        view(activity, R.id.ivToolbarIcon).performClick();
        idle();
        assertEquals(View.VISIBLE, view(activity, R.id.llRequestFilter).getVisibility());
        // The filter panel lists three speaking languages.
        assertEquals(3, ((RecyclerView) view(activity, R.id.rcvSpeakingLanguage)).getAdapter().getItemCount());
        view(activity, R.id.cbFemale).performClick();
        // Ticking female and applying must close the panel.
        view(activity, R.id.btnApplyFilter).performClick();
        idle();
        assertEquals(View.GONE, view(activity, R.id.llRequestFilter).getVisibility());
        // the female economy driver stays, the male one goes
        waitFor("filtered drivers", () -> !markerAt(activity, 10.0027, 20.0) && markerAt(activity, 10.013, 20.013));
    }
}
