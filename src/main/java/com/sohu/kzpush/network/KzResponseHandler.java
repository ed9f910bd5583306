/*
 * Base for KzHttpClient callbacks. parse runs on a network thread before either abstract callback,
 * and an exception it throws is delivered as onFailure.
 */
package com.sohu.kzpush.network;

import com.google.gson.Gson;

/**
 * KzHttpClient的回调，在主线程调用。无参构造时结果为响应的字符串，传入Class时结果由Gson解析为该类
 */
public abstract class KzResponseHandler<T> {

    private final Class<T> clazz;

    public KzResponseHandler() {
        this(null);
    }

    public KzResponseHandler(Class<T> clazz) {
        this.clazz = clazz;
    }

    @SuppressWarnings("unchecked")
    T parse(String body) {
        // With no class the body is cast unchecked, so T must be String.
        return clazz == null ? (T) body : new Gson().fromJson(body, clazz);
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(String errorStr);
}
