/*
 * Holds one lazily created LiveApi whose constructor builds a Retrofit client from the shared
 * OkHttp client and Gson instance. It then creates the LiveService proxy that callers get through
 * getLiveService.
 */
package lib.kuaizhan.sohu.com.livemodule.live.service.api;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.api.BaseApi;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.livemodule.live.service.LiveService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LiveApi extends BaseApi{
    private static final String KUAIZHAN_HOST = "https://api.livestore.example";   // 正式地址
    private static final String T1_HOST = "https://api.livestore.example";

    private LiveService mLiveService;

    /**
     * volatile makes sure a thread that sees a non-null instance also sees the service assigned in
     * the constructor.
     */
    private volatile static LiveApi mInstance = null;
    private LiveApi() {
        initService();
    }
    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from both creating one.
     */
    public static LiveApi getInstance() {
        if (mInstance == null) {
            synchronized (LiveApi.class) {
                if (mInstance == null) {
                    mInstance = new LiveApi();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected String getHost() {
        return ApplicationProxy.getInstance().isDebug ? KUAIZHAN_HOST : KUAIZHAN_HOST;
    }

    @Override
    protected void initService() {
        // Runs from the constructor, so getHost is read once and later changes to the debug flag
        // do not move the base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance()))
                .client(OkHttpManager.getInstance().getNormalClient())
                .baseUrl(getHost())
                .build();
        mLiveService = retrofit.create(LiveService.class);
    }

    public LiveService getLiveService() {
        return mLiveService;
    }

}
