/*
 * Wraps Volley's JsonObjectRequest for the app's API: it prefixes each resource path with the
 * configured base URL, adds the user's token as a query parameter when logged in, and sends a
 * fixed API token header on every request. The static send helpers build a request and hand it to
 * VolleyUtils.sendRequest, falling back to a shared error listener when the caller gives none.
 * Responses are decoded with the charset from the response headers and parsed into a JSONObject.
 */
package eu.lanvolia.ict4g.btf.server;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import eu.lanvolia.ict4g.btf.BTF;
import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.utils.DLog;
import eu.lanvolia.ict4g.btf.utils.Preferences;
import eu.lanvolia.ict4g.btf.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BTFJsonObjectRequest extends JsonObjectRequest {
    /**
     * Read from string resources when the class is first loaded, so BTF's context must already be
     * available by then.
     */
    private static String API_TOKEN = BTF.getContext().getString(R.string.api_key_prod);
    private static String BTF_API_URL = BTF.getContext().getString(R.string.btf_api_url_prod);
    private static Response.ErrorListener printErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String responseBody = null;

            // Errors with no HTTP response, such as timeouts or a lost connection, get neither a
            // toast nor a log line.
            if (error.networkResponse != null) {
                Utils.shortToast(BTF.getContext(), R.string.something_went_wrong);
                try {
                    responseBody = new String(error.networkResponse.data, "utf-8");
                } catch (UnsupportedEncodingException e) {e.printStackTrace();}
                DLog.e("REQUEST ERROR", responseBody);
            }
        }
    };

    public BTFJsonObjectRequest(int method, String url, JSONObject dataJson, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        // The URL is built once here, so the login state at construction time decides whether the
        // token is attached.
        super(method, buildUrl(url), dataJson, responseListener, errorListener);
    }

    public static void send(int method, String resourceUrl, JSONObject dataJson, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        VolleyUtils.sendRequest(new BTFJsonObjectRequest(method, resourceUrl, dataJson, responseListener, errorListener));
    }

    public static void send(int method, String resourceUrl, JSONObject dataJson, Response.Listener<JSONObject> responseListener) {
        VolleyUtils.sendRequest(new BTFJsonObjectRequest(method, resourceUrl, dataJson, responseListener, printErrorListener));
    }

    private static String buildUrl(String resourceUrl) {
        String baseUrl = BTF_API_URL + resourceUrl;

        if (Preferences.isLogged()) {
            // Example: Routes.SETTINGS while logged in gives base URL +
            // "/settings?user_credentials=" + token; a path that already carried a query would end
            // up with a second '?'.
            baseUrl += "?user_credentials=" + Preferences.getAuthenticationToken();
        }

        return baseUrl;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Authorization", "Token token="+API_TOKEN);
        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response parsedResponse;

        try {
            // Any decoding or JSON failure becomes a ParseError, which Volley delivers to the
            // error listener instead of the response listener.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            parsedResponse = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsedResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parsedResponse = Response.error(new ParseError(je));
        }

        return parsedResponse;
    }
}
