/*
 * Stand-in for the Tencent QQ SDK's IUiListener: the callback type of a share (the app passes
 * none).
 */
package com.tencent.tauth;

public interface IUiListener {
}
