/*
 * The constructor reads the status and reason phrase, which sends the request. readString and
 * readFile then take the body from the error stream when the status is 400 or more, and from the
 * input stream otherwise, and disconnect when done.
 */
package com.c.a.e;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Stand-in for the response stream (ResponseStream) of the obfuscated utility library spelled
 * com.c.a: the status and the body of one HttpURLConnection response. The body can be read once.
 */
public class f {

    private final HttpURLConnection connection;
    private final int statusCode;
    private final String reasonPhrase;

    public f(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.statusCode = connection.getResponseCode();
        this.reasonPhrase = connection.getResponseMessage();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public HttpURLConnection getBaseResponse() {
        return connection;
    }

    /**
     * The body as text, in the charset the Content-Type names (UTF-8 if none); "" when empty.
     */
    public String readString() throws IOException {
        InputStream in = openBody();
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString(charset(connection.getContentType()));
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    /**
     * Writes the body to the file at path, replacing it.
     */
    public void readFile(String path) throws IOException {
        InputStream in = openBody();
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            if (in != null) {
                copy(in, out);
            }
        } finally {
            out.close();
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
    }

    private InputStream openBody() throws IOException {
        return statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }
}
