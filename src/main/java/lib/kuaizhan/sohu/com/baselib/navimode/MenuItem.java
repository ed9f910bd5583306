/*
 * Gson model of one menu entry; fields read the JSON keys named in their annotations, so jumpUrl
 * comes from link.
 */
package lib.kuaizhan.sohu.com.baselib.navimode;

import com.google.gson.annotations.SerializedName;

public class MenuItem implements Cloneable {
    @SerializedName("icon")
    public String icon;

    @SerializedName("title")
    public String title;

    @SerializedName("link")
    public String jumpUrl;

    @SerializedName("selected")
    public boolean selected;
}
