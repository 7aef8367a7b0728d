package com.syrizo.wework.stub.oss;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * STAND-IN for Aliyun OSS (object storage), which can't be reached from here. A JDK HttpServer on
 * 127.0.0.1:${aliyun.oss.stub.port} takes path-style requests, /{bucket}/{key}: PUT stores the
 * object (checked against the OSS V1 signature of aliyun.oss.access-key-id/-secret, as the
 * aliyun-sdk-oss client signs it), GET and HEAD serve it back with its content type, anonymously
 * (a public-read bucket). Objects are kept in memory while the program runs.
 */
@Component
public class OssStub {

    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    @Value("${aliyun.oss.stub.port}")
    private int port;

    @Value("${aliyun.oss.access-key-id}")
    private String accessKeyId;

    @Value("${aliyun.oss.access-key-secret}")
    private String accessKeySecret;

    private static class StoredObject {
        private final byte[] data;
        private final String contentType;
        private final String etag;

        StoredObject(byte[] data, String contentType, String etag) {
            this.data = data;
            this.contentType = contentType;
            this.etag = etag;
        }
    }

    @PostConstruct
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    @PreDestroy
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            // Only the path shape is checked, so a bucket needs no creating and no NoSuchBucket
            // error arises as it would on Aliyun OSS.
            if (path.indexOf('/', 1) < 0) {
                error(exchange, 400, "InvalidObjectName", "path-style /{bucket}/{key} expected");
            } else if ("PUT".equals(method)) {
                put(exchange, path);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                get(exchange, path, "HEAD".equals(method));
            } else {
                // DELETE, POST and the other OSS operations get 405 here, though Aliyun OSS
                // supports them.
                error(exchange, 405, "MethodNotAllowed", method + " is not supported");
            }
        }
    }

    private void put(HttpExchange exchange, String path) throws IOException {
        byte[] data = exchange.getRequestBody().readAllBytes();
        // Only the Authorization header is checked, so URL-signed requests fail. Unlike Aliyun
        // OSS, this stub checks neither the Date skew nor a sent Content-MD5 against the body.
        String expected = "OSS " + accessKeyId + ":" + sign(stringToSign(exchange, path));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            error(exchange, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match");
            return;
        }
        String etag = HexFormat.of().withUpperCase().formatHex(md5(data));
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // x-oss-meta- headers are signed but not kept, so GET and HEAD return no user metadata,
        // unlike Aliyun OSS.
        objects.put(path, new StoredObject(data, contentType == null ? "application/octet-stream" : contentType, etag));
        exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(200, -1);
    }

    private void get(HttpExchange exchange, String path, boolean head) throws IOException {
        StoredObject object = objects.get(path);
        if (object == null) {
            error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", object.contentType);
        exchange.getResponseHeaders().set("ETag", "\"" + object.etag + "\"");
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(object.data.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        // A Range header is ignored and the whole object is always sent, where Aliyun OSS answers
        // 206 with only the range.
        exchange.sendResponseHeaders(200, object.data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(object.data);
        }
    }

    /** VERB, Content-MD5, Content-Type, Date, the x-oss- headers (sorted) and the resource. */
    private static String stringToSign(HttpExchange exchange, String resource) {
        Headers headers = exchange.getRequestHeaders();
        StringBuilder sb = new StringBuilder(exchange.getRequestMethod()).append('\n');
        sb.append(nullToEmpty(headers.getFirst("Content-MD5"))).append('\n');
        sb.append(nullToEmpty(headers.getFirst("Content-Type"))).append('\n');
        sb.append(nullToEmpty(headers.getFirst("Date"))).append('\n');
        Map<String, String> ossHeaders = new TreeMap<>();
        headers.forEach((name, values) -> {
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.startsWith("x-oss-")) {
                ossHeaders.put(lower, String.join(",", values).trim());
            }
        });
        ossHeaders.forEach((name, value) -> sb.append(name).append(':').append(value).append('\n'));
        // The resource is the decoded path alone. Query subresources such as ?acl, which Aliyun
        // OSS signs, are left out.
        return sb.append(resource).toString();
    }

    private String sign(String stringToSign) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        String requestId = UUID.randomUUID().toString();
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + requestId + "</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
