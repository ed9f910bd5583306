/*
 * Holds the single sign string read from an upload-signature response.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/**
 * 上传签名，/live/qcloud/appsign 的返回值，用于上传直播录像
 */
public class AppSign {
    private String sign;

    public String getSign() {
        return sign;
    }
}
