/*
 * auth makes the request and reads the reply, and parseAuthResult turns the body into a token;
 * each failure, of the network or of parsing, ends as an unsuccessful empty token instead of an
 * exception.
 */
package com.zenrezo.sdk.verify;

import com.zenrezo.sdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies a platform session id with the Avalon auth server: GET authUrl?sid=..., answered with
 * {"state":1,"data":{"userID","username","token"}}, or another state when the session is refused.
 * Blocks, so it is called off the main thread.
 */
public class AvalonVerify {

    public static AvalonToken auth(String authUrl, String sid) {
        try {
            // URL-encoding the sid keeps characters such as & or = from breaking the query string.
            HttpURLConnection conn = (HttpURLConnection) new URL(
                    authUrl + "?sid=" + URLEncoder.encode(sid, "UTF-8")).openConnection();
            try {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Reads in 4 KB chunks until read returns -1, so the whole body is held before
                // parsing.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                return parseAuthResult(out.toString("UTF-8"));
            } finally {
                // Runs both after a return and after an IOException, so the connection is released
                // either way.
                conn.disconnect();
            }
        } catch (IOException e) {
            LogUtils.e("auth failed", e);
            return new AvalonToken();
        }
    }

    public static AvalonToken parseAuthResult(String authResult) {
        try {
            JSONObject json = new JSONObject(authResult);
            // Any state other than 1 is a refusal; optString logs an absent msg as empty.
            if (json.getInt("state") != 1) {
                LogUtils.e("auth refused: " + json.optString("msg"));
                return new AvalonToken();
            }
            JSONObject data = json.getJSONObject("data");
            return new AvalonToken(data.getString("userID"), data.getString("username"),
                    data.getString("token"));
        } catch (JSONException e) {
            // Also catches a missing state, data or field, or a body that is not JSON.
            LogUtils.e("error AvalonVerify.parseAuthResult", e);
            return new AvalonToken();
        }
    }
}
