/*
 * A photo given either as a resource id or as a local URI; it is serializable so it can be passed
 * whole.
 */
package lib.kuaizhan.sohu.com.baselib.communitymode;

import java.io.Serializable;

public class Photo implements Serializable {
    /**
     * -1 means no resource id; the URI constructor leaves it at -1.
     */
    public int resId=-1;
    public String localUri;
    public String remoteUrl;

    public Photo(int resId) {
        this.resId = resId;
    }

    public Photo(String uri) {
        this.localUri = uri;
    }
}
