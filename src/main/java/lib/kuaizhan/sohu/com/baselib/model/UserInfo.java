/*
 * User response whose data object carries only a user id, through the inner UserDetail class.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo
{
    @SerializedName("data")
    public UserDetail userDetail;

    public class UserDetail
    {
        @SerializedName("user_id")
        public String userId;

    }
}
