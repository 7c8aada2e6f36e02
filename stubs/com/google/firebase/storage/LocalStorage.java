// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which no registry here serves: the local folder holding uploads and the 127.0.0.1 HTTP server that serves them.
package com.google.firebase.storage;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

/** One storage folder and one HTTP server per process, both made when first needed. */
final class LocalStorage {
    private static Path folder;
    private static HttpServer server;

    private LocalStorage() {
    }

    /** The stored file for a storage path such as "Classifieds_Images/photo.jpg". */
    static synchronized Path file(String storagePath) throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("ktube-storage");
        }
        return folder.resolve(storagePath);
    }

    /** The http://127.0.0.1 URL the file at a storage path is served at. */
    static synchronized Uri downloadUrl(String storagePath) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", LocalStorage::serve);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "ktube-storage-http");
                thread.setDaemon(true);
                return thread;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it, so a
            // daemon thread starts it: the server must not keep the process alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Uri.Builder url = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort()).buildUpon();
        for (String segment : storagePath.split("/")) {
            url.appendPath(segment);
        }
        return url.build();
    }

    /** Answers a GET with the stored bytes, or 404 when nothing is stored there. */
    private static void serve(HttpExchange exchange) throws IOException {
        Path stored = file(exchange.getRequestURI().getPath().substring(1));
        if (!Files.isRegularFile(stored)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(stored.getFileName().toString());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, Files.size(stored));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(stored, out);
        }
    }
}
