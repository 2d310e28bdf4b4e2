/*
 * Runs the consent flow as soon as it is constructed. Unless consent is already stored or the
 * activity is finishing, it shows PrivacyDialog and listens to it and to a DisagreeDialog.
 * Agreeing in either dialog stores the value "true" through PreferenceUtil. Declining the first
 * dialog shows the second, and choosing exit in the second finishes the activity.
 */
package com.calvofen.beauty.video.callflash.consent;

import android.app.Activity;

import com.calvofen.beauty.video.callflash.base.BaseApplication;

import pref.store.util.core.PreferenceUtil;

public class PrivacyFlow implements PrivacyDialog.PrivacyListener, DisagreeDialog.DisagreeListener {
    Activity activity;
    PrivacyDialog privacyDialog;
    DisagreeDialog disagreeDialog;
    String appName;

    public PrivacyFlow(Activity activity, String appName) {
        this.activity = activity;
        this.appName = appName;
        startFlow(activity, appName);
    }


    public static boolean isAuthorized() {
        String value = PreferenceUtil.getString(BaseApplication.getAppContext(), "is_authorized", "authorized");
        // Only the exact string true counts. A null or any other stored value means consent is
        // still needed.
        if(value!=null && value.equals("true")) return true;
        return false;
    }

    public static void markAuthorized() {
        PreferenceUtil.putString(BaseApplication.getAppContext(), "is_authorized", "authorized", "true");
    }

    @Override
    public void onDecline() {
        disagreeDialog.show(activity, appName);

    }

    @Override
    public void onExit() {
        if(!activity.isFinishing()) activity.finish();
    }

    @Override
    public void onAccept() {
        markAuthorized();
    }
    @Override
    public void onAgree() {
        markAuthorized();
    }

    public void startFlow(Activity activity, String appName) {
        // A finishing activity gets no dialog. Stored consent skips the flow on every later start,
        // since it persists in preferences.
        if (activity.isFinishing()) return;
        if (isAuthorized()) return;
        privacyDialog = new PrivacyDialog(activity);
        disagreeDialog = new DisagreeDialog(activity);
        if (privacyDialog != null) {
            privacyDialog.setOnDialogClickListener(this);
            disagreeDialog.setOnDialogClickListener(this);
            privacyDialog.show(activity, appName);
        }
    }
}
