/*
 * Turns a string's UTF-8 bytes into an MD5 hex string; if MD5 is unavailable, the decimal hashCode
 * is returned instead, which is shorter and may carry a minus sign.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * @return 字符串的MD5（32位小写十六进制），可直接用作缓存文件名或DiskLruCache的key
     */
    public static String hash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking after the shift undoes sign extension, so byte 0xA3 (-93) gives 'a' from
                // 0xA and then '3', never a negative digit.
                builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(value.hashCode());
        }
    }
}
