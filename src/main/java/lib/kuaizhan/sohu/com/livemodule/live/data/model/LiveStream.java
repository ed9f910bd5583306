/*
 * Holds a newly created stream's name and push address, exposed only through two getters.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/**
 * 新建的直播流，/live/store/stream/create 的返回值：推流名与推流地址
 */
public class LiveStream {
    private String streamName;
    private String pushUrl;

    public String getStreamName() {
        return streamName;
    }

    public String getPushUrl() {
        return pushUrl;
    }
}
