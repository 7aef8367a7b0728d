/*
 * Static helper that checks whether an address still responds over HTTP.
 */
package com.syrizo.wework.material.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 地址工具
 */
public final class UrlUtil {

    /**
     * Ten seconds, applied separately to connecting and to reading the response.
     */
    private static final int TIMEOUT = 10_000;

    private UrlUtil() {
    }

    /**
     * 地址是否还能访问：HEAD 请求得到 2xx/3xx 为有效; 连不上、出错或 4xx/5xx 为无效
     */
    public static boolean isValid(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // HEAD asks only for status and headers, so the body is never downloaded.
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            try {
                // Any code below 400 counts as valid; HttpURLConnection follows same-protocol
                // redirects by default, so a redirect usually reports the final page's code.
                return conn.getResponseCode() < 400;
            } finally {
                // Disconnect runs even when reading the status throws.
                conn.disconnect();
            }
        } catch (IOException | IllegalArgumentException e) {
            // A malformed address (MalformedURLException is an IOException), a refused connection
            // or a timeout all give false.
            return false;
        }
    }
}
