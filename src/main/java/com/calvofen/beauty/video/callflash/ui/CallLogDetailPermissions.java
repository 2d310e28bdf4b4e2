/*
 * Gates three actions of CallLogDetailActivity behind runtime permissions: two block-toggle
 * variants and dialing a number. Each request method checks its own permission set and either runs
 * the activity callback at once or asks the system. Once the system answers, the activity must
 * pass the result to onRequestPermissionsResult, which reruns the matching action if the grant was
 * accepted. Only the dial path keeps state between request and result: the number waits in a
 * static pending callback, and that callback is cleared whether or not the grant succeeds.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionUtils;

/**
 * Request codes 0, 1 and 2 mean block, unblock and dial, and onRequestPermissionsResult() must
 * use the same values. If the permissions are already held, the action runs at once without any
 * system dialog.
 */
final class CallLogDetailPermissions {
    private static final String[] CONTACT_PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS
    };
    /**
     * The contact set plus ANSWER_PHONE_CALLS, needed by the API 26 block path.
     */
    private static final String[] ANSWER_PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ANSWER_PHONE_CALLS
    };
    private static final String[] CALL_PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE
    };
    /**
     * Static, so only one dial can be pending at a time; a second requestCall before the first
     * result replaces the stored number.
     */
    private static permissions.dispatcher.GrantableRequest pendingCallback;
    static void requestBlockToggle(CallLogDetailActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CONTACT_PERMISSIONS)) {
            activity.onBlockClick();
        } else {
            ActivityCompat.requestPermissions(activity, CONTACT_PERMISSIONS, 0);
        }
    }
    static void requestBlockToggleApi26(CallLogDetailActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, ANSWER_PERMISSIONS)) {
            activity.onBlockClickApi26();
        } else {
            ActivityCompat.requestPermissions(activity, ANSWER_PERMISSIONS, 1);
        }
    }
    static void requestCall(CallLogDetailActivity activity, String number) {
        if (PermissionUtils.hasSelfPermissions(activity, CALL_PERMISSIONS)) {
            activity.placeCall(number);
        } else {
            pendingCallback = new PendingCallPermissionCallback(activity, number);
            ActivityCompat.requestPermissions(activity, CALL_PERMISSIONS, 2);
        }
    }
    /**
     * Each case reruns its action only when verifyPermissions accepts the grant results; a denial
     * simply drops the request.
     */
    static void onRequestPermissionsResult(CallLogDetailActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onBlockClick();
                }
                break;
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onBlockClickApi26();
                }
                break;
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults) && pendingCallback != null) {
                    pendingCallback.grant();
                }
                // Cleared on both grant and denial, so a later code-2 result cannot dial a number
                // left over from an earlier request.
                pendingCallback = null;
                break;
            default:
                break;
        }
    }
    private static final class PendingCallPermissionCallback implements permissions.dispatcher.GrantableRequest {
        /**
         * Weak, so the static pending callback does not keep a finished activity alive; grant()
         * then does nothing.
         */
        private final WeakReference<CallLogDetailActivity> activityRef;
        private final String number;
        private PendingCallPermissionCallback(CallLogDetailActivity activity, String number) {
            this.activityRef = new WeakReference<>(activity);
            this.number = number;
        }
        @Override
        public void grant() {
            CallLogDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.placeCall(number);
        }
        // No rationale step: the permission is asked for directly.
        @Override
        public void proceed() {
        }
        /**
         * Nothing to undo on cancel: a denied result never calls grant(), and the pending field is
         * reset by the result handler.
         */
        @Override
        public void cancel() {
        }
    }
    /**
     * Holds only static helpers and is never instantiated.
     */
    private CallLogDetailPermissions() {
    }
}
