/*
 * Drives the call flow end to end under Robolectric. The test moves the shadow telephony state
 * through ringing, off-hook and idle. It then reads the intents the app started, builds those
 * screens from them, and checks their views, the player, the torch and database effects. setUp
 * grants permissions, installs FakePhone and waits for the start thread before any call state is
 * sent. startedActivity takes the next started intent off the shadow application's queue, so each
 * test must consume starts in the order the app makes them. handOn copies how Android routes a
 * repeated start to an open screen.
 */
package com.calvofen.beauty.video.callflash.calls;

import static com.calvofen.beauty.video.callflash.Waits.awaitStart;
import static com.calvofen.beauty.video.callflash.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.calvofen.beauty.video.callflash.bean.PhoneInfoBean2;
import com.calvofen.beauty.video.callflash.contacts.FakePhone;
import com.calvofen.beauty.video.callflash.functions.main.BlockCallBackActivity;
import com.calvofen.beauty.video.callflash.functions.main.CallBackActivity;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;
import com.calvofen.beauty.video.callflash.view.OverLayActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.Arrays;

/** The call jobs: the phone rings, is answered or blocked, and goes idle. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    /**
     * The test expects ALICE to resolve to a contact name on the ring screen; SPAM and SPAM2 are
     * saved as blocked rows.
     */
    private static final String ALICE = "555-0101";
    private static final String SPAM = "555-0199";
    private static final String SPAM2 = "555-0177";

    private Application app;
    private ShadowTelephonyManager phone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.CAMERA);
        FakePhone.install();
        phone = shadowOf(app.getSystemService(TelephonyManager.class));
        // Waits until the start thread has recorded the first launch and loaded the applied theme,
        // so the video URI expected on the ring screen is the one the theme field holds.
        awaitStart();
    }

    @Test
    public void ringingShowsTheThemeAndIdleClosesIt() {
        // Turns the flash feature on; the torch waits below depend on it.
        ConfigPrefs.getInstance(app).putBoolean("enable", true);
        // Registers a back-facing camera with a flash as id "0", giving the app a torch to switch
        // and the test a mode to read.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        ShadowCameraManager camera = shadowOf(app.getSystemService(CameraManager.class));
        camera.addCamera("0", back);

        // Ringing from ALICE should start OverLayActivity with the number in "phoneNum".
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, ALICE);
        Intent ring = startedActivity(OverLayActivity.class);
        assertEquals(ALICE, ring.getStringExtra("phoneNum"));
        // setup takes the screen through create, start, resume and visible, as a real start would.
        ActivityController<OverLayActivity> controller = Robolectric.buildActivity(OverLayActivity.class, ring).setup();
        OverLayActivity screen = controller.get();
        TextView name = screen.findViewById(R.id.textName);
        // The name arrives asynchronously, so the test polls instead of reading it once.
        waitFor(() -> "Alice".contentEquals(name.getText()));
        assertEquals(ALICE, text(screen.findViewById(R.id.textPhoneNumber)));
        Player player = ((PlayerView) screen.findViewById(R.id.videoView)).getPlayer();
        // The theme applied at start, the bundled one.
        assertEquals(Uri.parse(BaseApplication.getApplyingUriPath()),
                player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(player.getPlayWhenReady());
        // The two waits require the torch to go on and then off again: a torch that stays lit or
        // never lights fails.
        waitFor(() -> camera.getTorchMode("0"));
        waitFor(() -> !camera.getTorchMode("0"));
        // A repeat start reaches the open screen, which plays anew and lets the earlier player go.
        controller.newIntent(ring);
        PlayerView video = screen.findViewById(R.id.videoView);
        waitFor(() -> video.getPlayer() != player);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());

        // Hang up, then idle: once the looper drains, the screen must be finishing, and the next
        // start must be the after-call screen.
        screen.findViewById(R.id.hangupButton).performClick();
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        Intent after = startedActivity(CallBackActivity.class);
        // The default of true means a missing extra fails this check too, so the unanswered call
        // must send false explicitly.
        assertFalse(after.getBooleanExtra("isAcceptCall", true));

        // A screen left with back while the phone rings is destroyed, and its polling thread ends.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, ALICE);
        // Builds a second screen from the start that the new ring produced.
        ActivityController<OverLayActivity> left = Robolectric.buildActivity(OverLayActivity.class,
                startedActivity(OverLayActivity.class)).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Scans every live thread's stack for a frame of OverLayActivity or its inner classes (the
        // prefix match covers names like OverLayActivity$1); the wait ends only when none is left.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(OverLayActivity.class.getName()))));
    }

    @Test
    public void idleAfterAnsweringShowsTheTalkTime() {
        // Ringing, off-hook, then idle is an answered call; the ring start is consumed so the next
        // start read is the after-call screen.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, ALICE);
        startedActivity(OverLayActivity.class);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Idle after answering must leave ACTION_END_CALL as the last broadcast.
        assertEquals("ACTION_END_CALL", lastBroadcast());
        Intent after = startedActivity(CallBackActivity.class);
        // The after-call start must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((after.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        CallBackActivity screen = Robolectric.buildActivity(CallBackActivity.class, after).setup().get();
        assertEquals(ALICE, text(screen.findViewById(R.id.number)));
        assertEquals("Accepted call", text(screen.findViewById(R.id.state)));
        // Talk time is 0 because the states change back to back; the clock is 12-hour with AM or
        // PM, e.g. "9:41 AM,Calling 0 seconds".
        assertTrue(text(screen.findViewById(R.id.detail)).matches("\\d+:\\d\\d [AP]M,Calling 0 seconds"));
    }

    @Test
    public void blockedNumberIsEndedAndCounted() throws Exception {
        // Both numbers are stored as blocked before any call.
        block(SPAM);
        block(SPAM2);

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, SPAM);
        // A blocked number starts BlockCallBackActivity instead of the ring screen.
        Intent blocked = startedActivity(BlockCallBackActivity.class);
        assertEquals(SPAM, blocked.getStringExtra("phoneNum"));
        ActivityController<BlockCallBackActivity> screen =
                Robolectric.buildActivity(BlockCallBackActivity.class, blocked).setup();
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Going idle after a blocked ring starts nothing, not even an after-call screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Two more blocked rings, the second from SPAM2, are handed to the open block screen as
        // Android would route them.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, SPAM);
        screen = handOn(screen, startedActivity(BlockCallBackActivity.class));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, SPAM2);
        screen = handOn(screen, startedActivity(BlockCallBackActivity.class));
        // Runs main-looper tasks due within the next 300 ms before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView list = screen.get().findViewById(R.id.list);
        // One row per number; SPAM rang twice, so the first row, counting 2, is SPAM's.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2", text(list.getChildAt(0).findViewById(R.id.countTextView)));
    }

    /**
     * saveOrUpdate updates the row whose number matches, or inserts one, so blocking a number
     * twice keeps a single row.
     */
    private static void block(String number) {
        PhoneInfoBean2 info = new PhoneInfoBean2();
        info.setNumber(number);
        info.setBlock(true);
        info.saveOrUpdate("number = ?", number);
    }

    /**
     * Hands a start of an open screen on as Android would: to that screen's onNewIntent where its
     * declared launch mode or the intent's flags say so, else to a new screen.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> handOn(ActivityController<T> open, Intent intent) throws Exception {
        // launchMode comes from the manifest entry of the intent's target.
        int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        // singleTop, singleTask and singleInstance, or a FLAG_ACTIVITY_SINGLE_TOP flag, go to the
        // open screen; only standard mode without the flag gets a new screen. For example, a
        // standard screen started with the flag goes to newIntent.
        if (mode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            return open.newIntent(intent);
        }
        // The unchecked cast holds because the class is taken from the open screen itself.
        return Robolectric.buildActivity((Class<T>) open.get().getClass(), intent).setup();
    }

    private Intent startedActivity(Class<?> activity) {
        // Each call removes the intent from the queue; with no start queued, intent is null and
        // the next line throws NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String lastBroadcast() {
        // An empty broadcast list makes the next line throw IndexOutOfBoundsException.
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
