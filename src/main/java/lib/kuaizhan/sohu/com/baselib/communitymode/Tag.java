/*
 * Tag entity read from JSON by Gson, with a local selected flag added beside the mapped fields.
 */
package lib.kuaizhan.sohu.com.baselib.communitymode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 标签实体.
 */

public class Tag implements Serializable {

    public static final String TAG_ORDINARY = "ORDINARY"; // 普通标签

    @SerializedName("name")
    public String name;

    @SerializedName("title")
    public String title;

    @SerializedName("tag_id")
    public String tagId;

    @SerializedName("is_default_tag")
    public boolean isDefault;

    @SerializedName("is_locked")
    public boolean isLocked;

    @SerializedName("is_used")
    public boolean isUsed;

    @SerializedName("states")
    public int[] states;

    public boolean selected;

}
