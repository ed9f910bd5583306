/*
 * Runs the library's Retrofit APIs (SiteApi, AppApi, PvApi) and OkRequestFactory requests through
 * the shared OkHttpManager client against stub site, pv and video servers. The servers keep their
 * data as JSON files under a directory made for each run; store seeds those files and
 * Servers.readJson reads back what the servers recorded. Nothing is reset between tests, so each
 * test seeds the files it depends on, and the pv counts are read only in the test that posts them.
 */
package lib.kuaizhan.sohu.com.baselib.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.communitymode.Photo;
import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;
import lib.kuaizhan.sohu.com.baselib.communitymode.TagOption;
import lib.kuaizhan.sohu.com.baselib.communitymode.VideoInfo;
import lib.kuaizhan.sohu.com.baselib.communitymode.VideoResult;
import lib.kuaizhan.sohu.com.baselib.communitymode.YoukuVideoInfo;
import lib.kuaizhan.sohu.com.baselib.model.Config;
import lib.kuaizhan.sohu.com.baselib.model.UploadFile;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.model.Version;
import lib.kuaizhan.sohu.com.baselib.network.api.app.AppApi;
import lib.kuaizhan.sohu.com.baselib.network.api.pv.PvApi;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import stubserver.Servers;

/** The app's network classes against the replacement servers, over the real host names and https. */
@RunWith(RobolectricTestRunner.class)
public class NetworkApiTest {
    private static File sState;
    private static Closeable sServers;
    /**
     * This is the library's own normal client, so the cookie handling and host routing under test
     * are the ones the app uses.
     */
    private final OkHttpClient mClient = OkHttpManager.getInstance().getNormalClient();
    private final Gson mGson = GsonHelper.getInstance();

    @BeforeClass
    public static void startServers() throws IOException {
        // A directory named by the current time gives each run its own server state; nothing here
        // deletes it.
        sState = new File("target/stub-state/" + System.currentTimeMillis());
        sServers = Servers.launch(sState, "site", "pv", "video");
    }

    @AfterClass
    public static void stopServers() throws IOException {
        sServers.close();
    }

