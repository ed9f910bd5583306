/*
 * Two strings read from hyphenated JSON keys, which Java field names cannot spell.
 */
package lib.kuaizhan.sohu.com.baselib.navimode;

import com.google.gson.annotations.SerializedName;

public class NaviTheme {
    @SerializedName("color-t")
    public String themeColor;

    @SerializedName("color-b")
    public String textNormalColor;
}
