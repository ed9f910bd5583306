/*
 * JSON response wrapper holding a VideoInfo payload with a ret code and a message.
 */
package lib.kuaizhan.sohu.com.baselib.communitymode;

import com.google.gson.annotations.SerializedName;

public class VideoResult {
    @SerializedName("data")
    public VideoInfo data;

    @SerializedName("ret")
    public int ret;

    @SerializedName("msg")
    public String msg;
}
