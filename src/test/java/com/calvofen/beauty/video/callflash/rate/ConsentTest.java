/*
 * Checks the privacy consent dialog shown on the home screen. Its two text links open the terms
 * page and then the policy page. Agree stores the consent and stops the dialog from coming back.
 * Disagree swaps in a second dialog, whose exit choice finishes home without consent and whose
 * accept choice stores it.
 */
package com.calvofen.beauty.video.callflash.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.consent.PrivacyFlow;
import com.calvofen.beauty.video.callflash.ui.Main2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /** The consent dialog on screen that holds this view. */
    private static Dialog shownWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void firstHomeAsksAgreeStoresItAndLinksOpenThePages() {
        // No consent is stored in this test, so the consent dialog shows.
        Home.start();
        Dialog privacy = shownWith(R.id.agreeButton);
        TextView body = privacy.findViewById(R.id.body);
        // The spans are read in text order: the first opens the terms page, the second the policy
        // page.
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class);
        links[0].onClick(body);
        assertEquals("http://legal.example/TermsofService/", Home.nextStarted().getDataString());
        links[1].onClick(body);
        assertEquals("http://legal.example/PrivacyPolicy/", Home.nextStarted().getDataString());

        privacy.findViewById(R.id.agreeButton).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(PrivacyFlow.isAuthorized());
        Home.start();
        // Once consent is stored, a new home shows no consent dialog.
        assertNull(shownWith(R.id.agreeButton));
    }

    @Test
    public void disagreeOffersExitOrAccept() {
        Main2Activity home = Home.start();
        shownWith(R.id.agreeButton).findViewById(R.id.disagreeText).performClick();
        // Disagree closes the consent dialog and shows a second one that offers exit or accept.
        assertNull(shownWith(R.id.agreeButton));
        shownWith(R.id.exitText).findViewById(R.id.exitText).performClick();
        assertTrue(home.isFinishing());
        assertFalse(PrivacyFlow.isAuthorized());

        // Exiting stored no consent, so the next home asks again.
        Home.start();
        shownWith(R.id.agreeButton).findViewById(R.id.disagreeText).performClick();
        shownWith(R.id.acceptButton).findViewById(R.id.acceptButton).performClick();
        assertNull(shownWith(R.id.acceptButton));
        assertTrue(PrivacyFlow.isAuthorized());
    }
}
