/*
 * Retrofit interface for the live-streaming backend, covering streams, chat rooms, scene settings
 * and an app signature. Each method only describes a request: Retrofit turns it into a Call that
 * the caller must execute or enqueue. The @FormUrlEncoded POST methods send their @Field values as
 * a form body, and the GET methods put their @Query values in the URL. Every path starts with a
 * slash, so Retrofit resolves it against the host of the base URL and drops any path in that URL.
 * The Call's type argument is the Gson type the response body is decoded into.
 */
package lib.kuaizhan.sohu.com.livemodule.live.service;

import java.util.List;

import lib.kuaizhan.sohu.com.livemodule.live.data.model.AckResponse;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.AppSign;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ChatRoomModel;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveRoomInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveStream;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ValidRoom;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LiveService {

    /**
     * ***********
     * 直播相关发起请求
     * **********
     */
    @FormUrlEncoded
    @POST("/live/store/stream/create")
    Call<LiveStream> createStream(@Field("siteId") String siteId, @Field("liveType") String liveType);

    /**
     * Reports a status for a stream named by an earlier createStream result; the response decodes
     * into AckResponse.
     */
    @FormUrlEncoded
    @POST("/live/store/stream/ack")
    Call<AckResponse> sendAck(@Field("siteId") String siteId, @Field("streamName") String streamName, @Field("status") String status);

    /**
     * Call<Object> makes Gson decode the body into generic maps and lists instead of a model
     * class.
     */
    @FormUrlEncoded
    @POST("/live/store/stream/delete")
    Call<Object> deleteStream(@Field("siteId") String siteId, @Field("streamName") String streamName);

    /**
     * Offset is a boxed Integer, and Retrofit leaves a null query value out of the URL, so passing
     * null sends no offset at all.
     */
    @GET("/live/store/stream/list/all")
    Call<List<LiveData>> getLiveList(@Query("siteId") String siteId, @Query("offset") Integer offset);

    @GET("/live/store/stream/scene/room")
    Call<LiveRoomInfo> getMemberList(@Query("siteId") String siteId, @Query("streamName") String streamName);

    @GET("/live/store/stream/list/item")
    Call<LiveData> getLiveData(@Query("siteId") String siteId, @Query("streamName") String streamName);

    @GET("/live/store/zhibo/validSite")
    Call<ValidRoom> checkSiteLive(@Query("siteId") String siteId);

    @GET("/live/store/zhibo/validPhone")
    Call<ValidRoom> checkUserLive(@Query("siteId") String siteId, @Query("phone") String phone);

    @FormUrlEncoded
    @POST("/live/store/chat/room/create")
    Call<ChatRoomModel> createChatRoom(@Field("siteId") String siteId, @Field("ownerId") String ownerId, @Field("streamName") String streamName);

    /**
     * The chatRoomId argument is sent under the form key "roomId". With Call<Void> the response
     * body is ignored, so only success or failure comes back.
     */
    @FormUrlEncoded
    @POST("/live/store/chat/room/join")
    Call<Void> onUserJoin(@Field("siteId") String siteId, @Field("roomId") String chatRoomId, @Field("memberId") String memberId);

    @FormUrlEncoded
    @POST("/live/store/chat/room/leave")
    Call<Void> onUserLeave(@Field("siteId") String siteId, @Field("roomId") String chatRoomId, @Field("memberId") String memberId);

    /**
     * Writes the scene name and introduction for a stream; getSceneConfig reads them back from the
     * same path with GET.
     */
    @FormUrlEncoded
    @POST("/live/store/stream/scene/config")
    Call<Void> setSceneConfig(@Field("siteId") String siteId, @Field("streamName") String streamName,
                              @Field("sceneName") String sceneName, @Field("introduce") String introduce);

    @GET("/live/store/stream/scene/config")
    Call<LiveData> getSceneConfig(@Query("siteId") String siteId, @Query("streamName") String streamName);

    /**
     * Takes no parameters, so the request carries only what the shared HTTP client adds.
     */
    @GET("/live/qcloud/appsign")
    Call<AppSign> getAppSign();

    /**
     * The long duration is sent as its decimal string in the form body.
     */
    @FormUrlEncoded
    @POST("/live/store/stream/scene/videoUrl")
    Call<Void> setVideoUrl (@Field("siteId") String siteId, @Field("streamName") String streamName,
                            @Field("videoUrl") String videoUrl, @Field("duration") long videoDuration);
}
