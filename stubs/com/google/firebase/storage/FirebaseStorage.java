// Stand-in for com.google.firebase.storage.FirebaseStorage from firebase-storage, which no Maven
// repository here serves. Only the members the app calls are here. It is one bucket kept in
// memory: an upload keeps the file's bytes under the object path, and each object's download
// address (the library's form, /v0/b/<bucket>/o/<path>?alt=media&token=<token>) is served over
// HTTP on 127.0.0.1 by this stand-in, answering the bytes only for the object's own token.
// The stand-in reads the files through the running application's content resolver.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseStorage {

    private static final String BUCKET = "stand-in";
    private static final String OBJECTS = "/v0/b/" + BUCKET + "/o/";

    private static FirebaseStorage instance;

    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> downloadTokens = new HashMap<>();
    private HttpServer server;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    ContentResolver contentResolver() {
        return ActivityThread.currentApplication().getContentResolver();
    }

    /** Keeps the bytes under path; a new upload to the same path gets a new download token. */
    synchronized void store(String path, byte[] bytes) {
        objects.put(path, bytes);
        downloadTokens.put(path, UUID.randomUUID().toString());
    }

    synchronized Uri downloadUrl(String path) throws IOException {
        if (!objects.containsKey(path)) {
            throw new FileNotFoundException("Object does not exist at location: " + path);
        }
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext(OBJECTS, this::serve);
            server.start();
        }
        return Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + OBJECTS + Uri.encode(path))
                .buildUpon()
                .appendQueryParameter("alt", "media")
                .appendQueryParameter("token", downloadTokens.get(path))
                .build();
    }

    private void serve(HttpExchange exchange) throws IOException {
        // getPath decodes the escaped object path.
        String path = exchange.getRequestURI().getPath().substring(OBJECTS.length());
        String query = exchange.getRequestURI().getQuery();
        byte[] bytes;
        synchronized (this) {
            String token = downloadTokens.get(path);
            bytes = token != null && query != null && query.contains("token=" + token) ? objects.get(path) : null;
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
