/*
 * Checks the extras Main2Activity acts on at launch. "toCallLogDetail" opens the call-log detail
 * with the given number. "jumpDiversionPosition" opens the theme preview, with jump_position
 * passed on as "position".
 */
package com.calvofen.beauty.video.callflash.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calvofen.beauty.video.callflash.functions.main.ThemePreviewActivity;
import com.calvofen.beauty.video.callflash.ui.CallLogDetailActivity;
import com.calvofen.beauty.video.callflash.ui.Main2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActionsTest extends HomeTestBase {
    @Test
    public void actionsOpenTheNumbersDetailAndTheThemesPreview() {
        startHome(new Intent(app, Main2Activity.class)
                .putExtra("action", "toCallLogDetail").putExtra("number", "5551234"));
        Intent detail = nextStarted();
        assertEquals(CallLogDetailActivity.class.getName(), target(detail));
        assertEquals("5551234", detail.getStringExtra("number"));

        startHome(new Intent(app, Main2Activity.class)
                .putExtra("action", "jumpDiversionPosition").putExtra("jump_position", 1));
        Intent preview = nextStarted();
        assertEquals(ThemePreviewActivity.class.getName(), target(preview));
        // The default of -1 makes a missing extra fail the check.
        assertEquals(1, preview.getIntExtra("position", -1));
    }
}
