/*
 * Holds a page's type and title and whether it is the index page, all read from JSON.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

/**
 * 页面基本信息model
 */
public class PageInfo {

    @SerializedName("page_type")
    public int pageType;

    @SerializedName("page_title")
    public String pageTitle;

    @SerializedName("is_index_page")
    public boolean isIndex;

}
