/*
 * Fetches a route between two points from the Maps directions web service, decodes its overview
 * polyline and hands both the drawable PolylineOptions and the encoded string to the caller's
 * DirectionsCallback. Requests go through Retrofit's enqueue, so results arrive on the callback
 * executor that ApiClient sets up. RouteDecodeTask runs the same decoding for an already stored
 * encoded string on a background thread. Both paths share decode and toPolylineOptions, which
 * reads the line's colour and width from the activity's resources.
 */
package directions;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mozserver.taximarcelo.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.ApiClient;
import network.ApiService;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppLogger;
import utils.PreferenceHelper;

/** Routes from the directions web API (through network.ApiClient), decoded into polylines. */
public class DirectionsHelper {
    /** A freshly fetched route (the caller may upload it). */
    public static final int STATUS_NEW_ROUTE = 7;

    private final Activity activity;
    private final DirectionsCallback callback;

    public interface DirectionsCallback {
        void onRouteReady(PolylineOptions polylineOptions, String encodedPolyline, int status);
    }

    public DirectionsHelper(Activity activity, DirectionsCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Only when path drawing is on; the key comes from the settings. */
    public void getDirections(LatLng origin, LatLng destination, boolean isPathDraw) {
        // When isPathDraw is false, nothing is requested and the callback never fires.
        if (isPathDraw) {
            getDirections(origin, destination, new PreferenceHelper(activity).getGoogleDirectionKey());
        }
    }

    /** No route is asked for while either end is unknown (null). */
    public void getDirections(LatLng origin, LatLng destination, String key) {
        if (origin == null || destination == null) {
            return;
        }
        HashMap<String, String> query = new HashMap<>();
        // Coordinates go out as "lat,lng", for example -23.5,-46.6, using Double's string form, so
        // full precision is sent.
        query.put("origin", origin.latitude + "," + origin.longitude);
        query.put("destination", destination.latitude + "," + destination.longitude);
        query.put("key", key);
        // The system property taxi.google.url may replace this base URL, and the endpoint's
        // leading-slash path then resolves from the host root.
        Call<ResponseBody> call = new ApiClient().getGoogleApiClient("https://maps.googleapis.com/maps/")
                .create(ApiService.class).getGoogleDirections(query);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        // Only the first route's overview polyline is used. An empty routes array
                        // or a missing field throws JSONException, which is only logged, so the
                        // callback is not called.
                        String encoded = new JSONObject(response.body().string()).getJSONArray("routes")
                                .getJSONObject(0).getJSONObject("overview_polyline").getString("points");
                        // STATUS_NEW_ROUTE marks this route as freshly fetched, whereas a
                        // RouteDecodeTask result carries whatever status it was built with.
                        callback.onRouteReady(toPolylineOptions(decode(encoded)), encoded, STATUS_NEW_ROUTE);
                    }
                } catch (Exception e) {
                    AppLogger.handleException("DirectionsHelper", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are only logged, and the callback gets nothing.
                AppLogger.handleThrowable("DirectionsHelper", t);
            }
        });
    }

    /** Decodes a saved encoded route off the main thread and hands it on with the given status. */
    public class RouteDecodeTask extends AsyncTask<String, Void, PolylineOptions> {
        private final int status;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
         * encoded string reaches the callback together with its decoded line.
         */
        private String encoded;

        public RouteDecodeTask(int status) {
            this.status = status;
        }

        @Override
        protected PolylineOptions doInBackground(String... params) {
            // Only the first parameter is decoded, so execute must be given at least one string.
            encoded = params[0];
            return toPolylineOptions(decode(encoded));
        }

        @Override
        protected void onPostExecute(PolylineOptions polylineOptions) {
            callback.onRouteReady(polylineOptions, encoded, status);
        }
    }

    /**
     * Colour and width come from app resources, so a fetched route and a decoded stored route look
     * the same.
     */
    private PolylineOptions toPolylineOptions(List<LatLng> points) {
        PolylineOptions options = new PolylineOptions()
                .color(ContextCompat.getColor(activity, R.color.color_route_path))
                .width(activity.getResources().getDimension(R.dimen.route_path_width));
        for (LatLng point : points) {
            options.add(point);
        }
        return options;
    }

    /** The encoded polyline algorithm format. */
    private static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        // lat and lng are running sums in units of 1e-5 degrees, because each point is stored as a
        // delta from the previous one.
        int index = 0, lat = 0, lng = 0;
        // Each pass reads one latitude delta and then one longitude delta; a string cut off
        // mid-value makes charAt throw StringIndexOutOfBoundsException.
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int i = 0; i < 2; i++) {
                int shift = 0, result = 0, b;
                do {
                    // Each character minus 63 gives a 6-bit chunk whose low five bits are data and
                    // whose 0x20 bit means more chunks follow. For example, '?' (63) gives 0 with
                    // no continuation, so a lone '?' is a delta of 0.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag sign: when the lowest bit is set the value is negative, so result 3
                // becomes ~1 = -2, while result 2 becomes 1.
                value[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            // Dividing by 1e5 restores degrees; for example, a running lat of 3850000 becomes
            // 38.5.
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
