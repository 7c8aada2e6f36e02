// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which no registry here serves: the local folder holding uploads and the 127.0.0.1 HTTP server that serves them.
package com.google.firebase.storage;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/** One storage folder and one HTTP server per JVM (per class loader), both made lazily. */
final class LocalStorage {
    private static Path folder;
    private static HttpServer server;

    private LocalStorage() {
    }

    /** The storage folder, made on first use and deleted when the JVM exits. */
    static synchronized Path folder() throws IOException {
        if (folder == null) {
            Path made = Files.createTempDirectory("ktube-storage").toAbsolutePath().normalize();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(made)));
            folder = made;
        }
        return folder;
    }

    /** The file for a storage path, or null if the path is empty or would leave the folder. */
    static Path resolve(String storagePath) throws IOException {
        List<String> segments = new ArrayList<>();
        for (String segment : storagePath.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return resolve(segments);
    }

    /** The download URL for a storage path, starting the server if needed. */
    static synchronized Uri downloadUrl(String storagePath) throws IOException {
        int port = startServer();
        StringBuilder url = new StringBuilder("http://127.0.0.1:").append(port);
        for (String segment : storagePath.split("/")) {
            if (!segment.isEmpty()) {
                url.append('/').append(
                        URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20"));
            }
        }
        return Uri.parse(url.toString());
    }

    private static Path resolve(List<String> segments) throws IOException {
        if (segments.isEmpty()) {
            return null;
        }
        Path root = folder();
        Path file = root;
        for (String segment : segments) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")
                    || segment.indexOf('/') >= 0 || segment.indexOf('\\') >= 0
                    || segment.indexOf('\0') >= 0) {
                return null;
            }
            file = file.resolve(segment);
        }
        file = file.normalize();
        return file.startsWith(root) && !file.equals(root) ? file : null;
    }

    /** Starts the server on a free 127.0.0.1 port if it isn't running; returns the port. */
    private static int startServer() throws IOException {
        if (server == null) {
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            HttpServer made = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            made.createContext("/", LocalStorage::handle);
            made.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "ktube-storage-http");
                thread.setDaemon(true);
                return thread;
            }));
            // The server's dispatcher thread takes its daemon flag from the thread that starts
            // it, so start it from a daemon thread to keep it from holding the JVM open.
            Thread starter = new Thread(made::start, "ktube-storage-http-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                made.stop(0);
                throw new IOException("Interrupted while starting the storage server", e);
            }
            server = made;
        }
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            boolean head = "HEAD".equals(method);
            if (!head && !"GET".equals(method)) {
                exchange.getResponseHeaders().set("Allow", "GET, HEAD");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Path file = lookup(exchange.getRequestURI().getRawPath());
            if (file == null || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
            exchange.getResponseHeaders().set("Content-Type",
                    type != null ? type : "application/octet-stream");
            long size = Files.size(file);
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", Long.toString(size));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, size > 0 ? size : -1);
            if (size > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** Maps a raw request path to a stored file, or null if it isn't a valid storage path. */
    private static Path lookup(String rawPath) throws IOException {
        if (rawPath == null || !rawPath.startsWith("/")) {
            return null;
        }
        List<String> segments = new ArrayList<>();
        for (String raw : rawPath.substring(1).split("/", -1)) {
            if (raw.isEmpty()) {
                return null;
            }
            try {
                // "+" is a literal plus in a URL path, unlike in a query string.
                segments.add(URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return resolve(segments);
    }

    private static void deleteTree(Path root) {
        try (Stream<Path> paths = Files.walk(root)) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        } catch (IOException | UncheckedIOException e) {
            // Best effort at exit; a leftover temp folder does no harm.
        }
    }
}
