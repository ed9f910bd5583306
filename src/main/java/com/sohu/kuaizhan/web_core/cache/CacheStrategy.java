/*
 * Passes the cacheability check straight to OkHttp's internal CacheStrategy, so the answer matches
 * OkHttp's own HTTP cache rules.
 */
package com.sohu.kuaizhan.web_core.cache;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 按HTTP缓存规则判断响应能否缓存（状态码与Cache-Control），规则与OkHttp一致
 */
public class CacheStrategy {

    public static boolean isCacheable(Response response, Request request) {
        return okhttp3.internal.cache.CacheStrategy.isCacheable(response, request);
    }
}
