/*
 * Gson-mapped record linking a chat room id to its stream name and owner id.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import com.google.gson.annotations.SerializedName;

public class ChatRoomModel {
    @SerializedName("roomId")
    public String roomId;

    @SerializedName("streamName")
    public String streamName;

    @SerializedName("ownerId")
    public String ownerId;
}
