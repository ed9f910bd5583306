/*
 * Gson-mapped reply whose valid flag stays false when the field is absent.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import com.google.gson.annotations.SerializedName;

public class ValidRoom {
    @SerializedName("valid")
    public boolean valid;
}
