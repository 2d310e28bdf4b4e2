/*
 * Checks how view_native_layout picks an ad rate item per position from the stored rate JSON, and
 * how it gates view_fb_native_view by comparing randomRate with that item's fb rate. It also
 * checks that its rotation callback stays posted only while the layout is attached to a window.
 */
package org.obvivex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.libnativemanager.NativeAdManager.NativeAdPosition;
import org.obvivex.libnativemanager.rate.model.AdRateItem.AdRateType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pref.store.util.core.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class NativeLayoutTest {
    @Test
    public void picksTheRateItemOfEachPositionAndGatesFacebookByItsRate() {
        Context context = RuntimeEnvironment.getApplication();
        // Three rate items keyed by type, each with an fb percentage.
        PreferenceUtil.putString(context, "ad_rate_info", "rate_info_json", "{\"rates\":["
                + "{\"type\":\"MainPage\",\"fb\":10},{\"type\":\"HomeTop\",\"fb\":40},{\"type\":\"ExitApp\",\"fb\":70}]}");
        view_native_layout layout = new view_native_layout(context);
        // Before any loadAdRate call, a new layout starts on the HomeTop item.
        assertEquals(AdRateType.HomeTop, layout.getAdRateItem().getRateType());
        assertEquals(40, layout.getAdRateItem().getFbRate());
        layout.loadAdRate(NativeAdPosition.EXIT);
        assertEquals(AdRateType.ExitApp, layout.getAdRateItem().getRateType());
        layout.loadAdRate(NativeAdPosition.BACK);
        assertEquals("no mapping: the first item", AdRateType.MainPage, layout.getAdRateItem().getRateType());

        view_fb_native_view facebook = new view_fb_native_view(context);
        // The current item is MainPage with fb 10: randomRate 10 passes and 11 fails, so a value
        // equal to the rate still shows the ad.
        layout.randomRate = 10;
        assertTrue(layout.canShowAd(facebook));
        layout.randomRate = 11;
        assertFalse(layout.canShowAd(facebook));

        // hide and show flip getIsShow, and getClassName returns the simple class name.
        facebook.hide();
        assertFalse(facebook.getIsShow());
        facebook.show();
        assertTrue(facebook.getIsShow());
        assertEquals("view_fb_native_view", facebook.getClassName());
    }

    @Test
    public void rotationStopsWhileTheLayoutIsDetached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view_native_layout layout = new view_native_layout(activity);
        activity.setContentView(layout);
        layout.scheduleNextLoop();
        assertTrue(layout.handler.hasCallbacks(layout.loopRunnable));
        // Replacing the content detaches the layout, which drops the pending loop; reattaching
        // posts it again.
        activity.setContentView(new View(activity));
        assertFalse(layout.handler.hasCallbacks(layout.loopRunnable));
        activity.setContentView(layout);
        assertTrue(layout.handler.hasCallbacks(layout.loopRunnable));
    }
}
