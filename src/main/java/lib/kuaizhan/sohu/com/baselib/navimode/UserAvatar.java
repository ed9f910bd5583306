/*
 * Gson model with three image URL strings read from the keys large, mid and tiny.
 */
package lib.kuaizhan.sohu.com.baselib.navimode;

import com.google.gson.annotations.SerializedName;

public class UserAvatar {
    @SerializedName("large")
    public String largeUrl;

    @SerializedName("mid")
    public String midUrl;

    @SerializedName("tiny")
    public String tinyUrl;
}
