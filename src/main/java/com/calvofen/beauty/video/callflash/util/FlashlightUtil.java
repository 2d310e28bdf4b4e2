/*
 * Turns the rear flashlight on or off using Camera2's setTorchMode on Android M and later, and the
 * legacy Camera torch mode otherwise. A single instance keeps the open legacy camera, the chosen
 * camera id, and whether Camera2 worked. setTorch tries Camera2 on the first M+ call, remembers
 * the outcome, and sticks with that path afterwards. release drops the manager and closes the
 * legacy camera, but keeps the chosen path and camera id.
 */
package com.calvofen.beauty.video.callflash.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.text.TextUtils;

public class FlashlightUtil {
    private static FlashlightUtil instance;
    private Camera camera;
    private Context appContext;
    private String cameraId;
    private CameraManager cameraManager;
    /**
     * Holds the result of the first Camera2 attempt; it is read only after cameraManagerChecked is
     * true.
     */
    private boolean cameraManagerWorks = false;
    private boolean cameraManagerChecked = false;

    private FlashlightUtil(Context context) {
        try {
            // Keeps only the application context, so the instance never holds the caller's
            // Activity.
            this.appContext = context.getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Not synchronized; the context matters only on the very first call.
     */
    public static FlashlightUtil getInstance(Context context) {
        if (instance == null) {
            instance = new FlashlightUtil(context);
        }

        return instance;
    }

    private boolean setTorchLegacy(boolean turnOn) {
        try {
            // The legacy camera stays open between calls so the torch keeps its state; release()
            // closes it.
            if (this.camera == null) {
                this.camera = Camera.open();
            }

            Camera.Parameters parameters = this.camera.getParameters();
            // A null parameter set returns true without touching the flash.
            if (parameters == null) {
                return true;
            }

            if (turnOn) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                this.camera.setParameters(parameters);
                // Both branches set the flash mode and then start the preview on the camera that
                // stays open.
                this.camera.startPreview();
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                this.camera.setParameters(parameters);
                this.camera.startPreview();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean setTorchCamera2(boolean turnOn) {
        try {
            if (this.cameraManager == null) {
                // Opens and immediately releases the legacy camera before fetching the manager. If
                // the camera cannot be opened, this throws, the method returns false, and on the
                // first call that permanently selects the legacy path.
                Camera.open().release();
                this.cameraManager = (CameraManager)this.appContext.getSystemService(Context.CAMERA_SERVICE);
            }

            if (TextUtils.isEmpty(this.cameraId)) {
                if (this.cameraManager == null) {
                    return false;
                } else {
                    String[] ids = this.cameraManager.getCameraIdList();
                    int count = ids.length;

                    // Picks the first back-facing camera that reports a flash, switches its torch,
                    // and caches its id. If none matches, true is still returned with no torch
                    // change, and the id stays empty so the next call searches again.
                    for(int index = 0; index < count; ++index) {
                        String id = ids[index];
                        CameraCharacteristics characteristics = this.cameraManager.getCameraCharacteristics(id);
                        Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        Integer lensDirection = characteristics.get(CameraCharacteristics.LENS_FACING);
                        if (flashAvailable != null && flashAvailable && lensDirection != null && lensDirection == CameraCharacteristics.LENS_FACING_BACK) {
                            this.cameraId = id;
                            this.cameraManager.setTorchMode(id, turnOn);
                            break;
                        }
                    }

                    return true;
                }
            } else if (this.cameraManager == null) {
                return false;
            } else {
                // Reuses the cached id, so the camera list is scanned at most once while an id is
                // found.
                this.cameraManager.setTorchMode(this.cameraId, turnOn);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * cameraId, cameraManagerChecked and cameraManagerWorks survive release. On M+ the next
     * setTorch therefore stays on the path chosen earlier, and the Camera2 path rebuilds the
     * manager.
     */
    public void release() {
        if (this.cameraManager != null) {
            this.cameraManager = null;
        }

        if (this.camera != null) {
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }

        try {
            // Opens and releases the legacy camera once more; if opening fails, the exception is
            // only printed.
            Camera.open().release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Example: on M+ the first call's Camera2 attempt fails and returns false; from then on every
     * call goes to setTorchLegacy. The failed first call is not retried with the legacy path.
     */
    public boolean setTorch(boolean turnOn) {
        boolean ret;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!this.cameraManagerChecked) {
                this.cameraManagerChecked = true;
                ret = this.setTorchCamera2(turnOn);
                this.cameraManagerWorks = ret;
            } else if (!this.cameraManagerWorks) {
                ret = this.setTorchLegacy(turnOn);
            } else {
                ret = this.setTorchCamera2(turnOn);
            }
        } else {
            ret = this.setTorchLegacy(turnOn);
        }

        return ret;
    }
}
