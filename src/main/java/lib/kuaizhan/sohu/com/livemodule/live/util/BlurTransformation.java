/*
 * Blurs a bitmap for Glide with two one-dimensional box-average passes over its pixel array, first
 * along rows and then along columns. Together they average a square window of side 2r+1. The
 * pixels are then written into a bitmap of the source's own size, taken from the pool when one is
 * free. outWidth and outHeight are not used.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide变换：对图片做给定半径的模糊（先按行、再按列各做一次盒式平均），用作直播页的背景
 */
public class BlurTransformation extends BitmapTransformation {
    private final int mRadius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        // Row pass: height lines of width points each, with points one index apart and lines
        // starting width apart.
        blur(pixels, width, height, 1, width);
        // Column pass on the row-blurred pixels: width lines of height points, with points width
        // apart and lines starting one apart.
        blur(pixels, height, width, width, 1);
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 对lines条线各做一次滑动平均；step是线内相邻两点的下标差，lineStep是相邻两线起点的下标差
     */
    private void blur(int[] pixels, int length, int lines, int step, int lineStep) {
        // Averages read from this copy, so points already rewritten in the same line do not feed
        // later windows.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends: with radius 2, i = 0 averages points 0 to 2
                // (n = 3), while a middle point averages five.
                for (int k = Math.max(0, i - mRadius); k <= Math.min(length - 1, i + mRadius); k++, n++) {
                    // The unsigned shift keeps alpha within 0 to 255 even though the top bit of an
                    // opaque pixel is set.
                    a += line[k] >>> 24;
                    r += (line[k] >> 16) & 0xff;
                    g += (line[k] >> 8) & 0xff;
                    b += line[k] & 0xff;
                }
                pixels[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public String getId() {
        // The id includes the radius, so results for different radii are keyed apart.
        return "BlurTransformation(radius=" + mRadius + ")";
    }
}
