/*
 * Gson model holding site name, site URL, logo URL and font icon URL strings, plus nested theme
 * and nav objects parsed from the same JSON.
 */
package lib.kuaizhan.sohu.com.baselib.navimode;

import com.google.gson.annotations.SerializedName;

public class NaviData {
    @SerializedName("site_name")
    public String siteName;

    @SerializedName("site_url")
    public String siteUrl;

    @SerializedName("logo_url")
    public String logoUrl;

    @SerializedName("theme")
    public NaviTheme theme;

    @SerializedName("nav")
    public NaviDataDetail navaDataDetail;

    @SerializedName("font_icon_url")
    public String fontUrl;

}
