/*
 * Lazily created singleton that wraps a Retrofit PvService bound to the pv host, using the Gson
 * instance from GsonHelper and the normal client from OkHttpManager. The service is built once in
 * the constructor, so postStatics only delegates and returns an unexecuted Call that the caller
 * must enqueue or execute.
 */
package lib.kuaizhan.sohu.com.baselib.network.api.pv;

import lib.kuaizhan.sohu.com.baselib.api.BaseApi;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PvApi extends BaseApi {
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile PvApi mInstance;
    private static final String T1_HOST = "http://pv.sitehub-test.example";
    private static final String KUAIZHAN_HOST = "https://pv.sitehub.example";

    private PvService mPvService;

    private PvApi() {
        initService();
    }

    public static PvApi getInstance() {
        if (mInstance == null) {
            synchronized (PvApi.class) {
                // Second check: another thread may have created the instance while this one waited
                // for the lock.
                if (mInstance == null) {
                    mInstance = new PvApi();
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
        Retrofit retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance()))
                .client(OkHttpManager.getInstance().getNormalClient())
                .baseUrl(getHost()).build();
        mPvService = retrofit.create(PvService.class);
    }

    /**
     * 添加埋点信息
     */
    public Call<Void> postStatics(String trackId, String trackInfo) {
        return mPvService.postStatics(trackId, trackInfo);
    }
}
