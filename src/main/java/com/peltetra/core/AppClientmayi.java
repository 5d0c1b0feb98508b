/*
 * Runs each HTTP request on a shared pool of four daemon threads and reports the outcome to the
 * caller's Handler. The public methods only choose GET or POST. execute merges extra and params
 * into one ordered field map, then builds either a URL-encoded query or body, or a multipart body
 * when any value is an InputStream. answer then classifies the response by status code. Exceptions
 * thrown while building or running the request become a what = -1 message through fail, and the
 * connection is disconnected afterwards on every path.
 */
package com.peltetra.core;

import android.os.Handler;
import android.os.Message;

import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP 客户端：请求在后台线程执行，结果交给 Handler。
 * what = 1, obj = 响应正文（HTTP 2xx）；what = -1, obj = 错误说明（网络异常或非 2xx）。obj 从不为 null。
 */
public class AppClientmayi {

    /**
     * The timeout applies separately to connecting and to each blocking read, so a slow but steady
     * response can exceed 15 s in total.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    /**
     * At most four requests run at once and later ones wait in the queue; the threads are named
     * AppClientmayi-1, -2 and so on from THREAD_COUNT.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "AppClientmayi-" + THREAD_COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    /** POST 表单，params 可为 null */
    public static void postAbsoluteUrl(String url, RequestParams params, Handler handler) {
        postAbsoluteUrl(url, null, params, handler);
    }

    /**
     * POST 表单：extra 与 params 一起发送。参数里有 InputStream 时以 multipart/form-data 发送，
     * 否则以 application/x-www-form-urlencoded (UTF-8) 发送。
     */
    public static void postAbsoluteUrl(final String url, final Map<String, String> extra,
                                        final RequestParams params, final Handler handler) {
        execute(url, extra, params, true, handler);
    }

    /** GET，params 拼接为查询串，params 可为 null */
    public static void getAbsoluteUrl(final String url, final RequestParams params, final Handler handler) {
        execute(url, null, params, false, handler);
    }

    /** 在后台线程发出请求，结果交给 handler */
    private static void execute(final String url, final Map<String, String> extra, final RequestParams params,
                                final boolean post, final Handler handler) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    Map<String, Object> fields = collect(extra, params);
                    if (post) {
                        conn = open(url);
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        if (hasStream(fields)) {
                            writeMultipart(conn, fields);
                        } else {
                            byte[] body = encodeForm(fields).getBytes(StandardCharsets.UTF_8);
                            conn.setRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded; charset=UTF-8");
                            // Fixed-length mode sends the exact Content-Length and streams the
                            // bytes without the connection buffering them.
                            conn.setFixedLengthStreamingMode(body.length);
                            try (OutputStream out = conn.getOutputStream()) {
                                out.write(body);
                            }
                        }
                    } else {
                        String query = encodeForm(fields);
                        conn = open(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query);
                        conn.setRequestMethod("GET");
                    }
                    // answer reads the whole response before finally disconnects the connection.
                    answer(handler, conn);
                } catch (Exception e) {
                    fail(handler, url, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * extra goes in first and params second. On a duplicate key the params value wins, while the
     * key keeps its first position in the LinkedHashMap.
     */
    private static Map<String, Object> collect(Map<String, String> extra, RequestParams params) {
        Map<String, Object> fields = new LinkedHashMap<>();
        if (extra != null) {
            fields.putAll(extra);
        }
        if (params != null) {
            fields.putAll(params.getParams());
        }
        return fields;
    }

    private static boolean hasStream(Map<String, Object> fields) {
        for (Object value : fields.values()) {
            if (value instanceof InputStream) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null value becomes empty text rather than "null".
     */
    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * URLEncoder applies form encoding, so spaces become '+'. Example: {a="x y", b=null} gives
     * "a=x+y&b=", and an empty map gives "".
     */
    private static String encodeForm(Map<String, Object> fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(text(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    /** 普通参数为表单字段，InputStream 参数为文件（文件名取参数名），读完后关闭流 */
    private static void writeMultipart(HttpURLConnection conn, Map<String, Object> fields) throws IOException {
        // The random boundary makes a clash with field content unlikely. The whole body is built
        // in memory first so its size is known for fixed-length mode, and each stream reached is
        // read to the end and closed before anything is sent.
        String boundary = "----AppClientmayi" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            Object value = entry.getValue();
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"');
            if (value instanceof InputStream) {
                // File parts use the key as the filename with a generic octet-stream type; text
                // parts carry only the field name.
                head.append("; filename=\"").append(entry.getKey()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                body.write(head.toString().getBytes(StandardCharsets.UTF_8));
                body.write(readBytes((InputStream) value));
            } else {
                head.append("\r\n\r\n").append(text(value));
                body.write(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary is the same boundary with two trailing dashes.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(body.size());
        try (OutputStream out = conn.getOutputStream()) {
            body.writeTo(out);
        }
    }

    private static void answer(Handler handler, HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code >= 200 && code < 300) {
            send(handler, 1, read(conn.getInputStream()));
        } else {
            // getErrorStream can be null when the server sent no body; read maps that to "", so
            // the result is for example "HTTP 500" or "HTTP 404 not found".
            String body = read(conn.getErrorStream());
            send(handler, -1, "HTTP " + code + (body.isEmpty() ? "" : " " + body));
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    /** 读完并关闭流 */
    private static byte[] readBytes(InputStream in) throws IOException {
        // The passed stream is closed by try-with-resources even when a read throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void fail(Handler handler, String url, Exception e) {
        LogUtil.e("AppClientmayi", "request failed: " + url, e);
        // The exception's toString, class name plus message, keeps obj non-null.
        send(handler, -1, String.valueOf(e));
    }

    private static void send(Handler handler, int what, String obj) {
        // obtainMessage reuses a pooled Message, and delivery happens on the Handler's own thread.
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }
}
