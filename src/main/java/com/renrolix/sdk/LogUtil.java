/*
 * Writes debug and error lines to logcat under the tag Yx3xSDK, which the tests read back.
 */
package com.renrolix.sdk;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "Yx3xSDK";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
