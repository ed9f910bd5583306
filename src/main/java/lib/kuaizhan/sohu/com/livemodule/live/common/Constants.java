/*
 * Shared settings and keys for the live module; EXTRA_KEY_LIVE_DATA names the intent extra
 * LiveAdapter uses to pass a LiveData.
 */
package lib.kuaizhan.sohu.com.livemodule.live.common;

public class Constants {
    //正式环境
    public static final String APPID = "YOUR_APP_ID";
    public static final String BUCKET = "video";

    public static final String PERISTENCE_ID = "live";
    public static final String EXTRA_KEY_LIVE_DATA = "extra_key_live_data";
    public static final String EXTRA_KEY_LOCAL_VIDEO_PATH = "local_video_path";
}
