/*
 * Replaces the push service: its HTTP API at https://push-host.example/ (KzPush, FsPush,
 * SendAckService, ACK), the per-site push config at https://config-host.example/app/config/push/<siteId>
 * (KzPush.requestPushConfig), and its MQTT broker at ssl://push-host.example:8883 (Moquette, run in
 * this JVM, with the servers' test certificate). The app (siteId, requestToken, accessId,
 * accessKey) comes from the manifest's meta-data siteId, requestToken, pushId, pushKey, and goes to push/app.json in the state folder; the push
 * config served (seed/push.json: the FS channel, Xiaomi and Huawei closed) goes to
 * push/config.json, which may be replaced to open another channel. push/state.json
 * keeps the devices with their bound user and broker subscriptions, the auth tokens, and each push
 * with its receive and open counts.
 * Requests are signed: sign = md5 hex of accessId + accessKey + timestamp (seconds), as
 * com.sohu.kzpush.utils.KeyUtil makes it. The broker lets a device in with its device token as
 * client id, the access id as user name and a live auth token as password. POST api/v1/pushes
 * (message, url, and deviceToken for one device) is how the site sends a push: it is published at
 * QoS 2 to "kzapp/<accessId>" (all the site's devices) or "kzapp/<deviceToken>" as
 * "<pushId>|{"message":..,"url":..}", and answers the pushId.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 推送服务器的替代：设备注册、认证token、用户绑定、到达/打开统计、站点推送配置、发送推送，以及MQTT broker
 */
class PushServer implements Servers.Replacement, HttpHandler {
    private static final String MANIFEST = "src/main/AndroidManifest.xml";
    private static final String SEED = "stubs/stubserver/seed/push.json";
    private static final long SIGN_WINDOW_SEC = 600;
    private Servers mServers;
    private JsonObject mApp;
    private Server mBroker;

