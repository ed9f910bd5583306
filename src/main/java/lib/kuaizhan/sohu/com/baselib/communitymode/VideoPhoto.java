/*
 * A local video path with its length kept as text, plus a selection flag that starts false.
 */
package lib.kuaizhan.sohu.com.baselib.communitymode;

public class VideoPhoto {
    public String videoPath;
    public String length;
    public boolean isSelected;

    public VideoPhoto(String videoPath, String length) {
        this.videoPath = videoPath;
        this.length = length;
    }
}
