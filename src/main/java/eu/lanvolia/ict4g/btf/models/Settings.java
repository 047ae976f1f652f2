/*
 * Holds the user's notification preferences (email flags for published, booked, retracted and
 * collected events) and a charity range, and syncs them with the server's settings route. fetch
 * and update send a request through BTFJsonObjectRequest, and on success the response's "result"
 * object is parsed by fromJSON and replaces the shared static instance read through getSettings,
 * after which the first listener, if any, is told. update serializes its argument with toJSON, so
 * outgoing and incoming JSON share one nested shape. destroy clears the shared instance, so
 * getSettings returns null until the next successful fetch or update.
 */
package eu.lanvolia.ict4g.btf.models;

import com.android.volley.Request;
import com.android.volley.Response;

import eu.lanvolia.ict4g.btf.server.BTFJsonObjectRequest;
import eu.lanvolia.ict4g.btf.server.Routes;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    /**
     * Shared instance, null until a fetch or update response arrives; it is written only from the
     * Volley response callbacks below.
     */
    private static Settings settings = null;

    private boolean published;
    private boolean booked;
    private boolean retracted;
    private boolean collected;
    /**
     * Sent and read under charity.range; setRange keeps it between 5 and 50, while the constructor
     * stores whatever it is given.
     */
    private int range;

    public Settings(boolean published, boolean booked, boolean retracted, boolean collected, int range) {
        this.published = published;
        this.booked = booked;
        this.retracted = retracted;
        this.collected = collected;
        this.range = range;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean isBooked() {
        return booked;
    }

    public void setBooked(boolean booked) {
        this.booked = booked;
    }

    public boolean isRetracted() {
        return retracted;
    }

    public void setRetracted(boolean retracted) {
        this.retracted = retracted;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        // Clamps into 5..50: setRange(3) stores 5, setRange(80) stores 50 and setRange(20) stores
        // 20.
        this.range = Math.max(5, Math.min(range, 50));
    }

    @Override
    public String toString() {
        return "Settings{" +
                "published=" + published +
                ", booked=" + booked +
                ", retracted=" + retracted +
                ", collected=" + collected +
                ", range=" + range +
                '}';
    }

    /* -------------------------------------------------------------------------------------------------------------
    * ----------------------------------------------- JSON stuff -------------------------------------------------
    * ---------------------------------------------------------------------------------------------------------- */
    private JSONObject toJSON() {
        // Builds
        // {"notify_me_when":{"published":{"email":b},"booked":{"email":b},"retracted":{"email":b},"collected":{"email":b}},"charity":{"range":n}},
        // the same shape fromJSON reads back.
        JSONObject settingsJSON = new JSONObject();
        JSONObject notifyMeWhenJSON = new JSONObject();
        JSONObject publishedJSON = new JSONObject();
        JSONObject bookedJSON = new JSONObject();
        JSONObject retractedJSON = new JSONObject();
        JSONObject collectedJSON = new JSONObject();
        JSONObject charityJSON = new JSONObject();

        try {
            publishedJSON.put("email", isPublished());
            bookedJSON.put("email", isBooked());
            retractedJSON.put("email", isRetracted());
            collectedJSON.put("email", isCollected());
            charityJSON.put("range", getRange());
            notifyMeWhenJSON.put("published", publishedJSON);
            notifyMeWhenJSON.put("booked", bookedJSON);
            notifyMeWhenJSON.put("retracted", retractedJSON);
            notifyMeWhenJSON.put("collected", collectedJSON);
            settingsJSON.put("notify_me_when", notifyMeWhenJSON);
            settingsJSON.put("charity", charityJSON);
        } catch (JSONException e) {
            // The exception is only printed, so the caller may get back a partly filled object.
            e.printStackTrace();
        }

        return settingsJSON;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static void destroy() {
        settings = null;
    }

    private static Settings fromJSON(JSONObject settingsJSON) {
        // The opt getters return defaults instead of throwing, so a missing email flag reads as
        // false and a missing range as 0, which stays 0 because the constructor does not clamp.
        JSONObject notifyMeWhenJSON = settingsJSON.optJSONObject("notify_me_when");
        boolean published = notifyMeWhenJSON.optJSONObject("published").optBoolean("email");
        boolean booked = notifyMeWhenJSON.optJSONObject("booked").optBoolean("email");
        boolean retracted = notifyMeWhenJSON.optJSONObject("retracted").optBoolean("email");
        boolean collected = notifyMeWhenJSON.optJSONObject("collected").optBoolean("email");
        int range = settingsJSON.optJSONObject("charity").optInt("range");
        return new Settings(published, booked, retracted, collected, range);
    }

    /* -------------------------------------------------------------------------------------------------------------
    * ------------------------------------------------ Callbacks -------------------------------------------------
    * ---------------------------------------------------------------------------------------------------------- */
    public interface SettingsListener {
        void onSettingsFetched();
        void onSettingsUpdated();
    }

    /* -------------------------------------------------------------------------------------------------------------
    * ----------------------------------------------- API methods ------------------------------------------------
    * ---------------------------------------------------------------------------------------------------------- */
    public static void fetch(final SettingsListener... listeners) {
        // With no error listener passed, BTFJsonObjectRequest's shared error listener handles
        // failures, so on error neither listener method runs and the shared instance keeps its old
        // value.
        BTFJsonObjectRequest.send(Request.Method.GET, Routes.SETTINGS, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                settings = Settings.fromJSON(jsonObject.optJSONObject("result"));

                // Only the first listener is used; passing none, or a null first one, means no
                // notification.
                if (listeners.length > 0 && listeners[0] != null) {
                    listeners[0].onSettingsFetched();
                }
            }
        });
    }

    public static void update(Settings newSettings, final SettingsListener... listeners) {
        // The server's reply, not newSettings, becomes the shared instance, so getSettings
        // reflects what the server actually stored.
        BTFJsonObjectRequest.send(Request.Method.PUT, Routes.SETTINGS, newSettings.toJSON(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                settings = Settings.fromJSON(jsonObject.optJSONObject("result"));

                if (listeners.length > 0 && listeners[0] != null) {
                    listeners[0].onSettingsUpdated();
                }
            }
        });
    }


}
