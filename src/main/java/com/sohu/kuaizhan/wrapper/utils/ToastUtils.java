/*
 * Shows a short toast using the application context, so callers need no activity.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.widget.Toast;

import com.sohu.kuaizhan.wrapper.KZApplication;

/**
 * 全局Toast
 */
public class ToastUtils {

    public static void showMessage(String message) {
        Toast.makeText(KZApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
