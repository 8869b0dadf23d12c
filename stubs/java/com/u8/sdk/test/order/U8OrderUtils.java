/*
 * Builds a form-encoded body from the pay params and the signed-in user's id, posts it with
 * five-second timeouts, and reads orderID and extension from the JSON reply's data object; null
 * fields are sent empty.
 */
package com.u8.sdk.test.order;

import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.verify.UToken;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for U8's order client (outside code): posts the pay params to the order server at
 * orderUrl and returns the order it answers; throws when the server can't be reached or answers
 * an error.
 */
public class U8OrderUtils {
    public static U8Order getOrder(PayParams params, String orderUrl) throws Exception {
        UToken token = U8SDK.getInstance().getUToken();
        String body = "productId=" + enc(params.getProductId())
                + "&productName=" + enc(params.getProductName())
                + "&price=" + params.getPrice()
                + "&roleId=" + enc(params.getRoleId())
                + "&serverId=" + enc(params.getServerId())
                + "&accountId=" + enc(token == null ? "" : token.getSdkUserID())
                + "&extension=" + enc(params.getExtension());
        HttpURLConnection conn = (HttpURLConnection) new URL(orderUrl).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("order server answered " + conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
            return new U8Order(data.getString("orderID"), data.getString("extension"));
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
