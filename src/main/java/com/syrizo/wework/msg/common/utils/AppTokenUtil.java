/*
 * Reads the login name from the sub claim of a JWT app token by decoding only the payload segment;
 * the signature segment is not read.
 */
package com.syrizo.wework.msg.common.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.syrizo.wework.link.common.utils.JacksonUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 登录系统签发的 app token 为 JWT, 其载荷的 sub 为登录名
 */
public class AppTokenUtil {

    /**
     * 载荷不可读时为 null
     */
    public static String drawJwtTokenUserName(String token) {
        // Splits on literal dots; fewer than two segments means there is no payload.
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        // Bad Base64, invalid JSON or any other exception in decoding yields null instead of
        // propagating.
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            JsonNode sub = JacksonUtils.getInstance().getObjectMapper().readTree(payload).get("sub");
            // A missing sub gives null; asText returns the text form of a non-string sub.
            return sub == null ? null : sub.asText();
        } catch (Exception e) {
            return null;
        }
    }
}
