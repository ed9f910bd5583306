/*
 * Gson envelope: the payload under data, plus the ret code and msg text.
 */
package lib.kuaizhan.sohu.com.baselib.navimode;

import com.google.gson.annotations.SerializedName;

public class NaviInfo {
    @SerializedName("data")
    public NaviData data;

    @SerializedName("ret")
    public int ret;

    @SerializedName("msg")
    public String msg;
}
