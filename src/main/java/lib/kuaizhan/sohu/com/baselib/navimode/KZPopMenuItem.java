/*
 * Plain holder: an int icon value plus string id and name.
 */
package lib.kuaizhan.sohu.com.baselib.navimode;

public class KZPopMenuItem {
    public int iconRes;

    public String id;
    public String name;
}
