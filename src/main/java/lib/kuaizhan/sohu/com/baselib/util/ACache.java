/*
 * File cache that stores each key's value in its own file under the app cache directory, named by
 * the key's hashCode. A timed entry is stored as its expiry in epoch milliseconds, a space, then
 * the value. getAsString strips that prefix, or deletes the file and returns null once the time
 * has passed. One instance is shared and is replaced only when the cache directory path changes.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 简单的文件缓存：每个key一个文件，位于应用缓存目录的ACache下。
 * 带保存时间的字符串以“过期时刻 ”开头，过期后读取返回null并删除文件。
 */
public class ACache {
    private static final String DIR_NAME = "ACache";
    private static final char EXPIRY_SEPARATOR = ' ';
    private static ACache sInstance;

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        if (sInstance == null || !sInstance.mDir.equals(dir)) {
            sInstance = new ACache(dir);
        }
        return sInstance;
    }

    private File newFile(String key) {
        // Two keys with the same hashCode map to the same file.
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        put(key, value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @param saveTime 保存的秒数
     */
    public void put(String key, String value, int saveTime) {
        // saveTime * 1000L is computed in long, so large second counts do not overflow int; e.g.
        // 60 seconds at now=1000000 gives expiry 1060000.
        long expiry = System.currentTimeMillis() + saveTime * 1000L;
        put(key, expiry + String.valueOf(EXPIRY_SEPARATOR) + value);
    }

    public void put(String key, byte[] value) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(newFile(key));
            out.write(value);
            out.flush();
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * @return 缓存的字符串，不存在或已过期时返回null
     */
    public String getAsString(String key) {
        File file = newFile(key);
        String value = IOUtils.readStringFromFile(file);
        if (value == null) {
            return null;
        }
        int index = value.indexOf(EXPIRY_SEPARATOR);
        // Only a prefix of 1 to 13 digits before the first space counts as an expiry, so a plain
        // value like "hello world" is returned whole.
        if (index > 0 && index < 14 && isDigits(value.substring(0, index))) {
            if (System.currentTimeMillis() > Long.parseLong(value.substring(0, index))) {
                file.delete();
                return null;
            }
            return value.substring(index + 1);
        }
        return value;
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return key对应的缓存文件，不存在时返回null
     */
    public File file(String key) {
        File file = newFile(key);
        return file.exists() ? file : null;
    }
}
