package com.telneza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the game's order server: an HTTP server on 127.0.0.1 at a free port. Each order
 * request (productId and price required) gets a new order id and, as extension, the MD5 sign of
 * the fields the UC channel pays with: accountId, amount, callbackInfo and cpOrderId.
 */
public class OrderServer {
    private final HttpServer server;
    private final AtomicLong lastOrder = new AtomicLong(System.currentTimeMillis());

    public OrderServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/order", this::answer);
        server.start();
    }

    public String getOrderUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/order";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> req = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                req.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        int status = 200;
        String json;
        if (req.get("productId") == null || req.get("price") == null) {
            status = 400;
            json = "{\"state\":0}";
        } else {
            String orderId = String.valueOf(lastOrder.incrementAndGet());
            String sign = md5("accountId=" + req.getOrDefault("accountId", "") + "amount=" + req.get("price") + ".00"
                    + "callbackInfo=" + orderId + "cpOrderId=" + orderId);
            json = "{\"state\":1,\"data\":{\"orderID\":\"" + orderId + "\",\"extension\":\"" + sign + "\"}}";
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
