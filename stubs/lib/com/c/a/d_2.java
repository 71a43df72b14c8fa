/*
 * Requests pass through open (URL, method, timeouts, headers), then writeBody, then the response
 * wrapper f; sendSync does this on the calling thread, while send and download queue a Task on a
 * pool of four daemon threads. Each Task's finished flag lets only one of onSuccess, onFailure or
 * onCancelled run. Its handler's cancel drops the connection, even mid-transfer, and a failed or
 * cancelled download deletes the target file.
 */
package com.c.a;

import android.os.Handler;
import android.os.Looper;

import com.c.a.e.b.c_2;
import com.c.a.e.c;
import com.c.a.e.d;
import com.c.a.e.e;
import com.c.a.e.f;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the HTTP client (HttpUtils, top-level class d of the obfuscated utility library
 * spelled com.c.a) over HttpURLConnection.
 * <ul>
 * <li>GET sends the body parameters in the query string; the other methods send them as the body:
 * multipart/form-data when a file part is present, application/x-www-form-urlencoded otherwise
 * (UTF-8).</li>
 * <li>sendSync runs on the calling thread and returns the response whatever its status; it throws
 * only when no response came.</li>
 * <li>send and download run on a small background pool and call the callback on the main looper:
 * onStart, onLoading (upload, then download progress), then once onSuccess, onFailure or
 * onCancelled. An HTTP status &gt;= 300 is a failure: onFailure(new c(status, body), body), the
 * body being the reason phrase when empty. send hands the response body as a String to
 * onSuccess; download writes it to the target file and hands that File.</li>
 * </ul>
 */
public class d_2 {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "http-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    private static volatile Handler mainHandler;

