/*
 * Replaces no server itself: the shared part of the replacement servers in this package, which
 * stand in for the hosts that the app talks to. It listens on 127.0.0.1, port 80 for http and
 * port 443 for https (the test certificate that the build makes in target/stubserver), hands each
 * request to the handler registered for its Host header, and starts and stops a set of
 * replacements. The app's host names reach 127.0.0.1 through the hosts file beside this class
 * (-Djdk.net.hosts.file), so the code keeps its hosts, ports, paths and schemes as written.
 *
 * The servers run beside the app, in a JVM of their own: launch() starts one from a test or from
 * the app's start, and main() is that JVM's entry:
 *   java -cp <class path> stubserver.Servers <state folder> [site pv video push ...]
 * It runs until its standard input ends. A replacement keeps what it is sent in files under the
 * state folder and answers from them.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 替代服务器的公共部分：监听80/443端口，按Host头分发请求，启动和停止一组替代服务器
 */
public class Servers {
    /** Where the build puts the test certificate: server.p12 for the servers, trust.p12 for clients. */
    public static final String TLS_DIR = "target/stubserver";
    /** Every replacement, by the name that main and launch take. */
    public static final String[] NAMES = {"site", "pv", "video", "push", "live"};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String PASSWORD = "stubserver";

    /** One replaced server: registers a handler for its host names, and may open more ports. */
    public interface Replacement {
        void start(Servers servers) throws IOException;
    }

    static Replacement create(String name) {
        switch (name) {
            case "site":
                return new SiteServer();
            case "pv":
                return new PvServer();
            case "video":
                return new VideoServer();
            case "push":
                return new PushServer();
            case "live":
                return new LiveServer();
            default:
                throw new IllegalArgumentException("no replacement server named " + name);
        }
    }

    private final File mState;
    private final Map<String, HttpHandler> mHandlers = new ConcurrentHashMap<>();
    private final List<Closeable> mClosers = new ArrayList<>();

    private Servers(File state) {
        mState = state;
    }

    /**
     * Starts the named replacements (all of them when none is named) in this JVM, keeping their
     * state under the given folder.
     */
    public static Servers start(File state, String... names) throws IOException {
        Servers servers = new Servers(state);
        state.mkdirs();
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            servers.listen(HttpServer.create(new InetSocketAddress(loopback, 80), 0));
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            servers.listen(https);
            for (String name : names.length > 0 ? names : NAMES) {
                create(name).start(servers);
            }
        } catch (IOException | RuntimeException e) {
            servers.stop();
            throw e;
        }
        return servers;
    }

    /**
     * Starts the named replacements in a JVM of their own beside this one, and returns once they
     * answer. Closing the result stops them.
     */
    public static Closeable launch(File state, String... names) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Servers.class.getName(), state.getPath()));
        command.addAll(Arrays.asList(names));
        final Process process = new ProcessBuilder(command)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(),
                StandardCharsets.UTF_8)).readLine();
        if (!"ready".equals(line)) {
            process.destroyForcibly();
            throw new IOException("the replacement servers did not start");
        }
        return new Closeable() {
            @Override
            public void close() throws IOException {
                // main stops the servers when its input ends
                process.getOutputStream().close();
                try {
                    if (!process.waitFor(10, TimeUnit.SECONDS)) {
                        process.destroyForcibly().waitFor();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
    }

    public static void main(String[] args) throws IOException {
        Servers servers = start(new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("ready");
        System.out.flush();
        System.in.transferTo(OutputStream.nullOutputStream());
        servers.stop();
        System.exit(0);
    }

    /** Answers the requests for these host names, over http and https, with the handler. */
    public void handle(HttpHandler handler, String... hosts) {
        for (String host : hosts) {
            mHandlers.put(host, handler);
        }
    }

    /** Closes c when the servers stop, after what was started later. */
    public void closeOnStop(Closeable c) {
        mClosers.add(0, c);
    }

    /** A file or folder of the replacements' stored state. */
    public File state(String name) {
        return new File(mState, name);
    }

    public void stop() {
        for (Closeable c : mClosers) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mClosers.clear();
    }

    private void listen(final HttpServer server) {
        final ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.start();
        closeOnStop(new Closeable() {
            @Override
            public void close() {
                server.stop(0);
                executor.shutdownNow();
            }
        });
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = host(exchange);
        HttpHandler handler = mHandlers.get(host);
        try {
            // the whole body first, so that a slow upload holds no replacement's lock
            exchange.setStreams(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()), null);
            if (handler == null) {
                send(exchange, 404, "text/plain", "no replacement server for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (exchange.getResponseCode() == -1) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        } finally {
            exchange.close();
        }
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(new File(TLS_DIR, "server.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    // ---- helpers for the replacements ----

    /** Name=value pairs of a query or a form body, each name with its values in order. */
    public static Map<String, List<String>> parse(String encoded) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (!params.containsKey(name)) {
                    params.put(name, new ArrayList<String>());
                }
                params.get(name).add(value);
            }
        }
        return params;
    }

    public static Map<String, List<String>> query(HttpExchange exchange) {
        return parse(exchange.getRequestURI().getRawQuery());
    }

    public static Map<String, List<String>> form(HttpExchange exchange) throws IOException {
        return parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The request's host name, without the port. */
    public static String host(HttpExchange exchange) {
        return String.valueOf(exchange.getRequestHeaders().getFirst("Host"))
                .replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
    }

    /** The first value of a parameter, or null. */
    public static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(0);
    }

    /** The value of a request cookie, or null. */
    public static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
            for (String pair : header.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(name)) {
                    return nameValue[1];
                }
            }
        }
        return null;
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    public static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json", GSON.toJson(body));
    }

    /** A successful answer, {ret: 0, msg: "", data}. */
    public static void sendData(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.addProperty("msg", "");
        answer.add("data", data);
        sendJson(exchange, 200, answer);
    }

    /** An error answer, {ret: code, msg}. */
    public static void sendError(HttpExchange exchange, int code, String msg) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("ret", code);
        error.addProperty("msg", msg);
        sendJson(exchange, code, error);
    }

    /** A stored JSON file, or null when there is none. */
    public static JsonElement readJson(File file) throws IOException {
        return file.isFile() ? JsonParser.parseString(Files.readString(file.toPath())) : null;
    }

    public static void writeJson(File file, JsonElement json) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), GSON.toJson(json));
    }

    /** A small picture in one colour that follows from the key. */
    public static byte[] png(String key) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, key.hashCode() & 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Text made safe to put into HTML. */
    public static String html(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }
}
