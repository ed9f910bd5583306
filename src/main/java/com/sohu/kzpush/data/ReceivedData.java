/*
 * Gson model of a push payload read from its "message" and "url" keys; a missing key leaves that
 * field null.
 */
package com.sohu.kzpush.data;

import com.google.gson.annotations.SerializedName;

/**
 * FS推送消息的内容：通知文字和点击后打开的url
 */
public class ReceivedData {

    @SerializedName("message")
    private String message;

    @SerializedName("url")
    private String url;

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
