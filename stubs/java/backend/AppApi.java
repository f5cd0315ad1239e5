// Stand-in for the app's backend server: answers each POST /api/<call> of network.ApiService from the
// backend's in-memory state, which the calls change. Every answer carries "success", failures "error_code".
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import backend.Backend.State;

final class AppApi {

    private final Backend backend;
    private final State state;
    private JSONObject request;
    private State.Rider rider;

    AppApi(Backend backend) {
        this.backend = backend;
        this.state = backend.state;
    }

    /** The answer to one call, null for an unknown one. */
    JSONObject answer(String call, JSONObject request) throws JSONException {
        synchronized (state) {
            this.request = request;
            rider = state.riders.get(request.optString("user_id"));
            if ((rider == null || !rider.token.equals(request.optString("token"))) && !call.equals("languages")
                    && !call.equals("provider_detail") && !call.equals("call_provider")) {
                return fail(Backend.ERR_TOKEN);
            }
            switch (call) {
                case "types":
                    return types();
                case "nearby_providers":
                    return nearbyProviders();
                case "languages":
                    return languages();
                case "saved_addresses":
                    return savedAddresses();
                case "fare_estimate":
                    return fareEstimate();
                case "create_trip":
                    return createTrip();
                case "trip_status":
                    return tripStatus();
                case "corporate_request":
                    return corporateRequest();
                case "apply_promo":
                    return applyPromo();
                case "remove_promo":
                    return removePromo();
                case "set_trip_path":
                    return setTripPath();
                case "get_trip_path":
                    return getTripPath();
                case "call_provider":
                    return callProvider();
                case "stripe_payment_intent":
                    return paymentIntent();
                case "complete_stripe_payment":
                    return completePayment();
                case "set_destination":
                    return setDestination();
                case "emergency_contacts":
                    return rider.contacts.isEmpty() ? fail(Backend.ERR_NO_CONTACTS) : ok("");
                case "provider_detail":
                    return providerDetail();
                case "change_payment_type":
                    return changePaymentType();
                case "send_sos":
                    return sendSos();
                case "cancel_trip":
                    return cancelTrip();
                case "rate_provider":
                    return rateProvider();
                default:
                    return null;
            }
        }
    }

    private JSONObject types() throws JSONException {
        double lat = request.getDouble("latitude");
        double lng = request.getDouble("longitude");
        State.City city = state.cityAt(lat, lng);
        if (city == null) {
            return fail(Backend.ERR_NO_SERVICE);
        }
        // the airport area is a rich area: a surge multiplier all day
        double richAreaMultiplier = Geo.km(lat, lng, Backend.AIRPORT_LAT, Backend.AIRPORT_LNG) <= 1.5 ? 1.3 : 1.0;
        JSONArray types = new JSONArray();
        for (State.Type type : state.types.values()) {
            if (type.city == city) {
                types.put(typeJson(type, richAreaMultiplier));
            }
        }
        JSONObject cityDetail = new JSONObject().put("_id", city.id).put("unit", 1)
                .put("timezone", "UTC").put("is_ask_user_for_fixed_fare", true).put("is_promo_apply_for_cash", 1)
                .put("is_promo_apply_for_card", 1).put("is_payment_mode_card", 1);
        return ok("").put("city_detail", cityDetail).put("citytypes", types).put("currency_code", Backend.CURRENCY)
                .put("server_time", isoNow()).put("is_corporate_request", rider.corporateStatus == 1);
    }

    private JSONObject typeJson(State.Type type, double richAreaMultiplier) throws JSONException {
        JSONArray rentals = new JSONArray();
        for (Object[] rental : type.rentals) {
            rentals.put(new JSONObject().put("_id", rental[0]).put("name", rental[1]).put("base_price", rental[2]));
        }
        JSONArray surgeHours = new JSONArray();
        for (int day = 0; day < 7; day++) {
            JSONArray times = new JSONArray();
            if (day >= 5) {
                times.put(new JSONObject().put("start_time", "18:00").put("end_time", "23:00")
                        .put("multiplier", type.prices[6]));
            }
            surgeHours.put(new JSONObject().put("day", day).put("is_surge", day >= 5).put("day_time", times));
        }
        JSONObject details = new JSONObject().put("is_default_selected", type.isDefault).put("typename", type.name)
                .put("description", type.description).put("type_image_url", "").put("map_pin_image_url", "");
        return new JSONObject().put("_id", type.id).put("cityid", type.city.id).put("countryid", Backend.COUNTRY_ID)
                .put("type_details", details).put("rental_types", rentals).put("surge_hours", surgeHours)
                .put("rich_area_surge_multiplier", richAreaMultiplier).put("base_price", type.prices[0])
                .put("base_price_distance", type.prices[1]).put("price_per_unit_distance", type.prices[2])
                .put("price_for_total_time", type.prices[3]).put("tax", 0).put("cancellation_fee", type.prices[5])
                .put("max_space", type.seats);
    }

