/*
 * A TextView that draws its text with the application-wide icon typeface, so icon-font characters
 * set as text appear as icons.
 */
package com.sohu.kuaizhan.wrapper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;

/**
 * 使用iconfont(icomoon)显示图标字符的TextView
 */
public class KZTextView extends TextView {

    public KZTextView(Context context) {
        this(context, null);
    }

    public KZTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(KZApplication.getInstance().mIconTypeFace);
    }
}
