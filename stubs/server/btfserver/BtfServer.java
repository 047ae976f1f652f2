/*
 * Replacement for the BTF REST server and for the places autocomplete service, which can't be had
 * here: written from the app's own calls, on the JDK's HTTP server and Gson, keeping users,
 * donations, bookings and settings in memory and computing every answer from what it was sent.
 * Start: see README.md (tests start it themselves with start()).
 */
package btfserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class BtfServer {

    /** The app token the server expects, the app's api_key_prod, unless another is given. */
    public static final String APP_TOKEN = "btf-app-token";
    private static final List<String> UNITS = Arrays.asList("kg", "liters", "portions");
    private static final List<String> PRODUCT_TYPES = Arrays.asList("cooked", "dried", "fresh", "frozen");
    private static final List<String> NOTIFICATIONS = Arrays.asList("published", "booked", "retracted", "collected");

    public static class Place {
        final String label;
        final double latitude;
        final double longitude;

        Place(String label, double latitude, double longitude) {
            this.label = label;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static class User {
        public final int id;
        public String name, email, phone, password, type;
        public final String token = UUID.randomUUID().toString();
        public Place address;
        public final Map<String, Boolean> notifications = new HashMap<>();
        public int range = 10;

        User(int id) {
            this.id = id;
            for (String notification : NOTIFICATIONS) {
                notifications.put(notification, true);
            }
        }
    }

    public static class Donation {
        public final int id;
        public String description, unit, productType;
        public double parcelSize;
        public LocalDate productDate;
        public User supplier;
        public Booking booking;

        Donation(int id) {
            this.id = id;
        }

        /** A cooked donation's date is when it was made: it keeps for the day after that too. */
        boolean isExpired() {
            LocalDate lastDay = "cooked".equals(productType) ? productDate.plusDays(1) : productDate;
            return lastDay.isBefore(LocalDate.now());
        }

        boolean isLive() {
            return !isExpired() && (booking == null || booking.open);
        }

        boolean isAvailable() {
            return isLive() && booking == null;
        }
    }

    public static class Booking {
        public final int id;
        public int parcels;
        public boolean open = true;
        public Donation donation;
        public User collector;

        Booking(int id) {
            this.id = id;
        }
    }

    /** An answer other than 2xx, with its JSON body {"errors": message}. */
    static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final String appToken;
    private final List<Place> places = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final List<Donation> donations = new ArrayList<>();
    private final List<Booking> bookings = new ArrayList<>();
    private int nextId = 1;
    private HttpServer http;

    /** placesFile: lines of label, latitude and longitude separated by tabs. */
    public BtfServer(String appToken, String placesFile) throws IOException {
        this.appToken = appToken;
        for (String line : Files.readAllLines(Paths.get(placesFile), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length == 3) {
                places.add(new Place(fields[0], Double.parseDouble(fields[1]), Double.parseDouble(fields[2])));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new BtfServer(args.length > 1 ? args[1] : APP_TOKEN, "stubs/server/places.tsv").start(port);
        System.out.println("BTF replacement server on http://localhost:" + port);
    }

    /** Listens on this machine's loopback address only. */
    public BtfServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /* ------------------------------------------- the model ------------------------------------------- */

    public synchronized List<Place> findPlaces(String text) {
        String wanted = text.trim().toLowerCase();
        return places.stream().filter(p -> p.label.toLowerCase().contains(wanted)).collect(Collectors.toList());
    }

    /** Places an address: the place with that label, else the first whose label holds the text. */
    private Place locate(String label) throws Failure {
        List<Place> found = label == null || label.trim().isEmpty() ? new ArrayList<>() : findPlaces(label);
        for (Place place : found) {
            if (place.label.equalsIgnoreCase(label.trim())) {
                return place;
            }
        }
        if (found.isEmpty()) {
            throw new Failure(422, "address: unknown place");
        }
        return found.get(0);
    }

    public synchronized User register(String name, String email, String phone, String password, String address)
            throws Failure {
        for (String field : new String[]{name, email, phone, password}) {
            if (field == null || field.isEmpty()) {
                throw new Failure(422, "name, email, phone and password can't be blank");
            }
        }
        if (userByEmail(email) != null) {
            throw new Failure(422, "email: already taken");
        }
        User user = new User(nextId++);
        user.name = name;
        user.email = email;
        user.phone = phone;
        user.password = password;
        user.type = "Peer";
        user.address = locate(address);
        users.add(user);
        return user;
    }

    private User userByEmail(String email) {
        return users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    public synchronized Donation publish(User supplier, String description, double parcelSize, String unit,
                                         LocalDate productDate, String productType) throws Failure {
        Donation donation = new Donation(nextId++);
        donation.supplier = supplier;
        edit(donation, description, parcelSize, unit, productDate, productType);
        donations.add(donation);
        return donation;
    }

    private void edit(Donation donation, String description, double parcelSize, String unit, LocalDate productDate,
                      String productType) throws Failure {
        if (description == null || description.isEmpty() || parcelSize <= 0 || !UNITS.contains(unit)
                || productDate == null || !PRODUCT_TYPES.contains(productType)) {
            throw new Failure(422, "description, parcel_size > 0, unit, product_date and product_type are needed");
        }
        donation.description = description;
        donation.parcelSize = parcelSize;
        donation.unit = unit;
        donation.productDate = productDate;
        donation.productType = productType;
    }

    public synchronized Booking book(User collector, Donation donation, int parcels) throws Failure {
        if (donation.supplier == collector || !donation.isAvailable()) {
            throw new Failure(422, "donation: not available for booking");
        }
        Booking booking = new Booking(nextId++);
        booking.parcels = parcels;
        booking.donation = donation;
        booking.collector = collector;
        donation.booking = booking;
        bookings.add(booking);
        return booking;
    }

    /* ------------------------------------------- JSON ------------------------------------------- */

    private static JsonObject json(Place place) {
        JsonObject json = new JsonObject();
        json.addProperty("label", place.label);
        json.addProperty("latitude", place.latitude);
        json.addProperty("longitude", place.longitude);
        return json;
    }

    private JsonObject json(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", user.name);
        json.addProperty("email", user.email);
        json.addProperty("phone", user.phone);
        json.addProperty("type", user.type);
        json.addProperty("has_live_donation", donations.stream().anyMatch(d -> d.supplier == user && d.isLive()));
        json.add("address", json(user.address));
        return json;
    }

    private JsonObject json(Donation donation) {
        JsonObject json = new JsonObject();
        json.addProperty("id", donation.id);
        json.addProperty("description", donation.description);
        json.addProperty("parcel_size", donation.parcelSize);
        json.addProperty("unit", donation.unit);
        json.addProperty("product_date", donation.productDate.toString());
        json.addProperty("product_type", donation.productType);
        json.addProperty("share_url", "http://localhost/donations/" + donation.id);
        json.addProperty("live", donation.isLive());
        json.addProperty("bookings_count", donation.booking == null ? 0 : 1);
        json.addProperty("has_open_bookings", donation.booking != null && donation.booking.open);
        json.add("supplier", json(donation.supplier));
        return json;
    }

    private JsonObject json(Booking booking) {
        JsonObject json = new JsonObject();
        json.addProperty("id", booking.id);
        json.addProperty("parcels", booking.parcels);
        json.addProperty("open", booking.open);
        json.addProperty("description", booking.donation.description);
        json.add("donation", json(booking.donation));
        json.add("collector", json(booking.collector));
        return json;
    }

    private JsonObject settingsJson(User user) {
        JsonObject notifyMeWhen = new JsonObject();
        for (String notification : NOTIFICATIONS) {
            JsonObject email = new JsonObject();
            email.addProperty("email", user.notifications.get(notification));
            notifyMeWhen.add(notification, email);
        }
        JsonObject charity = new JsonObject();
        charity.addProperty("range", user.range);
        JsonObject json = new JsonObject();
        json.add("notify_me_when", notifyMeWhen);
        json.add("charity", charity);
        return json;
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject object(JsonObject json, String key) throws Failure {
        JsonElement value = json == null ? null : json.get(key);
        if (value == null || !value.isJsonObject()) {
            throw new Failure(422, key + ": missing");
        }
        return value.getAsJsonObject();
    }

    /* ------------------------------------------- HTTP ------------------------------------------- */

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer = new JsonObject();
        try {
            JsonElement result;
            synchronized (this) {
                result = route(exchange);
            }
            answer.add("result", result);
            if ("POST".equals(exchange.getRequestMethod())) {
                status = 201;
            }
        } catch (Failure failure) {
            status = failure.status;
            answer.addProperty("errors", failure.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer.addProperty("errors", String.valueOf(e));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private JsonElement route(HttpExchange exchange) throws Failure, IOException {
        String method = exchange.getRequestMethod();
        // empty segments dropped, so "/donations/5//bookings" reads as "/donations/5/bookings"
        List<String> path = Arrays.stream(exchange.getRequestURI().getPath().split("/"))
                .filter(s -> !s.isEmpty()).collect(Collectors.toList());
        Map<String, String> query = query(exchange);
        String route = method + " " + path.stream().map(s -> s.matches("\\d+") ? ":id" : s)
                .collect(Collectors.joining("/", "/", ""));
        int id = path.stream().filter(s -> s.matches("\\d+")).mapToInt(Integer::parseInt).findFirst().orElse(0);

        if (route.equals("GET /places/autocomplete")) {
            JsonArray found = new JsonArray();
            findPlaces(query.getOrDefault("input", "")).forEach(place -> found.add(json(place)));
            return found;
        }
        if (!("Token token=" + appToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            throw new Failure(401, "wrong app token");
        }
        JsonObject body = null;
        if (method.equals("POST") || method.equals("PUT")) {
            JsonElement parsed = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonElement.class);
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }

        if (route.equals("POST /login")) {
            User user = userByEmail(String.valueOf(text(body, "email")));
            if (user == null || !user.password.equals(text(body, "password"))) {
                throw new Failure(401, "wrong email or password");
            }
            JsonObject login = new JsonObject();
            login.addProperty("user_id", user.id);
            login.addProperty("single_access_token", user.token);
            return login;
        }
        if (route.equals("POST /users")) {
            JsonObject user = object(body, "user");
            if (!"Peer".equals(text(user, "type"))) {
                throw new Failure(422, "type: must be Peer");
            }
            if (!String.valueOf(text(user, "password")).equals(text(user, "password_confirmation"))) {
                throw new Failure(422, "password_confirmation: doesn't match password");
            }
            return json(register(text(user, "name"), text(user, "email"), text(user, "phone"),
                    text(user, "password"), text(object(user, "address"), "label")));
        }

        User me = users.stream().filter(u -> u.token.equals(query.get("user_credentials"))).findFirst().orElse(null);
        if (me == null) {
            throw new Failure(401, "unknown user");
        }
        JsonArray list = new JsonArray();
        switch (route) {
            case "GET /user":
                return json(me);
            case "PUT /user": {
                JsonObject user = object(body, "user");
                String name = text(user, "name"), email = text(user, "email"), phone = text(user, "phone");
                User owner = email == null ? null : userByEmail(email);
                if (owner != null && owner != me) {
                    throw new Failure(422, "email: already taken");
                }
                Place address = user.has("address") ? locate(text(object(user, "address"), "label")) : me.address;
                me.name = name != null ? name : me.name;
                me.email = email != null ? email : me.email;
                me.phone = phone != null ? phone : me.phone;
                me.address = address;
                return json(me);
            }
            case "GET /settings":
                return settingsJson(me);
            case "PUT /settings": {
                JsonObject notifyMeWhen = object(body, "notify_me_when");
                int range = object(body, "charity").get("range").getAsInt();
                if (range < 5 || range > 50) {
                    throw new Failure(422, "range: must be from 5 to 50");
                }
                for (String notification : NOTIFICATIONS) {
                    me.notifications.put(notification, object(notifyMeWhen, notification).get("email").getAsBoolean());
                }
                me.range = range;
                return settingsJson(me);
            }
            case "GET /my_donations":
                donations.stream().filter(d -> d.supplier == me).forEach(d -> list.add(json(d)));
                return list;
            case "GET /donations":
                donations.stream().filter(d -> d.supplier != me && d.isAvailable()).forEach(d -> list.add(json(d)));
                return list;
            case "GET /bookings":
                bookings.stream().filter(b -> b.donation.supplier == me).forEach(b -> list.add(json(b)));
                return list;
            case "GET /my_bookings":
                bookings.stream().filter(b -> b.collector == me).forEach(b -> list.add(json(b)));
                return list;
            case "POST /donations": {
                JsonObject donation = object(body, "donation");
                return json(publish(me, text(donation, "description"), parcelSize(donation), text(donation, "unit"),
                        date(donation), text(donation, "product_type")));
            }
            case "PUT /donations/:id": {
                Donation donation = mine(me, id);
                JsonObject changes = object(body, "donation");
                edit(donation, text(changes, "description"), parcelSize(changes), text(changes, "unit"),
                        date(changes), text(changes, "product_type"));
                return json(donation);
            }
            case "DELETE /donations/:id": {
                Donation donation = mine(me, id);
                if (donation.booking != null) {
                    throw new Failure(422, "donation: booked, it can't be deleted");
                }
                donations.remove(donation);
                return json(donation);
            }
            case "POST /donations/:id/bookings": {
                JsonElement parcels = object(body, "booking").get("parcels");
                return json(book(me, donation(id), parcels == null ? 1 : parcels.getAsInt()));
            }
            case "DELETE /bookings/:id": {
                Booking booking = booking(id);
                if (booking.collector != me || !booking.open) {
                    throw new Failure(422, "booking: only its collector can delete an open booking");
                }
                bookings.remove(booking);
                booking.donation.booking = null;
                return json(booking);
            }
            case "POST /bookings/:id/collect": {
                Booking booking = booking(id);
                if ((booking.collector != me && booking.donation.supplier != me) || !booking.open) {
                    throw new Failure(422, "booking: only its collector or supplier can collect an open booking");
                }
                booking.open = false;
                JsonObject collected = new JsonObject();
                collected.add("booking", json(booking));
                return collected;
            }
            default:
                throw new Failure(404, route + ": no such route");
        }
    }

    private static double parcelSize(JsonObject donation) {
        JsonElement size = donation.get("parcel_size");
        return size == null ? 0 : size.getAsDouble();
    }

    private static LocalDate date(JsonObject donation) {
        String date = text(donation, "product_date");
        return date == null ? null : LocalDate.parse(date);
    }

    private Donation donation(int id) throws Failure {
        return donations.stream().filter(d -> d.id == id).findFirst()
                .orElseThrow(() -> new Failure(404, "donation: not found"));
    }

    private Donation mine(User me, int id) throws Failure {
        Donation donation = donation(id);
        if (donation.supplier != me) {
            throw new Failure(403, "donation: not yours");
        }
        return donation;
    }

    private Booking booking(int id) throws Failure {
        return bookings.stream().filter(b -> b.id == id).findFirst()
                .orElseThrow(() -> new Failure(404, "booking: not found"));
    }
}
