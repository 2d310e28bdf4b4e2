package com.calvofen.beauty.video.callflash.ui;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Runs ThemeGridFragment.openThemePreview only while both external storage permissions are held.
 * withStoragePermission opens the preview at once when they are granted. Otherwise it saves the
 * grid position in a static pending request and asks for both permissions with code 12. The grid
 * fragment passes its permission results to onPermissionResult. For code 12, that method opens the
 * saved position's preview only if every result is granted, then clears the request even after a
 * denial.
 */
final class ThemeStoragePermissionHelper {
    private static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * At most one waiting preview. A second tap before the result arrives replaces the saved
     * position.
     */
    private static GrantableRequest pendingRequest;

    private static final class ThemeStoragePermissionRequest implements GrantableRequest {
        /**
         * Weak, so the static field does not keep a destroyed grid fragment in memory. grant is
         * skipped if it has been collected.
         */
        private final WeakReference<ThemeGridFragment> fragmentRef;
        /**
         * Carries the grid position from the item click. The code sent to the system is always 12.
         */
        private final int requestCode;

        @Override
        public void proceed() {
            // No rationale step asks to go on; nothing calls this.
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            ThemeGridFragment themeGridFragment = this.fragmentRef.get();
            if (themeGridFragment != null) {
                themeGridFragment.openThemePreview(this.requestCode);
            }
        }

        private ThemeStoragePermissionRequest(ThemeGridFragment fragment, int requestCode) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.requestCode = requestCode;
        }
    }

    static void withStoragePermission(ThemeGridFragment target, int requestCode) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), STORAGE_PERMISSIONS)) {
            target.openThemePreview(requestCode);
            return;
        }
        pendingRequest = new ThemeStoragePermissionRequest(target, requestCode);
        target.requestPermissions(STORAGE_PERMISSIONS, 12);
    }

    static void onPermissionResult(ThemeGridFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 12:
                // Both storage permissions must be granted. A partial grant leaves the preview
                // unopened.
                if (PermissionUtils.verifyPermissions(grantResults) && pendingRequest != null) {
                    pendingRequest.grant();
                }
                // Cleared on denial too, so a later code-12 result cannot reopen an old position.
                pendingRequest = null;
                return;
            default:
                return;
        }
    }
}
