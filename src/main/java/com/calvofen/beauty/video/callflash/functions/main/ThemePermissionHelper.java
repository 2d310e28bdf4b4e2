/*
 * Runs the runtime permission requests for ThemePreviewActivity. The activity calls one of the two
 * request methods, which either calls back at once when every permission is already held or asks
 * the system with request code 14 or 13. The activity's onRequestPermissionsResult forwards to
 * onPermissionsResult, which maps the code back to the same granted callback. Both callbacks end
 * in presenter.proceed in the activity.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * 来电主题预览页的运行时权限请求与结果处理。
 */
final class ThemePermissionHelper {

    /**
     * Requested with code 14 on O and above. Unlike BASIC_PERMISSIONS, it includes
     * ANSWER_PHONE_CALLS.
     */
    private static final String[] ANSWER_PERMISSIONS = new String[]{
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.ANSWER_PHONE_CALLS
    };

    /**
     * Requested with code 13; the activity uses this set only on M through N, where
     * ANSWER_PHONE_CALLS does not exist.
     */
    private static final String[] BASIC_PERMISSIONS = new String[]{
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_CONTACTS
    };

    /**
     * When every permission is already held the granted callback runs synchronously with no system
     * dialog; otherwise the answer arrives later through onPermissionsResult with code 14.
     */
    static void requestAnswerPermissions(ThemePreviewActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, ANSWER_PERMISSIONS)) {
            activity.onAllPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(activity, ANSWER_PERMISSIONS, 14);
        }
    }

    static void requestBasicPermissions(ThemePreviewActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, BASIC_PERMISSIONS)) {
            activity.onBasicPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(activity, BASIC_PERMISSIONS, 13);
        }
    }

    /**
     * 根据 requestCode 和授权结果调用对应的回调。
     */
    static void onPermissionsResult(ThemePreviewActivity activity, int requestCode, int[] grantResults) {
        // A refused request, even of one permission, calls nothing, so the activity simply stays
        // on the preview; any other request code is ignored.
        switch (requestCode) {
            case 14:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onAllPermissionsGranted();
                }
                break;
            case 13:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onBasicPermissionsGranted();
                }
                break;
            default:
                break;
        }
    }
}
