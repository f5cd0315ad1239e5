package app.map;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elluminati.eber.MainDrawerActivity;
import com.elluminati.eber.models.singleton.AddressUtils;
import com.elluminati.eber.models.singleton.CurrentTrip;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.mozserver.taximarcelo.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import network.ApiClient;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import utils.AppUtils;
import utils.SocketManager;

/**
 * The host's part for tests of the map and trip screens: a fresh backend replacement per test with the three
 * settings pointing at it, a rider signed in as the missing login would, a last known location, MainDrawerActivity
 * built under Robolectric, and waits that run the main looper while the network answers.
 */
public abstract class TestSupport {
    public static final long TIMEOUT_MS = 10000;
    protected Backend backend;
    protected ActivityController<MainDrawerActivity> controller;
    protected MainDrawerActivity activity;

    /** Starts the backend on a free port, points the settings at it and forgets the last test's app state. */
    @Before
    public void startBackend() {
        backend = Backend.start(0);
        networkUp();
        reset(CurrentTrip.getInstance());
        reset(AddressUtils.getInstance());
    }

    /** Points the three settings at the backend. */
    protected void networkUp() {
        String url = "http://127.0.0.1:" + backend.getPort();
        System.setProperty("taxi.server.url", url + "/");
        System.setProperty("taxi.socket.url", url);
        System.setProperty("taxi.google.url", url + "/");
    }

    /** Points a setting (taxi.server.url or taxi.google.url) at a port nothing listens on, as when the network is down. */
    public static void networkDown(String setting) {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(setting, "http://127.0.0.1:" + socket.getLocalPort() + "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the preferences the missing login writes. */
    public static void signIn(String userId, String token) {
        app().getSharedPreferences("taxi_prefs", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("session_token", token).commit();
    }

    /** Grants the location permission and gives GPS a last known fix. */
    public static void setLocation(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The seed rider at the seed point. */
    public static void signInAtSeed() {
        signIn(Backend.USER_ID, Backend.TOKEN);
        setLocation(Backend.SEED_LAT, Backend.SEED_LNG);
    }

    /** MainDrawerActivity as a launcher intent opens it (created, started, resumed, visible). */
    protected void startApp() {
        controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Waits until the map screen shows the pickup address, the city's vehicle types (one selected) and drivers. */
    public static void waitForMapReady(Activity activity) {
        waitFor("the map screen ready", () -> AddressUtils.getInstance().getPickupAddress() != null
                && selectedVehicleType(activity) != null && map(activity).getMarkers().size() > 1);
    }

    /** Closes the activity, the socket, a left-over progress dialog and the backend. */
    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppUtils.hideCustomProgressDialog();
        SocketManager.getInstance().getSocket().disconnect();
        if (backend != null) {
            backend.stop();
        }
    }

    /** The route the server saved for the trip. */
    public static String savedRoute(String tripId) {
        try {
            return post(Backend.USER_ID, Backend.TOKEN, "get_trip_path", new JSONObject().put("trip_id", tripId))
                    .getJSONObject("triplocation").getString("google_pick_up_location_to_destination_location");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen MainDrawerActivity shows. */
    public static Fragment shownFragment(MainDrawerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /** Runs the main looper (100 ms of its clock a step) until the condition holds, failing after TIMEOUT_MS. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's outstanding calls and posts run for a while (to see that something does not happen). */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A call to the app server as another client of the rider would make it (to set up server state). */
    public static JSONObject post(String userId, String token, String call, JSONObject body) throws Exception {
        body.put("user_id", userId).put("token", token);
        Request request = new Request.Builder().url(System.getProperty("taxi.server.url") + "api/" + call)
                .post(ApiClient.makeJSONRequestBody(body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    public static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The map the shown screen's map view (the trip screen's or the map screen's) holds. */
    public static GoogleMap map(Activity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        MapView view = activity.findViewById(R.id.tripMapView);
        (view != null ? view : (MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the map has a marker at the point. */
    public static boolean markerAt(Activity activity, double lat, double lng) {
        for (Marker marker : map(activity).getMarkers()) {
            if (Math.abs(marker.getPosition().latitude - lat) < 1e-6
                    && Math.abs(marker.getPosition().longitude - lng) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    /** The name of the vehicle type the list shows selected (null when none is). */
    public static String selectedVehicleType(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rcvMapVehicleType);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (item.isSelected()) {
                return ((TextView) item.findViewById(R.id.tvVehicleTypeName)).getText().toString();
            }
        }
        return null;
    }

    /** A create_trip body for a ride now from the seed point to the station. */
    public static JSONObject rideNow(String typeId, int paymentMode) throws Exception {
        return new JSONObject().put("latitude", Backend.SEED_LAT).put("longitude", Backend.SEED_LNG)
                .put("source_address", Backend.SEED_ADDRESS).put("d_latitude", Backend.STATION_LAT)
                .put("d_longitude", Backend.STATION_LNG).put("destination_address", Backend.STATION_ADDRESS)
                .put("payment_mode", paymentMode).put("service_type_id", typeId);
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks a view of the dialog shown last. */
    public static void clickInDialog(int id) {
        shownDialog().findViewById(id).performClick();
        idle();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps (or long-presses) a list item with touch events, as a finger would. */
    public static void tapItem(RecyclerView list, int position, boolean longPress) {
        View item = list.getLayoutManager().findViewByPosition(position);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        float x = at[0] - listAt[0] + item.getWidth() / 2f;
        float y = at[1] - listAt[1] + item.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? 1000 : 50));
        list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts a singleton's instance fields back to a new instance's values: the app's singletons outlive a test. */
    private static void reset(Object instance) {
        try {
            Constructor<?> constructor = instance.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object fresh = constructor.newInstance();
            for (Field field : instance.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(instance, field.get(fresh));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
