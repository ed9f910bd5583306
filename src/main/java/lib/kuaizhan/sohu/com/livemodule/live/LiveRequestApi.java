/*
 * Wraps a lazily created, shared LiveService in one object that offers a method for each
 * live-broadcast request. Each method builds a Retrofit Call and enqueues it with the caller's
 * ResultCallback, so it returns at once and the result comes back asynchronously through that
 * callback. getLiveList reads the site id from ApplicationProxy and getUserExtraInfo goes through
 * SiteApi, while every other method takes its ids as arguments and uses the single LiveService
 * held by the instance.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.AckResponse;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.AppSign;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ChatRoomModel;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveRoomInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveStream;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ValidRoom;
import lib.kuaizhan.sohu.com.livemodule.live.service.LiveService;
import lib.kuaizhan.sohu.com.livemodule.live.service.api.LiveApi;

import retrofit2.Call;

public class LiveRequestApi {
    /**
     * Written inside the synchronized block and read outside it; volatile, so another thread never
     * sees the reference before the constructor has finished.
     */
    private static volatile LiveRequestApi instance = null;
    /**
     * Set once in the private constructor and never reassigned, so every request made through the
     * singleton goes through the same service object.
     */
    private LiveService liveService = null;

    private LiveRequestApi() {
        liveService = LiveApi.getInstance().getLiveService();
    }

    /**
     * Double-checked locking: the unsynchronized first check avoids taking the lock once the
     * instance exists, and the second check inside the lock stops two threads that both saw null
     * from each building an instance.
     */
    public static LiveRequestApi getInstance() {
        if (instance == null) {
            synchronized (LiveRequestApi.class) {
                if (instance == null) {
                    instance = new LiveRequestApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获得相关站点的直播信息
     */
    public void getLiveList(Integer offset, ResultCallback<List<LiveData>> callback) {
        // Unlike the other methods, the site id is not a parameter; it is read from
        // ApplicationProxy each time, while offset is passed through unchanged.
        Call<List<LiveData>> call = liveService.getLiveList(ApplicationProxy.getInstance().mSiteId, offset);
        call.enqueue(callback);
    }

    /**
     * 获取扩展的用户信息
     */
    public void getUserExtraInfo(String userId, ResultCallback<UserOtherInfo> callback) {
        // Goes through SiteApi rather than liveService, so this request does not depend on
        // LiveApi's service.
        SiteApi.getInstance().getUserExtraInfo(userId).enqueue(callback);
    }

    /**
     * 检查用户是否可以直播
     */
    public void checkUserValid(String siteId, String phone, ResultCallback<ValidRoom> callback) {
        Call<ValidRoom> call = liveService.checkUserLive(siteId, phone);
        call.enqueue(callback);
    }

    /**
     * 检查站点是否可以直播
     */
    public void checkSiteValid(String siteId, ResultCallback<ValidRoom> callback) {
        Call<ValidRoom> call = liveService.checkSiteLive(siteId);
        call.enqueue(callback);
    }

    /**
     * 创建推流地址
     */
    public void createLiveSteam(String siteId, ResultCallback<LiveStream> callback) {
        // The second argument is always the literal "scene"; callers supply only the site id.
        Call<LiveStream> call = liveService.createStream(siteId, "scene");
        call.enqueue(callback);
    }

    /**
     * 发送ack
     */
    public void sendAckToServer(String siteId, String streamName, String status, ResultCallback<AckResponse> callback) {
        // status is sent as given; LiveActivity passes "1" from its periodic heartbeat and "2"
        // when the broadcast ends.
        Call<AckResponse> call = liveService.sendAck(siteId, streamName, status);
        call.enqueue(callback);
    }

    /**
     * 创建直播间
     */
    public void createChatRoom(String siteId, String ownerId, String streamName, ResultCallback<ChatRoomModel> callback) {
        Call<ChatRoomModel> call = liveService.createChatRoom(siteId, ownerId, streamName);
        call.enqueue(callback);
    }

    /**
     * The parameters arrive as (streamName, siteId) but getMemberList takes them as (siteId,
     * streamName), so callers must keep this method's order and not the service's.
     */
    public void getChatRoomMember(String streamName, String siteId, ResultCallback<LiveRoomInfo> callback) {
        Call<LiveRoomInfo> call = liveService.getMemberList(siteId, streamName);
        call.enqueue(callback);
    }

    /**
     * With a Void body the callback can only report whether the request succeeded or failed; there
     * is no data to read.
     */
    public void userJoin(String siteId, String roomId, String memberId, ResultCallback<Void> callback) {
        Call<Void> call = liveService.onUserJoin(siteId, roomId, memberId);
        call.enqueue(callback);
    }

    public void userLeave(String siteId, String roomId, String memberId, ResultCallback<Void> callback) {
        Call<Void> call = liveService.onUserLeave(siteId, roomId, memberId);
        call.enqueue(callback);
    }

    public void setSceneConfig(String siteId, String streamName, String sceneName, String introduce, ResultCallback<Void> callback) {
        liveService.setSceneConfig(siteId, streamName, sceneName, introduce).enqueue(callback);
    }

    public void getSceneConfig(String siteId, String streamName, ResultCallback<LiveData> callback) {
        liveService.getSceneConfig(siteId, streamName).enqueue(callback);
    }

    public void getAppSign(ResultCallback<AppSign> callback) {
        liveService.getAppSign().enqueue(callback);
    }

    /**
     * videoUrl and duration are forwarded untouched alongside the site id and stream name; no unit
     * conversion happens here.
     */
    public void setVideoUrl(String siteId, String streamName, String videoUrl, long duration, ResultCallback<Void> callback) {
        liveService.setVideoUrl(siteId, streamName, videoUrl, duration).enqueue(callback);
    }

    public void getLiveData(String siteId, String streamName, ResultCallback<LiveData> callback) {
        Call<LiveData> call = liveService.getLiveData(siteId, streamName);
        call.enqueue(callback);
    }
}
