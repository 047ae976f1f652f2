/*
 * Feeds an address field with suggestions fetched from a remote places service. The Filter's
 * performFiltering runs off the main thread and calls autocomplete, which makes one HTTP GET per
 * typed text and returns the labels. publishResults then swaps them into resultList, which
 * getCount and getItem read instead of the ArrayAdapter's own storage. An empty or failed answer
 * keeps the previous list but invalidates the view.
 */
package eu.lanvolia.ict4g.btf.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import eu.lanvolia.ict4g.btf.BTF;
import eu.lanvolia.ict4g.btf.R;
import eu.lanvolia.ict4g.btf.utils.Constants;
import eu.lanvolia.ict4g.btf.utils.DLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suggests addresses for an address field. The filter runs on a background thread and asks the
 * places autocomplete service (string places_api_url) for the labels matching the typed text.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Read once when the class loads, so BTF.onCreate must already have stored the context by
     * then.
     */
    private static String PLACES_API_URL = BTF.getContext().getString(R.string.places_api_url);

    /**
     * Starts empty so getCount is 0 before the first result; it is replaced whole, never appended
     * to.
     */
    private List<String> resultList = new ArrayList<>();

    public PlacesAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint sends no request and returns count 0, which publishResults
                // treats as no result.
                if (constraint != null) {
                    List<String> places = autocomplete(constraint.toString());
                    results.values = places;
                    results.count = places.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    resultList = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Asks the service for {"result": [{"label": ...}, ...]}; on any failure no place is suggested.
     */
    private static List<String> autocomplete(String input) {
        List<String> places = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            // The input is URL-encoded as UTF-8, so "Via Verdi 26" is sent as "Via+Verdi+26".
            URL url = new URL(PLACES_API_URL + "?input=" + URLEncoder.encode(input, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            // The \A delimiter matches only the start of input, so next() returns the whole
            // response body as one token.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            JSONArray placesJSON = new JSONObject(scanner.next()).getJSONArray(Constants.result);
            for (int i = 0; i < placesJSON.length(); i++) {
                places.add(placesJSON.getJSONObject(i).getString(Constants.label));
            }
        } catch (IOException | JSONException e) {
            DLog.e("PLACES", e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return places;
    }
}
