/*
 * Plain holder for a room's site, owner, room and stream ids, its pull URL, live type, status,
 * video URL and member list. It has one setter and one getter per field and no other logic.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import java.util.List;

public class LiveRoomInfo {
    private String siteId;
    private String ownerId;
    private String roomId;
    private String streamName;
    /**
     * Holds a single pull URL only; unlike LiveData, there is no RTMP or push URL here.
     */
    private String pullUrl;
    private String liveType;
    /**
     * status is an int code; LiveData defines STATUS_LIVING, STATUS_PLAYBACK and STATUS_AFK for
     * its own status field.
     */
    private int status;
    /**
     * The member list reference is stored and returned as given, and getMembers returns null until
     * setMembers is called.
     */
    private List<String> members;
    private String videoUrl;

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setPullUrl(String pullUrl) {
        this.pullUrl = pullUrl;
    }

    public void setLiveType(String liveType) {
        this.liveType = liveType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getPullUrl() {
        return pullUrl;
    }

    public String getLiveType() {
        return liveType;
    }

    public int getStatus() {
        return status;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public List<String> getMembers() {
        return members;
    }
}
