/*
 * Holds one shared instance with preset date and number formats, and turns service replies into
 * app data. The map-service parsers read raw JSON into string maps and return null when expected
 * fields are missing, so callers test for null rather than catch exceptions. The typed-response
 * parsers copy successful results into the CurrentTrip singleton and return the success flag, so
 * trip state changes as a side effect of parsing.
 */
package network;

import com.elluminati.eber.models.responsemodels.CreateTripResponse;
import com.elluminati.eber.models.responsemodels.ProviderDetailResponse;
import com.elluminati.eber.models.responsemodels.TripResponse;
import com.elluminati.eber.models.responsemodels.TypesResponse;
import com.elluminati.eber.models.singleton.CurrentTrip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class ParseContent {

    private static final ParseContent INSTANCE = new ParseContent();

    /**
     * These formats take the device locale once, when the instance is built; for example,
     * timeFormat gives 3:05 PM and, in English, dayDateFormat gives Mon, 5 Jan.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public final SimpleDateFormat dayDateFormat = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
    /**
     * distanceFormat keeps two decimals, so 3.456 becomes 3.46; minuteFormat rounds to a whole
     * number, so 4.6 becomes 5.
     */
    public final NumberFormat distanceFormat = new DecimalFormat("0.00");
    public final NumberFormat minuteFormat = new DecimalFormat("0");

    public static ParseContent getInstance() {
        return INSTANCE;
    }

    public boolean isSuccessful(Response<?> response) {
        return response.isSuccessful() && response.body() != null;
    }

    public HashMap<String, String> parseGeocode(String response) {
        try {
            // Only the first result is read; an empty results array throws JSONException and the
            // method returns null.
            JSONObject result = new JSONObject(response).getJSONArray("results").getJSONObject(0);
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            HashMap<String, String> map = new HashMap<>();
            map.put("formatted_address", result.getString("formatted_address"));
            map.put("lat", String.valueOf(location.getDouble("lat")));
            map.put("lng", String.valueOf(location.getDouble("lng")));
            JSONArray components = result.getJSONArray("address_components");
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                JSONArray types = component.getJSONArray("types");
                for (int j = 0; j < types.length(); j++) {
                    String type = types.getString(j);
                    // Locality and administrative_area_level_2 names are stored under their type
                    // names, and when several components share a type, the last one wins.
                    if (type.equals("locality") || type.equals("administrative_area_level_2")) {
                        map.put(type, component.getString("long_name"));
                    } else if (type.equals("country")) {
                        map.put("country", component.getString("long_name"));
                        // country_code receives the component's short name, while country receives
                        // its long name.
                        map.put("country_code", component.getString("short_name"));
                    }
                }
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    public HashMap<String, String> parseDistanceMatrix(Response<ResponseBody> response) {
        try {
            // Reading the body consumes it, so a Response can be parsed only once; an IOException
            // while reading also gives null.
            JSONObject json = new JSONObject(response.body().string());
            JSONObject element = json.getJSONArray("rows").getJSONObject(0)
                    .getJSONArray("elements").getJSONObject(0);
            // An element status other than OK gives null before any value is read.
            if (!"OK".equals(element.getString("status"))) {
                return null;
            }
            JSONObject duration = element.getJSONObject("duration");
            HashMap<String, String> map = new HashMap<>();
            // Values come out as Double strings, so a value of 1234 is stored as "1234.0".
            map.put("distance", String.valueOf(element.getJSONObject("distance").getDouble("value")));
            map.put("duration", String.valueOf(duration.getDouble("value")));
            map.put("text", duration.getString("text"));
            map.put("destination_addresses", json.getJSONArray("destination_addresses").getString(0));
            return map;
        } catch (JSONException | IOException e) {
            return null;
        }
    }

    public boolean parseTypes(TypesResponse response) {
        if (response.isSuccess()) {
            CurrentTrip.getInstance().setCityDetail(response.getServerTime(), response.getCityDetail());
        }
        return response.isSuccess();
    }

    public boolean parseCreateTrip(CreateTripResponse response) {
        if (response.isSuccess()) {
            CurrentTrip.getInstance().setTripId(response.getTripId());
        }
        return response.isSuccess();
    }

    public boolean parseTripStatus(TripResponse response) {
        // Corporate detail is stored whenever present, even when the call reports failure.
        if (response.getCorporateDetail() != null) {
            CurrentTrip.getInstance().setCorporateDetail(response.getCorporateDetail());
        }
        if (response.isSuccess()) {
            CurrentTrip.getInstance().setTrip(response.getTrip());
        }
        return response.isSuccess();
    }

    public boolean parseProviderDetail(ProviderDetailResponse response) {
        if (response.isSuccess()) {
            CurrentTrip.getInstance().setProvider(response.getProvider());
        }
        return response.isSuccess();
    }
}
