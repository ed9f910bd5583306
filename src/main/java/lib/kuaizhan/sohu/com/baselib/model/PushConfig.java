/*
 * Push-settings response: a result code, a message and a PushDetail payload under data.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class PushConfig
{
    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public PushDetail data;

    @SerializedName("msg")
    public String msg;

}
