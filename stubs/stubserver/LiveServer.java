/*
 * Replaces the live-video backend (LiveService's host, api.livestore.example): streams of a site
 * with their scene (title, introduction), the chat room of each stream and its members, the ACKs
 * that keep a live on air, the upload signature, the uploaded recordings (the COS stand-in hands
 * them here) and their playback URL. Which sites may broadcast, and the phone numbers of their
 * hosts, come from the seed (seed/live.json); everything else from what the app sends. State:
 * live.json and the folder live-files under the state folder.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播后台的替代服务器
 */
class LiveServer implements Servers.Replacement, HttpHandler {
    static final String HOST = "api.livestore.example";
    private static final String SEED = "stubs/stubserver/seed/live.json";
    /** A live whose host sent no ACK for this long (it sends one every 15 s) is away (status 3). */
    static final long AWAY_AFTER_SECONDS = 45;
    private static final int PAGE = 10;
    private static final int STATUS_NEW = 0, STATUS_LIVING = 1, STATUS_PLAYBACK = 2, STATUS_AFK = 3;

    private File mStateFile;
    private File mFiles;
    private final SecureRandom mRandom = new SecureRandom();

    /** 存储的状态 */
    static class State {
        int seq;
        Map<String, Site> sites = new LinkedHashMap<>();
        Map<String, Stream> streams = new LinkedHashMap<>();
        List<String> signs = new ArrayList<>();
    }

    static class Site {
        List<String> phones = new ArrayList<>();
    }

    static class Stream {
        String siteId, streamName, pushUrl, pullUrl, RTMPPullUrl, liveType, ownerId, roomId;
        String sceneName, sceneIntroduce, videoUrl;
        long createdAt, lastActive, duration;
        int status, memberCount;
        List<String> members = new ArrayList<>();
        List<String> joined = new ArrayList<>();
    }

    @Override
    public void start(Servers servers) throws IOException {
        mStateFile = servers.state("live.json");
        mFiles = servers.state("live-files");
        if (!mStateFile.isFile()) {
            State state = Servers.GSON.fromJson(Files.readString(new File(SEED).toPath()), State.class);
            save(state);
        }
        servers.handle(this, HOST);
    }

    private State load() throws IOException {
        return Servers.GSON.fromJson(Files.readString(mStateFile.toPath()), State.class);
    }

