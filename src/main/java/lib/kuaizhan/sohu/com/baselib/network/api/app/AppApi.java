/*
 * Singleton Retrofit front for the app config and version endpoints. The constructor calls
 * initService, which builds Retrofit with the shared Gson and the normal OkHttp client, so these
 * calls get the cookie and user-agent interceptor. Each method returns an unexecuted Call that the
 * caller must enqueue or execute.
 */
package lib.kuaizhan.sohu.com.baselib.network.api.app;

import lib.kuaizhan.sohu.com.baselib.api.BaseApi;
import lib.kuaizhan.sohu.com.baselib.model.Config;
import lib.kuaizhan.sohu.com.baselib.model.Version;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * App配置接口（调用retrofit service）
 */
public class AppApi extends BaseApi {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile AppApi mInstance;
    private static final String KUAIZHAN_HOST = "https://app.sitehub.example";

    private AppService mAppService;

    private AppApi() {
        initService();
    }

    public static AppApi getInstance() {
        if (mInstance == null) {
            synchronized (AppApi.class) {
                if (mInstance == null) {
                    mInstance = new AppApi();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected String getHost() {
        return KUAIZHAN_HOST;
    }

    @Override
    protected void initService() {
        // getHost supplies the base URL, and the relative paths in AppService resolve against it.
        Retrofit retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance()))
                .client(OkHttpManager.getInstance().getNormalClient())
                .baseUrl(getHost()).build();
        mAppService = retrofit.create(AppService.class);
    }

    public Call<Config> getAppConfig(String siteId) {
        return mAppService.getAppConfig(siteId);
    }

    /**
     * 检查站点App的最新版本
     */
    public Call<Version> checkVersion(String siteId) {
        return mAppService.checkVersion(siteId);
    }
}
