/*
 * Base screen that registers itself in BaseActivityStack on creation and leaves it on destruction.
 * It applies the open/close animation and the theme status-bar colour unless a subclass opts out
 * through the two hooks, and it limits swipe-back to the left edge. It tracks a lifecycle state
 * that BaseActivityStack reads whenever a later screen resumes: -1 before the first resume, then
 * SHOW, HIDE or DEAD. The stack calls dispatchStop on the screen below the resuming one unless
 * that screen is already hidden or dead.
 */
package lib.kuaizhan.sohu.com.baselib.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.R;
import lib.kuaizhan.sohu.com.baselib.util.PermissionHelper;
import lib.kuaizhan.sohu.com.baselib.util.StatusBarUtil;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * BaseActivity，app的所有页面都应该继承自此Activity，此Activity也继承自me.imid.swipebacklayout里的SwipeBackActivity
 * 创建时加入BaseActivityStack，销毁时移出，并记录自身的生命周期状态（DEAD、SHOW、HIDE）
 */

public class BaseActivity extends SwipeBackActivity {
    public static final int DEAD = 0;
    public static final int SHOW = 1;
    public static final int HIDE = 2;


    /**
     * -1 marks an activity that was created but not yet resumed; it matches none of the three
     * constants, so the stack would still force-stop it.
     */
    private int mState = -1;

    protected PermissionHelper mPermissionHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionHelper = new PermissionHelper(this);
        BaseActivityStack.addActivity(this);
        if (shouldOverrideTransition()) {
            overridePendingTransition(R.anim.anim_activity_start, R.anim.anim_activity_finish);
        }
        if (shouldSetStatusBarColor()) {
            StatusBarUtil.setColor(this, ApplicationProxy.getInstance().getThemeColor(), 0);
        }
        // 设置滑动返回的触发区域
        this.getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    @Override
    protected void onResume() {
        // SHOW is set before the stack looks at the previous entry, so this activity already
        // counts as visible when the one below it is stopped.
        mState = SHOW;
        super.onResume();
        BaseActivityStack.stopPreviousActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 默认为true，如果想让某个页面不修改steatus bar color，复写此函数并返回false
     */
    protected boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onStop() {
        mState = HIDE;
        super.onStop();
    }

    /**
     * 强制执行onStop，防止生命周期的错乱
     */
    public void dispatchStop() {
        // Calling onStop directly sets mState to HIDE, so BaseActivityStack will not force a
        // second stop on this activity.
        onStop();
    }

    @Override
    protected void onDestroy() {
        mState = DEAD;
        // Pairs with addActivity in onCreate; without it the static list would keep holding the
        // destroyed activity and index lookups would shift.
        BaseActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 获取Activity当前的状态
     */
    public int getState() {
        return mState;
    }
    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish so the custom animation replaces the default exit transition.
        if (shouldOverrideTransition()) {
            overridePendingTransition(R.anim.anim_activity_start, R.anim.anim_activity_finish);
        }
    }

    /**
     * 给子类复写，用来判断当前Activity是否需要修改pendingTransition动画
     * @return true：会修改pendingTransition ，false ：不会
     */
    protected boolean shouldOverrideTransition() {
        return true;
    }

}
