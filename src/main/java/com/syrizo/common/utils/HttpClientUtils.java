package com.syrizo.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Plain HTTP calls. */
public final class HttpClientUtils {

    /**
     * Both in milliseconds, as HttpURLConnection expects.
     */
    private static final int CONNECT_TIMEOUT = 10_000;
    private static final int READ_TIMEOUT = 60_000;

    private HttpClientUtils() {
    }

    /**
     * The body of a GET of the url; an IOException when it can't be read or the answer is not 2xx.
     */
    public static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        // HttpURLConnection does not follow a redirect that changes protocol, such as http to
        // https, so such a reply arrives as a 3xx and is rejected below.
        conn.setInstanceFollowRedirects(true);
        try {
            // getResponseCode sends the request and waits for the status line.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("GET " + url + " answered " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            // Runs even when the status check or the read throws, so the connection is always
            // released.
            conn.disconnect();
        }
    }

    /**
     * POSTs params as a JSON body (in charset) and answers the body of a 2xx reply; timeoutMs bounds
     * the connect and the read.
     */
    public static String doJsonPost(String url, Map<String, Object> params, String charset, int timeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A timeoutMs of 0 means no limit for HttpURLConnection.
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        conn.setRequestMethod("POST");
        // Must be set before getOutputStream, which otherwise throws.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=" + charset);
        try {
            try (OutputStream out = conn.getOutputStream()) {
                // A params map that can't be serialized throws UncheckedIOException, not
                // IOException. The body stream is closed before the status is read, so the request
                // is complete by then.
                out.write(JacksonUtil.obj2Str(params).getBytes(charset));
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("POST " + url + " answered " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), charset);
            }
        } finally {
            conn.disconnect();
        }
    }
}
