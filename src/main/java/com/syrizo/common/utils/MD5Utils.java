package com.syrizo.common.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/** Short MD5 digests used as lookup keys for URLs. */
public final class MD5Utils {

    private MD5Utils() {
    }

    public static String MD5Encode8(String value) {
        if (value == null) {
            return null;
        }
        // Hex characters 8 to 15 of the 32-digit digest, that is 32 bits, so different URLs can
        // share a key.
        return DigestUtils.md5DigestAsHex(value.getBytes(StandardCharsets.UTF_8)).substring(8, 16);
    }
}
