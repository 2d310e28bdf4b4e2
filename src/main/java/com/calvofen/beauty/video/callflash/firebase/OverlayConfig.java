package com.calvofen.beauty.video.callflash.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.calvofen.beauty.video.callflash.rate.RateChance;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;

/**
 * Switches for ads and the overlay prompt. A key's value is what saveOverlayConfig stored, else
 * its remote value.
 */
public class OverlayConfig {
    private static final OverlayConfig instance = new OverlayConfig();
    private boolean forceShow;
    private boolean noLongerRemind;

    public static OverlayConfig getInstance() {
        return instance;
    }

    private String getValue(Context context, String key) {
        String value = ConfigPrefs.getInstance(context).getString(key);
        return TextUtils.isEmpty(value) ? RemoteConfigManager.getInstance(context).getString(key) : value;
    }

    /** Reads the overlay prompt's two switches; "true" turns one on. */
    public void load(Context context) {
        forceShow = "true".equals(getValue(context, "overlay_config_force_show"));
        noLongerRemind = "true".equals(getValue(context, "overlay_config_no_longer_remind"));
    }

    /** The key's value is a chance in percent, e.g. "30" hits on 30% of calls; no value never hits. */
    public boolean roll(Context context, String key) {
        return RateChance.isChanceHit(100, getValue(context, key));
    }

    public boolean isForceShow() {
        return forceShow;
    }

    public boolean isNoLongerRemind() {
        return noLongerRemind;
    }

    public void setNoLongerRemind(boolean noLongerRemind) {
        this.noLongerRemind = noLongerRemind;
    }

    public void saveOverlayConfig(Context context, String key, String value) {
        ConfigPrefs.getInstance(context).putString(key, value);
    }
}
