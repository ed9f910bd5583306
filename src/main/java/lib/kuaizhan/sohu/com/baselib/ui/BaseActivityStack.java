/*
 * Keeps every live BaseActivity in one static list in creation order, with additions in onCreate
 * and removals in onDestroy, so the last entry is the newest. When an activity resumes, the entry
 * directly before it is forced through dispatchStop unless it already reports HIDE or DEAD.
 */
package lib.kuaizhan.sohu.com.baselib.ui;

import java.util.ArrayList;
import java.util.List;

public class BaseActivityStack {
    protected static List<BaseActivity> mActivitys = new ArrayList<>();

    /**
     * 在Activity的onCreate()方法中添加此方法即可
     * @param baseActivity Activity
     */
    public static void addActivity(BaseActivity baseActivity) {
        mActivitys.add(baseActivity);
    }

    /**
     * 在Activity的onDestory()方法中调用此方法即可
     * @param baseActivity Activity
     */
    public static void removeActivity(BaseActivity baseActivity) {
        mActivitys.remove(baseActivity);
    }

    /**
     * 在Activity的onResume()方法中使用此方法即可
     * 保证了Activity在生命周期中的正确性
     * @param baseActivity Activity
     */
    public static void stopPreviousActivity(BaseActivity baseActivity) {
    int index = mActivitys.indexOf(baseActivity);
    // Index 0 is the oldest entry and has nothing before it, and -1 means the activity is not in
    // the list. For a list [A, B, C] with C resuming, index 2 selects B.
    if (index > 0 ) {
        BaseActivity pre = mActivitys.get(index - 1);
        // 强制刷新 防止生命周期出现错乱
        int state = pre.getState();
        // onStop后为HIDE，onDestory后为DEAD，这两种情况下不再调用dispatchStop()
        if (state != BaseActivity.HIDE && state != BaseActivity.DEAD) {
            pre.dispatchStop();
            }
        }
    }

    /**
     * @return 返回最后添加的Activity，列表为空时返回null
     */
    public static BaseActivity getTop() {
        return (mActivitys != null && !mActivitys.isEmpty()) ? (mActivitys.get(mActivitys.size()-1)) : (null);
    }
}
