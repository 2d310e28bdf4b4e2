/*
 * Runs SettingsFragment.enableFlash only while the camera permission is held. If it is already
 * held, withCameraPermission calls enableFlash at once. If not, it stores the arguments in a
 * static pending request and asks the system for the permission with request code 11. The fragment
 * passes its permission callback to onPermissionResult. That method replays the stored call only
 * when every result is granted, and it drops the pending request whether or not it was granted.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.Manifest;
import android.content.Context;

import java.lang.ref.WeakReference;

final class CameraPermissionHelper {
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    /**
     * Holds at most one waiting call. A second withCameraPermission call made before the result
     * arrives replaces the first one.
     */
    private static permissions.dispatcher.GrantableRequest pendingRequest;

    private static final class CameraPermissionRequest implements permissions.dispatcher.GrantableRequest {
        private final Context context;
        private final boolean enabled;
        /**
         * Held weakly so that the static pending request does not keep a finished fragment alive.
         * If the fragment has been collected, grant does nothing.
         */
        private final WeakReference<SettingsFragment> fragmentRef;

        @Override
        public void grant() {
            SettingsFragment settingsFragment = this.fragmentRef.get();
            if (settingsFragment != null) {
                settingsFragment.enableFlash(this.context, this.enabled);
            }
        }

        // No rationale step: the permission is asked for directly.
        @Override
        public void proceed() {
        }

        @Override
        public void cancel() {
        }

        private CameraPermissionRequest(SettingsFragment fragment, Context context,
                                        boolean enabled) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.context = context;
            this.enabled = enabled;
        }
    }

    static void withCameraPermission(SettingsFragment target, Context context, boolean enabled) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA_PERMISSIONS)) {
            target.enableFlash(context, enabled);
            return;
        }
        pendingRequest = new CameraPermissionRequest(target, context, enabled);
        target.requestPermissions(CAMERA_PERMISSIONS, 11);
    }

    static void onPermissionResult(SettingsFragment target, int requestCode, int[] grantResults) {
        // Results for any code other than 11 are ignored and leave the pending request in place.
        switch (requestCode) {
            case 11:
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults) && pendingRequest != null) {
                    pendingRequest.grant();
                }
                // Cleared after a denial as well, so a later result with code 11 cannot replay an
                // old call.
                pendingRequest = null;
                return;
            default:
                return;
        }
    }
}
