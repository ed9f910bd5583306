/*
 * A TextView that takes the application-wide mKClubTypeFace at construction, so every instance
 * uses that one typeface object.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;

/**
 * 小组图标字体的TextView：文字为kclub-font里的图标码（见Font.COMM_*）
 */
public class CommTextView extends TextView {

    public CommTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(KZApplication.getInstance().mKClubTypeFace);
    }
}
