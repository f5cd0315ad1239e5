// Stand-in for the app's backend server, Google's web APIs (geocode, distance matrix, directions) and the
// socket.io server: one in-process server on a loopback port, computing every answer from its in-memory state.
package backend;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.util.thread.ScheduledExecutorScheduler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoServerOptions;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public final class Backend {

    // Seed data: riders (RIDER has a card, saved addresses, contacts and an accepted corporate account;
    // RIDER2 has no card and nothing saved; RIDER3 has a pending corporate request)
    public static final String USER_ID = "rider-1";
    public static final String TOKEN = "token-rider-1";
    public static final String USER2_ID = "rider-2";
    public static final String TOKEN2 = "token-rider-2";
    public static final String USER3_ID = "rider-3";
    public static final String TOKEN3 = "token-rider-3";
    public static final String CORPORATE_ID = "corp-1";
    public static final String CORPORATE_NAME = "Acme Logistics";
    // The city (Marcelo City, a made-up place) around the seed point
    public static final double SEED_LAT = 10.0;
    public static final double SEED_LNG = 20.0;
    public static final String CITY_ID = "city-1";
    public static final String COUNTRY_ID = "country-1";
    public static final String COUNTRY = "Testland";
    public static final String COUNTRY_CODE = "TL";
    public static final String CURRENCY = "USD";
    public static final double CITY_RADIUS_KM = 25;
    public static final double NEARBY_RADIUS_KM = 5;
    public static final double SPEED_KMH = 30;
    public static final String TYPE_ECONOMY = "type-economy";
    public static final String TYPE_COMFORT = "type-comfort";
    public static final String TYPE_VAN = "type-van";
    public static final String RENTAL_ECONOMY = "rental-economy-2h";
    // Drivers: 1 economy, male, English, ~0.3 km; 2 comfort, female, English+Portuguese, baby seat, ~0.8 km;
    // 3 van, male, Portuguese, handicap+hotspot, ~1.2 km; 4 economy, female, French, hotspot, ~2 km;
    // 5 economy, male, English, ~12 km (in the city, outside the nearby radius)
    public static final String DRIVER1_ID = "driver-1";
    public static final String DRIVER2_ID = "driver-2";
    public static final String DRIVER3_ID = "driver-3";
    public static final String DRIVER4_ID = "driver-4";
    public static final String DRIVER5_ID = "driver-5";
    public static final String LANG_EN = "lang-en";
    public static final String LANG_PT = "lang-pt";
    public static final String LANG_FR = "lang-fr";
    // Places (the geocoder's table)
    public static final String SEED_ADDRESS = "1 Harbour Road, Marcelo City, Testland";
    public static final String HOME_ADDRESS = "7 Palm Lane, Marcelo City, Testland";
    public static final double HOME_LAT = 10.02;
    public static final double HOME_LNG = 20.01;
    public static final String WORK_ADDRESS = "40 Market Square, Marcelo City, Testland";
    public static final double WORK_LAT = 9.985;
    public static final double WORK_LNG = 20.03;
    public static final String STATION_ADDRESS = "Central Station, 20 Station Street, Marcelo City, Testland";
    public static final double STATION_LAT = 10.03;
    public static final double STATION_LNG = 20.04;
    public static final String AIRPORT_ADDRESS = "Marcelo City Airport, Airport Avenue, Marcelo City, Testland";
    public static final double AIRPORT_LAT = 10.09;
    public static final double AIRPORT_LNG = 20.1;
    public static final String OUTSIDE_ADDRESS = "Far Village, Remote Road, Outland";
    public static final double OUTSIDE_LAT = 11.0;
    public static final double OUTSIDE_LNG = 21.0;
    // Promo codes: one valid (10% off), one void (expired)
    public static final String PROMO_VALID = "SAVE10";
    public static final String PROMO_VOID = "OLD50";

    // Error codes beside the app's 464 (cancellation charge pending), 899 (card payment failed: no card),
    // 995 (a trip already running) and 1002 (no service in this city)
    public static final int ERR_TOKEN = 451;
    public static final int ERR_PROMO_INVALID = 417;
    public static final int ERR_PROMO_VOID = 418;
    public static final int ERR_PROMO_PAYMENT_MODE = 419;
    public static final int ERR_PROMO_USED = 421;
    public static final int ERR_NO_TRIP = 430;
    public static final int ERR_FIXED_FARE = 431;
    public static final int ERR_CANNOT_CANCEL = 432;
    public static final int ERR_NOTHING_TO_PAY = 433;
    public static final int ERR_NO_CONTACTS = 434;
    public static final int ERR_NO_DRIVER = 435;
    public static final int ERR_UNKNOWN_TYPE = 436;
    public static final int ERR_UNKNOWN_PROVIDER = 437;
    public static final int ERR_PAST_TIME = 438;
    public static final int ERR_CORPORATE = 439;
    public static final int ERR_PAYMENT_PENDING = 464;
    public static final int ERR_CARD = 899;
    public static final int ERR_TRIP_RUNNING = 995;
    public static final int ERR_NO_SERVICE = 1002;

    private final Server server;
    private final EngineIoServer engine;
    private final SocketIoNamespace sockets;
    final State state = new State();

    private Backend(int port) throws Exception {
        EngineIoServerOptions options = EngineIoServerOptions.newFromDefault();
        options.setScheduledExecutorService(Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "backend-engineio");
            t.setDaemon(true);
            return t;
        }));
        engine = new EngineIoServer(options);
        sockets = new SocketIoServer(engine).namespace("/");
        QueuedThreadPool pool = new QueuedThreadPool();
        pool.setName("backend");
        pool.setDaemon(true);
        server = new Server(pool);
        server.addBean(new ScheduledExecutorScheduler("backend-scheduler", true));
        ServerConnector connector = new ServerConnector(server);
        // This server speaks plain HTTP on the loopback interface only, whereas Google's web APIs
        // that it also imitates are served over HTTPS.
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        ServletHolder socketHolder = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                engine.handleRequest(request, response);
            }
        });
        socketHolder.setAsyncSupported(true);
        context.addServlet(socketHolder, "/socket.io/*");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                handle(request, response);
            }
        }), "/*");
        server.setHandler(context);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with the seed data. */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (Exception e) {
            throw new IllegalStateException("backend did not start", e);
        }
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() {
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            engine.shutdown();
        }
    }

    private void handle(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getRequestURI();
        JSONObject answer;
        try {
            if (path.endsWith("/json") && path.contains("/api/")) {
                Map<String, String> query = new HashMap<>();
                for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
                    query.put(e.getKey(), e.getValue()[0]);
                }
                answer = Geo.answer(state, path.substring(path.lastIndexOf("/api/") + 5, path.length() - 5), query);
            } else if ("POST".equals(request.getMethod()) && path.startsWith("/api/")) {
                String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                answer = new AppApi(this).answer(path.substring(5), body.trim().isEmpty() ? new JSONObject()
                        : new JSONObject(body));
            } else {
                answer = null;
            }
        } catch (JSONException e) {
            response.sendError(400, e.getMessage());
            return;
        }
        if (answer == null) {
            response.sendError(404);
            return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        response.setContentType("application/json; charset=utf-8");
        response.setContentLength(bytes.length);
        response.getOutputStream().write(bytes);
    }

    /** Emits a socket.io event to every connected client. */
    void push(String event, JSONObject payload) {
        sockets.broadcast((String) null, event, payload);
    }

    void pushTripUpdated(State.Trip trip) {
        try {
            push("'" + trip.id + "'", new JSONObject().put("is_trip_updated", true));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- The driver's side ----

    /** The driver the trip was offered to accepts it (status 1). */
    public void acceptTrip(String tripId) {
        synchronized (state) {
            State.Trip trip = state.trip(tripId, 0);
            if (trip.driver == null) {
                throw new IllegalStateException("trip " + tripId + " is scheduled: no driver was asked");
            }
            trip.accepted = 1;
            trip.status = 1;
            trip.driver.tripId = trip.id;
            pushTripUpdated(trip);
        }
    }

    /** The driver sets off towards the pickup (status 2). */
    public void startToPickup(String tripId) {
        setStatus(tripId, 1, 2);
    }

    /** The driver arrives at the pickup (status 4): waiting time starts counting. */
    public void arrive(String tripId) {
        setStatus(tripId, 2, 4);
    }

    /** The trip begins (status 6): distance and time count from here. */
    public void startTrip(String tripId) {
        setStatus(tripId, 4, 6);
    }

    /** The trip ends (status 9); the driver is free again. */
    public void completeTrip(String tripId) {
        setStatus(tripId, 6, 9);
    }

    /** The driver cancels the trip: the rider has no trip any more. */
    public void cancelTripByDriver(String tripId) {
        synchronized (state) {
            State.Trip trip = state.trip(tripId, -1);
            if (trip.accepted != 1 || trip.status >= 6 || trip.cancelled == 1) {
                throw new IllegalStateException("trip " + tripId + " is not accepted and waiting to begin");
            }
            trip.cancelled = 1;
            trip.rider.currentTripId = null;
            trip.driver.tripId = null;
            pushTripUpdated(trip);
        }
    }

    /** Moves a driver: pushes its position, and on a begun trip adds to the trip's path and distance. */
    public void moveDriver(String driverId, double lat, double lng) {
        synchronized (state) {
            State.Driver driver = state.drivers.get(driverId);
            if (driver == null) {
                throw new IllegalArgumentException("no driver " + driverId);
            }
            driver.bearing = Geo.bearing(driver.lat, driver.lng, lat, lng);
            State.Trip trip = driver.tripId == null ? null : state.trips.get(driver.tripId);
            if (trip != null && trip.status == 6) {
                trip.totalDistance += Geo.km(driver.lat, driver.lng, lat, lng);
                trip.trail.add(new double[]{lat, lng});
            }
            driver.lat = lat;
            driver.lng = lng;
            try {
                push("'" + driverId + "'", new JSONObject().put("provider_id", driverId)
                        .put("location", Geo.point(lat, lng)).put("bearing", driver.bearing));
                if (trip != null) {
                    push("'" + trip.id + "'", new JSONObject().put("is_trip_updated", false)
                            .put("total_distance", Geo.round(trip.totalDistance))
                            .put("total_time", trip.totalMinutes())
                            .put("provider_location", Geo.point(lat, lng)).put("bearing", driver.bearing));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The rider's running (or finished and not yet rated) trip, null when none. */
    public String getCurrentTripId(String userId) {
        synchronized (state) {
            return state.riders.get(userId).currentTripId;
        }
    }

    /** The trip as the app's server sends it (a copy). */
    public JSONObject getTrip(String tripId) {
        synchronized (state) {
            return state.trip(tripId, -1).toJson();
        }
    }

    /** The SOS messages the rider has sent (the map field of each). */
    public List<String> getSosMessages(String userId) {
        synchronized (state) {
            return new ArrayList<>(state.riders.get(userId).sos);
        }
    }

    private void setStatus(String tripId, int from, int to) {
        synchronized (state) {
            State.Trip trip = state.trip(tripId, from);
            trip.status = to;
            long now = System.currentTimeMillis();
            if (to == 4) {
                trip.arrivedAt = now;
            } else if (to == 6) {
                trip.startedAt = now;
            } else if (to == 9) {
                trip.completedAt = now;
                trip.driver.tripId = null;
            }
            pushTripUpdated(trip);
        }
    }

    /** The in-memory state: every answer is computed from it. Guarded by its own monitor. */
    static final class State {
        final Map<String, Rider> riders = new LinkedHashMap<>();
        final Map<String, City> cities = new LinkedHashMap<>();
        final Map<String, Type> types = new LinkedHashMap<>();
        final Map<String, Driver> drivers = new LinkedHashMap<>();
        final Map<String, Trip> trips = new LinkedHashMap<>();
        final Map<String, Promo> promos = new LinkedHashMap<>();
        final List<Place> places = new ArrayList<>();
        final Map<String, String> languages = new LinkedHashMap<>();
        int nextTripNumber = 1001;

        State() {
            City city = new City();
            city.id = CITY_ID;
            city.lat = SEED_LAT;
            city.lng = SEED_LNG;
            cities.put(city.id, city);
            // id, name, description, base price, base distance, per km, per minute, waiting per minute,
            // cancellation fee, seats, default; surge: Friday and Saturday 18:00-23:00
            type(city, TYPE_ECONOMY, "Economy", "Affordable rides for up to 4", 3, 2, 1, 0.2, 0.1, 2.5, 4, true,
                    new Object[][]{{RENTAL_ECONOMY, "2 hours / 20 km", 25.0}}, 1.5);
            type(city, TYPE_COMFORT, "Comfort", "Newer cars, more legroom", 5, 2, 1.5, 0.3, 0.15, 4, 4, false,
                    new Object[][]{{"rental-comfort-4h", "4 hours / 40 km", 60.0}}, 1.8);
            type(city, TYPE_VAN, "Van", "Wheelchair-accessible, up to 7", 8, 2, 2, 0.4, 0, 5, 7, false,
                    new Object[][]{}, 1.0);
            languages.put(LANG_EN, "English");
            languages.put(LANG_PT, "Portuguese");
            languages.put(LANG_FR, "French");
            driver(DRIVER1_ID, "Carlos", "Mendes", TYPE_ECONOMY, "male", 10.0027, 20.0, "Toyota Corolla", "TL-101",
                    4.8, new String[]{}, new String[]{LANG_EN});
            driver(DRIVER2_ID, "Beatriz", "Lopes", TYPE_COMFORT, "female", 10.0, 20.0073, "Honda Accord", "TL-202",
                    4.9, new String[]{"baby_seat"}, new String[]{LANG_EN, LANG_PT});
            driver(DRIVER3_ID, "Joao", "Silva", TYPE_VAN, "male", 9.989, 20.0, "Ford Transit", "TL-303",
                    4.7, new String[]{"handicap", "hotspot"}, new String[]{LANG_PT});
            driver(DRIVER4_ID, "Claire", "Dubois", TYPE_ECONOMY, "female", 10.013, 20.013, "Kia Rio", "TL-404",
                    4.6, new String[]{"hotspot"}, new String[]{LANG_FR});
            driver(DRIVER5_ID, "Pedro", "Alves", TYPE_ECONOMY, "male", 10.108, 20.0, "Nissan Sunny", "TL-505",
                    4.5, new String[]{}, new String[]{LANG_EN});
            place(SEED_ADDRESS, "Marcelo City", "Harbour District", COUNTRY, COUNTRY_CODE, SEED_LAT, SEED_LNG);
            place(HOME_ADDRESS, "Marcelo City", "Palm District", COUNTRY, COUNTRY_CODE, HOME_LAT, HOME_LNG);
            place(WORK_ADDRESS, "Marcelo City", "Old Town", COUNTRY, COUNTRY_CODE, WORK_LAT, WORK_LNG);
            place(STATION_ADDRESS, "Marcelo City", "Old Town", COUNTRY, COUNTRY_CODE, STATION_LAT, STATION_LNG);
            place(AIRPORT_ADDRESS, "Marcelo City", "Airport District", COUNTRY, COUNTRY_CODE, AIRPORT_LAT, AIRPORT_LNG);
            place(OUTSIDE_ADDRESS, "Far Village", "Remote County", "Outland", "OL", OUTSIDE_LAT, OUTSIDE_LNG);
            promo("promo-1", PROMO_VALID, 10, false);
            promo("promo-2", PROMO_VOID, 50, true);
            Rider rider = rider(USER_ID, TOKEN, true);
            rider.homeAddress = HOME_ADDRESS;
            rider.home = new double[]{HOME_LAT, HOME_LNG};
            rider.workAddress = WORK_ADDRESS;
            rider.work = new double[]{WORK_LAT, WORK_LNG};
            rider.contacts.add("Maria Costa +000 555 0101");
            rider.corporateStatus = 1;
            rider(USER2_ID, TOKEN2, false);
            rider(USER3_ID, TOKEN3, true).corporateStatus = 0;
        }

        private void type(City city, String id, String name, String description, double base, double baseDistance,
                          double perKm, double perMinute, double waiting, double cancellationFee, int seats,
                          boolean isDefault, Object[][] rentals, double surge) {
            Type t = new Type();
            t.id = id;
            t.city = city;
            t.name = name;
            t.description = description;
            t.prices = new double[]{base, baseDistance, perKm, perMinute, waiting, cancellationFee, surge};
            t.seats = seats;
            t.isDefault = isDefault;
            t.rentals = rentals;
            types.put(id, t);
        }

        private void driver(String id, String first, String last, String typeId, String gender, double lat,
                            double lng, String car, String plate, double rate, String[] accessibility,
                            String[] languages) {
            Driver d = new Driver();
            d.id = id;
            d.names = new String[]{first, last, car, plate, "555 0" + id.substring(id.length() - 1) + "00"};
            d.typeId = typeId;
            d.gender = gender;
            d.lat = lat;
            d.lng = lng;
            d.rate = rate;
            d.accessibility = Arrays.asList(accessibility);
            d.languages = Arrays.asList(languages);
            drivers.put(id, d);
        }

        private void place(String address, String locality, String area2, String country, String countryCode,
                           double lat, double lng) {
            Place p = new Place();
            p.address = address;
            p.parts = new String[]{locality, area2, country, countryCode};
            p.lat = lat;
            p.lng = lng;
            places.add(p);
        }

        private void promo(String id, String code, double percent, boolean isVoid) {
            Promo p = new Promo();
            p.id = id;
            p.percent = percent;
            p.isVoid = isVoid;
            p.cityId = CITY_ID;
            promos.put(code, p);
        }

        private Rider rider(String id, String token, boolean hasCard) {
            Rider r = new Rider();
            r.id = id;
            r.token = token;
            r.hasCard = hasCard;
            riders.put(id, r);
            return r;
        }

        /** The trip, which must be at the given status (-1 = any). */
        Trip trip(String tripId, int status) {
            Trip trip = trips.get(tripId);
            if (trip == null) {
                throw new IllegalArgumentException("no trip " + tripId);
            }
            if (status >= 0 && (trip.status != status || trip.cancelled == 1)) {
                throw new IllegalStateException("trip " + tripId + " is at status " + trip.status
                        + (trip.cancelled == 1 ? " (cancelled)" : "") + ", not " + status);
            }
            return trip;
        }

        City cityAt(double lat, double lng) {
            for (City city : cities.values()) {
                if (Geo.km(lat, lng, city.lat, city.lng) <= CITY_RADIUS_KM) {
                    return city;
                }
            }
            return null;
        }

        static final class Rider {
            String id, token, homeAddress = "", workAddress = "", currentTripId;
            double[] home, work;
            boolean hasCard;
            int corporateStatus = -1;
            final List<String> contacts = new ArrayList<>();
            final List<String> usedPromos = new ArrayList<>();
            final List<String> sos = new ArrayList<>();
        }

        static final class City {
            String id;
            double lat, lng;
        }

        /** prices: base price, distance it covers (km), per km, per minute, waiting per minute, cancellation
         *  fee, surge multiplier in surge hours */
        static final class Type {
            String id, name, description;
            City city;
            double[] prices;
            int seats;
            boolean isDefault;
            Object[][] rentals;
        }

        /** names: first name, last name, car model, plate, phone */
        static final class Driver {
            String id, typeId, gender, tripId;
            String[] names;
            double lat, lng, bearing, rate;
            List<String> accessibility, languages;
        }

        static final class Promo {
            String id, cityId;
            double percent;
            boolean isVoid;
        }

        /** parts: locality, administrative area 2, country, country code */
        static final class Place {
            String address;
            String[] parts;
            double lat, lng;
        }

        static final class Trip {
            String id, sourceAddress, destinationAddress = "", promoId = "";
            String pathToDestination = "";
            int number, accepted, status, paymentMode, tripType, cancelled, cancelledByUser, feeCharged;
            Rider rider;
            Type type;
            Driver driver;
            double[] source, destination;
            boolean fixedFare;
            double totalDistance, unpaid;
            Double rating;
            long arrivedAt, startedAt, completedAt;
            final List<double[]> trail = new ArrayList<>();

            int totalMinutes() {
                if (startedAt == 0) {
                    return 0;
                }
                return (int) (((completedAt == 0 ? System.currentTimeMillis() : completedAt) - startedAt) / 60000);
            }

            JSONObject toJson() {
                try {
                    return new JSONObject()
                            .put("_id", id).put("unique_id", number)
                            .put("provider_id", accepted == 1 ? driver.id : "")
                            .put("is_provider_accepted", accepted).put("is_provider_status", status)
                            .put("source_address", sourceAddress).put("destination_address", destinationAddress)
                            .put("source_location", Geo.point(source[0], source[1]))
                            .put("destination_location", destination == null ? new JSONArray()
                                    : Geo.point(destination[0], destination[1]))
                            .put("payment_mode", paymentMode).put("currency_code", CURRENCY).put("unit", 1)
                            .put("trip_type", tripType).put("total_distance", Geo.round(totalDistance))
                            .put("total_time", totalMinutes())
                            .put("total_wait_time", arrivedAt == 0 ? 0
                                    : (int) ((System.currentTimeMillis() - arrivedAt) / 1000) - 60)
                            .put("price_for_waiting_time", type.prices[4])
                            .put("cancellation_fee", type.prices[5])
                            .put("is_provider_rated", rating == null ? 0 : 1)
                            .put("provider_rating", rating).put("is_promo_used", promoId.isEmpty() ? 0 : 1)
                            .put("promo_id", promoId).put("is_fixed_fare", fixedFare)
                            .put("is_trip_cancelled", cancelled).put("is_trip_cancelled_by_user", cancelledByUser)
                            .put("is_cancellation_fee", feeCharged).put("map_pin_image_url", "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
