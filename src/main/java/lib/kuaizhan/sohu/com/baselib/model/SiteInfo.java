/*
 * Site details from JSON: a logo, flags for removing the bottom bar and for custom navigation, the
 * bottom bar address, and the public and private site URLs.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class SiteInfo
{
    @SerializedName("logo")
    public String logo;

    @SerializedName("remove_ad")//去除底栏
    public boolean removeAd;

    @SerializedName("kz_ad")//底栏地址
    public String kzAd;

    @SerializedName("custom_navi")
    public boolean customNavi;

    @SerializedName("siteUrl")
    public String siteUrl;

    @SerializedName("private_domain")
    public String privateSiteUrl;

}
