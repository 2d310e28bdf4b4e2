package com.calvofen.beauty.video.callflash.ui;

/**
 * Takes the home screen's runtime permission results back to its permission status.
 */
final class PermissionResultHandler {
    static void dispatchResult(Main2Activity activity, int requestCode, int[] grantResults) {
        // Every result, granted or not, is reported by what is now granted.
        activity.refreshPermissionStatus();
    }
}
