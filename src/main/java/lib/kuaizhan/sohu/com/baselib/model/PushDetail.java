/*
 * Push channel details from JSON: a key and id pair for each of the xm and hw channels, each with
 * its own enable flag.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class PushDetail
{
    @SerializedName("xm_key")
    public String xmKey;

    @SerializedName("xm_id")
    public String xmId;

    @SerializedName("hw_key")
    public String hwKey;

    @SerializedName("hw_id")
    public String hwId;

    @SerializedName("open_xm")
    public boolean openXm;

    @SerializedName("open_hw")
    public boolean openHw;


}
