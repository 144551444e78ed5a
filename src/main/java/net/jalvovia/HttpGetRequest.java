/*
 * Sends an HTTPS GET request built from a base URL, query parameters and optional headers, and
 * returns the status code with the body as text. Headers are added through the chainable addHeader
 * before execute. Execute appends the encoded query, logs the full URL, connects, and reads either
 * the normal or the error stream. It closes the stream and disconnects in a finally block, even
 * when a step throws.
 */
package net.jalvovia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.process.Logger;

public class HttpGetRequest {

    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public HttpGetRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap<String, String>();
    }

    /**
     * Joins entries as key=value with "&" in the map's iteration order. Values are URL-encoded as
     * UTF-8 and a null value gives "key=". Example: {q: "a b"} becomes "q=a+b".
     */
    private String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {

        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()) {
            if (first) first = false;
            else result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
        }

        return result.toString();
    }

    /**
     * An empty query leaves the URL unchanged. A URL already containing "?" gets "&" plus the
     * query unless it already ends in "&"; one without "?" gets "?" plus the query. Example:
     * "path?x=1" with "q=2" gives "path?x=1&q=2".
     */
    private String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        String query = buildQuery(params);

        if (query.isEmpty())
            return url;

        if (url.contains("?")) {
            if (url.endsWith("&"))
                return url + query;
            else
                return url + "&" + query;
        } else {
            return url + "?" + query;
        }
    }

    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        // Reads in chunks of 8192 characters until end of stream, decoding the bytes as UTF-8.
        char[] buffer = new char[8*1024];
        StringBuilder sb = new StringBuilder();
        int numRead;
        while( (numRead = reader.read(buffer)) != -1){
            sb.append(buffer, 0, numRead);
        }
        return sb.toString();
    }

    public HttpResponse execute() throws IOException {

        InputStream inputStream = null;
        HttpsURLConnection connection = null;
        String stringResponse = null;
        int responseCode = -1;

        try {
            String urlString = appendQuery(url, params);
            Logger.getLogger().i("GET Request URL: "+urlString);

            URL url = new URL(urlString);
            // A non-https URL yields a different connection type, making this cast throw
            // ClassCastException.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");

            for(Map.Entry<String, String> header : headers.entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }

            connection.connect();               // <----------- send request to server

            responseCode = connection.getResponseCode();

            // Status codes of 400 and above read the error stream instead; when no stream is
            // available the body stays null.
            inputStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (inputStream != null) {
                stringResponse = readStream(inputStream);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return new HttpResponse(responseCode, stringResponse);
    }

    public HttpGetRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
