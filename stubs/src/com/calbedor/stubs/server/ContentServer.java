/*
 * Stand-in for the app's content servers (www.radio-portal.example, m.media-portal.example,
 * www.app-update.example, https://service.example, m.media.example, www.duitang.com), which can't
 * be had here. It answers on this machine: the build maps those host names to the address in the
 * system property "server.address" (127.0.0.1 unless set), on port 80 and, with a certificate made
 * at build time, on 443.
 *
 * Files: stubs/server/data/<host>/<path> is answered as it is. Where a request's query shapes the
 * answer, a Route registered for that host and path computes it from the data files.
 */
package com.calbedor.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer {

    /** Computes an answer for one host and path from the query; null means "not found". */
    public interface Route {
        byte[] answer(Request request) throws IOException;
    }

    public static final class Request {
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String host, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String param(String name, String fallback) {
            String v = query.get(name);
            return v == null ? fallback : v;
        }
    }

    public static final File DATA = new File(System.getProperty("content.data", "stubs/server/data"));

    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
    /** The request log, kept in the system properties so that every Robolectric sandbox sees the same one. */
    @SuppressWarnings("unchecked")
    private static final List<String> LOG = logList();

    @SuppressWarnings("unchecked")
    private static List<String> logList() {
        synchronized (System.getProperties()) {
            Object log = System.getProperties().get("content.server.log");
            if (log == null) {
                log = java.util.Collections.synchronizedList(new ArrayList<String>());
                System.getProperties().put("content.server.log", log);
            }
            return (List<String>) log;
        }
    }

    private ContentServer() {
    }

    /** Registers a computed answer for http(s)://host/path (path without the query). */
    public static synchronized void route(String host, String path, Route route) {
        ROUTES.put(host + path, route);
    }

    /** The data file for a host and path. */
    public static File file(String host, String path) {
        return new File(new File(DATA, host), path);
    }

    public static String read(String host, String path) throws IOException {
        return new String(Files.readAllBytes(file(host, path).toPath()), "UTF-8");
    }

    /** Requests seen so far, as "host/path?query". */
    public static List<String> requests() {
        synchronized (LOG) {
            return new ArrayList<String>(LOG);
        }
    }

    /**
     * Starts the server once per JVM (the Robolectric sandboxes each load this class, so the flag
     * is a system property).
     */
    public static synchronized void start() {
        if (System.getProperty("content.server.up") != null) {
            return;
        }
        Routes.registerAll();
        String address = System.getProperty("server.address", "127.0.0.1");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
            http.createContext("/", ContentServer::handle);
            http.setExecutor(Executors.newFixedThreadPool(8));
            http.start();
            File keys = new File(System.getProperty("server.keystore", "target/server.jks"));
            if (keys.exists()) {
                KeyStore ks = KeyStore.getInstance("JKS");
                try (FileInputStream in = new FileInputStream(keys)) {
                    ks.load(in, "changeit".toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, "changeit".toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", ContentServer::handle);
                https.setExecutor(Executors.newFixedThreadPool(4));
                https.start();
            }
            System.setProperty("content.server.up", address);
        } catch (Exception e) {
            throw new IllegalStateException("content server could not start on " + address, e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "";
        }
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        byte[] body = readAll(ex);
        Map<String, String> query = parse(rawQuery);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            query.putAll(parse(new String(body, "UTF-8")));
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        LOG.add(host + path + (rawQuery == null ? "" : "?" + rawQuery));
        byte[] answer = null;
        Route route;
        synchronized (ContentServer.class) {
            route = ROUTES.get(host + path);
        }
        try {
            if (route != null) {
                answer = route.answer(new Request(host, path, query, headers, body));
            } else {
                File f = file(host, URLDecoder.decode(path, "UTF-8"));
                if (f.isFile()) {
                    answer = Files.readAllBytes(f.toPath());
                }
            }
        } catch (RuntimeException e) {
            answer = null;
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        // Only the start of a "bytes=" range is used and its end is ignored. So "bytes=100-199" on
        // a 1000-byte answer sends bytes 100 to 999 with a 206, and a suffix range such as
        // "bytes=-500" sends the whole answer with a 200. Under HTTP range requests, a server that
        // honours the range sends only the bytes asked for: 100 to 199, or the last 500.
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-'));
            from = start.isEmpty() ? 0 : Math.min(Integer.parseInt(start), answer.length);
        }
        ex.getResponseHeaders().set("Content-Type", contentType(path));
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (answer.length - 1) + "/" + answer.length);
            ex.sendResponseHeaders(206, answer.length - from);
        } else {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            ex.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer, from, answer.length - from);
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        return readFully(ex.getRequestBody());
    }

    private static byte[] readFully(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".json")) return "application/json; charset=utf-8";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (p.endsWith(".html") || p.endsWith(".htm")) return "text/html; charset=utf-8";
        return "text/plain; charset=utf-8";
    }
}
