/*
 * Holds one process-wide wrapper around the application context. init must be called with a
 * non-null context before getInstance; otherwise getInstance throws IllegalStateException.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 持有ApplicationContext的全局Context
 */

public class AppContext extends ContextWrapper {

    private static AppContext sInstance;

    public AppContext(Context base) {
        super(base);
    }

    public static void init(Context context) {
        if (context != null) {
            // Wraps getApplicationContext rather than the given context, so passing an activity
            // does not keep that activity referenced.
            sInstance = new AppContext(context.getApplicationContext());
        }
    }

    public static AppContext getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("AppContext must be initialized first!");
        }

        return sInstance;
    }

}
