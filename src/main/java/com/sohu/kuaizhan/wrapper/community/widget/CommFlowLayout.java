/*
 * A ViewGroup that places its children left to right and wraps them into new rows when the width
 * runs out. setAdapter creates all the children from a CommFlowAdapter and gives each one a click
 * handler that reports its index. onMeasure works out every child's bounds and stores them in four
 * parallel arrays. onLayout then only applies those arrays, so it depends on onMeasure having run
 * for the same children. Without an adapter, measuring falls back to ViewGroup and nothing is laid
 * out.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.kuaizhan.wrapper.R;

/**
 * <ul>
 *     <li> 使用Adapter作为数据绑定接口, 通过 #setAdapter 函数设置
 *     <li> 支持设置统一的ItemListener
 * </ul>
 */
public class CommFlowLayout extends ViewGroup {

    /**
     * Gaps between items in a row and between rows, read from the styled attributes; the fallback
     * value of 10 passed to getDimension is in pixels.
     */
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    /**
     * Per-child bounds written by onMeasure and read by onLayout, indexed in child order.
     */
    private int[] mLeftPos;
    private int[] mRightPos;
    private int[] mTopPos;
    private int[] mBottomPos;
    private CommFlowAdapter mAdapter;
    private OnItemClickListener mListener;

    public CommFlowLayout(Context context) {
        this(context, null);
    }

    public CommFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommFlowLayout);
        mHorizontalSpacing = (int) a.getDimension(R.styleable.CommFlowLayout_horizontalSpacing, 10);
        mVerticalSpacing = (int) a.getDimension(R.styleable.CommFlowLayout_verticalSpacing, 10);
        a.recycle();
        init();
    }

    private void init() {
        if (this.getChildCount() != 0) {
            throw new IllegalArgumentException("should not have child views in CommFlowLayout");
        }
    }

    public void setAdapter(CommFlowAdapter adapter) {
        mAdapter = adapter;
        // Registered so that the adapter's notify methods rebind these same children.
        adapter.setObservable(this);
        if (this.getChildCount() > 0) {
            // Views from any earlier adapter are dropped before the new ones are built.
            this.removeAllViews();
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null child asks the adapter to create a new view for this position.
            this.addView(adapter.getView(null, i, CommFlowLayout.this));
        }

        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            // Captured per view so a click reports that child's index; mListener is read at click
            // time, so setOnItemClickListener works before or after setAdapter.
            final int position = i;
            View view = this.getChildAt(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //回调
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            });
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no adapter the bound arrays are never built, and onLayout skips layout to match.
        if (mAdapter == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            //计算padding
            int paddingLeft = this.getPaddingLeft();
            int paddingRight = this.getPaddingRight();
            int paddingTop = this.getPaddingTop();
            int paddingBottom = this.getPaddingBottom();

            //存放各子view的边界
            int count = this.getChildCount();
            // Reallocated on every measure so the arrays always match the current child count.
            mLeftPos = new int[count];
            mTopPos = new int[count];
            mRightPos = new int[count];
            mBottomPos = new int[count];

            // The width is taken from the spec size whatever its mode, while children are measured
            // UNSPECIFIED and keep their natural size.
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int lineMaxHeight = 0;
            int left = paddingLeft;
            int top = paddingTop;
            int right, bottom;
            for (int i = 0; i < count; i++) {
                View childView = this.getChildAt(i);
                childView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();
                //计算是否超过单行的宽度
                //超出换行, 换行后仍放不下则跳过
                if (maxWidth - left - childWidth - paddingRight >= 0) {
                    //本行内
                    mLeftPos[i] = left;
                    mTopPos[i] = top;
                    right = left + childWidth;
                    bottom = top + childHeight;
                    mRightPos[i] = right;
                    mBottomPos[i] = bottom;
                    left = right + mHorizontalSpacing;
                    if (childHeight > lineMaxHeight) {
                        lineMaxHeight = childHeight;
                    }
                }else {
                    //换行
                    left = paddingLeft;
                    // The new row starts below the tallest child of the previous row plus the
                    // vertical gap.
                    top = top + lineMaxHeight + mVerticalSpacing;
                    lineMaxHeight = 0;
                    //计算换行之后是否有效
                    if (maxWidth - left - childWidth - paddingRight >= 0) {
                        //在一行内
                        mLeftPos[i] = left;
                        mTopPos[i] = top;
                        right = left + childWidth;
                        bottom = top + childHeight;
                        mRightPos[i] = right;
                        mBottomPos[i] = bottom;
                        left = right + mHorizontalSpacing;
                        if (childHeight > lineMaxHeight) {
                            lineMaxHeight = childHeight;
                        }
                    }
                }
            }
            // Height is the top of the last row plus its tallest child plus bottom padding, e.g.
            // 10 + 40 + 10 = 60 for one row of 40-pixel items.
            setMeasuredDimension(maxWidth, top + lineMaxHeight + paddingBottom);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mAdapter != null) {
            // Uses the array length from the last measure, so it lays out only the children that
            // measure saw.
            int length = mLeftPos.length;
            for (int i = 0; i < length; i++) {
                //layout
                View childView = this.getChildAt(i);
                childView.layout(mLeftPos[i], mTopPos[i], mRightPos[i], mBottomPos[i]);
            }
        }
    }

    /**
     * Receives the index of the tapped child, which matches its adapter position.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);
    }
}
