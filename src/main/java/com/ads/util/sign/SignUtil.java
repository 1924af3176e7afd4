/*
 * Computes a request signature in one static call: the parameters are sorted by key and joined
 * behind the path, and that text is hashed with MD5 and returned as 32 hex characters.
 */
package com.ads.util.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a cloud request: lower-case hex MD5 of the path, "?" and its parameters as k=v joined by
 * "&" in key order.
 */
public class SignUtil {
    public static String signature(String path, Map<String, String> params) {
        StringBuilder text = new StringBuilder(path).append('?');
        String sep = "";
        // Copying into a TreeMap sorts the entries by key, so the caller's map order never changes
        // the result; e.g. path /x with {b=2, a=1} is hashed as /x?a=1&b=2.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            text.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = "&";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Masking with 0xFF stops negative bytes from sign-extending, so each byte gives
            // exactly two digits.
            for (byte b : digest) hex.append(String.format("%02x", b & 0xFF));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
