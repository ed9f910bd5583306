/*
 * Routes activity results back to the handler that asked for them, keeping request codes per
 * Activity in a weak map so a destroyed Activity's pending entries can be collected.
 */
package com.sohu.kuaizhan.web_core.api;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import java.util.WeakHashMap;

public class WardenApiDelegate {

    private static WeakHashMap<Activity, SparseArray<WardenApi>> mRequestMap = new WeakHashMap<>();

    public static void startActivityForResult(Intent intent, int requestCode, WardenApi api, Activity activity) {
        SparseArray<WardenApi> array = mRequestMap.get(activity);
        if (array == null) {
            array = new SparseArray<>();
            mRequestMap.put(activity, array);
        }
        // A second request with the same code on the same Activity replaces the first handler.
        array.append(requestCode, api);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Each code is delivered once: the entry is removed before dispatch, and false tells the
     * caller that no handler claimed the result.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SparseArray<WardenApi> array = mRequestMap.get(activity);
        if (array == null) {
            return false;
        }

        WardenApi api = array.get(requestCode);
        if (api != null) {
            array.remove(requestCode);
            api.onActivityResult(requestCode, resultCode, data);
            return true;
        } else {
            return false;
        }
    }
}
