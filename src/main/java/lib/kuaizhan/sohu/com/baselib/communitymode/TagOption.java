/*
 * Tag settings from JSON: a default tag id, whether a tag must be chosen before sending, and
 * whether the default tag is preselected.
 */
package lib.kuaizhan.sohu.com.baselib.communitymode;

import com.google.gson.annotations.SerializedName;

/**
 * 标签管理.
 */

public class TagOption {

    @SerializedName("default_tag_id")
    public String defaultTagId;

    @SerializedName("choose_option")
    public boolean needChooseToSend;

    @SerializedName("default_option")
    public boolean selectDefault ;

}
