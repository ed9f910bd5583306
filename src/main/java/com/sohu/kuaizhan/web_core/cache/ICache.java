/*
 * Lookup and removal by URL shared by the two caches.
 */
package com.sohu.kuaizhan.web_core.cache;

interface ICache {
    CacheEntry findCache(String url);

    boolean removeCache(String url);
}
