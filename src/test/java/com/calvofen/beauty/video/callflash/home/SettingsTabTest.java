/*
 * Checks the settings tab of the home screen. These are the banner images, the buttons that open
 * other pages, and the permission pages dialog. They also include the menu button that returns the
 * pager to its first page, and the flash switch. settingsView() starts a new home and finds the
 * tab's view, and click() pairs a click with the intent it started. The flash tests cover two
 * cases: with the camera permission, the switch is stored and the torch blinks; without it, the
 * switch is stored only once the permission is granted.
 */
package com.calvofen.beauty.video.callflash.home;

import static com.calvofen.beauty.video.callflash.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.functions.main.PrivacyPolicyActivity;
import com.calvofen.beauty.video.callflash.ui.BlockListActivity;
import com.calvofen.beauty.video.callflash.ui.Main2Activity;
import com.calvofen.beauty.video.callflash.ui.PermissionSettingsFragment;
import com.calvofen.beauty.video.callflash.ui.SettingsFragment;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;
import com.calvofen.beauty.video.callflash.util.ThemePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest extends HomeTestBase {
    /**
     * Set by settingsView(), so that tests can reach the fragment manager and pass permission
     * results to the activity.
     */
    private Main2Activity home;

    /**
     * Starts a new home on each call and returns the view of its first SettingsFragment, or fails
     * the test if none is attached.
     */
    private View settingsView() {
        home = startHome(new Intent(app, Main2Activity.class));
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no settings tab");
    }

    /**
     * Returns null when the click starts nothing, which makes the next assertion fail.
     */
    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        return nextStarted();
    }

    @Test
    public void bannerAndButtonsOpenTheirPages() throws Exception {
        // The start copies the bundled themes' images out of the assets.
        waitFor(() -> new File(ThemePaths.localLoveDir).length() > 0);
        View root = settingsView();
        ImageView front = root.findViewById(R.id.background_image);
        ImageView blurred = root.findViewById(R.id.blurred_background);
        // The blurred copy appears later than the front image, so the test waits for it.
        waitFor(() -> blurred.getDrawable() != null);
        assertEquals(180, ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth());
        // The blurred bitmap is half as wide as the front one: 180 against 90.
        assertEquals(90, ((BitmapDrawable) blurred.getDrawable()).getBitmap().getWidth());

        // Share starts a chooser, and the send intent inside it is read from EXTRA_INTENT.
        Intent send = click(root, R.id.button_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        assertEquals(PrivacyPolicyActivity.class.getName(), target(click(root, R.id.button_privacy)));
        assertEquals(BlockListActivity.class.getName(), target(click(root, R.id.button_block_list)));
        assertEquals("http://app-terms.example/TermsofService/", click(root, R.id.button_terms).getDataString());

        root.findViewById(R.id.button_feedback).performClick();
        // Running the main looper lets the dialog fragment's transaction commit, so it can be
        // found by its class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionSettingsFragment dialog = (PermissionSettingsFragment) home.getSupportFragmentManager()
                .findFragmentByTag(PermissionSettingsFragment.class.getName());
        View pages = dialog.getView();
        // Each of the three rows opens a different system settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, click(pages, R.id.permission_settings_app).getAction());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, click(pages, R.id.permission_settings_notification).getAction());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, click(pages, R.id.permission_settings_overlay).getAction());

        ViewPager pager = home.findViewById(R.id.view_pager);
        // From the third page, the menu button must bring the pager back to the first.
        pager.setCurrentItem(2);
        root.findViewById(R.id.menu_button).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void flashToggleWithCameraStoresAndBlinks() throws Exception {
        // Sets up a camera for both camera APIs: legacy camera info, and a back-facing camera2
        // camera that has a flash.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(cameras).addCamera("0", back);
        // Counts torch callbacks by state, so the test can check the number of blinks and how they
        // end.
        AtomicInteger torchOn = new AtomicInteger();
        AtomicInteger torchOff = new AtomicInteger();
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                (enabled ? torchOn : torchOff).incrementAndGet();
            }
        }, null);
        // With the permission already granted, turning the switch on does not ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        ToggleButton toggle = settingsView().findViewById(R.id.enable_toggle);
        toggle.setChecked(true);
        assertTrue(ConfigPrefs.getInstance(app).getBoolean("enable"));
        // Two flashes, ending with the torch off.
        waitFor(() -> torchOff.get() == 2);
        assertEquals(2, torchOn.get());
        // The last state reported for camera "0" must be off.
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        toggle.setChecked(false);
        assertFalse(ConfigPrefs.getInstance(app).getBoolean("enable"));
    }

    @Test
    public void flashToggleWithoutCameraAsksAndStoresOnGrant() {
        // No camera permission is granted here, so turning the switch on asks for it instead of
        // storing.
        ToggleButton toggle = settingsView().findViewById(R.id.enable_toggle);
        toggle.setChecked(true);
        assertFalse(ConfigPrefs.getInstance(app).getBoolean("enable"));
        // Sends back the request code the activity used, together with a grant, as the system
        // would after the user agrees.
        int code = shadowOf(home).getLastRequestedPermission().requestCode;
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        home.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ConfigPrefs.getInstance(app).getBoolean("enable"));
    }
}
