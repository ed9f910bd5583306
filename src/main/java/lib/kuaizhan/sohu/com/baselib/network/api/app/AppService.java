/*
 * Retrofit interface for the app endpoints; each call substitutes siteId into {site_id}, and the
 * leading slash resolves paths from the host root. The first two paths match the GET_APP_CONFIG
 * and GET_SITE_INFO templates in OkRequestFactory.
 */
package lib.kuaizhan.sohu.com.baselib.network.api.app;

import lib.kuaizhan.sohu.com.baselib.model.Config;
import lib.kuaizhan.sohu.com.baselib.model.SiteInfo;
import lib.kuaizhan.sohu.com.baselib.model.Version;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AppService {
    /**
     * 获取App配置信息
     * @param siteId 站点ID
     */
    @GET("/app/{site_id}/config-app")
    Call<Config> getAppConfig(@Path("site_id") String siteId);

    @GET("/app/{site_id}/general-app")
    Call<SiteInfo> getSiteInfo(@Path("site_id") String siteId);

    @GET("/app/{site_id}/check-site-version")
    Call<Version> checkVersion(@Path("site_id") String siteId);
}
