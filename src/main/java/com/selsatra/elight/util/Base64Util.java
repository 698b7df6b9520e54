/*
 * Round-trips text: encoding takes the string's UTF-8 bytes, and decoding rebuilds the string from
 * them.
 */
package com.selsatra.elight.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64编码（UTF-8，不换行，可直接用于URL参数和Intent参数）
 */
public class Base64Util {

    public static String encodeToString(String str) {
        // A null input encodes the same as an empty string.
        if (str == null) {
            str = "";
        }
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String str) {
        return new String(Base64.decode(str, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
