/*
 * Upload response whose data field holds a single string value.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class UploadFile {

    @SerializedName("data")
    public String data;

}
