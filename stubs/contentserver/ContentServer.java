// Stand-in for the app's content server (not to be had here): a small JDK HTTP server that
// answers the app's section posts from the JSON files in this folder, records push tokens and
// serves the placeholder images under images/.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ContentServer {
    public String criticalVersion;
    public String latestVersion;
    /** Content not newer than a request's settingIndex is answered with noprocess. */
    public String contentDate;
    public final List<String> pushTokens = new ArrayList<String>();
    private final File folder;
    private HttpServer server;

    public ContentServer(File folder) throws IOException {
        this.folder = folder;
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(folder, "server.properties"))) {
            settings.load(in);
        }
        criticalVersion = settings.getProperty("critical_version");
        latestVersion = settings.getProperty("latest_version");
        contentDate = settings.getProperty("content_date");
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        if (name.startsWith("images/") && !name.contains("..")) {
            File image = new File(folder, name);
            if (image.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
            return;
        }
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
        send(exchange, 200, "application/json", answer(name, form, exchange.getRequestHeaders().getFirst("Host")).getBytes("UTF-8"));
    }

    private synchronized String answer(String endpoint, Map<String, String> form, String host) throws IOException {
        if (!form.containsKey("version")) {
            return "{\"error\": \"version is missing\"}";
        }
        if (endpoint.equals("token")) {
            if (!form.containsKey("push_token")) {
                return "{\"error\": \"push_token is missing\"}";
            }
            pushTokens.add(form.get("push_token"));
            return "{\"success\": \"push token stored\"}";
        }
        File content = new File(folder, endpoint + ".json");
        if (endpoint.isEmpty() || endpoint.contains("/") || !content.isFile()) {
            return "{\"error\": \"unknown endpoint " + endpoint + "\"}";
        }
        String settingIndex = form.get("settingIndex");
        if (settingIndex != null && settingIndex.compareTo(contentDate) >= 0) {
            return "{\"noprocess\": \"no content newer than " + settingIndex + "\"}";
        }
        String data = new String(Files.readAllBytes(content.toPath()), "UTF-8").replace("{base}", "http://" + host + "/");
        return "{\"AppData\": {\"critical_version\": \"" + criticalVersion + "\", \"latest_version\": \""
                + latestVersion + "\"}, \"Data\": " + data.trim() + "}";
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the server: java stubs/contentserver/ContentServer.java [port] [folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/contentserver");
        ContentServer contentServer = new ContentServer(folder);
        System.out.println("Content server on http://127.0.0.1:" + contentServer.start(port) + "/ serving " + folder);
    }
}
