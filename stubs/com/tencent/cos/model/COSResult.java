/*
 * Stand-in for the Tencent COS v4 SDK's result: the server's code (0 is success) and message.
 */
package com.tencent.cos.model;

public class COSResult {
    public int code;
    public String msg;
}
