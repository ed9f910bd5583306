/*
 * Root layout of the popup window that draws its own background: a rounded rectangle plus a
 * triangular arrow pointing at the anchor. The relation decides whether the arrow sits above or
 * below the bubble, and padding reserves that arrow strip so child views don't cover it. The
 * arrow's horizontal position comes from the anchor point and the window rectangle, which callers
 * set before the layout draws.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.LinearLayout;

import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

/**
 * 弹出窗口的根布局：画出圆角气泡和指向锚点的小箭头，内容放在气泡里
 */
public class KZPopupWindowLayout extends LinearLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Arrow height, which is also half the width of the arrow's base; 8dp.
     */
    private final int mArrowHeight;
    private int mRadius;
    private int mRelation = KZPopupMenuWindow.BELOW_OF;
    private Rect mWindowRect = new Rect();
    private Point mAnchorPos = new Point();

    public KZPopupWindowLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // LinearLayout skips onDraw by default, and without this call the bubble and arrow would
        // never be drawn.
        setWillNotDraw(false);
        mPaint.setColor(Color.WHITE);
        mArrowHeight = DisplayUtil.dip2px(context, 8);
        mRadius = DisplayUtil.dip2px(context, 4);
        updatePadding();
    }

    public void setBackColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    /**
     * 气泡在锚点下方时箭头在顶部，在上方时箭头在底部
     */
    public void setRelation(int relation) {
        mRelation = relation;
        updatePadding();
    }

    public void setWindowRect(Rect windowRect) {
        mWindowRect = windowRect;
        invalidate();
    }

    public void setAnchorPos(Point anchorPos) {
        mAnchorPos = anchorPos;
        invalidate();
    }

    private void updatePadding() {
        boolean below = mRelation == KZPopupMenuWindow.BELOW_OF;
        setPadding(0, below ? mArrowHeight : 0, 0, below ? 0 : mArrowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean below = mRelation == KZPopupMenuWindow.BELOW_OF;
        int w = getWidth(), h = getHeight();
        canvas.drawRoundRect(new RectF(0, below ? mArrowHeight : 0, w, below ? h : h - mArrowHeight), mRadius, mRadius, mPaint);
        // 箭头水平位置：锚点在窗口内的横坐标，限制在圆角之内
        float x = Math.max(mRadius + mArrowHeight, Math.min(w - mRadius - mArrowHeight, mAnchorPos.x - mWindowRect.left));
        mPath.reset();
        mPath.moveTo(x - mArrowHeight, below ? mArrowHeight : h - mArrowHeight);
        mPath.lineTo(x, below ? 0 : h);
        mPath.lineTo(x + mArrowHeight, below ? mArrowHeight : h - mArrowHeight);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
