/*
 * Maps a video id and its thumbnail_v2 image URL from JSON.
 */
package lib.kuaizhan.sohu.com.baselib.communitymode;

import com.google.gson.annotations.SerializedName;

public class YoukuVideoInfo {
    @SerializedName("id")
    public String id;

    @SerializedName("thumbnail_v2")
    public String imageUrl;
}
