/*
 * Stream and file helpers. toByteArray drains a stream in 8 KB chunks and toString decodes those
 * bytes as UTF-8. The file reader and writer close their streams through closeQuietly. Errors are
 * swallowed: reading returns null and writing only logs the message.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 流与文件读写工具，文本一律按UTF-8处理
 */
public class IOUtils {

    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Loops until read returns -1; the stream is not closed here, so the caller must close it.
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public static String toString(InputStream inputStream) throws IOException {
        return new String(toByteArray(inputStream), StandardCharsets.UTF_8);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are ignored so cleanup in finally blocks cannot override the
                // result already produced.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * @return 文件内容，文件不存在或读取失败时返回null
     */
    public static String readStringFromFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return toString(inputStream);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static void writeStringToFile(String content, File file) {
        OutputStream outputStream = null;
        try {
            // FileOutputStream truncates an existing file, so the content replaces it; null
            // content throws outside the caught IOException.
            outputStream = new FileOutputStream(file);
            outputStream.write(content.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        } finally {
            closeQuietly(outputStream);
        }
    }
}
