/*
 * Sends one GET or POST to the content server and parses the reply as a JSON object. The
 * constructor starts the address and param appends query pairs. execute wraps send in a Single
 * that runs on the io scheduler only once subscribed.
 */
package com.evsanor.pressreader.android.core;

import android.net.Uri;

import com.evsanor.pressreader.android.app.App;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * One request to the content server: METHOD at the server's address with the query built in
 * uriBuilder; the signed-in user goes along as "user". The answer is a JSON object.
 */
public class JsonRequestHelper {
    /**
     * Public and mutable: send builds the URL when a subscription runs, so anything appended
     * before then goes into the request.
     */
    public final Uri.Builder uriBuilder;

    public JsonRequestHelper(Service service, String method) {
        uriBuilder = Uri.parse(App.instance.getSettings().getServerUrl() + method).buildUpon();
        // A null or anonymous service sends no user parameter.
        if (service != null && !service.isAnonymous()) {
            uriBuilder.appendQueryParameter("user", service.getUserId());
        }
    }

    public JsonRequestHelper param(String name, Object value) {
        // A null value is sent empty, so param("search", null) gives "search=" rather than
        // "search=null".
        uriBuilder.appendQueryParameter(name, value == null ? "" : String.valueOf(value));
        return this;
    }

    /** A GET, on the io scheduler. */
    public Single<JSONObject> execute() {
        return execute(null, null);
    }

    /** A POST of the body when one is given, else a GET, on the io scheduler. */
    public Single<JSONObject> execute(byte[] body, String contentType) {
        // fromCallable defers the call, so each subscription sends the request again. An
        // IOException, or a reply that is not a JSON object, arrives as the Single's error.
        return Single.fromCallable(() -> new JSONObject(send(body, contentType))).subscribeOn(Schedulers.io());
    }

    private String send(byte[] body, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uriBuilder.build().toString()).openConnection();
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // Any status but 200 fails the request, including other 2xx codes.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + uriBuilder);
            }
            return new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Stops when read returns -1 at the end of the stream. The try-with-resources also
            // closes the caller's stream.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
