/*
 * Builds a UTF-8 form body from the map, posts it to the URL and reads the whole response back as
 * UTF-8 text. The call blocks until the body is read or a 15-second connect or read timeout fires,
 * and Android refuses network calls on the main thread.
 */
package com.tellerel.sdk2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form to the SDK server and returns the response body.
 */
public class HttpUtil {

    /**
     * Sends the params form-encoded in UTF-8, each value as its text.
     */
    public static String post(String url, HashMap params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs are joined with '&' in the map's iteration order, which HashMap leaves
        // unspecified. A null key or value is sent as the text null, so {a=1} gives a=1 and
        // {b=null} gives b=null.
        for (Object entry : params.entrySet()) {
            Map.Entry<?, ?> param = (Map.Entry<?, ?>) entry;
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws an IOException when the server answers with an error status
            // such as 404 or 500, so such a response ends in an exception and no body is returned.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
