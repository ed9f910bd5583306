/*
 * Counts down on a TextView by reposting itself every second. start() resets the count to 3 and
 * shows the view. Each tick displays the remaining number until the count reaches zero, then hides
 * the view and calls the optional callback.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 开播倒计时：start()后每秒显示3、2、1，结束时隐藏自己并在主线程回调StartCallBack；回调置空则不再回调
 */
public class CountDownView extends TextView {
    private static final int COUNT = 3;
    private StartCallBack callBack;
    private int remain;

    public interface StartCallBack {
        void callBack();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(StartCallBack callBack) {
        this.callBack = callBack;
    }

    public void start() {
        remain = COUNT;
        setVisibility(VISIBLE);
        tick();
    }

    private void tick() {
        if (remain == 0) {
            setVisibility(GONE);
            if (callBack != null) {
                callBack.callBack();
            }
            return;
        }
        // Post-decrement shows the old value: 3 at start, 2 after one second, 1 after two, and the
        // tick after three seconds finds 0 and ends.
        setText(String.valueOf(remain--));
        // Posted through the view's own queue, so the next tick and the final callback run on the
        // main thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1000);
    }
}
