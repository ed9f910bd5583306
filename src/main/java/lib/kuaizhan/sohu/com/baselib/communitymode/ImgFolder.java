/*
 * Describes one image folder by name and path, with its first image, its image count and a flag
 * for the main folder, all set in one constructor.
 */
package lib.kuaizhan.sohu.com.baselib.communitymode;

public class ImgFolder {
    public String path;
    public String firstImg;
    public String folderName;
    public int imgCount;
    public boolean isMain;


    public ImgFolder(String folderName, String path, String firstImg, int imgCount, boolean isMain) {
        this.firstImg = firstImg;
        this.folderName = folderName;
        this.path = path;
        this.imgCount = imgCount;
        this.isMain = isMain;
    }
}
