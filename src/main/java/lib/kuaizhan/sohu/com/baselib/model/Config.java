/*
 * Top-level app configuration from JSON, grouping the ad, navigation colour, push, loading, notice
 * and share settings; any absent section stays null.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class Config
{
    @SerializedName("ad")
    public Advertise advertise;

    @SerializedName("siteNavColor")
    public SiteNavColor siteNavColor;

    @SerializedName("push")
    public PushConfig pushConfig;

    @SerializedName("loading")
    public LoadingInfo loadingInfo;

    @SerializedName("notice")
    public Notice notice;

    @SerializedName("share")
    public ShareConfig shareConfig;

}
