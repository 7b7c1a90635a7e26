package platforms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the live platforms' servers (YouTube Data API, Facebook Graph API) and for their
 * RTMP ingest, which are not rebuilt here. One HTTP server on 127.0.0.1 answers the calls the app
 * makes, from its own state:
 *   YouTube (root URL http://127.0.0.1:PORT/): liveBroadcasts insert, bind, transition and list,
 *   liveStreams insert and list; a stream is "active" once its ingest has received bytes;
 *   Facebook Graph: GET /me, POST /me/live_videos, GET /{id}?fields=permalink_url;
 *   ingest: POST /live/{key} takes the FLV stream the app publishes (a chunked HTTP POST from
 *   libavformat) and keeps its bytes per key.
 * Setting failing(true) makes every platform call answer with an error; withoutEmail(true) leaves
 * the email out of GET /me, as Facebook does for a user who declined that permission.
 * The Facebook SDK calls https://graph.{domain}/...: install() points the SDK's domain here and
 * routes https to this server (over plain http) for the rest of the JVM, through Android's own HTTP
 * handler (com.android.okhttp), which sends a GET though the SDK sets chunked streaming on it.
 */
public class LivePlatforms implements Closeable {
    private final HttpServer server;
    private final Map<String, ByteArrayOutputStream> received = new ConcurrentHashMap<>();
    private final Map<String, String> streamKeys = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile boolean failing;
    private volatile boolean withoutEmail;
    private static volatile int routedPort;

    public LivePlatforms() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The YouTube Data API root URL to give the app. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void failing(boolean failing) {
        this.failing = failing;
    }

    public void withoutEmail(boolean withoutEmail) {
        this.withoutEmail = withoutEmail;
    }

    /** The bytes the ingest has received under a stream key (empty when none). */
    public byte[] received(String key) {
        ByteArrayOutputStream out = received.get(key);
        if (out == null) {
            return new byte[0];
        }
        synchronized (out) {
            return out.toByteArray();
        }
    }

    /** Every stream key that has received bytes. */
    public java.util.Set<String> keys() {
        return received.keySet();
    }

    /** Points the Facebook SDK at this server: its Graph domain, and https routed here. */
    public void install() {
        com.facebook.FacebookSdk.setFacebookDomain("127.0.0.1");
        if (routedPort == 0) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", routedPort, u.getFile(), new com.android.okhttp.HttpHandler()).openConnection();
                }
            });
        }
        routedPort = getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        String method = ex.getRequestMethod();
        if (path.startsWith("/live/")) {
            ingest(ex, path.substring("/live/".length()));
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (failing) {
            reply(ex, 403, "{\"error\":{\"code\":403,\"message\":\"refused by the stand-in platform\"}}");
            return;
        }
        String base = "http://127.0.0.1:" + getPort() + "/live";
        if (path.endsWith("/liveBroadcasts") && method.equals("POST")) {
            reply(ex, 200, "{\"id\":\"b" + ids.incrementAndGet() + "\",\"status\":{\"lifeCycleStatus\":\"created\"}}");
        } else if (path.endsWith("/liveBroadcasts") && method.equals("GET")) {
            reply(ex, 200, "{\"items\":[]}");
        } else if (path.endsWith("/liveBroadcasts/bind")) {
            reply(ex, 200, "{\"id\":\"" + param(query, "id") + "\"}");
        } else if (path.endsWith("/liveBroadcasts/transition")) {
            reply(ex, 200, "{\"id\":\"" + param(query, "id") + "\",\"status\":{\"lifeCycleStatus\":\""
                    + param(query, "broadcastStatus") + "\"}}");
        } else if (path.endsWith("/liveStreams") && method.equals("POST")) {
            String id = "s" + ids.incrementAndGet();
            streamKeys.put(id, "yt-" + id);
            reply(ex, 200, "{\"id\":\"" + id + "\",\"cdn\":{\"ingestionType\":\"rtmp\",\"ingestionInfo\":{"
                    + "\"ingestionAddress\":\"" + base + "\",\"streamName\":\"yt-" + id + "\"}}}");
        } else if (path.endsWith("/liveStreams") && method.equals("GET")) {
            String id = param(query, "id");
            String key = streamKeys.get(id);
            String status = key != null && received(key).length > 0 ? "active" : "ready";
            reply(ex, 200, "{\"items\":[{\"id\":\"" + id + "\",\"status\":{\"streamStatus\":\"" + status + "\"}}]}");
        } else if (path.endsWith("/me") && method.equals("GET")) {
            reply(ex, 200, "{\"id\":\"100\",\"name\":\"Stand-in User\"" + (withoutEmail ? "" : ",\"email\":\"standin.user@example.com\"") + "}");
        } else if (path.endsWith("/me/live_videos") && method.equals("POST")) {
            String id = "v" + ids.incrementAndGet();
            reply(ex, 200, "{\"id\":\"" + id + "\",\"stream_url\":\"" + base + "/fb-" + id + "\"}");
        } else if (query.contains("permalink_url")) {
            reply(ex, 200, "{\"id\":\"" + path.substring(path.lastIndexOf('/') + 1) + "\",\"permalink_url\":\"/videos"
                    + path.substring(path.lastIndexOf('/')) + "\"}");
        } else {
            reply(ex, 404, "{\"error\":{\"code\":404,\"message\":\"" + method + " " + path + "\"}}");
        }
    }

    private void ingest(HttpExchange ex, String key) throws IOException {
        ByteArrayOutputStream out = received.computeIfAbsent(key, k -> new ByteArrayOutputStream());
        byte[] buffer = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                synchronized (out) {
                    out.write(buffer, 0, n);
                }
            }
        }
        reply(ex, 200, "");
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
