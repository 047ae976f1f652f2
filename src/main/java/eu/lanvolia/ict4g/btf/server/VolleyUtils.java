/*
 * Holds lazily created shared Gson and Volley RequestQueue instances and the helpers around them.
 * sendRequest is the path by which BTFJsonObjectRequest reaches the queue: it checks connectivity
 * first and shows a toast instead when offline. parseList turns a JSON array into a typed list
 * with the shared Gson, whose settings fix field naming, date format and which fields are written.
 */
package eu.lanvolia.ict4g.btf.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import eu.lanvolia.ict4g.btf.BTF;
import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.utils.Utils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class VolleyUtils {
    private static Gson gson = null;
    private static RequestQueue requestQueue = null;

    public static Gson getGson() {
        if (gson == null) {
            // Dates use yyyy-MM-dd, and camelCase field names map to snake_case keys, e.g. a field
            // bookedBy matches the key "booked_by".
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd")
                    .addSerializationExclusionStrategy(new UnserializeExclusionStrategy())
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();
        }

        return gson;
    }

    private static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(BTF.getContext());
        }

        return requestQueue;
    }

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) BTF.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static <T> List<T> parseList(JSONArray response, TypeToken typeToken) {
        Type listType = typeToken.getType();
        // The array is turned back into a string for Gson; the element type comes only from
        // typeToken, and the result is returned as List<T> without any check.
        List<T> result = VolleyUtils.getGson().fromJson(response.toString(), listType);

        return result;
    }

    public static void sendRequest(Request request) {
        if (VolleyUtils.isOnline()) {
            // 10 s timeout, 0 retries, the default backoff multiplier: each request is tried once,
            // so a PUT is never sent twice.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyUtils.getRequestQueue().add(request);
        } else {
            // Offline requests are dropped after this toast: neither listener runs, so callers
            // waiting on a callback, such as FetchDonationsTask, are never notified.
            Utils.shortToast(BTF.getContext(), R.string.no_internet_connection);
        }
    }

    private void stopAllRequests() {
        // The filter accepts every request, so every queued and in-flight request is cancelled.
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
