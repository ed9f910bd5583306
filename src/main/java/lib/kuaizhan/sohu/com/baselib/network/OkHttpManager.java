/*
 * Lazily built singleton with two OkHttpClients that share 15-second connect and read timeouts and
 * one interceptor. The interceptor fills in Cookie and User-Agent from ApplicationProxy at request
 * time, so later changes to those values reach new requests. The page client is derived from the
 * normal one and differs only in not retrying after connection failures.
 */
package lib.kuaizhan.sohu.com.baselib.network;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 全局OkHttpClient：normal用于接口请求（带上站点cookie和UA），page用于网页资源请求
 */
public class OkHttpManager {
    private static final int TIMEOUT_SECONDS = 15;
    private static volatile OkHttpManager sInstance;

    private final OkHttpClient mNormalClient;
    private final OkHttpClient mPageClient;

    private OkHttpManager() {
        mNormalClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        ApplicationProxy proxy = ApplicationProxy.getInstance();
                        // A header set by the caller wins; the proxy value is added only when the
                        // request has none and the value is non-empty.
                        if (request.header("Cookie") == null && !TextUtils.isEmpty(proxy.mCookie)) {
                            builder.header("Cookie", proxy.mCookie);
                        }
                        if (request.header("User-Agent") == null && !TextUtils.isEmpty(proxy.mUserAgent)) {
                            builder.header("User-Agent", proxy.mUserAgent);
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
        // newBuilder shares the normal client's connection pool and dispatcher and copies its
        // interceptor and timeouts.
        mPageClient = mNormalClient.newBuilder()
                .retryOnConnectionFailure(false)
                .build();
    }

    public static OkHttpManager getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpManager.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpManager();
                }
            }
        }
        return sInstance;
    }

    public OkHttpClient getNormalClient() {
        return mNormalClient;
    }

    public OkHttpClient getPageClient() {
        return mPageClient;
    }
}