    private JSONObject nearbyProviders() throws JSONException {
        List<State.Driver> found = findDrivers(request.getDouble("latitude"), request.getDouble("longitude"));
        if (found.isEmpty()) {
            return fail(Backend.ERR_NO_DRIVER);
        }
        JSONArray providers = new JSONArray();
        for (State.Driver driver : found) {
            providers.put(providerJson(driver));
        }
        return ok("").put("providers", providers);
    }

    /** Free drivers within the nearby radius matching the request's filters, nearest first. */
    private List<State.Driver> findDrivers(double lat, double lng) {
        String typeId = request.optString("service_type_id");
        JSONArray genders = request.optJSONArray("received_trip_from_gender");
        JSONArray accessibility = request.optJSONArray("accessibility");
        JSONArray languages = request.optJSONArray("provider_language");
        List<State.Driver> found = new ArrayList<>();
        for (State.Driver driver : state.drivers.values()) {
            boolean match = driver.tripId == null && Geo.km(lat, lng, driver.lat, driver.lng) <= Backend.NEARBY_RADIUS_KM
                    && (typeId.isEmpty() || typeId.equals(driver.typeId))
                    && (genders == null || genders.length() == 0 || contains(genders, driver.gender));
            for (int i = 0; accessibility != null && i < accessibility.length(); i++) {
                match &= driver.accessibility.contains(accessibility.optString(i));
            }
            boolean speaks = languages == null || languages.length() == 0;
            for (int i = 0; !speaks && i < languages.length(); i++) {
                speaks = driver.languages.contains(languages.optString(i));
            }
            if (match && speaks) {
                found.add(driver);
            }
        }
        found.sort((a, b) -> Double.compare(Geo.km(lat, lng, a.lat, a.lng), Geo.km(lat, lng, b.lat, b.lng)));
        return found;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject providerJson(State.Driver driver) throws JSONException {
        return new JSONObject().put("_id", driver.id).put("provider_location", Geo.point(driver.lat, driver.lng))
                .put("bearing", driver.bearing).put("first_name", driver.names[0]).put("last_name", driver.names[1])
                .put("picture", "").put("phone", driver.names[4]).put("country_phone_code", "+99")
                .put("car_model", driver.names[2]).put("car_number", driver.names[3]).put("rate", driver.rate);
    }

    private JSONObject languages() throws JSONException {
        JSONArray languages = new JSONArray();
        for (String id : state.languages.keySet()) {
            languages.put(new JSONObject().put("_id", id).put("name", state.languages.get(id)));
        }
        return ok("").put("languages", languages);
    }

    private JSONObject savedAddresses() throws JSONException {
        JSONObject address = new JSONObject()
                .put("home_address", rider.homeAddress)
                .put("home_location", rider.home == null ? new JSONArray() : Geo.point(rider.home[0], rider.home[1]))
                .put("work_address", rider.workAddress)
                .put("work_location", rider.work == null ? new JSONArray() : Geo.point(rider.work[0], rider.work[1]));
        return ok("").put("user_address", address);
    }

    /** Distance (m) and time (s) as sent, priced with the type's prices: distance and time in km and minutes. */
    private JSONObject fareEstimate() throws JSONException {
        State.Type type = state.types.get(request.optString("service_type_id"));
        if (type == null) {
            return fail(Backend.ERR_UNKNOWN_TYPE);
        }
        double km = request.getDouble("distance") / 1000;
        double minutes = request.getDouble("time") / 60;
        double surge = request.optInt("is_surge_hours") == 1 ? request.optDouble("surge_multiplier", 1) : 1;
        double[] p = type.prices;
        double fare = (p[0] + Math.max(0, km - p[1]) * p[2] + minutes * p[3]) * surge;
        return ok("").put("estimated_fare", Geo.round(fare)).put("distance", Geo.round(km))
                .put("time", Geo.round(minutes)).put("trip_type", 0);
    }

    private JSONObject createTrip() throws JSONException {
        for (State.Trip trip : state.trips.values()) {
            if (trip.rider == rider && trip.unpaid > 0) {
                return fail(Backend.ERR_PAYMENT_PENDING);
            }
        }
        State.Type type = state.types.get(request.optString("service_type_id"));
        if (type == null) {
            return fail(Backend.ERR_UNKNOWN_TYPE);
        }
        int paymentMode = request.optInt("payment_mode");
        if (paymentMode == 0 && !rider.hasCard) {
            return fail(Backend.ERR_CARD);
        }
        int tripType = request.optInt("trip_type");
        if (tripType == 7 && (!Backend.CORPORATE_ID.equals(request.optString("corporate_id"))
                || rider.corporateStatus != 1)) {
            return fail(Backend.ERR_CORPORATE);
        }
        State.Promo promo = null;
        String promoId = request.optString("promo_id");
        if (!promoId.isEmpty()) {
            promo = promoById(promoId);
            if (promo == null || promo.isVoid) {
                return fail(promo == null ? Backend.ERR_PROMO_INVALID : Backend.ERR_PROMO_VOID);
            }
            if (rider.usedPromos.contains(promo.id)) {
                return fail(Backend.ERR_PROMO_USED);
            }
        }
        double lat = request.getDouble("latitude");
        double lng = request.getDouble("longitude");
        boolean scheduled = request.has("start_time");
        State.Driver driver = null;
        if (scheduled) {
            if (request.getLong("start_time") <= 0) {
                return fail(Backend.ERR_PAST_TIME);
            }
        } else {
            State.Trip current = rider.currentTripId == null ? null : state.trips.get(rider.currentTripId);
            if (current != null && current.status < 9 && current.cancelled == 0) {
                return fail(Backend.ERR_TRIP_RUNNING);
            }
            List<State.Driver> found = findDrivers(lat, lng);
            if (found.isEmpty()) {
                return fail(Backend.ERR_NO_DRIVER);
            }
            driver = found.get(0);
        }
        State.Trip trip = new State.Trip();
        trip.number = state.nextTripNumber++;
        trip.id = "trip-" + trip.number;
        trip.rider = rider;
        trip.type = type;
        trip.driver = driver;
        trip.source = new double[]{lat, lng};
        trip.sourceAddress = request.optString("source_address");
        if (!request.optString("d_latitude").isEmpty()) {
            trip.destination = new double[]{request.getDouble("d_latitude"), request.getDouble("d_longitude")};
            trip.destinationAddress = request.optString("destination_address");
        }
        trip.paymentMode = paymentMode;
        trip.tripType = tripType;
        trip.fixedFare = request.optBoolean("is_fixed_fare");
        if (promo != null) {
            trip.promoId = promo.id;
            rider.usedPromos.add(promo.id);
        }
        state.trips.put(trip.id, trip);
        if (scheduled) {
            return ok("Your ride is scheduled for " + iso(new Date(System.currentTimeMillis()
                    + request.getLong("start_time")))).put("trip_id", trip.id);
        }
        rider.currentTripId = trip.id;
        return ok("Your ride is requested").put("trip_id", trip.id);
    }

    private JSONObject tripStatus() throws JSONException {
        State.Trip trip = rider.currentTripId == null ? null : state.trips.get(rider.currentTripId);
        JSONObject answer = trip == null ? fail(Backend.ERR_NO_TRIP)
                : ok("").put("trip", trip.toJson()).put("payment_gateway",
                new JSONArray().put(new JSONObject().put("id", 10).put("name", "Stripe")));
        if (rider.corporateStatus >= 0) {
            answer.put("corporate_detail", new JSONObject().put("_id", Backend.CORPORATE_ID)
                    .put("name", Backend.CORPORATE_NAME).put("phone", "+99 555 0900")
                    .put("status", rider.corporateStatus));
        }
        return answer;
    }

    private JSONObject corporateRequest() throws JSONException {
        if (rider.corporateStatus != 0 || !Backend.CORPORATE_ID.equals(request.optString("corporate_id"))) {
            return fail(Backend.ERR_CORPORATE);
        }
        boolean accepted = request.optBoolean("is_accepted") || request.optInt("is_accepted") == 1;
        rider.corporateStatus = accepted ? 1 : 2;
        return ok(accepted ? "Corporate account linked" : "Corporate request declined");
    }

    private JSONObject applyPromo() throws JSONException {
        State.Promo promo = state.promos.get(request.optString("promocode").trim().toUpperCase(Locale.US));
        if (promo == null) {
            return fail(Backend.ERR_PROMO_INVALID);
        }
        if (promo.isVoid) {
            return fail(Backend.ERR_PROMO_VOID);
        }
        State.Trip trip = null;
        int paymentMode;
        if (request.has("trip_id")) {
            trip = riderTrip();
            if (trip == null || trip.status >= 9) {
                return fail(Backend.ERR_NO_TRIP);
            }
            paymentMode = trip.paymentMode;
        } else {
            if (!promo.cityId.equals(request.optString("city_id"))) {
                return fail(Backend.ERR_PROMO_INVALID);
            }
            paymentMode = request.optInt("payment_mode");
        }
        if (paymentMode != 0 && paymentMode != 1) {
            return fail(Backend.ERR_PROMO_PAYMENT_MODE);
        }
        if (rider.usedPromos.contains(promo.id) && (trip == null || !promo.id.equals(trip.promoId))) {
            return fail(Backend.ERR_PROMO_USED);
        }
        if (trip != null) {
            trip.promoId = promo.id;
            rider.usedPromos.add(promo.id);
        }
        return ok("Promo code applied: " + (int) promo.percent + "% off").put("promo_id", promo.id);
    }

    private JSONObject removePromo() throws JSONException {
        State.Trip trip = riderTrip();
        if (trip == null || trip.status >= 9) {
            return fail(Backend.ERR_NO_TRIP);
        }
        if (trip.promoId.isEmpty() || !trip.promoId.equals(request.optString("promo_id"))) {
            return fail(Backend.ERR_PROMO_INVALID);
        }
        rider.usedPromos.remove(trip.promoId);
        trip.promoId = "";
        return ok("Promo code removed");
    }

    private JSONObject setTripPath() throws JSONException {
        State.Trip trip = riderTrip();
        if (trip == null) {
            return fail(Backend.ERR_NO_TRIP);
        }
        trip.pathToDestination = request.optString("googlePickUpLocationToDestinationLocation");
        return ok("");
    }

    private JSONObject getTripPath() throws JSONException {
        State.Trip trip = riderTrip();
        if (trip == null) {
            return fail(Backend.ERR_NO_TRIP);
        }
        JSONArray trail = new JSONArray();
        for (double[] point : trip.trail) {
            trail.put(Geo.point(point[0], point[1]));
        }
        return ok("").put("triplocation", new JSONObject()
                .put("google_pick_up_location_to_destination_location", trip.pathToDestination)
                .put("start_trip_to_end_trip_locations", trail));
    }

    private JSONObject callProvider() throws JSONException {
        State.Trip trip = state.trips.get(request.optString("trip_id"));
        if (trip == null || trip.accepted != 1 || trip.status >= 9 || trip.cancelled == 1) {
            return fail(Backend.ERR_NO_TRIP);
        }
        return ok("Calling " + trip.driver.names[0] + " through a masked number");
    }

    /** The card charge for what the trip owes: the stand-in card stays unpaid until completeStripePayment. */
    private JSONObject paymentIntent() throws JSONException {
        State.Trip trip = riderTrip();
        if (trip == null || trip.unpaid <= 0) {
            return fail(Backend.ERR_NOTHING_TO_PAY);
        }
        // The payment method and client secret are strings built from the rider and trip ids, not
        // objects created through Stripe's API as a Stripe-backed server returns, so no charge
        // ever reaches Stripe and paying is only completePayment setting unpaid to zero.
        return ok("").put("payment_method", rider.hasCard ? "pm_card_" + rider.id : "")
                .put("client_secret", "pi_" + trip.id + "_secret").put("error", "");
    }

    private JSONObject completePayment() throws JSONException {
        State.Trip trip = riderTrip();
        if (trip == null || trip.unpaid <= 0) {
            return fail(Backend.ERR_NOTHING_TO_PAY);
        }
        trip.unpaid = 0;
        return ok("Payment done");
    }

    private JSONObject setDestination() throws JSONException {
        State.Trip trip = riderTrip();
        if (trip == null || trip.status >= 9 || trip.cancelled == 1) {
            return fail(Backend.ERR_NO_TRIP);
        }
        if (trip.fixedFare) {
            return fail(Backend.ERR_FIXED_FARE);
        }
        trip.destination = new double[]{request.getDouble("d_latitude"), request.getDouble("d_longitude")};
        trip.destinationAddress = request.optString("destination_address");
        trip.pathToDestination = "";
        backend.pushTripUpdated(trip);
        return ok("Destination changed").put("destination_location", Geo.point(trip.destination[0],
                trip.destination[1]));
    }

    private JSONObject providerDetail() throws JSONException {
        State.Driver driver = state.drivers.get(request.optString("provider_id"));
        return driver == null ? fail(Backend.ERR_UNKNOWN_PROVIDER) : ok("").put("provider", providerJson(driver));
    }

    private JSONObject changePaymentType() throws JSONException {
        State.Trip trip = riderTrip();
        if (trip == null || trip.status >= 9 || trip.cancelled == 1) {
            return fail(Backend.ERR_NO_TRIP);
        }
        int paymentType = request.getInt("payment_type");
        if (paymentType == 0 && !rider.hasCard) {
            return fail(Backend.ERR_CARD);
        }
        trip.paymentMode = paymentType;
        return ok("Payment mode changed");
    }

    private JSONObject sendSos() throws JSONException {
        if (rider.contacts.isEmpty()) {
            return fail(Backend.ERR_NO_CONTACTS);
        }
        rider.sos.add(request.optString("map"));
        return ok("SOS sent to " + rider.contacts.size() + " emergency contact(s)");
    }

    /** Before the trip begins; once the driver has arrived the type's cancellation fee is owed, by card. */
    private JSONObject cancelTrip() throws JSONException {
        State.Trip trip = riderTrip();
        if (trip == null || trip.cancelled == 1 || trip.status >= 6) {
            return fail(Backend.ERR_CANNOT_CANCEL);
        }
        trip.cancelled = 1;
        trip.cancelledByUser = 1;
        if (trip.id.equals(rider.currentTripId)) {
            rider.currentTripId = null;
        }
        if (trip.driver != null && trip.id.equals(trip.driver.tripId)) {
            trip.driver.tripId = null;
        }
        if (trip.status != 4) {
            return ok("Your trip is cancelled").put("payment_status", 1);
        }
        trip.feeCharged = 1;
        trip.unpaid = trip.type.prices[5];
        return paymentIntent().put("message", "Your trip is cancelled: a cancellation charge is due")
                .put("payment_status", 0);
    }

    /** The rider rates the driver of a completed trip: the trip is rated and no longer the rider's current trip. */
    private JSONObject rateProvider() throws JSONException {
        State.Trip trip = riderTrip();
        if (trip == null || trip.status != 9 || trip.cancelled == 1) {
            return fail(Backend.ERR_NO_TRIP);
        }
        trip.rating = request.getDouble("rating");
        if (trip.id.equals(rider.currentTripId)) {
            rider.currentTripId = null;
        }
        return ok("Thank you for rating your driver");
    }

    /** The rider's trip named by trip_id (the current one when none is named). */
    private State.Trip riderTrip() {
        String id = request.optString("trip_id");
        State.Trip trip = state.trips.get(id.isEmpty() ? String.valueOf(rider.currentTripId) : id);
        return trip != null && trip.rider == rider ? trip : null;
    }

    private State.Promo promoById(String id) {
        for (State.Promo promo : state.promos.values()) {
            if (promo.id.equals(id)) {
                return promo;
            }
        }
        return null;
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("success", true).put("message", message);
    }

    private static JSONObject fail(int code) throws JSONException {
        return new JSONObject().put("success", false).put("error_code", code);
    }

    private static String isoNow() {
        return iso(new Date());
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
