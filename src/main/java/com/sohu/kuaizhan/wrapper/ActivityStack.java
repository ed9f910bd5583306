/*
 * Static lookups over the inherited mActivitys list. getTop returns the last element, or null when
 * the list is null or empty. The other two scan from index 0 and return the first activity of the
 * requested type, or null if there is none.
 */
package com.sohu.kuaizhan.wrapper;

import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.DrawerActivity;

import java.util.Iterator;

import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.ui.BaseActivityStack;

public class ActivityStack extends BaseActivityStack{

    public static DrawerActivity getDrawerActivity() {
        DrawerActivity drawerActivity = null;
        Iterator<BaseActivity> iterator = mActivitys.iterator();
        while (iterator.hasNext()) {
            BaseActivity baseActivity = iterator.next();
            if (baseActivity instanceof DrawerActivity) {
                drawerActivity = (DrawerActivity) baseActivity;
                break;
            }
        }
        return drawerActivity;
    }

    public static BaseActivity getTop() {
        // The last index counts as the top: with three activities listed, this returns the one at
        // index 2.
        return mActivitys == null || mActivitys.isEmpty() ? null : mActivitys.get(mActivitys.size() - 1);
    }

    /**
     * Same scan as getDrawerActivity but for ClubActivity; with several instances, the one nearest
     * index 0 wins.
     */
    public static ClubActivity getClubActivity() {
        ClubActivity clubActivity = null;
        Iterator<BaseActivity> iterator = mActivitys.iterator();
        while (iterator.hasNext()) {
            BaseActivity baseActivity = iterator.next();
            if (baseActivity instanceof ClubActivity) {
                clubActivity = (ClubActivity) baseActivity;
                break;
            }
        }
        return clubActivity;
    }
}
