/*
 * Video details from JSON, namely its type, preview image URL and play URL; serializable so it can
 * be passed whole.
 */
package lib.kuaizhan.sohu.com.baselib.communitymode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    @SerializedName("type")
    public String type;

    @SerializedName("image")
    public String imageUrl;

    @SerializedName("play_url")
    public String playUrl;
}