    private String get(String url) throws IOException {
        // Returns the whole body as a string; a network failure surfaces as IOException.
        return mClient.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    private void store(String name, String json) throws IOException {
        // The text must be valid JSON, or JsonParser throws before anything is written.
        Servers.writeJson(new File(sState, name), JsonParser.parseString(json));
    }

    @Test
    public void siteApiLogsInWithWeChatAndAnswersTheUserAndForum() throws IOException {
        SiteApi api = SiteApi.getInstance();
        Response<String> login = api.loginFromWX("1", "code-a").execute();
        String token = login.body();
        // Login answers with the token as its body and also sets it as the access_token cookie for
        // the whole path.
        assertEquals("access_token=" + token + "; Path=/", login.headers().get("Set-Cookie"));
        String userId = api.getUserId(token).execute().body().userDetail.userId;
        UserOtherInfo user = api.getUserExtraInfo(userId).execute().body();
        assertEquals(userId, user.userId);
        assertTrue(user.avatar.mid.startsWith("https://pic.sitehub.example/"));

        // the same WeChat user again: a new token for the same site user
        String again = api.loginFromWX("1", "code-a").execute().body();
        // Logging in again as the same user yields a new token, but it maps to the same site user
        // id.
        assertNotEquals(token, again);
        assertEquals(userId, api.getUserId(again).execute().body().userDetail.userId);
        // Retrofit returns a non-2xx answer as a response instead of throwing, so the 401 can be
        // read from code().
        assertEquals(401, api.getUserId("no-token").execute().code());

        // the site's pages know the user by the login cookie
        ApplicationProxy.getInstance().setCookie("access_token=" + token);
        try {
            assertTrue(get("https://www.site.example/auth/me").contains(user.nickyName));
        } finally {
            ApplicationProxy.getInstance().setCookie(null);
        }

        // Forum 7 gets one tag and an option block; choose_option is read into needChooseToSend.
        store("forums/7.json", "{\"tags\": [{\"tag_id\": \"t1\", \"name\": \"A\", \"is_used\": true}],"
                + " \"option\": {\"default_tag_id\": \"t1\", \"choose_option\": true}, \"topics\": []}");
        List<Tag> tags = api.getTags("7").execute().body();
        assertEquals("t1", tags.get(0).tagId);
        TagOption option = api.getTagOption("7").execute().body();
        assertEquals("t1", option.defaultTagId);
        assertTrue(option.needChooseToSend);
    }

    @Test
    public void userProfilesWithoutSignatureOrAvatarCompare() {
        UserOtherInfo bare = mGson.fromJson("{\"_id\": \"u1\", \"nick\": \"A\"}", UserOtherInfo.class);
        UserOtherInfo signed = mGson.fromJson("{\"_id\": \"u1\", \"nick\": \"A\", \"signature\": \"hi\"}", UserOtherInfo.class);
        assertEquals(bare, mGson.fromJson("{\"_id\": \"u1\", \"nick\": \"A\"}", UserOtherInfo.class));
        // A signature present on only one side makes the two profiles unequal in both directions,
        // while two bare profiles are equal.
        assertNotEquals(bare, signed);
        assertNotEquals(signed, bare);
    }

    @Test
    public void appApiAnswersTheStoredVersionAndConfig() throws IOException {
        store("site/version.json", "{\"version_code\": 99, \"new_release_url\": \"https://pic.sitehub.example/files/a.apk\"}");
        Version latest = AppApi.getInstance().checkVersion("1").execute().body();
        Version installed = new Version();
        installed.versioncode = 18;
        // The stored version_code of 99 is above the installed 18, so needUpdate is true, and
        // new_release_url is read into apkUrl.
        assertTrue(installed.needUpdate(latest));
        assertEquals("https://pic.sitehub.example/files/a.apk", latest.apkUrl);

        store("site/appconfig.json", "{\"share\": {\"weixin_id\": \"wx1\"}, \"loading\": {\"type\": 2}}");
        Config config = AppApi.getInstance().getAppConfig("1").execute().body();
        // share.weixin_id maps to shareConfig.weiXinId, and loading.type to loadingInfo.type.
        assertEquals("wx1", config.shareConfig.weiXinId);
        assertEquals(2, config.loadingInfo.type);
    }

    @Test
    public void pvApiCountsEachTraceIdAndKey() throws IOException {
        PvApi.getInstance().postStatics("new", "s1").execute();
        PvApi.getInstance().postStatics("new", "s2").execute();
        assertTrue(PvApi.getInstance().postStatics("new", "s1").execute().isSuccessful());
        // The server keys counts by trace id and then by key: s1 was posted twice and s2 once,
        // giving 2 and 1.
        JsonObject counts = Servers.readJson(new File(sState, "pv.json")).getAsJsonObject().getAsJsonObject("new");
        assertEquals(2, counts.get("s1").getAsInt());
        assertEquals(1, counts.get("s2").getAsInt());
    }

    @Test
    public void okRequestsUploadPostTopicAndReadVideoInfo() throws IOException {
        byte[] bytes = {1, 2, 3, 4};
        File photo = new File(sState, "photo.jpg");
        Files.write(photo.toPath(), bytes);
        // The upload reply's data field is the file's URL, and fetching that URL returns the same
        // four bytes.
        String url = mGson.fromJson(mClient.newCall(OkRequestFactory.uploadFileRequest(photo, "image/jpeg"))
                .execute().body().string(), UploadFile.class).data;
        assertArrayEquals(bytes, mClient.newCall(new Request.Builder().url(url).build()).execute().body().bytes());

        Tag tag = new Tag();
        tag.tagId = "1";
        Photo uploaded = new Photo(photo.getPath());
        uploaded.remoteUrl = url;
        // The topic is sent with one tag, one photo given by its remote URL, and nulls or 0 for
        // the fields left unset.
        assertTrue(mClient.newCall(OkRequestFactory.getSendTopicRequest("3", Collections.singletonList(tag),
                "Title <1>", "Text", Collections.singletonList(uploaded), null, null, null, null, null, 0, null))
                .execute().isSuccessful());
        String forumPage = get("https://www.site.example/clubv2/forums/3");
        // The forum page shows the title with "<" and ">" HTML-escaped, followed by the text and
        // the uploaded photo.
        assertTrue(forumPage.contains("<h3>Title &lt;1&gt;</h3><p>Text</p><img src=\"" + url + "\">"));

        VideoInfo sohu = mGson.fromJson(mClient.newCall(OkRequestFactory.getClubVideoInfoRequest("sohu",
                "http://tv.sohu.com/20170301/n123.shtml")).execute().body().string(), VideoInfo.class);
        assertTrue(sohu.playUrl.endsWith("/sohu/n123"));
        // The two provider keys answer in different shapes: the first directly as VideoInfo, the
        // second wrapped in data as VideoResult.
        VideoResult tudou = mGson.fromJson(mClient.newCall(OkRequestFactory.getClubVideoInfoRequest("tudou",
                "http://www.tudou.com/programs/view/abc/")).execute().body().string(), VideoResult.class);
        assertTrue(tudou.data.playUrl.endsWith("/tudou/abc"));
        // A URL that does not belong to the named provider is refused with 400.
        assertEquals(400, mClient.newCall(OkRequestFactory.getClubVideoInfoRequest("tudou",
                "http://tv.sohu.com/n1.shtml")).execute().code());

        YoukuVideoInfo youku = mGson.fromJson(mClient.newCall(OkRequestFactory.getYoukuVideoInfoRequest(
                "http://v.youku.com/v_show/id_XMz.html")).execute().body().string(), YoukuVideoInfo.class);
        // The id is the part of the URL between "id_" and ".html", and the image URL it returns is
        // served as image/png.
        assertEquals("XMz", youku.id);
        assertEquals("image/png", mClient.newCall(new Request.Builder().url(youku.imageUrl).build())
                .execute().header("Content-Type"));
    }
}
