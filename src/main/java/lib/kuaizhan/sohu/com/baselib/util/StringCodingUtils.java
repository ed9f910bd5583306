/*
 * Encodes a string to bytes in the given charset. It uses the charset-name overload below SDK 9
 * and the Charset overload otherwise.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * API 9以前String.getBytes(Charset charset)不存在，因此按系统版本选择调用方式。
 */
public class StringCodingUtils {
    public static byte[] getBytes(String string,Charset charset){
        byte[] result = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            try {
                result = string.getBytes(charset.name());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            result = string.getBytes(charset);
        }
        // Null only when the name-based encoding threw UnsupportedEncodingException.
        return result;
    }
}
