/*
 * Shows a launch screen, then after four seconds opens Main2Activity, passing on the "action"
 * string and "jump_position" int (default -1) from its own intent, and closes itself. The delayed
 * task is posted on a Handler in initView and cleared in onDestroy, so closing the screen early
 * cancels the jump.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseActivity;
import com.calvofen.beauty.video.callflash.base.BasePresenter;

public class InAppLaunchActivity extends BaseActivity<InAppLaunchActivity, BasePresenter> {
    private boolean allowLaunchAd = false;
    private Handler handler = new Handler();

    /**
     * FLAG_ACTIVITY_SINGLE_TOP means an existing Main2Activity at the top receives the intent
     * instead of a new copy being created; this screen then finishes.
     */
    private void launchMainActivity() {
        Intent intent = new Intent(this, Main2Activity.class);
        intent.putExtra("action", getIntent().getStringExtra("action"));
        intent.putExtra("jump_position", getIntent().getIntExtra("jump_position", -1));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        this.allowLaunchAd = getIntent().getBooleanExtra("allowShowLaunch2", false);
        // Main2Activity opens 4000 ms after the view is set up, with no user action needed, unless
        // the user leaves this screen first.
        handler.postDelayed(new Runnable() {
            public void run() {
                launchMainActivity();
            }
        }, 4000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending message, including the delayed launch, so Main2Activity is not
        // started after this screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inapp_launch;
    }
}
