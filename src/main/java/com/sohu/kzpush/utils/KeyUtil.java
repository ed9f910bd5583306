/*
 * Builds a request signature by concatenating the access id, key and timestamp into one string and
 * hashing it with Utils.hash.
 */
package com.sohu.kzpush.utils;

import lib.kuaizhan.sohu.com.baselib.util.Utils;

/**
 * 推送服务器接口的签名：md5(accessId + accessKey + timestamp)的小写十六进制，timestamp为秒
 */
public class KeyUtil {

    public static String generateSign(long accessId, String accessKey, long timestamp) throws Exception {
        return Utils.hash(accessId + accessKey + timestamp);
    }
}
