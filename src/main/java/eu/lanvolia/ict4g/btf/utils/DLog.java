/*
 * Wraps android.util.Log.e, passing the message through String.valueOf before logging.
 */
package eu.lanvolia.ict4g.btf.utils;

import android.util.Log;

/**
 * Debug log. A null message is logged as "null" instead of throwing.
 */
public class DLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
