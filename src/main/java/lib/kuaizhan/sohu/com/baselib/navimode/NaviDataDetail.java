/*
 * Gson model of navigation settings: layout type, opacity, display flags, header alignment and
 * menu items. alpha stays 1 when the JSON omits it, because Gson runs the field initializer
 * through the class's no-arg constructor.
 */
package lib.kuaizhan.sohu.com.baselib.navimode;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NaviDataDetail {
    /**
     * 导航类型："1"-"3"抽屉，"4"底部栏，"5"顶部横条加宫格，"6"下拉列表
     */
    @SerializedName("type")
    public String naviType;

    @SerializedName("alpha")
    public float alpha = 1f;

    @SerializedName("show_logo")
    public boolean shouldShowLogo;

    @SerializedName("show_title")
    public boolean shouldShowTitle;

    @SerializedName("show_icon")
    public boolean shouldShowIcon;

    @SerializedName("show_login")
    public boolean shouldShowLogin;

    @SerializedName("header_align")
    public String headerAlign;

    @SerializedName("menus")
    public List<MenuItem> menuItemList;

    /**
     * @return 导航类型，无法解析时返回0
     */
    public int getNaviType() {
        try {
            // Trimming lets " 4 " parse as 4; null or non-numeric text such as "abc" yields 0.
            return Integer.parseInt(naviType.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
