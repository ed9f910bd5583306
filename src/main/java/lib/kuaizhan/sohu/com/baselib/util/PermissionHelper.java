/*
 * Splits the requested permissions into already granted and missing. If all are granted, the
 * listener is called at once with the full list. Otherwise only the missing ones are requested,
 * and the listener is kept until the activity forwards onRequestPermissionsResult. That result
 * reports the user's grants to doAfterGrand and the rest to doAfterDenied; permissions granted
 * beforehand are not reported again.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限请求：已授予的直接回调，其余向系统申请，结果由Activity的onRequestPermissionsResult转交
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 0x1fe;

    private final Activity mActivity;
    private PermissionListener mListener;

    public PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public void requestPermissions(PermissionListener listener, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.doAfterGrand(permissions);
        } else {
            // Only one pending listener is kept; a second request before the result arrives
            // replaces it.
            mListener = listener;
            ActivityCompat.requestPermissions(mActivity, denied.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mListener == null) {
            return;
        }
        PermissionListener listener = mListener;
        // Cleared before the callbacks run, so a repeated result is ignored and a callback may
        // start a new request.
        mListener = null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing grant entry counts as denied, e.g. when the system returns an empty result
            // array after the dialog is cancelled.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            listener.doAfterGrand(granted.toArray(new String[0]));
        }
        if (!denied.isEmpty()) {
            listener.doAfterDenied(denied.toArray(new String[0]));
        }
    }

    public interface PermissionListener {
        void doAfterGrand(String... permission);

        void doAfterDenied(String... permission);
    }
}
