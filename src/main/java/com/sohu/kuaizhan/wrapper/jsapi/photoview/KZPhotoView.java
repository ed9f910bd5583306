/*
 * Draws the image through two matrices: mBaseMatrix fits the drawable centred in the view,
 * mSuppMatrix holds the user's zoom and pan, and their product is the image matrix. Pinch, double
 * tap and drag all change mSuppMatrix and then call applyMatrix. applyMatrix shifts the result so
 * the image is centred, or shows no gap at an edge. Each new drawable and each size change resets
 * the view to the fitted image.
 */
package com.sohu.kuaizhan.wrapper.jsapi.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先居中适配，双指缩放（最多MAX_SCALE倍）、双击放大/还原、放大后拖动，
 * 拖到图片边缘前不让外层ViewPager翻页。长按交给View自己的长按监听
 */
public class KZPhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    // 居中适配的矩阵和用户缩放/拖动的矩阵
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * These objects are reused by getDisplayRect and getScale, so touch handling creates no new
     * objects per event.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    /**
     * @param position 所在页的位置，长按保存由KZPhotoPagerAdapter按页处理，这里不用
     */
    public KZPhotoView(Context context, int position) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps each step so the total zoom stays between 1 and MAX_SCALE. At scale 2.5,
                // a gesture factor of 1.5 is cut to 3 / 2.5 = 1.2, giving exactly 3; a factor of
                // 0.3 is raised to 1 / 2.5 = 0.4, giving exactly 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap when zoomed in applies 1 / scale, returning to the fitted size.
                // Otherwise it zooms to 2x around the tap point.
                float factor = getScale() > 1f ? 1f / getScale() : DOUBLE_TAP_SCALE;
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Every event is consumed so that both detectors see the whole gesture.
        return true;
    }

    /**
     * 图片在该方向还有没露出的部分时可以拖动，ViewPager据此决定是否翻页
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getDisplayRect();
        // The half-pixel margin stops rounding error from blocking a page turn when the image edge
        // lies on the view edge.
        return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
    }

    private void resetMatrix() {
        Drawable drawable = getDrawable();
        // The width is 0 before layout; onSizeChanged calls this method again once the size is
        // known.
        if (drawable == null || getWidth() == 0) {
            return;
        }
        mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mSuppMatrix.reset();
        applyMatrix();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only the user's scale is read, so 1 always means the fitted size. Every postScale here
        // uses the same factor for both axes, so MSCALE_X alone gives the zoom.
        return mValues[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        // Maps the drawable's own bounds through the base matrix and then the user matrix to get
        // the image's rectangle in view coordinates.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDisplayRect.set(0, 0, drawable == null ? 0 : drawable.getIntrinsicWidth(),
                drawable == null ? 0 : drawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * 比视图小的方向居中，比视图大的方向不露出空白
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        // The correcting shift is added to mSuppMatrix itself, so the next gesture starts from the
        // corrected position.
        mSuppMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // When the image is no larger than the view, it is centred. For example, start 10, end
            // 90 and size 200 give (200 - 80) / 2 - 10 = 50, which moves the image to 60..140.
            return (size - (end - start)) / 2 - start;
        }
        // When the image is larger than the view, a gap at the start is closed by shifting back by
        // start, a gap at the end by shifting forward by size - end, and with no gap it is not
        // moved.
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
