/*
 * Loading-screen settings from JSON: a type, a picture URL, and the picture's width and height.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class LoadingInfo
{

    @SerializedName("type")
    public int type;

    @SerializedName("pic")
    public String pic;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

}
