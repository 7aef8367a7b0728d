package com.syrizo.common.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodings of ids and tokens carried in links: plain Base64 in a given charset, and Base64 of the
 * UTF-8 bytes each shifted by a factor (base64EncodeStrWithFactor / strDecode invert each other).
 */
public final class EncryptUtils {

    /** Added to each byte before Base64, taken off after decoding. */
    private static final int FACTOR = 7;

    private EncryptUtils() {
    }

    public static String base64Encode(String str, Charset charset) {
        // str must not be null; getBytes throws on null.
        return Base64.getEncoder().encodeToString(str.getBytes(charset));
    }

    /**
     * The decoded text, null when str is not Base64.
     */
    public static String base64Decode(String str, Charset charset) {
        try {
            // Only bad Base64 is mapped to null; a null str still throws.
            return new String(Base64.getDecoder().decode(str), charset);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String base64EncodeStrWithFactor(String str) {
        byte[] data = str.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            // The sum wraps within byte range: 125 + 7 gives -124, and the subtraction in
            // strDecode wraps it back to 125, so every byte round-trips.
            data[i] = (byte) (data[i] + FACTOR);
        }
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * The text that base64EncodeStrWithFactor encoded, null when str is not Base64.
     */
    public static String strDecode(String str) {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(str);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] - FACTOR);
        }
        // Bytes that are not valid UTF-8 after the shift become replacement characters rather than
        // an error.
        return new String(data, StandardCharsets.UTF_8);
    }
}
