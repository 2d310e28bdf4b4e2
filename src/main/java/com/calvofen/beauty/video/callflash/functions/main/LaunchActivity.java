/*
 * Splash screen that hands off to Main2Activity in a fresh task after 4 seconds. During initView
 * it records the first start, initializes the rating library and timers, asks FlashVideoManager to
 * load defaults, and offers a privacy policy link. finish is overridden to set finished, so the
 * delayed hand-off does nothing once the screen has ended by any path.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseActivity;
import com.calvofen.beauty.video.callflash.base.BasePresenter;
import com.calvofen.beauty.video.callflash.firebase.OverlayConfig;
import com.calvofen.beauty.video.callflash.rate.RateManager;
import com.calvofen.beauty.video.callflash.rate.RateTracker;
import com.calvofen.beauty.video.callflash.ui.FlashVideoManager;
import com.calvofen.beauty.video.callflash.ui.Main2Activity;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;
import com.magicvideo.librate.RateLib;

public class LaunchActivity extends BaseActivity<LaunchActivity, BasePresenter> {

    private View logoView;
    private boolean isFirstStart = false;
    private boolean showAd = false;
    /**
     * Set only in finish; checked by launchMain so the timer cannot start the main screen after
     * this one has closed.
     */
    private boolean finished = false;

    private void launchMain() {
        if (finished) {
            return;
        }
        Intent intent = new Intent(this, Main2Activity.class);
        // NEW_TASK with CLEAR_TASK empties the task first, so pressing back from the main screen
        // does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    protected void initView() {
        TextView tvPrivacyPolicy = findViewById(R.id.tv_privacy_policy);
        tvPrivacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPrivacyPolicy.getPaint().setAntiAlias(true);

        logoView = findViewById(R.id.iv_logo);

        // Opening the privacy policy does not cancel this timer; only finish does, through the
        // finished flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                launchMain();
            }
        }, 4000);

        if (OverlayConfig.getInstance().roll(this, "launch_ad_show")) {
            showAd = true;
        }

        // A value never stored reads as true, which marks the first run.
        isFirstStart = ConfigPrefs.getInstance(this).getBoolean("firstStart", true);

        if (isFirstStart) {
            // Written only on the first start, so later starts leave both flags as they are.
            ConfigPrefs.getInstance(this).putBoolean("enable", false);
            ConfigPrefs.getInstance(this).putBoolean("firstStart", false);
        }

        findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LaunchActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        RateLib.init(getApplicationContext());

        FlashVideoManager.getInstance(this).loadDefaults();

        //记录首次打开应用时间
        RateTracker.recordFirstOpen();
        //记录总时长
        RateTracker.recordEventTime(false);

        RateManager.recordInAppShow(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void finish() {
        finished = true;
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
