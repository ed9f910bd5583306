/*
 * Bitmap helpers for turning camera photos upright from their EXIF orientation into a new JPEG,
 * saving a bitmap under the public Pictures folder, and choosing a decode sample size.
 * changePhotoDegree gets its output file from FileUtils.getOutputMediaFile. Both savers go through
 * compress, which writes at quality 90.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.Utils;

/**
 * 图片工具：按EXIF方向摆正照片、保存图片、计算采样率
 */
public class BitmapUtil {

    /**
     * 照片带有旋转角度时，转正后存成新文件
     *
     * @return 转正后的文件，不需要旋转或旋转失败时为原文件
     */
    public static File changePhotoDegree(Context context, String path) {
        File file = new File(path);
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled. Mirrored or unknown orientations count
            // as 0, so the original file is returned for them.
            int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            // Decoding is skipped when no rotation is needed. A null bitmap in either case,
            // including a file the decoder can't read, returns the original file.
            Bitmap bitmap = degree == 0 ? null : BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return file;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            File out = FileUtils.getOutputMediaFile(context, FileUtils.MEDIA_TYPE_IMAGE);
            return compress(rotated, Bitmap.CompressFormat.JPEG, out) ? out : file;
        } catch (IOException e) {
            return file;
        }
    }

    /**
     * 保存到系统相册目录，文件名取自图片地址
     *
     * @return 保存的文件，失败时为null
     */
    public static File saveBitmapToFile(Context context, String url, Bitmap bitmap) {
        boolean png = url.toLowerCase().endsWith(".png");
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getPackageName());
        dir.mkdirs();
        // Names come from Utils.hash of the URL, so saving the same URL twice writes the same
        // file. Only a .png ending, in any case, keeps PNG; everything else becomes JPEG.
        File file = new File(dir, Utils.hash(url) + (png ? ".png" : ".jpg"));
        return compress(bitmap, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, file) ? file : null;
    }

    /**
     * @return 不小于1的2的幂，按它采样后宽高都不小于要求的宽高
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: a 4000x3000 image asked for 1000x700 ends at 4, because halving again would
        // give 500 wide, which is below 1000.
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static boolean compress(Bitmap bitmap, Bitmap.CompressFormat format, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
