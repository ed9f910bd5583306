package com.sohu.kzpush.utils;

import java.security.MessageDigest;

/**
 * 推送服务器接口的签名：md5(accessId + accessKey + timestamp)的小写十六进制，timestamp为秒
 */
public class KeyUtil {

    public static String generateSign(long accessId, String accessKey, long timestamp) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((accessId + accessKey + timestamp).getBytes("UTF-8"));
        StringBuilder sign = new StringBuilder();
        for (byte b : digest) {
            sign.append(String.format("%02x", b & 0xff));
        }
        return sign.toString();
    }
}
