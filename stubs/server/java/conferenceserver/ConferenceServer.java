// Stand-in for the app's conference server, NOT the real server: a small HTTP server on this
// machine (127.0.0.1) that serves each conference's agenda, news and files from its data folder.
// Layout: <dataDir>/<CODE>/agenda.json, <dataDir>/<CODE>/news.json, <dataDir>/<CODE>/images/...
// Run from the project root: java stubs/server/java/conferenceserver/ConferenceServer.java [port] [dataDir]
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class ConferenceServer {

    private static final Pattern CODE = Pattern.compile("[A-Za-z0-9_-]+");
    private static final String JSON = "application/json; charset=utf-8";

    private ConferenceServer() {
    }

    /** Binds to 127.0.0.1:port, starts serving dataDir and returns the server (stop it with stop(0)). */
    public static HttpServer start(int port, File dataDir) throws IOException {
        Path root = dataDir.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, root);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = start(port, dataDir);
        System.out.println("Conference stand-in server on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ serving " + dataDir.getAbsolutePath());
    }

    private static void handle(HttpExchange ex, Path root) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain; charset=utf-8", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        URI uri = ex.getRequestURI();
        String path = uri.getPath() == null ? "" : uri.getPath();
        // "//KONF2030/images/x.png" parses as authority "KONF2030" plus path "/images/x.png".
        if (uri.getScheme() == null && uri.getAuthority() != null) {
            path = "/" + uri.getAuthority() + path;
        }
        Path file;
        if (path.equals("/api/agenda") || path.equals("/api/news")) {
            String code = query(uri.getRawQuery()).get("conference_code");
            boolean valid = code != null && CODE.matcher(code).matches();
            String name = path.endsWith("agenda") ? "agenda.json" : "news.json";
            file = valid ? resolve(root, code + "/" + name) : null;
        } else {
            file = resolve(root, path.replaceFirst("^/+", ""));
        }
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
    }

    /** The file under root for a relative path, or null if the path is invalid or escapes root. */
    private static Path resolve(Path root, String relative) {
        try {
            Path file = root.resolve(relative).normalize();
            return file.startsWith(root) ? file : null;
        } catch (InvalidPathException e) {
            return null;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.putIfAbsent(key, value);
            } catch (IllegalArgumentException e) {
                // Malformed %-escape: the pair is skipped, as if it had not been sent.
            }
        }
        return params;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".svg")) return "image/svg+xml";
        if (lower.endsWith(".json")) return JSON;
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
