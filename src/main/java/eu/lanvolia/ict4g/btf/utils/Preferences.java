/*
 * Keeps the logged-in user's id and token in the app's default shared preferences. It offers calls
 * to save them, read them back, remove them and check whether they are present.
 */
package eu.lanvolia.ict4g.btf.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.lanvolia.ict4g.btf.BTF;

public class Preferences {

    /**
     * Loaded once, when the class is first used, so BTF.getContext() must already return a context
     * at that point.
     */
    private static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BTF.getContext());


    /**
     * Save all the information about the user after the login
     */

    public static boolean saveUserInformation(int userId, String authenticationToken) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Constants.user_id, userId);
        editor.putString(Constants.authentication_token, authenticationToken);
        // commit writes at once and returns false if the write failed.
        return editor.commit();
    }

    public static String getAuthenticationToken() {
        return prefs.getString(Constants.authentication_token, null);
    }

    public static int getUserId() {
        // Returns -1 when no id has been saved.
        return prefs.getInt(Constants.user_id, -1);
    }


    /**
     * Destroy all information about the User
     */

    public static void destroyAllInformation() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(Constants.user_id);
        editor.remove(Constants.authentication_token);
        editor.commit();
    }


    public static boolean isLogged() {
        // Both keys must be present, so a half-saved state counts as logged out.
        return prefs.contains(Constants.authentication_token) && prefs.contains(Constants.user_id);
    }
}
