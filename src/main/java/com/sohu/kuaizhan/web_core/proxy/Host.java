/*
 * Gson model for the whitelist JSON, read from the key "hostist".
 */
package com.sohu.kuaizhan.web_core.proxy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Host {
    @SerializedName("hostist")
    public List<String> hostList;
}
