/*
 * Robolectric tests that start MainDrawerActivity on its map screen against the per-test local
 * backend from TestSupport. They check what the screen does on start: where the camera goes, which
 * pickup address and country it takes, the city's vehicle types or the no-service panel, live
 * driver markers, saved shortcuts, and resuming a waiting trip, an accepted trip or a corporate
 * request. Each test writes sign-in preferences and usually a last known location first, then
 * calls startApp. It polls with waitFor, because network answers arrive on other threads and the
 * main looper only runs when a wait or idle drives it.
 */
package app.map;

import static app.map.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elluminati.eber.models.singleton.AddressUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mozserver.taximarcelo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.Backend;
import utils.SocketManager;

/** The map screen as the app opens it: location, pickup address, vehicle types, drivers, shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentStartTest extends TestSupport {
    /**
     * Looked up on every call rather than cached, so a poll always reads the list of the current
     * activity. The waits compare its adapter count with 3, the number of types every test here
     * expects for the seed city.
     */
    private RecyclerView vehicleTypes() {
        return view(activity, R.id.rcvMapVehicleType);
    }

    @Test
    public void centresOnLocationAndSetsPickupFromWebGeocode() {
        signInAtSeed();
        startApp();
        // No Geocoder shadow is installed here, unlike platformGeocoderAddressComesFirst, so the
        // expected address is the backend's seed address. It arrives over HTTP on another thread,
        // hence a wait rather than one idle.
        waitFor("pickup address", () -> Backend.SEED_ADDRESS.equals(AddressUtils.getInstance().getPickupAddress()));
        // assertCameraAt allows only 1e-9 degrees, so start-up must centre exactly on the fix that
        // signInAtSeed gave GPS.
        assertCameraAt(Backend.SEED_LAT, Backend.SEED_LNG);
        assertEquals(Backend.COUNTRY_CODE, AddressUtils.getInstance().getCountryCode());
        waitFor("vehicle types", () -> vehicleTypes().getAdapter().getItemCount() == 3);
        // Moving the camera far off, to 0,0 at zoom 3, makes the next check meaningful: the target
        // button itself has to bring the camera back to the seed point.
        map(activity).moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(3).build()));
        view(activity, R.id.ivTargetLocation).performClick();
        // Runs what the click posted on the main looper before the camera is read.
        idle();
        assertCameraAt(Backend.SEED_LAT, Backend.SEED_LNG);
    }

    /** The platform geocoder, knowing one address. */
    @Implements(Geocoder.class)
    public static class KnownGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Harbour Road 1, Marcelo City");
            address.setCountryName(Backend.COUNTRY);
            address.setCountryCode(Backend.COUNTRY_CODE);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = KnownGeocoder.class)
    public void platformGeocoderAddressComesFirst() {
        signInAtSeed();
        startApp();
        // Waiting on the vehicle types rather than the address gives the web geocode time to
        // answer as well. The address checked afterwards must still be the platform geocoder's.
        waitFor("vehicle types", () -> vehicleTypes().getAdapter().getItemCount() == 3);
        assertEquals("Harbour Road 1, Marcelo City", AddressUtils.getInstance().getPickupAddress());
        // This test checks the country name the shadow set, while the first test checked the
        // country code.
        assertEquals(Backend.COUNTRY, AddressUtils.getInstance().getCurrentCountry());
    }

    @Test
    public void vehicleTypesOfMyCity() {
        signInAtSeed();
        startApp();
        waitFor("vehicle types", () -> vehicleTypes().getAdapter().getItemCount() == 3);
        // The ride panel and the no-service panel are shown one at a time; noServiceOutsideTheCity
        // checks the opposite pair.
        assertEquals(View.VISIBLE, view(activity, R.id.llRideView).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.llNoService).getVisibility());
        // Economy is the city's default type; two types have rental packages; cash is the first payment mode
        waitFor("selection shown", () -> "Economy".equals(selectedVehicleType(activity)));
        assertEquals(View.VISIBLE, view(activity, R.id.tvEberRental).getVisibility());
        assertEquals("Cash", text(activity, R.id.tvPaymentType));
    }

    @Test
    public void noServiceOutsideTheCity() {
        signIn(Backend.USER_ID, Backend.TOKEN);
        // signIn and setLocation are called separately instead of signInAtSeed so the fix can be
        // placed at a point the test expects to lie outside any served city.
        setLocation(Backend.OUTSIDE_LAT, Backend.OUTSIDE_LNG);
        startApp();
        waitFor("no-service message", () -> view(activity, R.id.llNoService).getVisibility() == View.VISIBLE);
        // The message must be the app's own resource for error code 1002, not text taken from the
        // server.
        assertEquals(activity.getString(R.string.error_code_1002), text(activity, R.id.tvMessageNoService));
        assertEquals(View.GONE, view(activity, R.id.llRideView).getVisibility());
    }

    @Test
    public void nearbyDriversOnTheMapMoveLive() {
        signInAtSeed();
        startApp();
        // markerAt matches within 1e-6 degrees, so each of these four points must equal a seeded
        // driver position exactly.
        waitFor("driver markers", () -> markerAt(activity, 10.0027, 20.0) && markerAt(activity, 10.0, 20.0073)
                && markerAt(activity, 9.989, 20.0) && markerAt(activity, 10.013, 20.013));
        // Checked only after the four markers appear, so absence here is not just a marker that
        // has not loaded yet. 10.108 lies 0.108 degrees north, against offsets of at most 0.013
        // for the others.
        assertFalse("a driver outside the nearby radius", markerAt(activity, 10.108, 20.0));
        // The move is pushed over the socket, so the test waits for the connection first or the
        // update could be missed.
        waitFor("socket", () -> SocketManager.getInstance().getSocket().connected());
        backend.moveDriver(Backend.DRIVER1_ID, 10.004, 20.002);
        waitFor("the driver's marker at its new place", () -> markerAt(activity, 10.004, 20.002));
    }

    @Test
    public void savedHomeAndWorkShortcuts() {
        signInAtSeed();
        startApp();
        // Both shortcuts visible, with the add-address row gone, is the state for a rider who has
        // saved both a home and a work address.
        waitFor("shortcuts", () -> view(activity, R.id.llHomeAddress).getVisibility() == View.VISIBLE
                && view(activity, R.id.llWorkAddress).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(activity, R.id.llAddAddress).getVisibility());
        // The click waits for a pickup address, so the shortcut is tried in the state a rider
        // reaches once the location resolves.
        waitFor("pickup address", () -> AddressUtils.getInstance().getPickupAddress() != null);
        view(activity, R.id.llWorkAddress).performClick();
        idle();
        assertEquals(View.VISIBLE, view(activity, R.id.llMapAddress).getVisibility());
        assertEquals("40 Market Square", text(activity, R.id.tvMapDestinationAddress));
        // The marker may appear later than the destination text, so it gets its own wait.
        waitFor("destination marker", () -> markerAt(activity, Backend.WORK_LAT, Backend.WORK_LNG));
    }

    @Test
    public void noNetworkAtStartLeavesNoProgressDialog() {
        signInAtSeed();
        networkDown("taxi.server.url");
        // The app server and the web geocoding URLs point at closed ports, while the socket URL
        // still points at the live backend.
        networkDown("taxi.google.url");
        startApp();
        // Passes once no dialog is showing, so the progress dialog of the failed start call must
        // be dismissed on its error path.
        waitFor("the failed call's progress gone", () -> shownDialog() == null);
    }

    @Test
    public void resumesAWaitingRequestOnStart() throws Exception {
        signInAtSeed();
        // The trip is created through a separate HTTP client before start, so the app can learn of
        // it only from its own start-up calls.
        post(Backend.USER_ID, Backend.TOKEN, "create_trip", rideNow(Backend.TYPE_ECONOMY, 1));
        startApp();
        // The cancel-request button is what tells the waiting dialog apart from any other dialog.
        waitFor("waiting dialog", () -> shownDialog() != null
                && shownDialog().findViewById(R.id.btnCancelRequest) != null);
    }

    @Test
    public void resumesAnAcceptedTripOnStart() throws Exception {
        signInAtSeed();
        JSONObject trip = post(Backend.USER_ID, Backend.TOKEN, "create_trip", rideNow(Backend.TYPE_ECONOMY, 1));
        // Accepted before start, so the app has to open the trip screen directly instead of the
        // waiting dialog.
        backend.acceptTrip(trip.getString("trip_id"));
        startApp();
        waitFor("trip screen", () -> shownFragment(activity) instanceof TripFragment);
    }

    @Test
    public void corporateRequestAcceptedOnStart() throws Exception {
        // USER3 is the rider with a pending corporate request, which is why signInAtSeed, bound to
        // the seed rider, is not used.
        signIn(Backend.USER3_ID, Backend.TOKEN3);
        setLocation(Backend.SEED_LAT, Backend.SEED_LNG);
        startApp();
        waitFor("corporate request", () -> shownDialog() != null
                && shownDialog().findViewById(R.id.tvCorporateName) != null);
        assertEquals(Backend.CORPORATE_NAME,
                ((TextView) shownDialog().findViewById(R.id.tvCorporateName)).getText().toString());
        clickInDialog(R.id.btnYes);
        waitFor("dialog closed", () -> shownDialog() == null);
        // corporateStatus reads the server's record: 1 after yes here, and 2 after no in the next
        // test.
        assertEquals(1, corporateStatus());
    }

    @Test
    public void corporateRequestDeclinedAndShownAgainByBroadcast() throws Exception {
        signIn(Backend.USER3_ID, Backend.TOKEN3);
        setLocation(Backend.SEED_LAT, Backend.SEED_LNG);
        startApp();
        waitFor("corporate request", () -> shownDialog() != null
                && shownDialog().findViewById(R.id.tvCorporateName) != null);
        clickInDialog(R.id.btnNo);
        waitFor("dialog closed", () -> shownDialog() == null);
        assertEquals(2, corporateStatus());
        // A request with status 0 is pending, so it has to bring the dialog back with the new
        // name.
        JSONObject corporate = new JSONObject().put("_id", "corp-2").put("name", "Beta Freight")
                .put("phone", "+99 555 0700").put("status", 0);
        // The action name and the extraParam key are what the app's receiver reads, and the JSON
        // travels as a string.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("eber.client.ACTION_NEW_CORPORATE_REQUEST")
                .putExtra("extraParam", corporate.toString()));
        waitFor("new corporate request", () -> shownDialog() != null
                && shownDialog().findViewById(R.id.tvCorporateName) != null);
        assertEquals("Beta Freight",
                ((TextView) shownDialog().findViewById(R.id.tvCorporateName)).getText().toString());
    }

    @Test
    public void asksForTheLocationPermissionAndLoadsTheMapOnTheGrant() {
        signIn(Backend.USER_ID, Backend.TOKEN);
        startApp();
        // Without setLocation the permission is not granted, so start-up has to request it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The fix is set before the result is delivered, so the map has a location once it loads.
        setLocation(Backend.SEED_LAT, Backend.SEED_LNG);
        // A new int array holds all zeros, which equals PackageManager.PERMISSION_GRANTED, so
        // every requested permission is reported as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        waitForMapReady(activity);
        assertEquals(Backend.SEED_ADDRESS, AddressUtils.getInstance().getPickupAddress());
    }

    /**
     * Reads trip_status as the corporate rider. getJSONObject throws if the answer has no
     * corporate_detail.
     */
    private int corporateStatus() throws Exception {
        return post(Backend.USER3_ID, Backend.TOKEN3, "trip_status", new JSONObject())
                .getJSONObject("corporate_detail").getInt("status");
    }

    /**
     * map() obtains the map through getMapAsync and an idle, and the 1e-9 tolerance demands an
     * exact target.
     */
    private void assertCameraAt(double lat, double lng) {
        LatLng target = map(activity).getCameraPosition().target;
        assertEquals(lat, target.latitude, 1e-9);
        assertEquals(lng, target.longitude, 1e-9);
    }
}
