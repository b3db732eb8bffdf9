/*
 * Makes a blocking HTTP request and reads the whole response body into one string, so it must be
 * called off the main thread, as MainActivity's worker does.
 */
package com.norlevex.company.chickenrecipes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebRequest {

    /**
     * method 1 is a GET, the only kind the app makes. Returns the body, or null when the server
     * can't be reached or answers an error.
     */
    public String makeWebServiceCall(String url, int method) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 15 seconds; running past either one raises SocketTimeoutException, an
            // IOException, which ends in the null return below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // For an HTTP status of 400 or above getInputStream throws IOException, which is how
            // an error answer becomes null; the body is always decoded as UTF-8, whatever charset
            // the server names.
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips line endings, so every line gets '\n' back: CRLF becomes LF, and
                // a last line without an ending gains one.
                body.append(line).append('\n');
            }
            in.close();
            return body.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
