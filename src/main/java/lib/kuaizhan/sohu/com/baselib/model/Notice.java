/*
 * Notice settings from JSON with a display window, an image URL and a link; the type field takes
 * one of the three close-style constants.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class Notice
{
    public static final int TOP_CLOSE = 1;
    public static final int RIGHT_CLOSE = 2;
    public static final int NO_CLOSE = 3;

    @SerializedName("start_time")
    public long startTime;

    @SerializedName("end_time")
    public long endTime;

    @SerializedName("notice_type")
    public int type;

    @SerializedName("notice_url")
    public String noticeUrl;

    @SerializedName("notice_link")
    public String notice_link;

}
