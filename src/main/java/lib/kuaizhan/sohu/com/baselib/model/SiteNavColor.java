/*
 * Wraps the site navigation colour, kept as a string, read from JSON.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class SiteNavColor
{
    @SerializedName("color")
    public String color;

}
