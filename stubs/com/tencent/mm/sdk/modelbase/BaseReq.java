/*
 * Stand-in for the WeChat SDK's BaseReq (the SDK is served by no registry under this package): the
 * common part of every request the app hands to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
