/*
 * Covers the Apply button of ThemePreviewActivity. Setup grants the phone, contacts and storage
 * permissions, notification-listener access and overlay drawing, so each test can take one away.
 * apply() loads the catalog, opens the preview at a position, taps Apply and returns where that
 * theme's video should land on disk. The tests check three outcomes: a full download followed by
 * the saved voice choice and the themes list playing the applied theme, a permission dialog when
 * access is missing, and a failed download that changes nothing. The After step clears the static
 * voice and rate flags that the apply path sets.
 */
package com.calvofen.beauty.video.callflash.theme;

import static com.calvofen.beauty.video.callflash.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.calvofen.beauty.video.callflash.functions.main.ThemePreviewActivity;
import com.calvofen.beauty.video.callflash.rate.BaseRateDialog;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;
import com.calvofen.beauty.video.callflash.util.PathUtil;
import com.calvofen.beauty.video.callflash.util.ThemePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewApplyTest extends ThemeTestBase {
    private ThemePreviewActivity activity;
    private TextView button;

    @Before
    public void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Writes the component string into the secure setting that lists enabled notification
        // listeners.
        notificationAccess(app.getPackageName() + "/.Listener");
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void resetVoiceAndRate() {
        // Both values are held statically, so they outlive a single test unless reset here.
        BaseApplication.setUseVideoVoice(false);
        BaseRateDialog.showOnNextResume = false;
    }

    private void notificationAccess(String listeners) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listeners);
    }

    /** Opens the preview of the catalog's theme at position and taps Apply. */
    private String apply(int position) throws Exception {
        loadCatalog();
        Intent intent = new Intent(app, ThemePreviewActivity.class).putExtra("position", position);
        activity = Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();
        button = activity.findViewById(R.id.button);
        button.performClick();
        // The path is computed the way the app maps a URL to its cache file, so tests can check
        // that file directly.
        return PathUtil.getLocalFilePath(catalog().getItems().get(position).getVideoUrl());
    }

    @Test
    public void applyDownloadsOffersTheVoiceAndKeepsTheChoice() throws Exception {
        String path = apply(2);
        // Right after the tap, the button shows the loading text while the download runs.
        assertEquals("Loading...", button.getText().toString());
        View chooser = activity.findViewById(R.id.voice_choose_layout);
        waitFor(() -> chooser.getVisibility() == View.VISIBLE);
        // 4096 bytes is the size ThemeTestBase wrote for rain.mp4, so the whole file arrived.
        assertEquals(4096, new File(path).length());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());

        // Choosing the video's own sound records the path and voice flag both in BaseApplication
        // and in ConfigPrefs, arms the rate prompt for the next resume, and finishes the preview.
        activity.findViewById(R.id.voice_choose_video).performClick();
        assertEquals(path, BaseApplication.getApplyingUriPath());
        assertTrue(BaseApplication.isUseVideoVoice());
        assertTrue(BaseRateDialog.showOnNextResume);
        ConfigPrefs prefs = ConfigPrefs.getInstance(app);
        assertEquals(path, prefs.getString("applyingUriPath"));
        assertTrue(prefs.getBoolean("use_video_voice"));
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());

        // In a fresh themes tab, the applied row (Rain at position 2) shows its player view, while
        // bundled Love at position 0 hides it.
        RecyclerView list = showTab();
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.item_theme_playerview).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_theme_playerview).getVisibility());
    }

    @Test
    public void missingNotificationAccessOrOverlayOpensItsDialog() throws Exception {
        // Without notification access, the dialog that opens lacks the donow view; with access
        // restored but no overlay permission, the dialog shown has it.
        notificationAccess("");
        String path = apply(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(dialog.findViewById(R.id.donow));
        dialog.dismiss();

        notificationAccess(app.getPackageName() + "/.Listener");
        ShadowSettings.setCanDrawOverlays(false);
        button.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.donow));
        // The video was never downloaded in either case.
        assertFalse(new File(path).exists());
    }

    @Test
    public void failedDownloadAppliesNothing() throws Exception {
        // Position 4 is Bubbles, whose gone.mp4 was never written to the server folder, so its
        // download fails.
        String path = apply(4);
        waitFor(() -> !"Loading...".equals(button.getText().toString()));
        assertEquals("Apply", button.getText().toString());
        assertFalse(new File(path).exists());
        // The applying path stays on the bundled Love video.
        assertEquals(PathUtil.getLocalFilePath(ThemePaths.localLoveVideo), BaseApplication.getApplyingUriPath());
        assertEquals(View.GONE, activity.findViewById(R.id.voice_choose_layout).getVisibility());
    }
}
