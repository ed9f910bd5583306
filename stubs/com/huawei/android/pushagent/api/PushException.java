/*
 * Stand-in for the Huawei Push 2.x SDK's checked exception.
 */
package com.huawei.android.pushagent.api;

public class PushException extends Exception {
    public PushException(String message) {
        super(message);
    }
}
