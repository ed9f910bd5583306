/*
 * Gson model: nickname from nick, and a nested UserAvatar from avatar.
 */
package lib.kuaizhan.sohu.com.baselib.navimode;

import com.google.gson.annotations.SerializedName;

public class UserData {
    @SerializedName("nick")
    public String nickName;

    @SerializedName("avatar")
    public UserAvatar avatar;
}
