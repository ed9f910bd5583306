/*
 * Gson model that persists the recorded HTML URLs as JSON under the key "urllist".
 */
package com.sohu.kuaizhan.web_core.proxy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResourceUrl {
    @SerializedName("urllist")
    public List<String> urlList;

    public ResourceUrl(List<String> urlList) {
        this.urlList = urlList;
    }
}
