/*
 * Process-wide uncaught exception handler. It appends each crash, with the time, thread name and
 * stack trace, to crash.log in the app's internal files directory, then passes the exception on to
 * the handler it replaced. One instance is shared through getInstance, and enableCrashHanlder
 * swaps it into or out of the default handler slot.
 */
package com.sohu.kuaizhan.wrapper.statistics;

import android.content.Context;

import com.sohu.kuaizhan.wrapper.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 未捕获异常的处理：把崩溃的时间和堆栈追加到App目录下的crash.log，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String CRASH_FILE = "crash.log";

    private static CrashHandler sInstance;

    private final Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(Context context) {
        // Holds the application context, so an activity passed in is not kept alive by the static
        // instance.
        mContext = context.getApplicationContext();
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CrashHandler(context);
        }
        return sInstance;
    }

    public void enableCrashHanlder(boolean enable) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The current != this check stops a second enable from saving this handler as the previous
        // one, which would make uncaughtException call itself without end.
        if (enable && current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        } else if (!enable && current == this) {
            Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        try {
            FileUtils.appendLine(new File(mContext.getFilesDir(), CRASH_FILE), "utf-8",
                    new Date() + " " + thread.getName() + "\n" + stack);
        } catch (IOException ignored) {
            // 写不了日志也要让原来的处理器结束进程
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
