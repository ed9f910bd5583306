/*
 * Replacement for the push service (push-host.example and the per-site push config on
 * config-host.example), with its MQTT broker (Moquette, in-process) on tcp://push-host.example:1883.
 * It keeps the registered apps, devices, auth tokens, bound users, pushes and their ack counts, checks
 * each request's sign (md5 of accessId + accessKey + timestamp, as com.sohu.kzpush.utils.KeyUtil
 * computes it), lets a device on the broker only with a live auth token, and publishes pushes to the
 * "kzapp/<accessId>" (site) or "kzapp/<deviceToken>" (device) topics as "<pushId>|<json>".
 */
package servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer implements HttpHandler {

    /** A push as stored by the server, with its ack counts. */
    public static class Push {
        public int received;
        public int opened;
    }

    private static class Device {
        final long accessId;
        String userId;

        Device(long accessId) {
            this.accessId = accessId;
        }
    }

    private static class Site {
        final String requestToken;
        final Map<String, Object> config = new LinkedHashMap<>();

        Site(String requestToken) {
            this.requestToken = requestToken;
            // FS channel: the own MQTT push
            config.put("open_xm", false);
            config.put("open_hw", false);
        }
    }

    private static final long SIGN_WINDOW_SEC = 600;

    private final Gson gson = new Gson();
    private final Map<Long, String> appKeys = new ConcurrentHashMap<>();
    private final Map<String, Site> sites = new ConcurrentHashMap<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, String> tokenClients = new ConcurrentHashMap<>();
    private final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    private final Map<String, Push> pushes = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private Server broker;

    /** Registers a site's app: its push access id and key, and the request token of its config. */
    public void addSite(String siteId, String requestToken, long accessId, String accessKey) {
        sites.put(siteId, new Site(requestToken));
        appKeys.put(accessId, accessKey);
    }

    /** The site's push config (open_xm, open_hw, xm_id, xm_key, hw_id, hw_key), as served. */
    public Map<String, Object> pushConfig(String siteId) {
        return sites.get(siteId).config;
    }

    /** The device bound to a user id, or null. */
    public String userOf(String deviceToken) {
        Device device = devices.get(deviceToken);
        return device == null ? null : device.userId;
    }

    /** Topic filters that the device has subscribed on the broker. */
    public Set<String> subscriptions(String deviceToken) {
        Set<String> topics = subscriptions.get(deviceToken);
        return topics == null ? Collections.<String>emptySet() : topics;
    }

    public Push push(String pushId) {
        return pushes.get(pushId);
    }

    /**
     * Publishes a push to the site's devices (deviceToken null) or to one device, and returns its id.
     */
    public String publish(long accessId, String deviceToken, String message, String url) {
        String pushId = UUID.randomUUID().toString().replace("-", "");
        pushes.put(pushId, new Push());
        Map<String, String> data = new LinkedHashMap<>();
        data.put("message", message);
        data.put("url", url);
        String topic = "kzapp/" + (deviceToken == null ? String.valueOf(accessId) : deviceToken);
        byte[] payload = (pushId + "|" + gson.toJson(data)).getBytes(StandardCharsets.UTF_8);
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.EXACTLY_ONCE).payload(Unpooled.copiedBuffer(payload)).build(), "push-server");
        return pushId;
    }

    /** Drops the device's broker connection, as a lost network would. */
    public void dropConnection(String deviceToken) {
        broker.disconnectClient(deviceToken);
    }

    public void startBroker(String host, int port) throws IOException {
        Properties props = new Properties();
        props.setProperty("host", host);
        props.setProperty("port", String.valueOf(port));
        props.setProperty("allow_anonymous", "false");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        IAuthenticator authenticator = new IAuthenticator() {
            @Override
            public boolean checkValid(String clientId, String username, byte[] password) {
                if (password == null) {
                    return false;
                }
                String token = new String(password, StandardCharsets.UTF_8);
                Device device = devices.get(String.valueOf(clientId));
                Long expiry = tokenExpiry.get(token);
                return device != null && clientId.equals(tokenClients.get(token))
                        && String.valueOf(device.accessId).equals(username)
                        && expiry != null && expiry > System.currentTimeMillis();
            }
        };
        InterceptHandler subscribeRecorder = new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "push-server";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                Set<String> topics = subscriptions.get(msg.getClientID());
                if (topics == null) {
                    topics = ConcurrentHashMap.newKeySet();
                    subscriptions.put(msg.getClientID(), topics);
                }
                topics.add(msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        };
        broker = new Server();
        broker.startServer(new MemoryConfig(props), Collections.singletonList(subscribeRecorder),
                null, authenticator, null);
    }

    public void stopBroker() {
        broker.stopServer();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Object[] answer;
        if ("GET".equals(method) && path.startsWith("/app/config/push/")) {
            answer = pushConfig(path.substring("/app/config/push/".length()),
                    exchange.getRequestHeaders().getFirst("Request-Token"));
        } else if (!signed(params)) {
            answer = error(403, "bad sign");
        } else if ("POST".equals(method) && path.equals("/api/v1/devices/device")) {
            String deviceToken = UUID.randomUUID().toString().replace("-", "");
            devices.put(deviceToken, new Device(Long.parseLong(params.get("accessId"))));
            answer = ok(Collections.singletonMap("deviceToken", deviceToken));
        } else if ("POST".equals(method) && path.equals("/api/v1/tokens/token")) {
            answer = authToken(params);
        } else if (path.equals("/api/v1/devices/user") && ("POST".equals(method) || "DELETE".equals(method))) {
            answer = bindUser("POST".equals(method), params);
        } else if ("POST".equals(method) && path.equals("/api/v1/stats/inc")) {
            answer = ack(params);
        } else {
            answer = error(404, "not found");
        }
        byte[] body = gson.toJson(answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders((Integer) answer[0], body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object[] pushConfig(String siteId, String requestToken) {
        Site site = sites.get(siteId);
        if (site == null) {
            return error(404, "no such site");
        }
        if (!site.requestToken.equals(requestToken)) {
            return error(403, "bad request token");
        }
        return ok(site.config);
    }

    private Object[] authToken(Map<String, String> params) {
        Device device = devices.get(String.valueOf(params.get("clientId")));
        if (device == null || device.accessId != Long.parseLong(params.get("accessId"))) {
            return error(404, "no such device");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenClients.put(token, params.get("clientId"));
        tokenExpiry.put(token, System.currentTimeMillis() + Long.parseLong(params.get("ttl")) * 60000L);
        return ok(Collections.singletonMap("token", token));
    }

    private Object[] bindUser(boolean bind, Map<String, String> params) {
        Device device = devices.get(String.valueOf(params.get("deviceToken")));
        if (device == null) {
            return error(404, "no such device");
        }
        if (bind) {
            device.userId = params.get("userId");
        } else if (params.get("userId") != null && params.get("userId").equals(device.userId)) {
            device.userId = null;
        }
        return ok(null);
    }

    private Object[] ack(Map<String, String> params) {
        Push push = pushes.get(String.valueOf(params.get("pushId")));
        if (push == null || !devices.containsKey(String.valueOf(params.get("deviceToken")))) {
            return error(404, "no such push or device");
        }
        synchronized (push) {
            if ("1".equals(params.get("receive"))) {
                push.received++;
            }
            if ("1".equals(params.get("opened"))) {
                push.opened++;
            }
        }
        return ok(null);
    }

    private boolean signed(Map<String, String> params) {
        try {
            long accessId = Long.parseLong(params.get("accessId"));
            long timestamp = Long.parseLong(params.get("timestamp"));
            String key = appKeys.get(accessId);
            if (key == null || Math.abs(System.currentTimeMillis() / 1000 - timestamp) > SIGN_WINDOW_SEC) {
                return false;
            }
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((accessId + key + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02x", b & 0xff));
            }
            return sign.toString().equals(params.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }

    private static Object[] ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", 0);
        body.put("data", data);
        body.put("msg", "ok");
        return new Object[]{200, body};
    }

    private static Object[] error(int status, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", status);
        body.put("msg", msg);
        return new Object[]{status, body};
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