    private void save(State state) throws IOException {
        Servers.writeJson(mStateFile, Servers.GSON.toJsonTree(state));
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/cos/tj/")) {
            cos(exchange, path.substring("/cos/tj/".length()));
            return;
        }
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, List<String>> params = post ? Servers.form(exchange) : Servers.query(exchange);
        State state = load();
        String siteId = Servers.first(params, "siteId");
        Stream stream = state.streams.get(String.valueOf(Servers.first(params, "streamName")));
        if (stream != null && !stream.siteId.equals(siteId)) {
            stream = null;
        }
        long now = System.currentTimeMillis() / 1000;
        switch ((post ? "POST " : "GET ") + path) {
            case "GET /live/store/zhibo/validSite":
                valid(exchange, state.sites.containsKey(siteId));
                return;
            case "GET /live/store/zhibo/validPhone":
                Site site = state.sites.get(siteId);
                valid(exchange, site != null && site.phones.contains(Servers.first(params, "phone")));
                return;
            case "GET /live/qcloud/appsign":
                String sign = String.format("%032x", new java.math.BigInteger(128, mRandom));
                state.signs.add(sign);
                if (state.signs.size() > 100) {
                    state.signs.remove(0);
                }
                save(state);
                Servers.sendJson(exchange, 200, Collections.singletonMap("sign", sign));
                return;
            case "POST /live/store/stream/create":
                if (!state.sites.containsKey(siteId)) {
                    Servers.sendError(exchange, 403, "site " + siteId + " may not broadcast");
                    return;
                }
                stream = new Stream();
                stream.siteId = siteId;
                stream.streamName = "live" + (++state.seq);
                stream.liveType = Servers.first(params, "liveType");
                stream.pushUrl = "rtmp://push." + HOST + "/live/" + stream.streamName;
                stream.RTMPPullUrl = "rtmp://pull." + HOST + "/live/" + stream.streamName;
                stream.pullUrl = "http://pull." + HOST + "/live/" + stream.streamName + ".flv";
                stream.createdAt = now;
                state.streams.put(stream.streamName, stream);
                save(state);
                Servers.sendJson(exchange, 200, stream);
                return;
            case "GET /live/store/stream/list/all":
                List<Stream> shown = new ArrayList<>();
                for (Stream s : state.streams.values()) {
                    if (s.siteId.equals(siteId) && answer(s, now).status != STATUS_NEW) {
                        shown.add(0, s);
                    }
                }
                String offset = Servers.first(params, "offset");
                int from = Math.min(shown.size(), offset == null ? 0 : Integer.parseInt(offset));
                Servers.sendJson(exchange, 200, shown.subList(from, Math.min(shown.size(), from + PAGE)));
                return;
            case "POST /live/store/chat/room/join":
            case "POST /live/store/chat/room/leave":
                stream = null;
                for (Stream s : state.streams.values()) {
                    if (s.siteId.equals(siteId) && s.roomId != null && s.roomId.equals(Servers.first(params, "roomId"))) {
                        stream = s;
                    }
                }
                break;
            default:
                break;
        }
        if (stream == null) {
            Servers.sendError(exchange, 404, "no such stream or room in site " + siteId);
            return;
        }
        switch ((post ? "POST " : "GET ") + path) {
            case "POST /live/store/stream/ack":
                String status = Servers.first(params, "status");
                if ("1".equals(status)) {
                    stream.status = STATUS_LIVING;
                } else if ("2".equals(status)) {
                    stream.status = stream.videoUrl != null ? STATUS_PLAYBACK : STATUS_NEW;
                } else {
                    Servers.sendError(exchange, 400, "unknown ack status " + status);
                    return;
                }
                stream.lastActive = now;
                break;
            case "POST /live/store/stream/delete":
                state.streams.remove(stream.streamName);
                break;
            case "POST /live/store/stream/scene/config":
                stream.sceneName = Servers.first(params, "sceneName");
                stream.sceneIntroduce = Servers.first(params, "introduce");
                break;
            case "POST /live/store/stream/scene/videoUrl":
                stream.videoUrl = Servers.first(params, "videoUrl");
                stream.duration = Long.parseLong(Servers.first(params, "duration"));
                stream.status = STATUS_PLAYBACK;
                break;
            case "POST /live/store/chat/room/create":
                if (stream.roomId == null) {
                    stream.roomId = "room" + (++state.seq);
                    stream.ownerId = Servers.first(params, "ownerId");
                    stream.members.add(stream.ownerId);
                    stream.joined.add(stream.ownerId);
                }
                save(state);
                Map<String, String> room = new HashMap<>();
                room.put("roomId", stream.roomId);
                room.put("streamName", stream.streamName);
                room.put("ownerId", stream.ownerId);
                Servers.sendJson(exchange, 200, room);
                return;
            case "POST /live/store/chat/room/join":
                String member = Servers.first(params, "memberId");
                if (!stream.members.contains(member)) {
                    stream.members.add(member);
                }
                if (!stream.joined.contains(member)) {
                    stream.joined.add(member);
                }
                break;
            case "POST /live/store/chat/room/leave":
                stream.members.remove(Servers.first(params, "memberId"));
                break;
            case "GET /live/store/stream/list/item":
            case "GET /live/store/stream/scene/config":
            case "GET /live/store/stream/scene/room":
                Servers.sendJson(exchange, 200, answer(stream, now));
                return;
            default:
                Servers.sendError(exchange, 404, "no " + exchange.getRequestMethod() + " " + path);
                return;
        }
        save(state);
        Servers.sendJson(exchange, 200, Collections.emptyMap());
    }

    /** The stream as the app reads it: away once its ACKs stop, and how many people joined its room. */
    private static Stream answer(Stream stream, long now) {
        if (stream.status == STATUS_LIVING && now - stream.lastActive > AWAY_AFTER_SECONDS) {
            stream.status = STATUS_AFK;
        }
        stream.memberCount = stream.joined.size();
        return stream;
    }

    /** Uploads (POST, with a signature this server gave) and downloads (GET) of recordings. */
    private void cos(HttpExchange exchange, String path) throws IOException {
        File file = new File(mFiles, path);
        if (path.contains("..")) {
            Servers.sendError(exchange, 400, "bad path " + path);
        } else if ("GET".equals(exchange.getRequestMethod())) {
            if (file.isFile()) {
                Servers.send(exchange, 200, "video/mp4", Files.readAllBytes(file.toPath()));
            } else {
                Servers.sendError(exchange, 404, "no file " + path);
            }
        } else if (!load().signs.contains(exchange.getRequestHeaders().getFirst("Authorization"))) {
            cosAnswer(exchange, 403, -1, "signature not valid", null);
        } else if (file.isFile() && "1".equals(Servers.first(Servers.query(exchange), "insertOnly"))) {
            cosAnswer(exchange, 409, -2, "file already exists", null);
        } else {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), exchange.getRequestBody().readAllBytes());
            Map<String, String> data = new HashMap<>();
            data.put("source_url", "https://" + HOST + "/cos/tj/" + path);
            data.put("url", "https://" + HOST + "/cos/tj/" + path);
            data.put("resource_path", "/" + path);
            cosAnswer(exchange, 200, 0, "SUCCESS", data);
        }
    }

    private static void cosAnswer(HttpExchange exchange, int httpCode, int code, String message, Object data) throws IOException {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("data", data);
        Servers.sendJson(exchange, httpCode, answer);
    }

    private static void valid(HttpExchange exchange, boolean valid) throws IOException {
        Servers.sendJson(exchange, 200, Collections.singletonMap("valid", valid));
    }
}
