// The host's part, a stand-in for the device and its launcher: starts the backend replacement, signs its rider in
// as the missing login would, gives a last known location, opens MainDrawerActivity and saves a screenshot.
// Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false  (not a *Test class: the test run skips it)
package launcher;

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

import androidx.recyclerview.widget.RecyclerView;

import com.elluminati.eber.MainDrawerActivity;
import com.elluminati.eber.models.singleton.AddressUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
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

import backend.Backend;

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

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "screenshot.png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        backend.stop();
    }

    /** Pickup address resolved, vehicle types listed, the pickup marker and at least one driver on the map. */
    private boolean loaded(AddressUtils address, RecyclerView types) {
        return !TextUtils.isEmpty(address.getPickupAddress()) && types.getAdapter() != null
                && types.getAdapter().getItemCount() > 0 && map != null && map.getMarkers().size() > 1;
    }
}
