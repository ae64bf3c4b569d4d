// Stand-in for the app's backend server, which can't be had here: a small HTTP server on the
// JDK's com.sun.net.httpserver that answers the API paths of data/GoodsDataManager and
// data/UserDataManager, serves the pages web/rule, web/rule_buy and web/agree, and keeps uploaded
// photos for the media-upload stand-in. Everything is kept in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage: java backend.BackendServer [port] [operator data file]
 * (defaults 8080 and stubs/backend/operator-data.json, relative to the working directory).
 */
public class BackendServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final OperatorData data;
    private final Api api;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    // uploaded photos by file name
    private final Map<String, byte[]> files = new HashMap<>();

    private BackendServer(int port, String dataFile) throws IOException {
        data = OperatorData.load(dataFile, gson);
        api = new Api(data);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-replacement");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dataFile = args.length > 1 ? args[1] : "stubs/backend/operator-data.json";
        BackendServer s = start(port, dataFile);
        System.out.println("Backend replacement listening on http://localhost:" + s.getPort() + "/");
    }

    /** Starts a server; port 0 takes a free port. */
    public static BackendServer start(int port, String dataFile) throws IOException {
        BackendServer s = new BackendServer(port, dataFile);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + getPort()) + "/";
            String method = ex.getRequestMethod();
            if (path.startsWith("upload/") && "POST".equals(method)) {
                upload(ex, fileName(path), base);
            } else if (path.startsWith("files/")) {
                byte[] bytes;
                synchronized (files) {
                    bytes = files.get(fileName(path));
                }
                if (bytes == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), bytes);
                }
            } else if (path.startsWith("web/")) {
                OperatorData.Page page = data.pages == null ? null : data.pages.get(path.substring(4));
                if (page == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html(page).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                Map<String, String> params = query(ex.getRequestURI().getRawQuery());
                Object answer;
                synchronized (api) {
                    answer = api.call(path, params, base);
                }
                if (answer == null) {
                    answer = Api.fail(404, "接口不存在");
                    sendJson(ex, 404, answer);
                } else {
                    sendJson(ex, 200, answer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, Api.fail(500, "服务器错误"));
        } finally {
            ex.close();
        }
    }

    // POST upload/<name>: the body is the photo
    private void upload(HttpExchange ex, String name, String base) throws IOException {
        byte[] bytes = ex.getRequestBody().readAllBytes();
        if (name.isEmpty() || bytes.length == 0) {
            sendJson(ex, 200, Api.fail(0, "上传失败"));
            return;
        }
        synchronized (files) {
            files.put(name, bytes);
        }
        Map<String, Object> answer = Api.ok("上传成功");
        answer.put("url", base + "files/" + name);
        sendJson(ex, 200, answer);
    }

    // the last path segment, with anything but letters, digits, '.', '_' and '-' made '_'
    private static String fileName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".gif")) {
            return "image/gif";
        } else if (n.endsWith(".webp")) {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    private static String html(OperatorData.Page page) {
        StringBuilder buf = new StringBuilder();
        buf.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(page.title)).append("</title></head><body>")
                .append("<h3>").append(escape(page.title)).append("</h3>");
        for (String line : page.text.split("\n")) {
            if (!line.trim().isEmpty()) {
                buf.append("<p>").append(escape(line)).append("</p>");
            }
        }
        return buf.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // the query of a GET; values are URL-encoded UTF-8 with '+' for spaces
    private static Map<String, String> query(String raw) {
        Map<String, String> params = new TreeMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private void sendJson(HttpExchange ex, int status, Object answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
