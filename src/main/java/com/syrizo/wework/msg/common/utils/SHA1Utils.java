/*
 * SHA-1 helpers that return lowercase hex.
 */
package com.syrizo.wework.msg.common.utils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * SHA-1 摘要（40 位小写十六进制）
 */
public final class SHA1Utils {

    private SHA1Utils() {
    }

    /**
     * 文本（UTF-8）的摘要; null 得 null
     */
    public static String digest(String message) {
        // Text is encoded as UTF-8 before hashing, so the same string always gives the same
        // 40-character digest.
        return message == null ? null : digest(message.getBytes(StandardCharsets.UTF_8));
    }

    public static String digest(byte[] data) {
        return DigestUtils.sha1Hex(data);
    }
}
