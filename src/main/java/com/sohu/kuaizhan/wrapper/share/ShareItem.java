/*
 * Mutable value holder: the constructor copies its three arguments into public fields, which
 * callers read and may overwrite directly.
 */
package com.sohu.kuaizhan.wrapper.share;

/**
 * 分享面板里的一项：图标、名称和分享类型（类型见ShareUtils）
 */
public class ShareItem {
    public int shareIconRes;
    public String shareName;
    public int shareType;

    public ShareItem(int shareIconRes, String shareName, int shareType) {
        this.shareIconRes = shareIconRes;
        this.shareName = shareName;
        this.shareType = shareType;
    }
}
