/*
 * Version info from JSON with a name, a numeric code, a download URL and a site id; needUpdate
 * compares the numeric codes only.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class Version
{
    @SerializedName("version_name")
    public String versionName;

    @SerializedName("version_code")
    public int versioncode;

    @SerializedName("new_release_url")
    public String apkUrl;

    @SerializedName("site_id")
    public String siteId;

    /**
     * 有新版本则返回true
     *
     * @param v 待比较的版本
     */
    public boolean needUpdate(Version v)
    {
        // Strictly less: a code of 5 here against 6 in v returns true, and equal codes return
        // false; a null v throws NullPointerException.
        return this.versioncode < v.versioncode;
    }
}
