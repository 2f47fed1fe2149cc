package net.belneto.valyuta.Utils;

import android.util.Log;

/**
 * Verbose logging under the given tag, as "method" or "method: text".
 */
public class ELLog {

    public static void elV(String tag, String method) {
        Log.v(tag, method);
    }

    public static void elV(String tag, String method, String text) {
        Log.v(tag, method + ": " + text);
    }
}
