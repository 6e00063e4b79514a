// Stand-in for the Firebase Realtime Database Android client, served at no version: reads over the REST form.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DatabaseReference {
    private final String _url;

    DatabaseReference(String url) {
        _url = url;
    }

    /**
     * Reads the node once (GET <url>.json) off the main thread, and answers on the main thread.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each read makes a new REST GET, with no live connection or local cache,
                    // unlike the Firebase client.
                    HttpURLConnection connection = (HttpURLConnection) new URL(_url + ".json").openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    String key = _url.substring(_url.lastIndexOf('/') + 1);
                    final DataSnapshot snapshot = new DataSnapshot(key, new JSONTokener(body.toString("UTF-8")).nextValue());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(snapshot);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any failure, network errors included, cancels the read here; the
                            // Firebase client waits for a lost connection to return.
                            listener.onCancelled(new DatabaseError(e.getMessage(), _url));
                        }
                    });
                }
            }
        }).start();
    }
}