    @Override
    public void start(Servers servers) throws IOException {
        mServers = servers;
        if (!servers.state("push/app.json").isFile()) {
            Servers.writeJson(servers.state("push/app.json"), appOfManifest());
            Servers.writeJson(servers.state("push/config.json"), Servers.readJson(new File(SEED)));
        }
        mApp = Servers.readJson(servers.state("push/app.json")).getAsJsonObject();
        servers.handle(this, "push-host.example", "config-host.example");

        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", BrokerConstants.DISABLED_PORT_BIND);
        props.setProperty("ssl_port", "8883");
        props.setProperty("jks_path", new File(Servers.TLS_DIR, "server.p12").getPath());
        props.setProperty("key_store_type", "pkcs12");
        props.setProperty("key_store_password", Servers.PASSWORD);
        props.setProperty("key_manager_password", Servers.PASSWORD);
        props.setProperty("allow_anonymous", "false");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        final Server broker = new Server();
        broker.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "push";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscribed(msg.getClientID(), msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        }), null, new IAuthenticator() {
            @Override
            public boolean checkValid(String clientId, String username, byte[] password) {
                return password != null && mayConnect(clientId, username, new String(password, StandardCharsets.UTF_8));
            }
        }, null);
        servers.closeOnStop(new Closeable() {
            @Override
            public void close() {
                broker.stopServer();
            }
        });
        mBroker = broker;
    }

    /** The manifest's meta-data, as KZApplication reads it (siteId, requestToken, pushId lose a 1-letter prefix). */
    private static JsonObject appOfManifest() {
        JsonObject app = new JsonObject();
        try {
            NodeList metaData = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(MANIFEST)).getElementsByTagName("meta-data");
            for (int i = 0; i < metaData.getLength(); i++) {
                Element item = (Element) metaData.item(i);
                String name = item.getAttribute("android:name");
                String value = item.getAttribute("android:value");
                if (name.equals("siteId") || name.equals("requestToken")) {
                    app.addProperty(name, value.substring(1));
                } else if (name.equals("pushId")) {
                    app.addProperty("accessId", Long.parseLong(value.substring(1)));
                } else if (name.equals("pushKey")) {
                    app.addProperty("accessKey", value);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + MANIFEST, e);
        }
        return app;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (Servers.host(ex).equals("config-host.example")) {
            if (!path.equals("/app/config/push/" + mApp.get("siteId").getAsString())) {
                Servers.sendError(ex, 404, "no such site");
            } else if (!mApp.get("requestToken").getAsString().equals(ex.getRequestHeaders().getFirst("Request-Token"))) {
                Servers.sendError(ex, 403, "wrong request token");
            } else {
                sendData(ex, Servers.readJson(mServers.state("push/config.json")));
            }
            return;
        }
        Map<String, List<String>> form = Servers.form(ex);
        if (!signed(form)) {
            Servers.sendError(ex, 403, "wrong sign");
            return;
        }
        JsonObject state = state();
        JsonObject devices = state.getAsJsonObject("devices");
        JsonObject device = devices.getAsJsonObject(String.valueOf(Servers.first(form, "deviceToken")));
        if ("POST".equals(method) && path.equals("/api/v1/devices/device")) {
            String deviceToken = newId();
            JsonObject created = new JsonObject();
            created.add("subscriptions", new JsonArray());
            devices.add(deviceToken, created);
            sendData(ex, object("deviceToken", deviceToken));
        } else if ("POST".equals(method) && path.equals("/api/v1/tokens/token")) {
            if (!devices.has(String.valueOf(Servers.first(form, "clientId")))) {
                Servers.sendError(ex, 404, "no such device");
                return;
            }
            String token = newId();
            JsonObject entry = object("clientId", Servers.first(form, "clientId"));
            entry.addProperty("expires", System.currentTimeMillis()
                    + Long.parseLong(Servers.first(form, "ttl")) * 60000L);
            state.getAsJsonObject("tokens").add(token, entry);
            sendData(ex, object("token", token));
        } else if (path.equals("/api/v1/devices/user") && device != null
                && ("POST".equals(method) || "DELETE".equals(method))) {
            if ("POST".equals(method)) {
                device.addProperty("userId", Servers.first(form, "userId"));
            } else if (new JsonPrimitive(String.valueOf(Servers.first(form, "userId"))).equals(device.get("userId"))) {
                device.remove("userId");
            }
            sendData(ex, null);
        } else if ("POST".equals(method) && path.equals("/api/v1/stats/inc") && device != null
                && state.getAsJsonObject("pushes").has(String.valueOf(Servers.first(form, "pushId")))) {
            JsonObject push = state.getAsJsonObject("pushes").getAsJsonObject(Servers.first(form, "pushId"));
            for (String count : new String[]{"receive", "opened"}) {
                if ("1".equals(Servers.first(form, count))) {
                    push.addProperty(count, push.get(count).getAsInt() + 1);
                }
            }
            sendData(ex, null);
        } else if ("POST".equals(method) && path.equals("/api/v1/pushes")) {
            String deviceToken = Servers.first(form, "deviceToken");
            if (deviceToken != null && device == null) {
                Servers.sendError(ex, 404, "no such device");
                return;
            }
            String pushId = newId();
            JsonObject push = object("topic", "kzapp/" + (deviceToken != null ? deviceToken : mApp.get("accessId").getAsString()));
            push.addProperty("receive", 0);
            push.addProperty("opened", 0);
            state.getAsJsonObject("pushes").add(pushId, push);
            JsonObject data = object("message", Servers.first(form, "message"));
            data.addProperty("url", Servers.first(form, "url"));
            byte[] payload = (pushId + "|" + Servers.GSON.toJson(data)).getBytes(StandardCharsets.UTF_8);
            mBroker.internalPublish(MqttMessageBuilders.publish().topicName(push.get("topic").getAsString())
                    .retained(false).qos(MqttQoS.EXACTLY_ONCE).payload(Unpooled.copiedBuffer(payload)).build(), "push");
            sendData(ex, object("pushId", pushId));
        } else {
            Servers.sendError(ex, 404, "no such endpoint, device or push");
            return;
        }
        Servers.writeJson(mServers.state("push/state.json"), state);
    }

    private synchronized boolean mayConnect(String clientId, String username, String password) {
        JsonObject token = state().getAsJsonObject("tokens").getAsJsonObject(password);
        return mApp.get("accessId").getAsString().equals(username) && token != null
                && token.get("clientId").getAsString().equals(clientId)
                && token.get("expires").getAsLong() > System.currentTimeMillis();
    }

    private synchronized void subscribed(String clientId, String topic) {
        JsonObject state = state();
        JsonObject device = state.getAsJsonObject("devices").getAsJsonObject(clientId);
        if (device != null && !device.getAsJsonArray("subscriptions").contains(new JsonPrimitive(topic))) {
            device.getAsJsonArray("subscriptions").add(topic);
            try {
                Servers.writeJson(mServers.state("push/state.json"), state);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private JsonObject state() {
        try {
            JsonElement stored = Servers.readJson(mServers.state("push/state.json"));
            if (stored != null) {
                return stored.getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject state = new JsonObject();
        for (String name : new String[]{"devices", "tokens", "pushes"}) {
            state.add(name, new JsonObject());
        }
        return state;
    }

    private boolean signed(Map<String, List<String>> form) {
        try {
            long timestamp = Long.parseLong(Servers.first(form, "timestamp"));
            String accessId = mApp.get("accessId").getAsString();
            byte[] digest = MessageDigest.getInstance("MD5").digest((accessId
                    + mApp.get("accessKey").getAsString() + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02x", b & 0xff));
            }
            return accessId.equals(Servers.first(form, "accessId")) && sign.toString().equals(Servers.first(form, "sign"))
                    && Math.abs(System.currentTimeMillis() / 1000 - timestamp) <= SIGN_WINDOW_SEC;
        } catch (Exception e) {
            return false;
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject object(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    /** The push service's answer: {code: 0, data, msg}. */
    private static void sendData(HttpExchange ex, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", data);
        answer.addProperty("msg", "ok");
        Servers.sendJson(ex, 200, answer);
    }
}
