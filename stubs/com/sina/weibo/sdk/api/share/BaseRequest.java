/*
 * Stand-in for the Sina Weibo SDK's BaseRequest: the common part of a request to the Weibo app.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
