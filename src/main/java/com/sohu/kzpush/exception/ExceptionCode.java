/*
 * Error codes of the push SDK; a constant's name becomes the exception message.
 */
package com.sohu.kzpush.exception;

/**
 * 推送SDK的错误码
 */
public enum ExceptionCode {
    REGISTER_ERROR
}
