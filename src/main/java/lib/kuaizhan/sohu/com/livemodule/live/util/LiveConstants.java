/*
 * String keys and type tags for the extra data attached to chat messages: a barrage flag, a gift
 * command, user info and avatar.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

public class LiveConstants {
    //消息类型
    //额外的消息类型：是否为弹幕
    public static final String EXTRA_IS_BARRAGE_MSG = "is_barrage_msg";
    //额外的消息类型：礼物
    public static final String CMD_GIFT = "cmd_gift";

    // 消息键值
    public static final String MESSAGE_KEY_USER_INFO = "message_key_user_info";
    public static final String MESSAGE_KEY_USER_AVATAR = "message_key_user_avatar";


}
