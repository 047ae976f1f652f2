/*
 * Static helpers for Android screens: starting activities, showing and hiding the keyboard,
 * toasts, backgrounds, spinners, converting between dp and px, and checking required fields. Most
 * helpers resolve resources through the application context from BTF.getContext() rather than
 * through the context passed in. validateRequiredFields walks a view tree recursively and marks
 * every empty EditText it finds.
 */
package eu.lanvolia.ict4g.btf.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import eu.lanvolia.ict4g.btf.BTF;
import eu.lanvolia.ict4g.btf.R;

import java.util.List;

public class Utils {

    /**
     * Start a new activity and clear the previous activities from the stack
     */
    public static void startActivity(Context context, Class<?> startClass, Bundle... bundle) {
        Intent intent = new Intent(context,
                startClass);
        // If the target activity is already in the task, the activities above it are closed rather
        // than a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only the first bundle is used; any further bundles are ignored.
        if (bundle.length > 0) {
            intent.putExtras(bundle[0]);
        }
        context.startActivity(intent);
    }

    /**
     * Hide the keyboard of a View
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) BTF.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Show the keyboard of a View
     */
    public static void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) BTF.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
        v.requestFocus();
    }

    /**
     * Check if the number is integer
     */
    public static boolean isInteger(float number) {

        // True when there is no fractional part. For example, 3.0 gives 3.0 - 3.0 = 0, so true,
        // while -2.5 gives -2.5 - (-3) = 0.5, so false.
        return number - Math.floor(number) == 0;
    }


    /**
     * Set background to a view
     */
    public static void setBackground(View view, int resBackgroundId) {
        // View.setBackground only exists from API 16, so older devices use the older
        // setBackgroundDrawable call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(BTF.getContext().getResources().getDrawable(resBackgroundId));
        } else {
            view.setBackgroundDrawable(BTF.getContext().getResources().getDrawable(resBackgroundId));
        }
    }

    /**
     * Print the toast in short format
     */
    public static void shortToast(Context context, String message) {
        Toast.makeText(context,
                message,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Print the toast in short format
     */
    public static void shortToast(Context context, int messageId) {
        Toast.makeText(context,
                BTF.getContext().getString(messageId),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Print the toast in long format
     */
    public static void longToast(Context context, int messageId) {
        Toast.makeText(context,
                BTF.getContext().getString(messageId),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Print the toast in long format
     */
    public static void longToast(Context context, String message) {
        Toast.makeText(context,
                message,
                Toast.LENGTH_LONG).show();
    }


    /**
     * Check recursively all the required fields in a layout. If there's any error the method returns false
     */
    public static boolean validateRequiredFields(View rootView) {
        // An empty EditText gets an error message and returns false. A ViewGroup is valid only if
        // all of its children are valid, and any other view counts as valid. An EditText with text
        // falls through to the last branch and returns true, and a ViewGroup with no children also
        // returns true.
        boolean ret = false;
        if (rootView instanceof EditText && ((EditText) rootView).getText().toString().isEmpty()) {
            ((EditText) rootView).setError(BTF.getContext().getString(R.string.cant_be_blank));
        } else if (rootView instanceof ViewGroup) {
            ret = true;
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                View childView = ((ViewGroup) rootView).getChildAt(i);
                // The recursive call comes before the && check, so it still runs after a failure
                // and every empty field below this group gets its error shown, not just the first
                // one.
                if (validateRequiredFields(childView) && ret == true) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } else {
            ret = true;
        }

        return ret;
    }

    public static boolean isInteger(String input) {
        try {
            // Text that is not a number, that is outside the int range or that is null throws
            // NumberFormatException, so the method returns false. For example, "12a" and
            // "3000000000" both give false.
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int getIdentifier(String name, String resourceType) {
        // Looks the name up in this app's package and returns 0 when there is no such resource.
        return BTF.getContext().getResources().getIdentifier(name, resourceType, BTF.getContext().getPackageName());
    }

    public static String getString(int id) {
        return BTF.getContext().getString(id);
    }

    public static int getColor(int id) {
        return BTF.getContext().getResources().getColor(id);
    }

    public static void goToWebSite(Context context, String webSiteUrl) {
        Uri uriUrl = Uri.parse(webSiteUrl);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        context.startActivity(launchBrowser);
    }

    /**
     * Return the conversion value of a pixel in format in DP
     */
    public static float px2dp(float px) {
        Resources resources = BTF.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Dividing densityDpi by 160 gives the scale factor; on a 320 dpi screen the factor is 2,
        // so 100 px becomes 50 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Return the conversion value of a dp in format in Pixel
     */
    public static float dp2px(float dp) {
        Resources resources = BTF.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of px2dp; on a 320 dpi screen, 50 dp becomes 100 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Init the Spinner with the list of values in parameter
     */
    public static void initSpinner(Context context, Spinner dateSpinner, List<String> strings) {
        // Uses the platform's plain layouts for the closed spinner and for its drop-down rows,
        // showing each string as it is given.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, strings);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(spinnerAdapter);
    }


}
