/*
 * Drives the rating prompt end to end on the home activity. Setup records one in-app show and one
 * share-page visit, arms the prompt for the next resume, starts the home screen and checks that
 * the like dialog is up. Each test then acts on that dialog and follows where it leads: a back
 * press dismisses it, love then five stars opens the store, and no way leads to a feedback form
 * that insists on a reason before mailing it. shown() is the shared probe, returning a dialog
 * fragment's view only while its dialog is actually showing, so null means closed or never opened.
 */
package com.calvofen.beauty.video.callflash.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.ui.Main2Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import pref.store.util.core.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class RateFlowTest {
    private Main2Activity home;

    /** First day: the launch counted, then a theme applied; the next home resume asks. */
    @Before
    public void likeDialogOnHomeResume() {
        // Trampoline schedulers run Rx io and computation work on the calling thread, so work
        // handed to them is done before the next assertion; resetRx undoes this after each test.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        PreferenceUtil.putString(Home.app(), "is_authorized", "authorized", "true");
        RateManager.recordInAppShow(Home.app());
        RateManager.incrementSharePageTimes(Home.app());
        BaseRateDialog.showOnNextResume = true;
        home = Home.start();
        // Every test starts from the like dialog already showing, so if the gates change, setup
        // fails before any test body runs.
        assertNotNull(shown("RateDialog"));
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    private View shown(String tag) {
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when the fragment is missing, when its dialog is not created yet, or when the
        // dialog is hidden; requireView is reached only once all three are ruled out.
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null : dialog.requireView();
    }

    @Test
    public void backClosesTheLikeDialogAndTellsItsCaller() {
        RateDialog like = (RateDialog) home.getSupportFragmentManager().findFragmentByTag("RateDialog");
        List<String> heard = new ArrayList<>();
        like.setDismissListener(() -> heard.add("dismissed"));
        // A full back press is a down and then an up event, and both are dispatched to the dialog
        // window.
        like.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        like.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets pending work settle before the dialog's state is checked.
        Home.idle();
        assertNull(shown("RateDialog"));
        // The dismiss listener must fire exactly once for one back press.
        assertEquals(Arrays.asList("dismissed"), heard);
    }

    @Test
    public void loveThenFiveStarsOpensTheStoreAndNeverAsksAgain() throws Exception {
        // The flow below ends in a market VIEW intent, so Home.handle is given that action and
        // scheme before the flow starts.
        Home.handle(Intent.ACTION_VIEW, "market");
        shown("RateDialog").findViewById(R.id.rate_love).performClick();
        Home.idle();
        assertNull(shown("RateDialog"));
        // Love closes the like dialog and hands over to a separate RateFragment, where the fifth
        // star is tapped.
        shown("RateFragment").findViewById(R.id.bg_rate_5).performClick();
        Home.idle();
        // A second idle pass lets work queued during the first pass run too, before the started
        // intent is read.
        Home.idle();
        assertEquals("market://details?id=" + Home.app().getPackageName(), Home.nextStarted().getDataString());
        assertNull(shown("RateFragment"));
        // After a five-star rating, the prompt is marked never to show again.
        assertTrue(RateManager.isNeverShow(Home.app()));
    }

    @Test
    public void noWayLeadsToFeedbackThatNeedsAReasonThenMailsIt() throws Exception {
        Home.handle(Intent.ACTION_SENDTO, "mailto");
        shown("RateDialog").findViewById(R.id.rate_no_way).performClick();
        Home.idle();
        View feedback = shown("RateFeedbackDialog");
        feedback.findViewById(R.id.rate_submit).performClick();
        // Submitting with no reason ticked only shows this toast and leaves the dialog open.
        assertEquals("Please select the question you want to feedback", ShadowToast.getTextOfLatestToast());
        assertNotNull(shown("RateFeedbackDialog"));

        CheckBox reason = feedback.findViewById(R.id.rate_reason_1);
        reason.performClick();
        Thread.sleep(801); // ClickGuard drops a second tap on submit within 800 ms
        feedback.findViewById(R.id.rate_submit).performClick();
        Home.idle();
        Intent mail = Home.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The reason's label must appear URI-encoded in the mailto data; for example, a space
        // becomes %20.
        assertTrue(mail.getDataString().contains(Uri.encode(reason.getText().toString())));
        assertNull(shown("RateFeedbackDialog"));
        // The feedback path also ends the prompt for good.
        assertTrue(RateManager.isNeverShow(Home.app()));
    }
}
