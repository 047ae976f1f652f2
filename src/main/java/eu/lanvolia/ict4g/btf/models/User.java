/*
 * Talks to the server's user routes through BTFJsonObjectRequest and keeps the result in one
 * static User. fetch and update parse the answer's result object with Gson into that shared field.
 * create only signals success, and login hands the id and token to its LoginListener without
 * touching the field. Listeners are optional varargs, and only the first one is called. getUser
 * returns null until a fetch or update has answered, and again after destroy.
 */
package eu.lanvolia.ict4g.btf.models;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.lanvolia.ict4g.btf.server.BTFJsonObjectRequest;
import eu.lanvolia.ict4g.btf.server.Routes;
import eu.lanvolia.ict4g.btf.server.VolleyUtils;
import eu.lanvolia.ict4g.btf.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User domain model. The logged user is cached in a static field, filled by fetch and update and
 * cleared by destroy.
 */
public class User {

    /**
     * Shared by every caller and replaced whole on each fetch or update answer, not edited in
     * place.
     */
    private static User user = null;

    private int id;
    private String name;
    private String email;
    private String phone;
    private Address address;
    private boolean hasLiveDonation;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public Address getAddress() {
        return address;
    }

    public boolean hasLiveDonation() {
        return hasLiveDonation;
    }

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                '}';
    }

    public static User getUser() {
        return user;
    }

    public static void destroy() {
        user = null;
    }

    /* -------------------------------------------------------------------------------------------------------------
    * ------------------------------------------------ Callbacks -------------------------------------------------
    * ---------------------------------------------------------------------------------------------------------- */
    public interface ManageUserListener {
        void onUserCreated();
        void onUserUpdated();
    }

    public interface FetchUserListener {
        void onUserFetched();
    }

    public interface LoginListener {
        void onLoggedIn(int userId, String authenticationToken);
        void onLoginFailed();
    }

    /* -------------------------------------------------------------------------------------------------------------
    * ----------------------------------------------- API methods ------------------------------------------------
    * ---------------------------------------------------------------------------------------------------------- */
    private static User fromJSON(JSONObject userJSON) {
        // Converts through toString because Gson parses JSON text, not org.json objects; field
        // mapping follows the Gson instance from VolleyUtils.
        return VolleyUtils.getGson().fromJson(userJSON.toString(), User.class);
    }

    /**
     * Builds {"user": {...}} from keys and values given in pairs; the address goes as {"label": ...}.
     */
    private static JSONObject toJSON(String address, String... keysAndValues) {
        JSONObject request = new JSONObject();
        try {
            JSONObject userJSON = new JSONObject();
            // Steps by two, so keysAndValues must hold an even count with each key followed by its
            // value; for example name, "Anna", phone, "123" gives user {name: Anna, phone: 123,
            // address: {label: ...}}.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                userJSON.put(keysAndValues[i], keysAndValues[i + 1]);
            }
            // Put after the pairs, so an address key among them would be overwritten by this label
            // object.
            userJSON.put(Constants.address, new JSONObject().put(Constants.label, address));
            request.put(Constants.user, userJSON);
        } catch (JSONException e) {
            // The exception is only printed, so the request may lack the fields after the failing
            // put.
            e.printStackTrace();
        }
        return request;
    }

    /**
     * The GET has no body; with no listener, or a null first one, the cached user is still
     * refreshed.
     */
    public static void fetch(final FetchUserListener... listeners) {
        BTFJsonObjectRequest.send(Request.Method.GET, Routes.USER, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                user = fromJSON(jsonObject.optJSONObject(Constants.result));
                // Checks both length and null because callers may pass nothing or an explicit
                // null.
                if (listeners.length > 0 && listeners[0] != null) {
                    listeners[0].onUserFetched();
                }
            }
        });
    }

    public static void update(String name, String email, String phone, String address, final ManageUserListener... listeners) {
        JSONObject request = toJSON(address, Constants.name, name, Constants.email, email, Constants.phone, phone);
        BTFJsonObjectRequest.send(Request.Method.PUT, Routes.USER, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // getUser reflects the new values only from here on, that is, when onUserUpdated
                // runs.
                user = fromJSON(jsonObject.optJSONObject(Constants.result));
                if (listeners.length > 0 && listeners[0] != null) {
                    listeners[0].onUserUpdated();
                }
            }
        });
    }

    /**
     * Registers a new user of type Peer; the password is sent as its own confirmation.
     */
    public static void create(String name, String password, String email, String phone, String address, final ManageUserListener... listeners) {
        JSONObject request = toJSON(address, Constants.name, name, Constants.email, email, Constants.phone, phone,
                Constants.password, password, Constants.password_confirmation, password, Constants.type, Constants.peer);
        // Posts to USERS rather than USER and stores no id, token or cached user.
        BTFJsonObjectRequest.send(Request.Method.POST, Routes.USERS, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (listeners.length > 0 && listeners[0] != null) {
                    listeners[0].onUserCreated();
                }
            }
        });
    }

    /**
     * Checks email and password; the answer carries the user id and the token that later requests
     * send as user_credentials. Any error answer counts as a failed login.
     */
    public static void login(String email, String password, final LoginListener listener) {
        // Unlike the other calls, the body is flat {email, password}, without the user wrapper
        // that toJSON builds.
        JSONObject request = new JSONObject();
        try {
            request.put(Constants.email, email);
            request.put(Constants.password, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BTFJsonObjectRequest.send(Request.Method.POST, Routes.LOGIN, request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                JSONObject resultJSON = jsonObject.optJSONObject(Constants.result);
                // optInt and optString return 0 and an empty string for a missing key instead of
                // throwing.
                listener.onLoggedIn(resultJSON.optInt(Constants.user_id), resultJSON.optString(Constants.single_access_token));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onLoginFailed();
            }
        });
    }
}
