/*
 * Stand-in of the card image host for the example and the tests: a small HTTP server on
 * 127.0.0.1, on an ephemeral port, built on the JDK's com.sun.net.httpserver. It answers GET (and
 * HEAD) /name with the bytes of that file in its folder and a content type guessed from the
 * extension, 404 for a file that is missing, 403 for a path that leaves the folder and 405 for any
 * other method. The client reaches it only through allowedHosts in client.json.
 */
package es.selritec.cobbletcg.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Locale;

/** Serves the files of one folder over HTTP on 127.0.0.1. */
public final class CardImageHost implements AutoCloseable {

    private final HttpServer server;
    private final Path root;
    private boolean stopped;

    private CardImageHost(HttpServer server, Path root) {
        this.server = server;
        this.root = root;
    }

    /** Starts serving {@code folder} on 127.0.0.1 at a free port. */
    public static CardImageHost start(Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        CardImageHost host = new CardImageHost(server, folder.toAbsolutePath().normalize());
        server.createContext("/", host::handle);
        server.start();
        return host;
    }

    /** The port the server listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The url of {@code file} in the folder: {@code http://127.0.0.1:PORT/file}. */
    public String url(String file) {
        return "http://127.0.0.1:" + port() + "/" + file;
    }

    /** Stops the server at once; a second call does nothing. */
    public synchronized void stop() {
        if (stopped) return;
        stopped = true;
        server.stop(0);
    }

    @Override
    public void close() {
        stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            boolean head = "HEAD".equals(method);
            if (!head && !"GET".equals(method)) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Path file;
            try {
                file = root.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
            } catch (InvalidPathException e) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (!file.startsWith(root)) {
                exchange.sendResponseHeaders(403, -1);
                return;
            }
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType(file));
            exchange.sendResponseHeaders(200, head || bytes.length == 0 ? -1 : bytes.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        return switch (extension) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "json" -> "application/json";
            default -> "application/octet-stream";
        };
    }
}
