package com.syrizo.wework.stub.alarm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * STAND-IN for the alarm service (alarm.service.url), which sends a WeCom application message to
 * the operators. A JDK HttpServer on 127.0.0.1:${alarm.stub.port}: POST /message/add takes the JSON
 * {agentId, message} (both required, else 400) and keeps it; GET /message/add answers the kept
 * messages, oldest first. Kept in memory while the program runs.
 */
@Component
public class AlarmStub {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Value("${alarm.stub.port}")
    private int port;

    @PostConstruct
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/message/add", this::handle);
        server.start();
    }

    @PreDestroy
    public void stop() {
        server.stop(0);
    }

    /** The messages posted so far. */
    public List<Map<String, Object>> messages() {
        return new ArrayList<>(messages);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                answer(exchange, 200, JSON.writeValueAsBytes(messages));
                return;
            }
            Map<String, Object> body;
            try {
                body = JSON.readValue(exchange.getRequestBody(), Map.class);
            } catch (IOException e) {
                body = null;
            }
            if (body == null || body.get("agentId") == null || body.get("message") == null) {
                answer(exchange, 400, "{\"errcode\":40001,\"errmsg\":\"agentId and message are required\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            messages.add(body);
            answer(exchange, 200, "{\"errcode\":0,\"errmsg\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
