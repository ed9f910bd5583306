/*
 * Builds OkHttp Request objects for site config and info, navigation info, topic posting, video
 * lookup and file upload. Each method fills a URL template by %s substitution through a fresh
 * Formatter and prefixes a base host fixed at class load. GET builders carry only a URL; the topic
 * builder posts a form body and the upload builder a multipart body. Methods are static and keep
 * no state between calls, so any can be called alone in any order.
 */
package lib.kuaizhan.sohu.com.baselib.network;

import android.text.TextUtils;

import java.io.File;
import java.util.Formatter;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.communitymode.Photo;
import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkRequestFactory {
    private static final String APP_KUAIZHAN_HOST = "https://app.sitehub.example";
    private static final String APP_T1_HOST = "http://t1.app.sitehub-test.example";
    private static final String KUAIZHAN_HOST = "https://www.sitehub.example";
    private static final String T1_HOST = "http://www.sitehub-staging.example";


    private static final String BASE_URL;
    private static final String BASE_APP_URL;

    static {
        // Production hosts are fixed here at class load; every relative template below is appended
        // to one of these two.
        BASE_URL = KUAIZHAN_HOST;
        BASE_APP_URL = APP_KUAIZHAN_HOST;
    }

    private static final String GET_APP_CONFIG = "/app/%s/config-app";
    private static final String GET_SITE_INFO = "/app/%s/general-app";
    private static final String GET_NAVI_INFO = "/site/ajax-site-public-info?site_id=%s";
    private static final String SEND_TOPIC_REQ = "/apiv1/forums/%s/topics";
    private static final String CLUB_VIDEO_INFO = "/club/apiv1/me/video-url?type=%s&url=%s";
    private static final String YOUKU_VIDEO_INFO = "https://openapi.youku.com/v2/videos/show_basic.json?client_id=YOUR_YOUKU_CLIENT_ID&video_url=%s";
    private static final String AUDIO_JSON = "{\"url\":\"%s\"}";
    private static final String UPLOAD_URL = "/club/apiv1/me/upload";


    /**
     * 获得获取站点信息请求
     */
    public static Request getSiteInfoRequest(String siteId) {
        // For siteId 123 this gives BASE_APP_URL followed by /app/123/general-app; a null siteId
        // is formatted as the text null.
        String requestUrl = new Formatter().format(BASE_APP_URL + GET_SITE_INFO, siteId).toString();
        return new Request.Builder().url(requestUrl).get().build();
    }

    /**
     * 获得APP配置更新请求
     * @param siteId 站点ID
     */
    public static Request getAppConfigRequest(String siteId) {
        String requestUrl = new Formatter().format(BASE_APP_URL + GET_APP_CONFIG, siteId).toString();
        return new Request.Builder().url(requestUrl).get().build();
    }

    public static Request getNaviInfo(String siteId) {
        // Uses the www host, not the app host, with siteId placed in the site_id query parameter.
        String requestUrl = new Formatter().format(BASE_URL + GET_NAVI_INFO, siteId).toString();
        return new Request.Builder().url(requestUrl).get().build();
    }

    public static Request getSendTopicRequest(String forumId, List<Tag> tags, String title, String content,
                                              List<Photo> photos, String videoUrl, String audioUrl,
                                              String longitude, String latitude, String address,
                                              int videoType, String videoInfo) {
        String requestUrl = new Formatter().format(BASE_URL + SEND_TOPIC_REQ, forumId).toString();
        // Current time in milliseconds is appended as a query parameter, so two identical posts
        // still get distinct URLs.
        requestUrl += "?timestamp=" + System.currentTimeMillis();

        FormBody.Builder builder = new FormBody.Builder();
        //添加话题标签
        if (tags != null && tags.size() > 0) {
            // Each tag adds another tag_ids[] field, so the server sees the key repeated once per
            // tag.
            for (int i = 0; i < tags.size(); i++) {
                builder.add("tag_ids[]", tags.get(i).tagId);
            }
        }
        // title and content are always sent; null or empty input becomes an empty string.
        if (!TextUtils.isEmpty(title)) {
            builder.add("title", title);
        } else {
            builder.add("title", "");
        }
        if (!TextUtils.isEmpty(content)) {
            builder.add("content", content);
        } else {
            builder.add("content", "");
        }
        //添加图片
        if (photos != null && photos.size() > 0) {
            for (int i = 0; i < photos.size(); i++) {
                // Only each photo's remoteUrl is sent, one attachment_urls[] field per photo.
                builder.add("attachment_urls[]", photos.get(i).remoteUrl);
            }
        }
        // videoUrl gates both branches: with an empty videoUrl, videoInfo is dropped even for
        // types other than 200.
        if (!TextUtils.isEmpty(videoUrl)) {
            // 类型200提交视频地址，其他类型提交网络视频信息
            if (videoType == 200) {
                builder.add("video_urls[]", videoUrl);
            } else {
                if (!TextUtils.isEmpty(videoInfo)) {
                    builder.add("internet_videos[]", videoInfo);
                }
            }

        }
        if (!TextUtils.isEmpty(audioUrl)) {
            // audioUrl is wrapped in a JSON object with a url key and sent as one form value.
            builder.add("audios[]", new Formatter().format(AUDIO_JSON, audioUrl).toString());
        }
        // Location fields are all-or-nothing: if any of the three is null or empty, none is sent.
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(address)) {
            builder.add("geo_longitude", longitude);
            builder.add("geo_latitude", latitude);
            builder.add("geo_address", address);
        }

        return new Request.Builder().url(requestUrl).post(builder.build()).build();
    }

    public static Request getClubVideoInfoRequest(String videoType, String videoId) {
        // videoType and videoId fill the type and url query parameters, in that order.
        String requestUrl = new Formatter().format(BASE_URL + CLUB_VIDEO_INFO, videoType, videoId).toString();
        return new Request.Builder().url(requestUrl).get().build();
    }

    public static Request getYoukuVideoInfoRequest(String videoId) {
        // Takes a full URL of its own instead of BASE_URL.
        String requestUrl = new Formatter().format(YOUKU_VIDEO_INFO, videoId).toString();
        return new Request.Builder().url(requestUrl).get().build();
    }

    /**
     * 上传文件请求
     */
    public static Request uploadFileRequest(File file, String fileType) {
        // fileType is parsed as the part's media type, for example image/jpeg.
        RequestBody fileBody = RequestBody.create(MediaType.parse(fileType), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        // The time parameter is the current milliseconds, giving each upload a distinct URL.
        return new Request.Builder().url(BASE_URL + UPLOAD_URL + "?time=" + System.currentTimeMillis())
                .post(requestBody).build();
    }
}
