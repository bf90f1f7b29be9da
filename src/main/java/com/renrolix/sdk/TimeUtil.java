package com.renrolix.sdk;

class TimeUtil {

    /**
     * Unix time in seconds.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }
}
