/*
 * Parcelable record of one live session, so it can travel in intents. It holds the site, stream
 * and room ids, the pull and push URLs, the status, the scene text, the duration, the member count
 * and the owner's user info. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR connects that constructor to the framework. Adding or
 * moving a field needs the same change in both places, or every later field is read from the wrong
 * slot.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;

public class LiveData implements Parcelable {

    private String siteId;
    private String pullUrl;
    private String RTMPPullUrl;
    private String streamName;
    private String roomId;
    private String ownerId;
    private String liveType;
    private long createdAt;
    private long lastActive;
    private String videoUrl;
    /**
     * Holds STATUS_LIVING, STATUS_PLAYBACK or STATUS_AFK. LiveAdapter uses it to pick the row
     * marker and to decide whether to show the duration.
     */
    private int status;
    private String sceneName;
    private String sceneIntroduce;
    /**
     * LiveAdapter multiplies this by 1000 before passing it to millisToString.
     */
    private long duration;

    private int memberCount;
    private String pushUrl;
    /**
     * Parcelled as a nested Parcelable and read back with UserOtherInfo's own class loader.
     */
    private UserOtherInfo userInfo;


    /**
     * Status codes compared against status; LiveAdapter's setShowType handles exactly these three
     * values.
     */
    public static final int STATUS_LIVING = 1;
    public static final int STATUS_PLAYBACK = 2;
    public static final int STATUS_AFK = 3;

    /**
     * This is the only constructor, so code outside this package and its subclasses gets instances
     * through CREATOR.
     */
    protected LiveData(Parcel in) {
        siteId = in.readString();
        pullUrl = in.readString();
        RTMPPullUrl = in.readString();
        streamName = in.readString();
        roomId = in.readString();
        ownerId = in.readString();
        liveType = in.readString();
        createdAt = in.readLong();
        lastActive = in.readLong();
        videoUrl = in.readString();
        status = in.readInt();
        sceneName = in.readString();
        sceneIntroduce = in.readString();
        duration = in.readLong();
        memberCount = in.readInt();
        pushUrl = in.readString();
        // userInfo may be null here, because writeParcelable writes a null marker for it and
        // readParcelable returns null when it reads that marker.
        userInfo = in.readParcelable(UserOtherInfo.class.getClassLoader());
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public UserOtherInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserOtherInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getSceneIntroduce() {
        return sceneIntroduce;
    }

    public void setSceneIntroduce(String sceneIntroduce) {
        this.sceneIntroduce = sceneIntroduce;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(String pullUrl) {
        this.pullUrl = pullUrl;
    }

    public String getRTMPPullUrl() {
        return RTMPPullUrl;
    }

    public void setRTMPPullUrl(String RTMPPullUrl) {
        this.RTMPPullUrl = RTMPPullUrl;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getLiveType() {
        return liveType;
    }

    public void setLiveType(String liveType) {
        this.liveType = liveType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getLastActive() {
        return lastActive;
    }

    public void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * Parcel and Intent use this to rebuild instances, and newArray supports unparcelling typed
     * arrays.
     */
    public static final Creator<LiveData> CREATOR = new Creator<LiveData>() {
        @Override
        public LiveData createFromParcel(Parcel in) {
            return new LiveData(in);
        }

        @Override
        public LiveData[] newArray(int size) {
            return new LiveData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(siteId);
        dest.writeString(pullUrl);
        dest.writeString(RTMPPullUrl);
        dest.writeString(streamName);
        dest.writeString(roomId);
        dest.writeString(ownerId);
        dest.writeString(liveType);
        // createdAt and lastActive are written as longs between liveType and videoUrl; any type
        // change here must match readLong in the constructor.
        dest.writeLong(createdAt);
        dest.writeLong(lastActive);
        dest.writeString(videoUrl);
        // status and memberCount use writeInt to match readInt in the constructor, while duration
        // goes as a long.
        dest.writeInt(status);
        dest.writeString(sceneName);
        dest.writeString(sceneIntroduce);
        dest.writeLong(duration);
        dest.writeInt(memberCount);
        dest.writeString(pushUrl);
        // flags are passed through so that the nested userInfo is written with the same write
        // flags.
        dest.writeParcelable(userInfo, flags);
    }
}
