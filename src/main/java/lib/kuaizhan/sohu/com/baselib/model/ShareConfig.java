/*
 * Holds the share ids for weixin, weibo and qq from JSON; toString serializes the object back to
 * JSON through the shared GsonHelper.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;

public class ShareConfig
{
    @SerializedName("weixin_id")
    public String weiXinId;

    @SerializedName("weibo_id")
    public String weiboId;

    @SerializedName("qq_id")
    public String qqId;

    @Override
    public String toString()
    {
        return GsonHelper.getInstance().toJson(this);
    }
}
