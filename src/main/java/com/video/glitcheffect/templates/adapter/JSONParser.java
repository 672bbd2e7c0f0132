/*
 * Sends name/value pairs to a url and returns the reply parsed as a JSON object. The pairs are
 * form-encoded once, then go into a POST body or onto the query string. Nothing is caught: network
 * failures and error statuses surface as IOException, and a reply that is not a JSON object as
 * JSONException.
 */
package com.video.glitcheffect.templates.adapter;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends name/value pairs to a server, form-encoded, and reads its JSON reply.
 */
public class JSONParser {

    /** POST sends the pairs as the body; any other method adds them to the url's query. */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : params) {
            if (form.length() > 0) form.append('&');
            // URLEncoder turns a space into '+' and ':' or '/' into %XX escapes, so "glitch 1.mp4"
            // is sent as "glitch+1.mp4".
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        // The comparison is case-sensitive: "post" in lower case takes the query-string path.
        boolean post = "POST".equals(method);
        HttpURLConnection connection = (HttpURLConnection) new URL(post || form.length() == 0 ? url : url + "?" + form).openConnection();
        try {
            connection.setRequestMethod(method);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // HttpURLConnection throws IOException here when the status is 400 or above.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            in.close();
            // The body is decoded as UTF-8 whatever charset the server names.
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            // Runs on success and on any exception, so the connection is released either way.
            connection.disconnect();
        }
    }
}
