/*
 * Runs ThemeListFragment.openTheme only while both external storage permissions are held. When
 * both are granted, withStoragePermission calls openTheme at once with the given int. Otherwise it
 * keeps that int in a static pending request and asks for both permissions with request code 10.
 * The fragment's permission callback feeds onPermissionResult. For code 10, that method calls
 * openTheme with the kept int only if all results are granted, and it clears the request either
 * way.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    private static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Only one pending request exists at a time. A new request before the result replaces the old
     * one.
     */
    private static GrantableRequest pendingRequest;

    private static final class StoragePermissionRequest implements GrantableRequest {
        /**
         * Weak, so the static field never keeps a destroyed fragment alive. grant is skipped if
         * the fragment has been collected.
         */
        private final WeakReference<ThemeListFragment> fragmentRef;
        /**
         * Handed to openTheme unchanged. The code sent to the system is always 10.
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
            ThemeListFragment themeListFragment = this.fragmentRef.get();
            if (themeListFragment != null) {
                themeListFragment.openTheme(this.requestCode);
            }
        }

        private StoragePermissionRequest(ThemeListFragment fragment, int requestCode) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.requestCode = requestCode;
        }
    }

    static void withStoragePermission(ThemeListFragment target, int requestCode) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), STORAGE_PERMISSIONS)) {
            target.openTheme(requestCode);
            return;
        }
        pendingRequest = new StoragePermissionRequest(target, requestCode);
        target.requestPermissions(STORAGE_PERMISSIONS, 10);
    }

    static void onPermissionResult(ThemeListFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 10:
                // Every entry must be granted, so granting only one of the two storage permissions
                // does not run openTheme.
                if (PermissionUtils.verifyPermissions(grantResults) && pendingRequest != null) {
                    pendingRequest.grant();
                }
                // Cleared after a denial as well, so no later result can replay this call.
                pendingRequest = null;
                return;
            default:
                return;
        }
    }
}
