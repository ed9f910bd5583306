/*
 * Replaces the outside video hosts that the community composer reaches: the video-info call of
 * https://openapi.youku.com (GET /v2/videos/show_basic.json?client_id=&video_url=, answering the
 * id read from the Youku page URL and a thumbnail that it serves), the embed players that the
 * composer builds from it (player.youku.com/embed/<id>, v.qq.com/iframe/player.html?vid=<id>),
 * and the cover picture on kzcdn.itc.cn. It keeps no state.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 第三方视频服务的替代：优酷视频信息接口、播放页和封面图
 */
class VideoServer implements Servers.Replacement, HttpHandler {
    private static final String YOUKU = "openapi.youku.com";

    @Override
    public void start(Servers servers) {
        servers.handle(this, YOUKU, "player.youku.com", "v.qq.com", "kzcdn.itc.cn");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = Servers.host(ex);
        String path = ex.getRequestURI().getPath();
        Map<String, List<String>> query = Servers.query(ex);
        if (host.equals(YOUKU) && path.equals("/v2/videos/show_basic.json")) {
            String url = String.valueOf(Servers.first(query, "video_url"));
            Matcher id = Pattern.compile("youku\\.com/.*id_([\\w=]+)").matcher(url);
            if (Servers.first(query, "client_id") == null || !id.find()) {
                Servers.sendError(ex, 400, "client_id and a Youku video_url required");
                return;
            }
            JsonObject info = new JsonObject();
            info.addProperty("id", id.group(1));
            info.addProperty("link", url);
            info.addProperty("thumbnail_v2", "https://" + YOUKU + "/thumbnails/" + id.group(1) + ".png");
            Servers.sendJson(ex, 200, info);
        } else if (host.equals(YOUKU) && path.startsWith("/thumbnails/") || host.equals("kzcdn.itc.cn")) {
            Servers.send(ex, 200, "image/png", Servers.png(path));
        } else if (path.startsWith("/embed/") || path.equals("/iframe/player.html")) {
            String id = path.startsWith("/embed/") ? path.substring(7) : Servers.first(query, "vid");
            Servers.send(ex, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + Servers.html(id) + "</title></head><body><video controls></video></body></html>");
        } else {
            Servers.sendError(ex, 404, "no such endpoint");
        }
    }
}
