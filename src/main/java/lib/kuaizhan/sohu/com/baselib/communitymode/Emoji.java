/*
 * Holds one emoji entry: a thumbnail resource with its text, an optional full-size resource, or a
 * delete-button marker.
 */
package lib.kuaizhan.sohu.com.baselib.communitymode;

public class Emoji {
    public int resId;   //缩略图
    public int rawResId = 0;   //原图
    public boolean deleteButton = false;
    public String text;

    /**
     * This one-argument form marks the entry as the delete button, so its text stays null.
     */
    public Emoji(int resId) {
        this.deleteButton = true;
        this.resId = resId;
    }

    public Emoji(int resId, String text) {
        this.resId = resId;
        this.text = text;
    }

    public Emoji(int resId, int rawResId, String text) {
        this.resId = resId;
        this.text = text;
        this.rawResId = rawResId;
    }
}
