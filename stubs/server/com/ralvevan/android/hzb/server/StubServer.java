/*
 * Stands in for the app's backend: the HTTP API at the app setting's host (localhost:18080) and
 * its resource host (localhost:18080/res). Built on the JDK's com.sun.net.httpserver; the data
 * comes from seed.json and is kept in memory (Backend), so what requests change is answered back.
 */
package com.ralvevan.android.hzb.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

    /** The port of the app setting's host (assets/hzb.properties). */
    static int port() {
        String host = com.ralvevan.android.hzb.Hzb.getConfig().getHost();
        return Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
    }

    /**
     * A thread of this name holds the running server; interrupting it stops the server. Tests
     * run in Robolectric sandboxes, each with its own copy of this class, so a server started from
     * another sandbox is found and stopped through this thread.
     */
    private static final String HOLDER_THREAD = "hzb-stub-server";

    private static StubServer instance;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Thread holder;
    private final Backend backend;
    private final File resDir;

    /**
     * Starts the server on the setting's port with a fresh copy of the seed; returns the running one
     * when it is already started.
     */
    public static synchronized StubServer start() {
        if (instance == null) {
            stopForeignServer();
            // another process may hold the port for a while (a parallel test run): wait for it
            for (int attempt = 0; instance == null; attempt++) {
                try {
                    instance = new StubServer();
                } catch (BindException e) {
                    if (attempt >= 240) {
                        throw new IllegalStateException("Port " + port() + " stays in use", e);
                    }
                    sleep(500);
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot start the stub server on port " + port(), e);
                }
            }
        }
        return instance;
    }

    /**
     * Stops the server; the next start() loads the seed again.
     */
    public static synchronized void stop() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void stopForeignServer() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (HOLDER_THREAD.equals(thread.getName()) && thread.isAlive()) {
                thread.interrupt();
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port()), 50);
        resDir = Files.createTempDirectory("hzb-res").toFile();
        // a server the test JVM does not stop leaves no files behind (deleted in reverse order)
        resDir.deleteOnExit();
        try {
            backend = new Backend(resDir);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "hzb-stub-http");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(executor);
        http.createContext("/api/", new ApiHandler());
        http.createContext("/res/", new ResourceHandler());
        http.start();
        holder = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    // asked to stop
                }
                http.stop(0);
                executor.shutdownNow();
                File[] files = resDir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    files[i].delete();
                }
                resDir.delete();
            }
        }, HOLDER_THREAD);
        holder.setDaemon(true);
        holder.start();
    }

    private void shutdown() {
        holder.interrupt();
        try {
            holder.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A file part of a multipart body. */
    static class FilePart {
        final String fileName;
        final byte[] data;

        FilePart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** The parameters of a request: query string, url-encoded or multipart body. */
    static class Params {
        final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();

        String get(String name) {
            List<String> list = values.get(name);
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        List<String> getAll(String name) {
            List<String> list = values.get(name);
            return list == null ? new ArrayList<String>() : list;
        }

        void add(String name, String value) {
            List<String> list = values.get(name);
            if (list == null) {
                list = new ArrayList<String>();
                values.put(name, list);
            }
            list.add(value);
        }
    }

    /** An answer with an HTTP error status and {"code": N}. */
    static class Failure extends Exception {
        final int status;
        final int code;

        Failure(int status, int code) {
            super(status + " " + code);
            this.status = status;
            this.code = code;
        }
    }

    private class ApiHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            JSONObject body;
            try {
                Params params = readParams(exchange);
                String host = exchange.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host != null ? host : "localhost:" + port());
                long me = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
                body = backend.handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        params, me, base);
            } catch (Failure failure) {
                status = failure.status;
                body = errorBody(failure.code);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                body = errorBody(3500);
            }
            send(exchange, status, "application/json; charset=utf-8",
                    body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private class ResourceHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath().substring("/res/".length());
            File file = backend.getResource(name);
            if (file == null) {
                send(exchange, 404, "application/json", errorBody(8003).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
                send(exchange, 200, type, Files.readAllBytes(file.toPath()));
            }
        }
    }

    private static JSONObject errorBody(int code) {
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return body;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // No keep-alive: a client's pooled connection never outlives a stopped server.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    /** The id of the user whose "mobile:password" the Basic credential carries. */
    private long authenticate(String authorization) throws Failure {
        if (authorization != null && authorization.startsWith("Basic ")) {
            String credential = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8);
            int colon = credential.indexOf(':');
            if (colon > 0) {
                long id = backend.findUser(credential.substring(0, colon), credential.substring(colon + 1));
                if (id > 0) {
                    return id;
                }
            }
        }
        throw new Failure(401, 3401);
    }

    private static Params readParams(HttpExchange exchange) throws IOException {
        Params params = new Params();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), params);
        byte[] data = readAll(exchange.getRequestBody());
        if (data.length == 0) {
            return params;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            int at = type.indexOf("boundary=");
            String boundary = type.substring(at + "boundary=".length()).replace("\"", "").trim();
            int semicolon = boundary.indexOf(';');
            if (semicolon >= 0) {
                boundary = boundary.substring(0, semicolon);
            }
            parseMultipart(data, boundary, params);
        } else {
            parseUrlEncoded(new String(data, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseUrlEncoded(String text, Params params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] data, String boundary, Params params) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(data, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(data, contentStart, content, 0, content.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    params.files.put(name, new FilePart(fileName, content));
                } else {
                    params.add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String item : line.split(";")) {
                item = item.trim();
                if (item.startsWith(key + "=")) {
                    return item.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
