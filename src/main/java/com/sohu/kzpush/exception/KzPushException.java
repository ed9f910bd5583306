/*
 * Checked exception whose message is the error code's name, for example REGISTER_ERROR.
 */
package com.sohu.kzpush.exception;

/**
 * 推送SDK的异常，消息为错误码
 */
public class KzPushException extends Exception {

    public KzPushException(ExceptionCode code) {
        super(code.name());
    }
}
