/*
 * Sums and clears the app's internal and external cache directories. getCacheSize walks both trees
 * with sizeOf and formats the byte count, and cleanApplicationCache walks the same trees with
 * deleteFiles.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存(内部与外部缓存目录)的大小统计和清理
 */
public class CacheUtils {

    /**
     * @return 缓存大小，如"0KB"、"12KB"、"1.50MB"
     */
    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // Below 1MB the KB value is truncated, so 1500 bytes shows as 1KB. From 1048576 bytes on
        // it switches to two-decimal MB, so 1572864 bytes shows as 1.50MB.
        if (size < 1024 * 1024) {
            return size / 1024 + "KB";
        }
        return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
    }

    /**
     * 删除缓存目录下的所有文件，目录本身保留
     */
    public static void cleanApplicationCache(Context context) {
        deleteFiles(context.getCacheDir());
        deleteFiles(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteFiles(File dir) {
        // Only files are deleted; subdirectories are emptied but left in place. A missing external
        // cache gives null and is skipped.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteFiles(child);
            } else {
                child.delete();
            }
        }
    }
}
