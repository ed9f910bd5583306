/*
 * String constants for live chat messages. Codes 1 to 5 distinguish text, like, join, exit and
 * host-leave messages, and the *_KEY constants are key names for the type, avatar and sender
 * nickname values.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

public class EMMessage {
    public static final String MESSAGE_TYPE_TXT = "1";
    public static final String MESSAGE_TYPE_LIKE = "2";
    public static final String MESSAGE_TYPE_JOIN = "3";
    public static final String MESSAGE_TYPE_EXIT = "4";
    public static final String MESSAGE_TYPE_HOST_LEAVE = "5";


    public static final String LIVE_MESSAGE_TYPE_KEY = "Live_Message_Type_KEY";
    public static final String LIVE_MESSAGE_AVATAR_KEY = "Live_Message_Avatar_KEY";
    public static final String LIVE_MESSAGE_SENDER_NICKNAME_KEY = "Live_Message_Sender_Nickname";
}
