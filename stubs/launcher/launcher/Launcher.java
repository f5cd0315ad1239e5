// The host's part, a stand-in for the device and its launcher: starts the backend replacement, signs its rider in
// as the missing login would, gives a last known location, opens MainDrawerActivity and saves a screenshot. Then it
// plays a ride, rated at its end: the rider's taps scripted as a user would make them, the driver played through the
// backend stand-in.
// Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false  (not a *Test class: the test run skips it)
package launcher;

import static app.map.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elluminati.eber.FeedbackFragment;
import com.elluminati.eber.MainDrawerActivity;
import com.elluminati.eber.models.singleton.AddressUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.mozserver.taximarcelo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.map.MapFragment;
import app.map.TripFragment;
import backend.Backend;
import utils.SocketManager;

/**
 * Drives the whole run from start(), which points the app's server, socket and maps URLs at the
 * local backend before the activity is built, then waits step by step for each expected screen
 * state. The map field is filled by getMapAsync callbacks and read by loaded() and the marker and
 * polyline checks, so it is cleared before the trip map is requested, keeping the booking map's
 * markers from satisfying that wait. Each step's result is printed, and save() draws the window's
 * decor view into a PNG under target. The backend is stopped only if every step completes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    private GoogleMap map;

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(0);
        String url = "http://127.0.0.1:" + backend.getPort();
        System.setProperty("taxi.server.url", url + "/");
        System.setProperty("taxi.socket.url", url);
        System.setProperty("taxi.google.url", url + "/");

        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("taxi_prefs", Context.MODE_PRIVATE).edit()
                .putString("user_id", Backend.USER_ID).putString("session_token", Backend.TOKEN).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Backend.SEED_LAT);
        location.setLongitude(Backend.SEED_LNG);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        AddressUtils address = activity.addressUtils;
        RecyclerView types = activity.findViewById(R.id.rcvMapVehicleType);
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(googleMap -> map = googleMap);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !loaded(address, types)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Pickup: " + address.getPickupAddress() + "; vehicle types: "
                + (types.getAdapter() == null ? 0 : types.getAdapter().getItemCount())
                + "; map markers: " + (map == null ? 0 : map.getMarkers().size()));
        save(activity, "screenshot.png");

        // The rider books without a destination: booking mode shows the pickup address
        waitFor("the book button", () -> view(activity, R.id.gorider).getVisibility() == View.VISIBLE);
        view(activity, R.id.gorider).performClick();
        waitFor("booking mode", () -> view(activity, R.id.llMapAddress).getVisibility() == View.VISIBLE
                && view(activity, R.id.btnRideNow).isEnabled());
        settle(300);
        System.out.println("Booking: pickup " + text(activity, R.id.tvMapPickupAddress) + "; destination: "
                + text(activity, R.id.tvMapDestinationAddress));
        save(activity, "screenshot-booking.png");

        // Ride now: a surge prompt is accepted; the fixed-rate prompt declined (it needs a destination)
        view(activity, R.id.btnRideNow).performClick();
        idle();
        if (dialogText(R.id.tvDialogTitle).startsWith(activity.getString(R.string.text_surge_pricing))) {
            System.out.println("Dialog: " + dialogText(R.id.tvDialogTitle).replace('\n', ' ') + " -> Yes");
            clickInDialog(R.id.btnYes);
        }
        System.out.println("Dialog: " + dialogText(R.id.tvDialogTitle) + " -> No");
        clickInDialog(R.id.btnNo);
        waitFor("the waiting dialog", () -> shownDialog() != null
                && shownDialog().findViewById(R.id.btnCancelRequest) != null);
        String tripId = backend.getCurrentTripId(Backend.USER_ID);
        System.out.println("Waiting for a driver: trip " + tripId + " requested");

        // The driver's side, through the backend
        waitFor("the socket", () -> SocketManager.getInstance().getSocket().connected());
        backend.acceptTrip(tripId);
        waitFor("the trip screen", () -> shownFragment(activity) instanceof TripFragment
                && !text(activity, R.id.tvDriverName).isEmpty());
        map = null;
        ((MapView) activity.findViewById(R.id.tripMapView)).getMapAsync(googleMap -> map = googleMap);
        waitFor("the driver and pickup markers", () -> map != null && map.getMarkers().size() > 1);
        System.out.println("Accepted: trip screen, driver " + text(activity, R.id.tvDriverName) + ", "
                + text(activity, R.id.tvCarModal) + " " + text(activity, R.id.tvCarNumber));
        save(activity, "screenshot-trip.png");
        String driverId = backend.getTrip(tripId).getString("provider_id");
        backend.startToPickup(tripId);
        confirmStatusDialog();
        backend.arrive(tripId);
        confirmStatusDialog();
        backend.startTrip(tripId);
        confirmStatusDialog();
        for (int i = 1; i <= 3; i++) {
            double lat = Backend.SEED_LAT + i * 0.002, lng = Backend.SEED_LNG + i * 0.003;
            backend.moveDriver(driverId, lat, lng);
            waitFor("the driver's marker", () -> map.getMarkers().stream().anyMatch(m -> at(m.getPosition(), lat)));
            System.out.println("Driver moved: marker at " + lat + ", " + lng);
        }
        waitFor("the trail", () -> map.getPolylines().stream()
                .anyMatch(l -> l.getPoints().stream().anyMatch(p -> at(p, Backend.SEED_LAT + 0.006))));
        System.out.println("Trail drawn up to the driver's last position");
        save(activity, "screenshot-moved.png");
        backend.completeTrip(tripId);
        waitFor("the feedback screen", () -> shownFragment(activity) instanceof FeedbackFragment);
        System.out.println("Completed: " + activity.titleText.getText() + " screen, "
                + text(activity, R.id.tvFeedbackDistance) + ", " + text(activity, R.id.tvFeedbackTime));

        // The rider gives the driver 4 stars and goes back to the map
        ((RatingBar) activity.findViewById(R.id.ratingBarFeedback)).setRating(4);
        save(activity, "screenshot-feedback.png");
        view(activity, R.id.btnFeedbackDone).performClick();
        waitFor("the map screen", () -> shownFragment(activity) instanceof MapFragment);
        System.out.println("Rated: " + backend.getTrip(tripId).getInt("provider_rating") + " stars -> map screen");
        backend.stop();
    }

    private static void save(MainDrawerActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static String dialogText(int id) {
        TextView view = shownDialog() == null ? null : shownDialog().findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Waits for the trip screen's status dialog, prints it and taps OK as the rider would. */
    private static void confirmStatusDialog() {
        waitFor("a status dialog", () -> shownDialog() != null && shownDialog().findViewById(R.id.btnOk) != null);
        System.out.println("Dialog: " + dialogText(R.id.tvDialogMessage) + " -> OK");
        clickInDialog(R.id.btnOk);
    }

    private static boolean at(LatLng point, double lat) {
        return Math.abs(point.latitude - lat) < 1e-6;
    }

    /** Pickup address resolved, vehicle types listed, the pickup marker and at least one driver on the map. */
    private boolean loaded(AddressUtils address, RecyclerView types) {
        return !TextUtils.isEmpty(address.getPickupAddress()) && types.getAdapter() != null
                && types.getAdapter().getItemCount() > 0 && map != null && map.getMarkers().size() > 1;
    }
}
