/*
 * Stand-in for the WeChat SDK's BaseResp: the common part of every answer WeChat sends back. An
 * answer travels to the app's WXEntryActivity as intent extras: toBundle writes them (the WeChat
 * app's side, or a test), fromBundle reads them (IWXAPI.handleIntent).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    /** Extra holding the answer's type (getType); an intent without it carries no answer. */
    public static final String KEY_TYPE = "wx_resp_type";

    public int errCode;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt("wx_resp_err_code", errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_resp_err_code");
    }
}
