/*
 * Declares the site HTTP endpoints as a Retrofit interface that SiteApi turns into a working
 * implementation. Each annotated method maps its arguments to a query parameter, form fields or a
 * path segment. Responses are parsed by the Gson converter configured there.
 */
package lib.kuaizhan.sohu.com.baselib.network.api.site;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;
import lib.kuaizhan.sohu.com.baselib.communitymode.TagOption;
import lib.kuaizhan.sohu.com.baselib.model.UserInfo;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * SiteApi的retrofit service封装
 */
public interface SiteService {

    @GET("/site/ajax-site-public-info")
    Call<NaviInfo> getNaviInfo(@Query("site_id") String site_id);

    /**
     * FormUrlEncoded is needed for the Field parameters: site_id and code are sent in a
     * form-encoded POST body rather than in the URL.
     */
    @FormUrlEncoded
    @POST("/club/apiv1/union/app-wx-login")
    Call<String> loginFromWX(@Field("site_id") String site_id,
                             @Field("code") String code);

    @GET("/passport/main/api/app/users/me")
    Call<UserInfo> getUserId(@Query("access_token") String access_token);

    @GET("/apiv1/forums/{forum_id}/tags")
    Call<List<Tag>> getTags(@Path("forum_id")String forum_id);

    @GET("/apiv1/forums/{forum_id}/default_tag_option")
    Call<TagOption> getTagOption(@Path("forum_id")String forum_id);

    @GET("/apiv1/users/{user_id}")
    Call<UserOtherInfo> getUserExtraInfo(@Path("user_id")String userId);
}
