// Stand-in for Google's web APIs (geocode, distance matrix, directions), answered in Google's JSON shapes from
// the backend's place table: great-circle distances at a set speed, routes as encoded polylines.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/**
 * Answers geocode, distance matrix and directions queries under the lock of the given state,
 * building JSON in Google's response shapes from state.places; an api name it does not handle
 * yields null instead of an error response. Its distance, nearest-place and polyline helpers are
 * also reachable from the rest of the package.
 */
final class Geo {

    private Geo() {
    }

    static JSONObject answer(Backend.State state, String api, Map<String, String> query) throws JSONException {
        synchronized (state) {
            switch (api) {
                case "geocode":
                    return geocode(state, query);
                case "distancematrix":
                    return distanceMatrix(state, query.get("origins"), query.get("destinations"));
                case "directions":
                    return directions(state, query.get("origin"), query.get("destination"));
                default:
                    return null;
            }
        }
    }

    /** latlng=lat,lng: the nearest place; address=text: every place whose address holds all its words. */
    private static JSONObject geocode(Backend.State state, Map<String, String> query) throws JSONException {
        JSONArray results = new JSONArray();
        if (query.get("latlng") != null) {
            double[] point = parse(query.get("latlng"));
            if (point != null) {
                results.put(placeJson(nearest(state, point)));
            }
        } else if (query.get("address") != null) {
            String[] words = query.get("address").toLowerCase(Locale.US).split("[\\s,]+");
            for (Backend.State.Place place : state.places) {
                String address = place.address.toLowerCase(Locale.US);
                boolean all = true;
                for (String word : words) {
                    all &= address.contains(word);
                }
                if (all) {
                    results.put(placeJson(place));
                }
            }
        } else {
            return new JSONObject().put("results", results).put("status", "INVALID_REQUEST");
        }
        return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private static JSONObject distanceMatrix(Backend.State state, String origins, String destinations)
            throws JSONException {
        if (origins == null || destinations == null) {
            return new JSONObject().put("rows", new JSONArray()).put("status", "INVALID_REQUEST");
        }
        JSONArray destinationAddresses = new JSONArray();
        JSONArray rows = new JSONArray();
        String[] to = destinations.split("\\|");
        for (String destination : to) {
            double[] point = locate(state, destination);
            destinationAddresses.put(point == null ? "" : nearest(state, point).address);
        }
        for (String from : origins.split("\\|")) {
            double[] a = locate(state, from);
            JSONArray elements = new JSONArray();
            for (String destination : to) {
                double[] b = locate(state, destination);
                if (a == null || b == null) {
                    elements.put(new JSONObject().put("status", "NOT_FOUND"));
                } else {
                    double meters = km(a[0], a[1], b[0], b[1]) * 1000;
                    elements.put(new JSONObject().put("status", "OK")
                            .put("distance", new JSONObject().put("value", Math.round(meters)))
                            .put("duration", duration(meters)));
                }
            }
            rows.put(new JSONObject().put("elements", elements));
        }
        // Unlike Google's Distance Matrix response, this one has no origin_addresses array, and
        // each element's distance holds only value, with no text.
        return new JSONObject().put("destination_addresses", destinationAddresses).put("rows", rows)
                .put("status", "OK");
    }

    /** One route: a straight line cut into ten legs of equal length, as Google's encoded polyline. */
    private static JSONObject directions(Backend.State state, String origin, String destination)
            throws JSONException {
        double[] a = origin == null ? null : locate(state, origin);
        double[] b = destination == null ? null : locate(state, destination);
        JSONArray routes = new JSONArray();
        if (a == null || b == null) {
            return new JSONObject().put("routes", routes).put("status", "NOT_FOUND");
        }
        StringBuilder points = new StringBuilder();
        long[] last = {0, 0};
        for (int i = 0; i <= 10; i++) {
            encode(a[0] + (b[0] - a[0]) * i / 10, a[1] + (b[1] - a[1]) * i / 10, last, points);
        }
        // Each route holds only overview_polyline; Google's routes also carry legs, bounds and
        // summary, which this stub leaves out.
        routes.put(new JSONObject().put("overview_polyline", new JSONObject().put("points", points.toString())));
        return new JSONObject().put("routes", routes).put("status", "OK");
    }

    private static JSONObject placeJson(Backend.State.Place place) throws JSONException {
        String[] p = place.parts;
        JSONArray components = new JSONArray()
                .put(component(p[0], p[0], "locality"))
                .put(component(p[1], p[1], "administrative_area_level_2"))
                .put(component(p[2], p[3], "country"));
        return new JSONObject().put("formatted_address", place.address).put("address_components", components)
                .put("geometry", new JSONObject().put("location", location(place.lat, place.lng)));
    }

    private static JSONObject component(String longName, String shortName, String type) throws JSONException {
        return new JSONObject().put("long_name", longName).put("short_name", shortName)
                .put("types", new JSONArray().put(type));
    }

    private static JSONObject location(double lat, double lng) throws JSONException {
        return new JSONObject().put("lat", lat).put("lng", lng);
    }

    private static JSONObject duration(double meters) throws JSONException {
        long seconds = Math.round(meters / (Backend.SPEED_KMH / 3.6));
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        return new JSONObject().put("value", seconds).put("text", minutes + (minutes == 1 ? " min" : " mins"));
    }

    /** "lat,lng", or an address found in the place table. */
    private static double[] locate(Backend.State state, String text) {
        double[] point = parse(text);
        if (point != null) {
            return point;
        }
        for (Backend.State.Place place : state.places) {
            // An address in distance or directions queries resolves only on an exact
            // case-insensitive match with a stored address, whereas Google geocodes free-form
            // text.
            if (place.address.equalsIgnoreCase(text.trim())) {
                return new double[]{place.lat, place.lng};
            }
        }
        return null;
    }

    static double[] parse(String latLng) {
        String[] parts = latLng.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()),
                    Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Backend.State.Place nearest(Backend.State state, double[] point) {
        Backend.State.Place best = null;
        for (Backend.State.Place place : state.places) {
            if (best == null || km(point[0], point[1], place.lat, place.lng)
                    < km(point[0], point[1], best.lat, best.lng)) {
                best = place;
            }
        }
        return best;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Initial bearing from the first point to the second, degrees 0-360. */
    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dLng = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dLng) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dLng);
        return round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    static JSONArray point(double lat, double lng) throws JSONException {
        return new JSONArray().put(lat).put(lng);
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static void encode(double lat, double lng, long[] last, StringBuilder out) {
        long[] now = {Math.round(lat * 1e5), Math.round(lng * 1e5)};
        for (int i = 0; i < 2; i++) {
            long v = now[i] - last[i];
            v = v < 0 ? ~(v << 1) : v << 1;
            while (v >= 0x20) {
                out.append((char) ((0x20 | (v & 0x1f)) + 63));
                v >>= 5;
            }
            out.append((char) (v + 63));
            last[i] = now[i];
        }
    }
}
