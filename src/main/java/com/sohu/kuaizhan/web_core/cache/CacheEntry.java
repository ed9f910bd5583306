/*
 * One cache hit carrying an open stream: either a resource entry with body length and stored
 * response, or an HTML entry with the page's hash. The holder must close it.
 */
package com.sohu.kuaizhan.web_core.cache;

import java.io.IOException;
import java.io.InputStream;

public class CacheEntry {
    public long length;
    public KResponse response;
    public InputStream inputStream;

    public String hashValue; //for html

    public CacheEntry(long contentLength, KResponse resp, InputStream in) {
        length = contentLength;
        response = resp;
        inputStream = in;
    }

    public CacheEntry(String hash, InputStream in) {
        hashValue = hash;
        inputStream = in;
    }

    /**
     * Only the stream is checked; length, response and hash may be unset.
     */
    public boolean isValid() {
        return inputStream != null;
    }

    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
