/*
 * Advertisement settings from JSON: a placement type, image and link URLs, and a start and end
 * time; toString renders the object back as JSON.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;

public class Advertise
{
    /**
     * Expected values of adType, placing the ad at the top or the bottom.
     */
    public static final int TYPE_TOP =1;
    public static final int TYPE_BOTTOM =2;

    @SerializedName("ad_type")
    public int adType;

    @SerializedName("ad_url")      //图片广告
    public String adUrl;
    @SerializedName("ad_link")     //广告链接
    public String adLink;

    @SerializedName("start_time")  //广告起始时间
    public long startTime;
    @SerializedName("end_time")    //广告结束时间
    public long endTime;

    @Override
    public String toString()
    {
        // Uses the shared GsonHelper, so the output keys follow the @SerializedName names.
        return GsonHelper.getInstance().toJson(this);
    }
}
