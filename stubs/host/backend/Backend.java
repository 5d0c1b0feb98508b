/*
 * Stand-in for the game back-end: the HTTPS (and plain HTTP) server that the app's addresses name
 * (api*.basedata.example, h5.game*.example, h5.gamedata.example; see stubs/backend/hosts, which the
 * JVM reads through -Djdk.net.hosts.file so that every name resolves to 127.0.0.1).
 *
 * - TLS on 127.0.0.1:443 with target/backend.p12 (password changeit), made with keytool when it is
 *   missing or older than the hosts file, for every name in the hosts file; the app's JVM trusts it
 *   through -Djavax.net.ssl.trustStore. Plain HTTP on 127.0.0.1:80 as well.
 * - Each request is printed as one line ("[backend] POST host /path a=1&b=2 -> 200 reply-file") and
 *   kept in memory (requests(), last(), clear()).
 * - Replies come from files in stubs/backend/replies/ (system property backend.replies names another
 *   folder). For /a/b/name.php the first that exists is used: "name.php@param=value" (for any request
 *   parameter), "host@name.php", "name.php"; none gives 404. An optional first line "status: NNN"
 *   sets the HTTP status; the rest is the body (one final line break, as editors add it, is dropped).
 *   reply(fileName, content) overrides a file in memory, resetReplies() drops the overrides.
 *   stubs/backend/replies-examples/ holds other answers to copy in.
 * - A multipart file part (the forum image upload) is stored in stubs/backend/uploads/ under the
 *   request's "md5" (or the part's file name, or a counter) plus .jpg; "${file}" in the reply becomes
 *   its address https://h5.gamedata.example/uploads/NAME, which GET serves back.
 * - GET /files/NAME serves stubs/backend/files/NAME; GET /gen/N.apk serves N KB of fixed bytes.
 *
 * Robolectric loads test classes in a class loader of its own, so this class can exist twice in one
 * JVM; a copy outside the system class loader hands every call to the system class loader's copy, so
 * that the JVM runs one server and start() starts it only once.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each public instance method first checks shared: a copy made in a test class loader holds the
 * system loader's Backend and forwards the call through call(), while requests() rebuilds each
 * Request by reading its public fields, since the two loaders' Request classes differ.
 * Server.handle runs serve() and turns any exception into a 500 reply. serve() reads query, form
 * or multipart fields, picks a served file, generated bytes or a reply file, and logs the Request
 * before it writes the response, so a test polling last() can see a request before the app has its
 * answer.
 */
public final class Backend {

    public static final String KEYSTORE = "target/backend.p12";
    public static final String PASSWORD = "changeit";
    static final String DATA_DIR = "stubs/backend";
    static final String UPLOADS_URL = "https://h5.gamedata.example/uploads/";

    private static final Pattern STATUS_LINE = Pattern.compile("(?i)^status:\\s*(\\d{3})\\s*$");

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        /** Query, form and multipart fields; a file field holds the stored file's address. */
        public final Map<String, String> params;
        /** Multipart file fields and where they were stored. */
        public final Map<String, File> files;

