/*
 * Replaces the site and app servers: https://www.site.example (SiteApi, the site's pages),
 * https://www.sitehub.example (OkRequestFactory), https://app.sitehub.example (AppApi,
 * OkRequestFactory) and the site's static hosts static.sitehub.example and pic.sitehub.example.
 * It keeps, in the state folder, the site's config (nav, generalconfig, appconfig: first copied
 * from the app's src/main/res/raw files), the app version it offers (site/version.json, first
 * copied from seed/, which may be replaced to offer another), the forums with their tags
 * and the topics posted to them, the users with their login tokens, and the uploaded files, and
 * answers from them. Every host answers every path. The pages (home, the pages that the nav
 * config names, forums, the personal page) show the user of the access_token cookie that the
 * WeChat login sets.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 站点服务器和App配置服务器的替代：站点配置、版本、用户登录、论坛标签和话题、文件上传、站点页面
 */
class SiteServer implements Servers.Replacement, HttpHandler {
    private static final String SEED = "stubs/stubserver/seed/";
    private static final String RAW = "src/main/res/raw/";
    private static final String PIC = "https://pic.sitehub.example";
    private Servers mServers;

    @Override
    public void start(Servers servers) throws IOException {
        mServers = servers;
        for (String name : new String[]{"nav", "generalconfig", "appconfig", "version"}) {
            File stored = servers.state("site/" + name + ".json");
            if (!stored.isFile()) {
                stored.getParentFile().mkdirs();
                Files.copy(new File((name.equals("version") ? SEED : RAW) + name + ".json").toPath(), stored.toPath());
            }
        }
        servers.handle(this, "www.site.example", "www.sitehub.example", "app.sitehub.example",
                "static.sitehub.example", "pic.sitehub.example");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        Map<String, List<String>> query = Servers.query(ex);
        Matcher m;
        if (path.equals("/site/ajax-site-public-info")) {
            sendFile(ex, mServers.state("site/nav.json"));
        } else if ((m = match("/app/[^/]+/(config-app|general-app|check-site-version)", path)) != null) {
            String name = m.group(1).equals("config-app") ? "appconfig"
                    : m.group(1).equals("general-app") ? "generalconfig" : "version";
            sendFile(ex, mServers.state("site/" + name + ".json"));
        } else if (post && path.equals("/club/apiv1/union/app-wx-login")) {
            login(ex, Servers.form(ex));
        } else if (path.equals("/passport/main/api/app/users/me")) {
            JsonObject user = user(Servers.first(query, "access_token"));
            if (user == null) {
                Servers.sendError(ex, 401, "not logged in");
            } else {
                JsonObject data = new JsonObject();
                data.add("user_id", user.get("_id"));
                Servers.sendData(ex, data);
            }
        } else if (path.equals("/club/apiv1/me")) {
            sendUser(ex, user(Servers.cookie(ex, "access_token")));
        } else if ((m = match("/apiv1/users/(\\w+)", path)) != null) {
            sendUser(ex, accounts().getAsJsonObject("users").getAsJsonObject(m.group(1)));
        } else if ((m = match("/apiv1/forums/(\\w+)/(tags|default_tag_option)", path)) != null) {
            Servers.sendJson(ex, 200, forum(m.group(1)).get(m.group(2).equals("tags") ? "tags" : "option"));
        } else if (post && (m = match("/apiv1/forums/(\\w+)/topics", path)) != null) {
            postTopic(ex, m.group(1));
        } else if (path.equals("/club/apiv1/me/video-url")) {
            videoInfo(ex, Servers.first(query, "type"), Servers.first(query, "url"));
        } else if (post && path.equals("/club/apiv1/me/upload")) {
            upload(ex);
        } else if ((m = match("/files/([\\w.-]+)", path)) != null && mServers.state("files/" + m.group(1)).isFile()) {
            String type = URLConnection.guessContentTypeFromName(m.group(1));
            ex.getResponseHeaders().set("Cache-Control", "max-age=600");
            Servers.send(ex, 200, type != null ? type : "application/octet-stream",
                    Files.readAllBytes(mServers.state("files/" + m.group(1)).toPath()));
        } else if ((m = match("/img/([\\w.-]+)\\.png", path)) != null) {
            ex.getResponseHeaders().set("Cache-Control", "max-age=600");
            Servers.send(ex, 200, "image/png", Servers.png(m.group(1)));
        } else if (path.equals("/site.css")) {
            JsonObject theme = nav().getAsJsonObject("theme");
            ex.getResponseHeaders().set("Cache-Control", "max-age=600");
            Servers.send(ex, 200, "text/css", "header, nav { background: " + theme.get("color-t").getAsString()
                    + "; color: " + theme.get("color-b").getAsString() + "; }\n");
        } else {
            page(ex, path);
        }
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        Servers.send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(file.toPath()));
    }

    private static void sendUser(HttpExchange ex, JsonObject user) throws IOException {
        if (user == null) {
            Servers.sendError(ex, 404, "no such user");
        } else {
            Servers.sendJson(ex, 200, user);
        }
    }

    private JsonObject nav() throws IOException {
        return Servers.readJson(mServers.state("site/nav.json")).getAsJsonObject().getAsJsonObject("data");
    }

    private JsonObject accounts() throws IOException {
        JsonElement stored = Servers.readJson(mServers.state("accounts.json"));
        return (stored != null ? stored : JsonParser.parseString("{\"users\": {}, \"codes\": {}, \"tokens\": {}}")).getAsJsonObject();
    }

    /** The user that a login token belongs to, or null. */
    private JsonObject user(String token) throws IOException {
        JsonObject accounts = accounts();
        JsonElement id = token == null ? null : accounts.getAsJsonObject("tokens").get(token);
        return id == null ? null : accounts.getAsJsonObject("users").getAsJsonObject(id.getAsString());
    }

    /**
     * The WeChat login exchange: the code stands for a WeChat user, who becomes a site user at the
     * first login. Answers a new token as a plain-text body, and sets it as the access_token cookie.
     */
    private void login(HttpExchange ex, Map<String, List<String>> form) throws IOException {
        String code = Servers.first(form, "code");
        if (code == null || code.isEmpty()) {
            Servers.sendError(ex, 400, "code required");
            return;
        }
        JsonObject accounts = accounts();
        JsonObject users = accounts.getAsJsonObject("users");
        JsonObject codes = accounts.getAsJsonObject("codes");
        if (!codes.has(code)) {
            String id = String.valueOf(users.size() + 1);
            JsonObject user = new JsonObject();
            user.addProperty("_id", id);
            user.addProperty("nick", "微信用户" + id);
            user.addProperty("signature", "");
            user.addProperty("mobile", "");
            JsonObject avatar = new JsonObject();
            for (String size : new String[]{"large", "mid", "tiny"}) {
                avatar.addProperty(size, PIC + "/img/avatar-" + id + "-" + size + ".png");
            }
            user.add("avatar", avatar);
            users.add(id, user);
            codes.addProperty(code, id);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        accounts.getAsJsonObject("tokens").add(token, codes.get(code));
        Servers.writeJson(mServers.state("accounts.json"), accounts);
        ex.getResponseHeaders().add("Set-Cookie", "access_token=" + token + "; Path=/");
        Servers.send(ex, 200, "text/plain; charset=utf-8", token);
    }

    /** A forum with its tags, tag option and topics; a forum not seen before starts from the seed. */
    private JsonObject forum(String id) throws IOException {
        JsonElement stored = Servers.readJson(mServers.state("forums/" + id + ".json"));
        return (stored != null ? stored : Servers.readJson(new File(SEED + "forum.json"))).getAsJsonObject();
    }

    /** Stores the posted fields as a topic of the forum (name[] fields as lists), by the logged-in user if any. */
    private void postTopic(HttpExchange ex, String forumId) throws IOException {
        JsonObject forum = forum(forumId);
        JsonArray topics = forum.getAsJsonArray("topics");
        JsonObject topic = new JsonObject();
        topic.addProperty("topic_id", String.valueOf(topics.size() + 1));
        topic.addProperty("forum_id", forumId);
        for (Map.Entry<String, List<String>> field : Servers.form(ex).entrySet()) {
            String name = field.getKey();
            if (name.endsWith("[]")) {
                JsonArray values = new JsonArray();
                for (String value : field.getValue()) {
                    values.add(value);
                }
                topic.add(name.substring(0, name.length() - 2), values);
            } else {
                topic.addProperty(name, field.getValue().get(0));
            }
        }
        JsonObject author = user(Servers.cookie(ex, "access_token"));
        if (author != null) {
            topic.add("author", author);
        }
        topic.addProperty("created_at", System.currentTimeMillis());
        topics.add(topic);
        Servers.writeJson(mServers.state("forums/" + forumId + ".json"), forum);
        Servers.sendData(ex, topic);
    }

    /**
     * A sohu or tudou video's info, read from its page URL: the video id is the URL's last path
     * segment. sohu is answered bare, tudou inside {ret, msg, data}.
     */
    private void videoInfo(HttpExchange ex, String type, String url) throws IOException {
        String host = "sohu".equals(type) ? "tv.sohu.com" : "tudou".equals(type) ? "www.tudou.com" : null;
        Matcher m = Pattern.compile("/([\\w-]+)(\\.\\w+)?/?([?#].*)?$").matcher(String.valueOf(url));
        if (host == null || !String.valueOf(url).contains(host) || !m.find()) {
            Servers.sendError(ex, 400, "not a " + type + " video page: " + url);
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("image", PIC + "/img/" + type + "-" + m.group(1) + ".png");
        info.addProperty("play_url", "https://www.sitehub.example/club/video/" + type + "/" + m.group(1));
        if (type.equals("sohu")) {
            Servers.sendJson(ex, 200, info);
        } else {
            Servers.sendData(ex, info);
        }
    }

    /** Stores the multipart part "file" under files/ and answers the URL that serves it. */
    private void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"")
                    .matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
            if (name.find()) {
                File dir = mServers.state("files");
                dir.mkdirs();
                String stored = (dir.list().length + 1) + "-" + name.group(1).replaceAll("[^\\w.-]", "_");
                Files.write(new File(dir, stored).toPath(),
                        part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                Servers.sendData(ex, new JsonPrimitive(PIC + "/files/" + stored));
                return;
            }
        }
        Servers.sendError(ex, 400, "no file part");
    }

    /** The site's pages, each with the nav config's menu and the logged-in user's name. */
    private void page(HttpExchange ex, String path) throws IOException {
        String home = "https://" + Servers.host(ex);
        JsonObject nav = nav();
        JsonObject user = user(Servers.cookie(ex, "access_token"));
        StringBuilder body = new StringBuilder();
        String title = null;
        Matcher m;
        if (path.isEmpty() || path.equals("/")) {
            title = nav.get("site_name").getAsString();
            body.append(user != null ? "<p>" + Servers.html(user.get("nick").getAsString()) + "</p>"
                    : "<p><a href=\"/auth/me\">登录</a></p>");
        } else if (path.equals("/auth/me")) {
            title = "我的";
            if (user != null) {
                body.append("<img src=\"").append(user.getAsJsonObject("avatar").get("mid").getAsString())
                        .append("\"><p>").append(Servers.html(user.get("nick").getAsString()))
                        .append("</p><a href=\"warden://api/logout?redirect=").append(encode(home))
                        .append("\">退出登录</a>");
            } else {
                body.append("<a href=\"warden://api/wxLogin?redirect=").append(encode(home + path))
                        .append("\">微信登录</a>");
            }
        } else if ((m = match("/clubv2/forums/(\\w+)", path)) != null) {
            title = "社区";
            body.append("<a href=\"warden://api/nativePost?postType=1&forumId=").append(m.group(1))
                    .append("\">发帖</a>");
            JsonArray topics = forum(m.group(1)).getAsJsonArray("topics");
            for (int i = topics.size() - 1; i >= 0; i--) {
                JsonObject topic = topics.get(i).getAsJsonObject();
                body.append("<article><h3>").append(Servers.html(text(topic, "title")))
                        .append("</h3><p>").append(Servers.html(text(topic, "content"))).append("</p>");
                if (topic.has("attachment_urls")) {
                    for (JsonElement url : topic.getAsJsonArray("attachment_urls")) {
                        body.append("<img src=\"").append(Servers.html(url.getAsString())).append("\">");
                    }
                }
                body.append("</article>");
            }
        } else if ((m = match("/club/video/(\\w+)/([\\w-]+)", path)) != null) {
            title = m.group(2);
            body.append("<video controls poster=\"").append(PIC).append("/img/").append(m.group(1))
                    .append("-").append(m.group(2)).append(".png\"></video>");
        } else {
            for (JsonElement item : nav.getAsJsonObject("nav").getAsJsonArray("menus")) {
                if (path.equals(URI.create(item.getAsJsonObject().get("link").getAsString()).getPath())) {
                    title = item.getAsJsonObject().get("title").getAsString();
                }
            }
        }
        if (title == null) {
            Servers.send(ex, 404, "text/html", "<!DOCTYPE html><title>404</title><p>no page " + Servers.html(path));
            return;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(Servers.html(title))
                .append("</title><link rel=\"stylesheet\" href=\"https://static.sitehub.example/site.css\"></head><body><header>")
                .append(Servers.html(nav.get("site_name").getAsString())).append("</header><nav>");
        for (JsonElement item : nav.getAsJsonObject("nav").getAsJsonArray("menus")) {
            html.append("<a href=\"").append(Servers.html(item.getAsJsonObject().get("link").getAsString())).append("\">")
                    .append(Servers.html(item.getAsJsonObject().get("title").getAsString())).append("</a> ");
        }
        html.append("</nav><main>").append(body).append("</main></body></html>");
        Servers.send(ex, 200, "text/html", html.toString());
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) ? json.get(name).getAsString() : "";
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
