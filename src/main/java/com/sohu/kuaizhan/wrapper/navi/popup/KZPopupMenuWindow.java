/*
 * Shows a popup window directly above or below an anchor view, kept inside horizontal screen
 * margins. The Builder gathers size, background, content view, margins and optional color, radius
 * and relation, then build fills in defaults and creates the window, whose init wraps the content
 * in a KZPopupWindowLayout root. showBelow and showAbove call computeWindowPos, which first finds
 * the anchor point and then the window rectangle; both results are stored in shared fields, handed
 * to the root layout and used as the screen position of the window.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;

import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

public class KZPopupMenuWindow extends PopupWindow {

    /**
     * Relation codes compared by value in computeAnchorPos and computeWindowPos; the same ints can
     * be passed to Builder.windowRelation.
     */
    public static int LEFT_OF = 0; //当前view在锚点左侧
    public static int RIGHT_OF = 1;//当前view在锚点右侧
    public static int BELOW_OF = 2; //当前view在锚点下方
    public static int ABOVE_OF = 3;//当前view在锚点上方


    private final Context mContext;
    private final Drawable mBackGround;
    private final View mContentView;
    /**
     * Index 0 left, 1 top, 2 right, 3 bottom, in pixels; the top margin is the gap below the
     * anchor and the bottom margin the gap above it.
     */
    private final int[] mMargins;
    private final LayoutInflater mInflater;
    private final KZPopupWindowLayout mRootView;
    /**
     * This point and mWindowRect are reused on every show: computeWindowPos overwrites them and
     * the same objects are handed to the root layout.
     */
    private final Point mAnchorPos = new Point();
    private final Rect mWindowRect = new Rect(); //现在显示范围 (display frame of popup)


    /**
     * Each of these three values is applied to the root layout only when it differs from the
     * Builder's -100 default.
     */
    private final int mWindowColor;
    private final int mWindowRadius;
    private final int mWindowRelation;


    public KZPopupMenuWindow(Context context, int width, int height, View contentView, Drawable backGround,
                             int[] margins, int windowColor, int windowRadius, int windowRelation) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mMargins = margins;
        setWidth(width);
        setHeight(height);
        this.mContentView = contentView;
        this.mBackGround = backGround;
        this.mRootView = new KZPopupWindowLayout(context);
        mWindowColor = windowColor;
        mWindowRadius = windowRadius;
        mWindowRelation = windowRelation;
        init();
    }

    private void init() {
        // The window takes touches but not focus, and touches outside it are reported to the
        // popup.
        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(true);
        setBackgroundDrawable(mBackGround);
        if (mContentView != null) {
            // The content fills the root layout, which becomes the popup's content view below.
            mRootView.addView(mContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mWindowColor != -100) {
            mRootView.setBackColor(mWindowColor);
        }
        if (mWindowRadius != -100) {
            mRootView.setRadius(mWindowRadius);
        }
        if (mWindowRelation != -100) {
            mRootView.setRelation(mWindowRelation);
        }
        setAnimationStyle(R.style.pop_winow_anim_style);
        setContentView(mRootView);
    }

    public void showBelow(View view) {
        // The rectangle must be computed before the root layout gets it; NO_GRAVITY makes
        // showAtLocation read left and top as screen coordinates, the same frame
        // getLocationOnScreen gives the anchor.
        computeWindowPos(view, BELOW_OF);
        mRootView.setWindowRect(mWindowRect);
        mRootView.setAnchorPos(mAnchorPos);
        showAtLocation(view, Gravity.NO_GRAVITY, mWindowRect.left, mWindowRect.top);
    }

    public void showAbove(View view) {
        computeWindowPos(view, ABOVE_OF);
        mRootView.setWindowRect(mWindowRect);
        mRootView.setAnchorPos(mAnchorPos);
        showAtLocation(view, Gravity.NO_GRAVITY, mWindowRect.left, mWindowRect.top);
    }

    /**
     * 计算锚点位置
     */
    private void computeAnchorPos(View anchor, int relation) {
        // Below uses the anchor's bottom center, above its top center: an anchor at (100, 200)
        // sized 80x40 gives (140, 240) or (140, 200). Any other relation leaves the previous
        // point.
        if (relation == BELOW_OF) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            mAnchorPos.set(location[0] + anchor.getWidth() / 2, location[1] + anchor.getHeight());
        } else if (relation == ABOVE_OF) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            mAnchorPos.set(location[0] + anchor.getWidth() / 2, location[1]);
        }
    }

    /**
     * 计算popupwindow显示范围
     */
    private void computeWindowPos(View anchor, int relation) {
        computeAnchorPos(anchor, relation);
        if (relation == BELOW_OF || relation == ABOVE_OF) {
            // Measured without constraints to learn the natural height before placing the window;
            // the width instead comes from getWidth, the fixed value set at construction.
            mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int popWidth = getWidth(), popHeight = mRootView.getMeasuredHeight();
            int l, t, r, b;
            int topMargin = mMargins[1], bottomMargin = mMargins[3];

            // Below, the top sits topMargin under the anchor point; above, the bottom sits
            // bottomMargin over it and the top is that minus the measured height.
            if (relation == BELOW_OF) {
                t = mAnchorPos.y + topMargin;
                b = t + popHeight;
            } else {
                t = mAnchorPos.y - bottomMargin - popHeight;
                b = mAnchorPos.y - bottomMargin;
            }

            // If the popup fits between the margins it is centered on the anchor x, then shifted
            // sideways without changing its width until both margins hold.
            if (mMargins[0] + popWidth + mMargins[2] < KZApplication.getInstance().mScreenWidth) {
                l = mAnchorPos.x - popWidth / 2;
                r = mAnchorPos.x + popWidth / 2;
                // Shift right past the left margin: anchor x 100, width 400, left margin 20 gives
                // l = -100, r = 300, then l = 20, r = 420.
                if (l < mMargins[0]) {
                    r += (mMargins[0] - l);
                    l = mMargins[0];
                }
                // Shift left inside the right margin: screen 1080, right margin 20, anchor x 1000,
                // width 400 gives l = 800, r = 1200, then l = 800 - (20 - (1080 - 1200)) = 660, r
                // = 1060.
                if (r > KZApplication.getInstance().mScreenWidth - mMargins[2]) {
                    l -= (mMargins[2] - (KZApplication.getInstance().mScreenWidth - r));
                    r = KZApplication.getInstance().mScreenWidth - mMargins[2];
                }
            } else {
                // Too wide to fit: the window spans from the left margin to the screen width minus
                // the right margin.
                l = mMargins[0];
                r = KZApplication.getInstance().mScreenWidth - mMargins[2];
            }

            mWindowRect.set(l, t, r, b);
        }
    }

    /**
     * with() has to come before backGround(int), contentView(int) and build(), which all read the
     * context.
     */
    public static class Builder {
        private Context context;
        /**
         * WRAP_CONTENT is negative, so build rejects this default; width() must be called with a
         * non-negative pixel width.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private Drawable backGround;
        /**
         * -100 means unset; KZPopupMenuWindow.init then skips that setting on the root layout.
         */
        private int windowColor = -100;
        private int windowRadius = -100;
        private int windowRelation = -100;
        private View contentView;
        private int[] margins;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder width(int width) {
            if (width < 0) {
                throw new IllegalArgumentException("width must be a positive int value");
            }
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder backGround(int resId) {
            if (context == null) {
                throw new IllegalStateException("you must call with() method before backGround()");
            }
            // Context.getDrawable exists only from Lollipop, so older versions go through
            // Resources.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? backGround(context.getDrawable(resId)) : backGround(context.getResources().getDrawable(resId));
        }

        public Builder backGround(Drawable back) {
            this.backGround = back;
            return this;
        }

        public Builder windowColor(int windowColor) {
            this.windowColor = windowColor;
            return this;
        }

        public Builder windowRadius(int windowRadius) {
            this.windowRadius = windowRadius;
            return this;
        }

        public Builder windowRelation(int relation) {
            this.windowRelation = relation;
            return this;
        }

        public Builder contentView(int resId) {
            if (resId == 0) {
                throw new IllegalArgumentException("ivalidate resId");
            }
            if (context == null) {
                throw new IllegalArgumentException("you must call with() method before contentView(int resId)");
            }
            // Inflated without a parent; init later gives the view MATCH_PARENT params inside the
            // root layout.
            return contentView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId, null));
        }

        public Builder contentView(View contentView) {
            if (contentView == null) {
                throw new IllegalArgumentException("parameter content view can not be null");
            }
            this.contentView = contentView;
            return this;
        }

        public Builder margins(int[] margins) {
            // Read by computeWindowPos as left, top, right, bottom.
            if (margins.length != 4) {
                throw new IllegalArgumentException("margins is a 4-length int array");
            }
            this.margins = margins;
            return this;
        }

        public KZPopupMenuWindow build() {
            if (context == null) {
                throw new IllegalArgumentException("you must call with() method before build()");
            }
            if (width < 0) {
                throw new IllegalArgumentException("you must call width() method before build()");
            }
            // When unset, the background defaults to the transparent color resource and the
            // margins default to zero on all sides.
            if (backGround == null) {
                backGround = DisplayUtil.getDrawable(context, R.color.transparent);
            }
            if (margins == null) {
                margins = new int[]{0, 0, 0, 0};
            }
            return new KZPopupMenuWindow(context, width, height, contentView, backGround, margins, windowColor, windowRadius, windowRelation);
        }
    }

}