        Request(String method, String host, String path, Map<String, String> params, Map<String, File> files) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.files = Collections.unmodifiableMap(files);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(method).append(' ').append(host).append(' ').append(path);
            if (!params.isEmpty()) {
                sb.append(' ');
                boolean first = true;
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (!first) {
                        sb.append('&');
                    }
                    first = false;
                    sb.append(e.getKey()).append('=').append(e.getValue());
                }
            }
            return sb.toString();
        }
    }

    /** The running server of this class copy (system class loader), or null. */
    private static Backend running;

    /** The system class loader's Backend that this copy hands calls to, or null. */
    private final Object shared;
    private final List<Request> log = new CopyOnWriteArrayList<>();
    private final Map<String, String> overrides = new ConcurrentHashMap<>();
    private Runnable stopAction;

    private Backend(Object shared) {
        this.shared = shared;
    }

    /** Starts the server, or returns the one this JVM already runs. */
    public static Backend start() throws IOException {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (Backend.class.getClassLoader() != system) {
            Class<?> main;
            try {
                main = Class.forName(Backend.class.getName(), true, system);
            } catch (ClassNotFoundException e) {
                main = Backend.class;
            }
            if (main != Backend.class) {
                try {
                    return new Backend(main.getMethod("start").invoke(null));
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof IOException ? (IOException) e.getCause()
                            : new IOException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IOException(e);
                }
            }
        }
        synchronized (Backend.class) {
            if (running == null) {
                Backend backend = new Backend(null);
                new Server(backend).listen();
                running = backend;
            }
            return running;
        }
    }

    /** Stops both listeners; a later start() starts a new server. */
    public void stop() {
        if (shared != null) {
            call("stop", new Class<?>[0]);
            return;
        }
        synchronized (Backend.class) {
            if (running == this) {
                running = null;
                stopAction.run();
            }
        }
    }

    /** Every request since the start or the last clear(), oldest first. */
    @SuppressWarnings("unchecked")
    public List<Request> requests() {
        if (shared == null) {
            return new ArrayList<>(log);
        }
        List<Request> out = new ArrayList<>();
        try {
            for (Object r : (List<?>) call("requests", new Class<?>[0])) {
                Class<?> k = r.getClass();
                out.add(new Request((String) k.getField("method").get(r), (String) k.getField("host").get(r),
                        (String) k.getField("path").get(r), (Map<String, String>) k.getField("params").get(r),
                        (Map<String, File>) k.getField("files").get(r)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** The newest request whose path ends with pathSuffix, or null. */
    public Request last(String pathSuffix) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.endsWith(pathSuffix)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** Forgets the logged requests. */
    public void clear() {
        if (shared != null) {
            call("clear", new Class<?>[0]);
        } else {
            log.clear();
        }
    }

    /** Answers with content (same format as a reply file) instead of the file fileName. */
    public void reply(String fileName, String content) {
        if (shared != null) {
            call("reply", new Class<?>[]{String.class, String.class}, fileName, content);
        } else {
            overrides.put(fileName, content);
        }
    }

    /** Drops every reply(...) override: the files answer again. */
    public void resetReplies() {
        if (shared != null) {
            call("resetReplies", new Class<?>[0]);
        } else {
            overrides.clear();
        }
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        try {
            return shared.getClass().getMethod(name, types).invoke(shared, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the stand-in alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[backend] https://127.0.0.1:443 and http://127.0.0.1:80, replies from "
                + Server.repliesDir().getPath() + " (Ctrl-C stops)");
        new CountDownLatch(1).await();
    }

    /** The listeners and the request handling. */
    private static final class Server implements HttpHandler {
        private final Backend backend;
        private final AtomicInteger uploadCounter = new AtomicInteger();

        Server(Backend backend) {
            this.backend = backend;
        }

        static File repliesDir() {
            return new File(System.getProperty("backend.replies", DATA_DIR + "/replies"));
        }

        void listen() throws IOException {
            SSLContext ssl = sslContext();
            // The JDK's TLS classes set themselves up on first use from the security providers then
            // installed; do it now, before Robolectric may put Conscrypt first.
            ssl.createSSLEngine();
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            });
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this);
            https.setExecutor(executor);
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (IOException e) {
                https.stop(0);
                throw e;
            }
            http.createContext("/", this);
            http.setExecutor(executor);
            https.start();
            http.start();
            backend.stopAction = () -> {
                https.stop(0);
                http.stop(0);
                executor.shutdownNow();
            };
        }

        /** Loads the key, making it first when it is missing or older than the hosts file. */
        private static SSLContext sslContext() throws IOException {
            File hosts = new File(System.getProperty("jdk.net.hosts.file", DATA_DIR + "/hosts"));
            File keystore = new File(KEYSTORE);
            if (!keystore.isFile() || keystore.lastModified() < hosts.lastModified()) {
                makeKeystore(hosts, keystore);
            }
            try (InputStream in = new FileInputStream(keystore)) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(in, PASSWORD.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, PASSWORD.toCharArray());
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), null, null);
                return ctx;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("cannot load " + keystore + ": " + e, e);
            }
        }

        private static void makeKeystore(File hosts, File keystore) throws IOException {
            Set<String> names = new LinkedHashSet<>();
            for (String line : Files.readAllLines(hosts.toPath(), StandardCharsets.UTF_8)) {
                String text = line.replaceAll("#.*", "").trim();
                if (text.isEmpty()) {
                    continue;
                }
                String[] parts = text.split("\\s+");
                for (int i = 1; i < parts.length; i++) {
                    names.add(parts[i]);
                }
            }
            StringBuilder san = new StringBuilder("SAN=");
            for (String name : names) {
                san.append("dns:").append(name).append(',');
            }
            san.append("ip:127.0.0.1");
            File dir = keystore.getAbsoluteFile().getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            Files.deleteIfExists(keystore.toPath());
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=backend stand-in",
                    "-ext", san.toString(), "-keystore", keystore.getPath(), "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-keypass", PASSWORD, "-noprompt")
                    .redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            try {
                if (p.waitFor() != 0) {
                    throw new IOException("keytool failed: " + output);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted while making " + keystore, e);
            }
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                serve(ex);
            } catch (Exception e) {
                System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " failed: " + e);
                try {
                    byte[] body = e.toString().getBytes(StandardCharsets.UTF_8);
                    ex.sendResponseHeaders(500, body.length);
                    ex.getResponseBody().write(body);
                } catch (IOException ignored) {
                    // the headers were already sent
                }
            } finally {
                ex.close();
            }
        }

        private void serve(HttpExchange ex) throws IOException {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, File> files = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, params, files);
            } else if (body.length > 0 && (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }

            int status;
            byte[] out;
            String outType;
            String source;
            File served = "GET".equals(method) || "HEAD".equals(method) ? servedFile(path) : null;
            byte[] generated = "GET".equals(method) || "HEAD".equals(method) ? generated(path) : null;
            if (served != null && served.isFile()) {
                status = 200;
                out = Files.readAllBytes(served.toPath());
                outType = contentTypeOf(served.getName());
                source = served.getPath();
            } else if (generated != null) {
                status = 200;
                out = generated;
                outType = "application/vnd.android.package-archive";
                source = generated.length / 1024 + " KB generated";
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                String[] chosen = chooseReply(name, host, params);
                if (chosen == null) {
                    status = 404;
                    out = ("no reply file for " + name + " in " + repliesDir().getPath()).getBytes(StandardCharsets.UTF_8);
                    outType = "text/plain; charset=utf-8";
                    source = "no reply file";
                } else {
                    source = chosen[0];
                    String text = chosen[1];
                    status = 200;
                    int nl = text.indexOf('\n');
                    String first = (nl < 0 ? text : text.substring(0, nl)).trim();
                    Matcher m = STATUS_LINE.matcher(first);
                    if (m.matches()) {
                        status = Integer.parseInt(m.group(1));
                        text = nl < 0 ? "" : text.substring(nl + 1);
                    }
                    if (text.endsWith("\r\n")) {
                        text = text.substring(0, text.length() - 2);
                    } else if (text.endsWith("\n")) {
                        text = text.substring(0, text.length() - 1);
                    }
                    if (!files.isEmpty()) {
                        File stored = files.values().iterator().next();
                        text = text.replace("${file}", UPLOADS_URL + stored.getName());
                    }
                    out = text.getBytes(StandardCharsets.UTF_8);
                    String trimmed = text.trim();
                    outType = trimmed.startsWith("{") || trimmed.startsWith("[")
                            ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
                }
            }
            Request logged = new Request(method, host, path, params, files);
            backend.log.add(logged);
            System.out.println("[backend] " + logged + " -> " + status + " " + source);

            ex.getResponseHeaders().set("Content-Type", outType);
            if ("HEAD".equals(method)) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(out.length));
                ex.sendResponseHeaders(status, -1);
                return;
            }
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        }

        /** The file a GET of /files/NAME or /uploads/NAME names, else null. */
        private static File servedFile(String path) {
            String[][] roots = {{"/files/", DATA_DIR + "/files"}, {"/uploads/", DATA_DIR + "/uploads"}};
            for (String[] root : roots) {
                if (path.startsWith(root[0])) {
                    String name = path.substring(root[0].length());
                    if (name.isEmpty() || name.contains("..")) {
                        return null;
                    }
                    return new File(root[1], name);
                }
            }
            return null;
        }

        /** N KB of fixed bytes for GET /gen/N.apk, else null. */
        private static byte[] generated(String path) {
            Matcher m = Pattern.compile("^/gen/(\\d{1,6})\\.apk$").matcher(path);
            if (!m.matches()) {
                return null;
            }
            byte[] bytes = new byte[Integer.parseInt(m.group(1)) * 1024];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (i * 31 + (i >> 8) * 7);
            }
            return bytes;
        }

        private static String contentTypeOf(String name) {
            if (name.endsWith(".apk")) {
                return "application/vnd.android.package-archive";
            }
            String guess = URLConnection.guessContentTypeFromName(name);
            return guess == null ? "application/octet-stream" : guess;
        }

        /** {reply file name, content} of the first reply that exists, else null. */
        private String[] chooseReply(String name, String host, Map<String, String> params) throws IOException {
            List<String> candidates = new ArrayList<>();
            for (Map.Entry<String, String> e : params.entrySet()) {
                candidates.add(name + "@" + e.getKey() + "=" + e.getValue());
            }
            candidates.add(host + "@" + name);
            candidates.add(name);
            for (String candidate : candidates) {
                if (candidate.isEmpty() || candidate.contains("/") || candidate.contains("\\")) {
                    continue;
                }
                String override = backend.overrides.get(candidate);
                if (override != null) {
                    return new String[]{candidate + " (in memory)", override};
                }
                File file = new File(repliesDir(), candidate);
                if (file.isFile()) {
                    return new String[]{candidate, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)};
                }
            }
            return null;
        }

        private static void parseForm(String text, Map<String, String> params) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /** Reads every part; file parts are stored once all fields (the "md5" name) are known. */
        private void parseMultipart(byte[] body, String contentType, Map<String, String> params,
                                    Map<String, File> files) throws IOException {
            Matcher bm = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
            if (!bm.find()) {
                return;
            }
            byte[] first = ("--" + bm.group(2)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + bm.group(2)).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, String[]> fileNames = new LinkedHashMap<>();
            Map<String, byte[]> fileBytes = new LinkedHashMap<>();
            int pos = indexOf(body, first, 0);
            if (pos < 0) {
                return;
            }
            pos += first.length;
            while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
                if (body[pos] == '\r' && body[pos + 1] == '\n') {
                    pos += 2;
                }
                int end = indexOf(body, next, pos);
                if (end < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
                if (headerEnd >= 0 && headerEnd < end) {
                    String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
                    byte[] content = new byte[end - headerEnd - 4];
                    System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                    String field = headerValue(headers, "name");
                    String fileName = headerValue(headers, "filename");
                    Matcher ct = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                    String partType = ct.find() ? ct.group(1).toLowerCase(Locale.ROOT) : null;
                    if (field != null) {
                        if (fileName != null || (partType != null && !partType.startsWith("text/"))) {
                            fileNames.put(field, new String[]{fileName});
                            fileBytes.put(field, content);
                        } else {
                            params.put(field, new String(content, StandardCharsets.UTF_8));
                        }
                    }
                }
                pos = end + next.length;
            }
            for (Map.Entry<String, byte[]> e : fileBytes.entrySet()) {
                String name = params.get("md5");
                if (name == null || name.isEmpty()) {
                    name = fileNames.get(e.getKey())[0];
                }
                if (name == null || name.isEmpty()) {
                    name = "upload" + uploadCounter.incrementAndGet();
                }
                name = new File(name).getName().replaceAll("[^A-Za-z0-9._-]", "_");
                if (!name.contains(".")) {
                    name = name + ".jpg";
                }
                File dir = new File(DATA_DIR, "uploads");
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                File stored = new File(dir, name);
                Files.write(stored.toPath(), e.getValue());
                files.put(e.getKey(), stored);
                params.put(e.getKey(), UPLOADS_URL + name);
            }
        }

        private static String headerValue(String headers, String key) {
            Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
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
    }
}
