package com.renrolix.sdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The passport server's wire encoding: Base64 of the UTF-8 bytes, with no line breaks.
 */
class DataEncoder {

    public static String encode(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
