/*
 * Lazily creates one shared object that builds a Retrofit client for SiteService and passes each
 * request method straight through to it, returning an unexecuted Call that the caller must execute
 * or enqueue. The private constructor runs initService, which takes the base URL from getHost,
 * adds a scalars converter (plain-string bodies such as the WeChat login token) ahead of a Gson
 * converter built from GsonHelper, and the normal client from OkHttpManager, then
 * stores the generated service in mSiteService. Every public method depends on that field having
 * been set during construction.
 */
package lib.kuaizhan.sohu.com.baselib.network.api.site;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.api.BaseApi;
import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;
import lib.kuaizhan.sohu.com.baselib.communitymode.TagOption;
import lib.kuaizhan.sohu.com.baselib.model.UserInfo;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviInfo;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Api构造器（调用retrofit service）
 */
public class SiteApi extends BaseApi {


    /**
     * Assigned once by initService inside the constructor; every request method delegates to it.
     */
    private SiteService mSiteService;
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile SiteApi mInstance = null;
    private static final String KUAIZHAN_HOST = "https://www.site.example";
    private static final String T1_HOST = "http://www.test.example";

    /**
     * 私有构造器，创建SiteApi实例
     */
    private SiteApi() {
        initService();
    }

    /**
     * 单例模式返回SiteApi对象
     * @return SiteApi对象
     */
    public static SiteApi getInstance() {
        // The first check avoids locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each building a Retrofit client.
        if (mInstance == null) {
            synchronized (SiteApi.class) {
                if (mInstance == null) {
                    mInstance = new SiteApi();
                }
            }
        }
        return mInstance;
    }

    /**
     * 重写父类方法，返回基址
     * @return 基址
     */
    @Override
    protected String getHost() {
        // Used as the Retrofit base URL; the SiteService paths begin with a slash, so Retrofit
        // resolves them against the root of this host.
        return KUAIZHAN_HOST;

    }

    /**
     * 重写父类方法，根据Service生成client对象
     */
    @Override
    protected void initService() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance()))
                .client(OkHttpManager.getInstance().getNormalClient())
                .baseUrl(getHost())
                .build();
        mSiteService = retrofit.create(SiteService.class);
    }

    /**
     * get请求获取站点导航信息
     * @return 导航信息对象
     */
    public Call<NaviInfo> getNaviInfo(String siteId) {
        return mSiteService.getNaviInfo(siteId);
    }


    public Call<String> loginFromWX(String siteId, String code) {
        return mSiteService.loginFromWX(siteId, code);
    }

    public Call<UserInfo> getUserId(String accessToken) {
        return mSiteService.getUserId(accessToken);
    }

    /**
     * 获取论坛标签
     * @param forumId 论坛id
     * @return 标签列表
     */
    public Call<List<Tag>> getTags(String forumId) {
        return mSiteService.getTags(forumId);
    }

    /**
     * 获取论坛默认标签选项
     * @param forumId 论坛id
     * @return 论坛选项类
     */
    public Call<TagOption> getTagOption(String forumId) {
        return mSiteService.getTagOption(forumId);
    }

    public Call<UserOtherInfo> getUserExtraInfo(String userId) {
        return mSiteService.getUserExtraInfo(userId);
    }
}
