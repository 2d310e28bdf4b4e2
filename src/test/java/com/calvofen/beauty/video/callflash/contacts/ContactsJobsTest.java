/*
 * Exercises the contacts screens against the test's phone data. The contacts tab lists numbers and
 * opens a detail, the detail blocks a number and the block list unblocks it, the history lists one
 * number's calls, and the special-select grid saves a picked theme on the contact. Each screen is
 * built with Robolectric and waits for its background load through waitFor. It is then checked
 * through its views, the intents it starts and the stored PhoneInfoBean2 row.
 */
package com.calvofen.beauty.video.callflash.contacts;

import static com.calvofen.beauty.video.callflash.contacts.FakePhone.layout;
import static com.calvofen.beauty.video.callflash.Waits.awaitStart;
import static com.calvofen.beauty.video.callflash.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.adapter.ThemeAdapter;
import com.calvofen.beauty.video.callflash.bean.PhoneInfoBean2;
import com.calvofen.beauty.video.callflash.functions.main.ThemePreviewActivity;
import com.calvofen.beauty.video.callflash.ui.BlockListActivity;
import com.calvofen.beauty.video.callflash.ui.CallLogDetailActivity;
import com.calvofen.beauty.video.callflash.ui.CallLogHistoryActivity;
import com.calvofen.beauty.video.callflash.ui.ContactsFragment;
import com.calvofen.beauty.video.callflash.ui.FlashVideoManager;
import com.calvofen.beauty.video.callflash.ui.SpecialSelectActivity;
import com.calvofen.beauty.video.callflash.util.CallUtil;
import com.calvofen.beauty.video.callflash.util.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The start thread is allowed to finish before the phone data and permissions are set up.
        awaitStart();
        FakePhone.install();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Every screen under test reads its number from the "number" extra.
     */
    private static Intent forNumber(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("number", "555-0101");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void contactsTabListsNumbersAndOpensDetail() throws Exception {
        // A bare FragmentActivity hosts the tab; commitNow attaches it at once, so its list can be
        // found on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ContactsFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.call_log_list);
        // Each poll lays the list out by hand and stops once both rows are bound.
        waitFor(() -> { layout(list); return list.getChildCount() == 2; });
        assertEquals("555-0101", text(list.getChildAt(0), R.id.numberTextView));
        assertEquals("Bob", text(list.getChildAt(1), R.id.nameTextView));

        // Tapping the first row opens the detail screen for that row's number.
        list.getChildAt(0).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CallLogDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("555-0101", started.getStringExtra("number"));
    }

    @Test
    public void detailBlocksAndBlockListUnblocks() throws Exception {
        CallLogDetailActivity detail = Robolectric.buildActivity(CallLogDetailActivity.class,
                forNumber(CallLogDetailActivity.class)).setup().get();
        View root = detail.getWindow().getDecorView();
        // The name loads asynchronously, so the test polls the view.
        waitFor(() -> text(root, R.id.name).equals("Alice"));
        assertEquals("555-0101", text(root, R.id.number));
        detail.findViewById(R.id.special).performClick();
        Intent special = shadowOf(detail).getNextStartedActivity();
        assertEquals(SpecialSelectActivity.class.getName(), special.getComponent().getClassName());
        assertEquals("555-0101", special.getStringExtra("number"));

        // Blocking asks for confirmation in a dialog; confirming stores the number as blocked, and
        // the label then turns to "Unblock".
        detail.findViewById(R.id.permission).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(CallUtil.getPhoneInfo(app, "555-0101").isBlock());
        waitFor(() -> text(root, R.id.block_label).equals("Unblock"));

        BlockListActivity blockList = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        RecyclerView list = blockList.findViewById(R.id.block_list);
        waitFor(() -> { layout(list); return list.getChildCount() == 1; });
        // The divider of a block-list row is the unblock tap, also confirmed in a dialog.
        list.getChildAt(0).findViewById(R.id.dividerView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(CallUtil.getPhoneInfo(app, "555-0101").isBlock());
        // Unblocking removes the row from the adapter and shows the empty view.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, blockList.findViewById(R.id.empty_view).getVisibility());

        // Without a number the detail closes in onCreate.
        assertTrue(Robolectric.buildActivity(CallLogDetailActivity.class).create().get().isFinishing());
    }

    @Test
    public void historyListsCallsOfTheNumberNewestFirst() throws Exception {
        CallLogHistoryActivity history = Robolectric.buildActivity(CallLogHistoryActivity.class,
                forNumber(CallLogHistoryActivity.class)).setup().get();
        RecyclerView list = history.findViewById(R.id.block_list);
        // Three calls of the number are expected, newest first: missed, outgoing, then incoming.
        waitFor(() -> { layout(list); return list.getChildCount() == 3; });
        String[] types = {"Missed", "Outgoing", "Incoming"};
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], text(list.getChildAt(i), R.id.typeTextView));
            assertEquals("555-0101", text(list.getChildAt(i), R.id.logNumberTextView));
        }
    }

    @Test
    public void themePickedInSpecialModeIsSavedOnTheContact() throws Exception {
        // Gives the contact an earlier video, which the preview must receive as its current URI.
        PhoneInfoBean2 alice = CallUtil.getPhoneInfo(app, "555-0101");
        alice.setVideoUri("/old.mp4");
        alice.saveOrUpdate("number = ?", "555-0101");
        // Loads the built-in theme list and takes the second theme's local path, which the preview
        // will send back as its result.
        FlashVideoManager.getInstance(app).loadDefaults();
        String path = PathUtil.getLocalFilePath(FlashVideoManager.getInstance(app).getItems().get(1).getVideoUrl());

        SpecialSelectActivity screen = Robolectric.buildActivity(SpecialSelectActivity.class,
                forNumber(SpecialSelectActivity.class)).setup().get();
        RecyclerView grid = screen.findViewById(R.id.theme_recycler_view);
        ShadowActivity shadow = shadowOf(screen);
        // Layout, click and check run in one poll because the grid fills asynchronously; peek
        // leaves the start queued, so the click is retried until a start for result appears.
        waitFor(() -> {
            layout(grid);
            grid.getChildAt(1).findViewById(R.id.item_theme_container).performClick();
            return shadow.peekNextStartedActivityForResult() != null;
        });
        // get removes the start from the queue after the peek saw it.
        Intent preview = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ThemePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The position passed on is the index of the tapped cell.
        assertEquals(1, preview.getIntExtra("position", -1));
        assertTrue(preview.getBooleanExtra("special_mode", false));
        assertEquals("/old.mp4", preview.getStringExtra("currentUriStr"));

        // Answers the preview as a pick would: the theme path, with use_voice set to true.
        shadow.receiveResult(preview, Activity.RESULT_OK,
                new Intent().putExtra("result_uri", path).putExtra("use_voice", true));
        // The contact row must then hold the path, use_voice must set the caller-volume flag, and
        // the grid must mark the path as applied.
        waitFor(() -> path.equals(CallUtil.getPhoneInfo(app, "555-0101").getVideoUri()));
        assertTrue(CallUtil.getPhoneInfo(app, "555-0101").isDisableCallerVolume());
        assertEquals(path, ((ThemeAdapter) grid.getAdapter()).getAppliedVideoPath());

        // Without a number the grid still opens.
        SpecialSelectActivity noNumber = Robolectric.buildActivity(SpecialSelectActivity.class).setup().get();
        // The grid is built even though no number was given.
        assertNotNull(noNumber.findViewById(R.id.theme_recycler_view));
    }
}
