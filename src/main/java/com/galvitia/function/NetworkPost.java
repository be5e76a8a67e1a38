package com.galvitia.function;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Posts requests to the content server from a worker thread and keeps each answer under the
 * token it was posted with, until the caller collects it with getResponse.
 */
public class NetworkPost {
    /**
     * Answers are written by the posting thread and read by the polling one, so the map must be
     * concurrent.
     */
    private final ConcurrentHashMap<String, Vector> responses = new ConcurrentHashMap<String, Vector>();

    /**
     * A random UUID keeps answers of overlapping posts from landing under the same key.
     */
    public String createNetworkToken() {
        return UUID.randomUUID().toString();
    }

    /**
     * Sends the fields of params as a form-encoded POST to url + endpoint. The answer is kept as
     * {body, endpoint}, or {"ERROR", failure text} when the request fails.
     */
    public void postMethod(String url, String endpoint, JSONObject params, String token) {
        Vector result = new Vector();
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            Iterator keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                // '&' goes only between pairs, giving "a=1&b=2"; keys and values are UTF-8
                // form-encoded, so a space becomes '+'.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url + endpoint).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // getInputStream throws for error codes, so those read the error stream; a code of 400
            // or more, or no body, still ends as the ERROR answer.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (code >= 400 || in == null) {
                throw new Exception("HTTP " + code);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with '\n' and the final trim drops the last one, so "\r\n"
                // endings are not kept.
                answer.append(line).append('\n');
            }
            reader.close();
            result.add(answer.toString().trim());
            result.add(endpoint);
        } catch (Exception e) {
            // Clearing first keeps the ERROR answer at exactly two elements.
            result.clear();
            result.add("ERROR");
            result.add(String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Stored on failure too, so a poller always gets an answer; a reused token replaces the
        // earlier answer.
        responses.put(token, result);
    }

    /**
     * Returns the answer for token once, or {"NODATA", ""} while it is not in yet.
     */
    public Vector getResponse(String token) {
        // remove, not get: each answer is handed out once, and a second call gives NODATA.
        Vector result = responses.remove(token);
        if (result == null) {
            result = new Vector();
            result.add("NODATA");
            result.add("");
        }
        return result;
    }
}
