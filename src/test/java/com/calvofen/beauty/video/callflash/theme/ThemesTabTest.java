/*
 * Loads the catalog, shows the themes tab and checks the row order and the badges. It also checks
 * that tapping a row starts ThemePreviewActivity with that row's index as the position extra.
 */
package com.calvofen.beauty.video.callflash.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.functions.main.ThemePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemesTabTest extends ThemeTestBase {
    @Test
    public void listsTheThemesInOrderAndATapOpensThePreview() throws Exception {
        loadCatalog();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView list = showTab();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_theme_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Love", "Marquee", "Rain", "Neon", "Bubbles"), titles);
        // Bubbles, flagged new, shows item_theme_new, and Rain at row 2 shows item_theme_newIcon.
        assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.item_theme_new).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.item_theme_newIcon).getVisibility());

        list.getChildAt(2).findViewById(R.id.item_theme_container).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // -1 is the default so that a missing extra fails the check instead of matching.
        assertEquals(2, preview.getIntExtra("position", -1));
    }
}