    public f sendSync(c_2.a_2 method, String url, d params) throws com.c.a.d.c {
        try {
            HttpURLConnection connection = open(method, url, params);
            writeBody(connection, method, params, null);
            return new f(connection);
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public <T> c<T> send(c_2.a_2 method, String url, d params, com.c.a.e.a.d<T> callback) {
        return start(new Task<T>(method, url, params, null, callback));
    }

    /**
     * autoResume is accepted but not used: the target is written from the start every time.
     */
    public c<File> download(c_2.a_2 method, String url, String target, d params, boolean autoResume,
                            com.c.a.e.a.d<File> callback) {
        return start(new Task<File>(method, url, params, new File(target), callback));
    }

    private static <T> c<T> start(Task<T> task) {
        EXECUTOR.execute(task);
        return task.handler;
    }

    static void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    private static com.c.a.d.c failure(Throwable t) {
        com.c.a.d.c ex = new com.c.a.d.c(0, t.getMessage());
        ex.initCause(t);
        return ex;
    }

    private static HttpURLConnection open(c_2.a_2 method, String url, d params) throws IOException {
        if (method == c_2.a_2.GET && params != null) {
            String query = encodeForm(params.getBodyParams());
            if (query.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setUseCaches(false);
        if (params != null) {
            for (String[] header : params.getHeaders()) {
                connection.addRequestProperty(header[0], header[1]);
            }
        }
        return connection;
    }

    private static String encodeForm(List<Object[]> bodyParams) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object[] param : bodyParams) {
            if (param[1] instanceof String) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode((String) param[0])).append('=').append(encode((String) param[1]));
            }
        }
        return sb.toString();
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    /**
     * Writes the body of a non-GET request, reporting upload progress to task when given.
     */
    private static void writeBody(HttpURLConnection connection, c_2.a_2 method, d params, Task<?> task)
            throws IOException {
        if (method == c_2.a_2.GET) {
            return;
        }
        List<Object[]> bodyParams = params != null ? params.getBodyParams() : new ArrayList<Object[]>();
        boolean multipart = false;
        for (Object[] param : bodyParams) {
            if (param[1] instanceof File) {
                multipart = true;
            }
        }

        // parts: byte[] chunks and Files, written in order
        List<Object> parts = new ArrayList<Object>();
        long total = 0;
        if (multipart) {
            String boundary = "----hzb" + UUID.randomUUID().toString().replace("-", "");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Object[] param : bodyParams) {
                StringBuilder head = new StringBuilder();
                head.append("--").append(boundary).append("\r\n");
                head.append("Content-Disposition: form-data; name=\"").append(quote((String) param[0])).append('"');
                if (param[1] instanceof File) {
                    File file = (File) param[1];
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    head.append("; filename=\"").append(quote(file.getName())).append("\"\r\n");
                    head.append("Content-Type: ").append(type != null ? type : "application/octet-stream").append("\r\n\r\n");
                    byte[] bytes = head.toString().getBytes("UTF-8");
                    parts.add(bytes);
                    parts.add(file);
                    total += bytes.length + file.length();
                } else {
                    head.append("\r\n");
                    head.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                    head.append((String) param[1]);
                    byte[] bytes = head.toString().getBytes("UTF-8");
                    parts.add(bytes);
                    total += bytes.length;
                }
                byte[] end = "\r\n".getBytes("UTF-8");
                parts.add(end);
                total += end.length;
            }
            byte[] close = ("--" + boundary + "--\r\n").getBytes("UTF-8");
            parts.add(close);
            total += close.length;
        } else {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bytes = encodeForm(bodyParams).getBytes("UTF-8");
            parts.add(bytes);
            total += bytes.length;
        }

        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode((int) total);
        OutputStream out = connection.getOutputStream();
        try {
            long current = 0;
            for (Object part : parts) {
                if (part instanceof File) {
                    InputStream in = new FileInputStream((File) part);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            if (task != null) {
                                task.loading(total, current, true, false);
                            }
                        }
                    } finally {
                        in.close();
                    }
                } else {
                    byte[] bytes = (byte[]) part;
                    out.write(bytes);
                    current += bytes.length;
                }
            }
            if (task != null && multipart) {
                task.loading(total, current, true, true);
            }
        } finally {
            out.close();
        }
    }

    private static String quote(String s) {
        return s.replace("\"", "%22").replace("\r", "").replace("\n", "");
    }

    /**
     * One asynchronous request; its handler cancels it.
     */
    private static final class Task<T> implements Runnable {

        final c_2.a_2 method;
        final String url;
        final d params;
        final File target;
        final com.c.a.e.a.d<T> callback;
        final AtomicBoolean finished = new AtomicBoolean();
        volatile HttpURLConnection connection;
        private long lastLoading;

        final c<T> handler = new c<T>() {
            @Override
            protected void onCancel() {
                HttpURLConnection conn = connection;
                if (conn != null) {
                    conn.disconnect();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (finished.compareAndSet(false, true)) {
                            callback.onCancelled();
                        }
                    }
                });
            }
        };

        Task(c_2.a_2 method, String url, d params, File target, com.c.a.e.a.d<T> callback) {
            this.method = method;
            this.url = url;
            this.params = params;
            this.target = target;
            this.callback = callback;
        }

        void loading(final long total, final long current, final boolean uploading, boolean last) {
            long now = System.currentTimeMillis();
            if (!last && now - lastLoading < callback.getRate()) {
                return;
            }
            lastLoading = now;
            post(new Runnable() {
                @Override
                public void run() {
                    if (!finished.get()) {
                        callback.onLoading(total, current, uploading);
                    }
                }
            });
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            if (handler.isCancelled()) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (!finished.get()) {
                        callback.onStart();
                    }
                }
            });
            try {
                HttpURLConnection conn = open(method, url, params);
                connection = conn;
                if (handler.isCancelled()) {
                    conn.disconnect();
                    return;
                }
                writeBody(conn, method, params, this);
                f response = new f(conn);
                int status = response.getStatusCode();
                if (status >= 300) {
                    String body = response.readString();
                    if (body == null || body.length() <= 0) {
                        body = response.getReasonPhrase();
                    }
                    deliverFailure(new com.c.a.d.c(status, body), body);
                    return;
                }
                Object result;
                if (target != null) {
                    readToFile(conn);
                    result = target;
                } else {
                    result = response.readString();
                }
                final e<T> info = new e<T>(conn, (T) result, false);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!handler.isCancelled() && finished.compareAndSet(false, true)) {
                            callback.onSuccess(info);
                        }
                    }
                });
            } catch (Throwable t) {
                if (target != null) {
                    target.delete();
                }
                if (!handler.isCancelled()) {
                    deliverFailure(failure(t), t.getMessage());
                }
            }
        }

        private void deliverFailure(final com.c.a.d.c error, final String msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!handler.isCancelled() && finished.compareAndSet(false, true)) {
                        callback.onFailure(error, msg);
                    }
                }
            });
        }

        private void readToFile(HttpURLConnection conn) throws IOException {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long current = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (handler.isCancelled()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    loading(total, current, false, false);
                }
                loading(total, current, false, true);
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
        }
    }
}
