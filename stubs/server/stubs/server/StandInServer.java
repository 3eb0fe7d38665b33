// What the stand-in servers share (part of the stand-ins for services that can't be had): a small server on
// the JDK's com.sun.net.httpserver bound to 127.0.0.1, requests parsed into one parameter map (query, then a
// form or JSON body), replies as JSON or as the bytes of a file, and the record of requests per path.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

abstract class StandInServer {
    protected final Gson gson;
    protected final String baseUrl;
    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> reports = new LinkedHashMap<>();
    private final List<String> failing = new ArrayList<>();

    StandInServer(int port, Gson gson) throws IOException {
        this.gson = gson;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
    }

    /** The reply to a request: a JSON-able object, the bytes of a file, or null for an unknown path. */
    protected abstract Object route(String path, Map<String, String> p, HttpExchange ex) throws IOException;

    /** The reply object that tells of an error. */
    protected abstract Object error(int code, String msg);

    protected void serve() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Parameters of every request recorded at this path (e.g. "voice/report"), oldest first. */
    public synchronized List<Map<String, String>> reports(String path) {
        return new ArrayList<>(reports.getOrDefault(path, new ArrayList<>()));
    }

    /** From now on the server fails at this path: it answers 500, as for any error of a handler. */
    public synchronized void failAt(String path) {
        failing.add(path);
    }

    protected void record(String path, Map<String, String> p) {
        reports.computeIfAbsent(path, k -> new ArrayList<>()).add(new LinkedHashMap<>(p));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.contains("x-www-form-urlencoded")) {
            parseForm(raw, p);
        } else if (raw.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(raw).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object reply;
            synchronized (this) {
                if (failing.contains(path)) throw new IOException("failing at " + path);
                reply = route(path, p, ex);
            }
            if (reply == null) {
                code = 404;
                body = gson.toJson(error(404, "no such path: " + path)).getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof byte[]) {
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav"
                        : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/vnd.android.package-archive";
                body = (byte[]) reply;
            } else {
                body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = gson.toJson(error(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(body);
        }
    }

    /** A plain 96x96 PNG in one colour that this path picks. */
    protected static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (path.hashCode() & 0xbfbfbf);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A small zip (the stand-in's APK) holding one text entry. */
    protected static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write((text + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    protected String absolute(String url) {
        return url.isEmpty() || url.contains("://") ? url : baseUrl + url;
    }

    private static void parseForm(String raw, Map<String, String> p) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    protected static long num(String s) {
        try {
            return s == null ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
