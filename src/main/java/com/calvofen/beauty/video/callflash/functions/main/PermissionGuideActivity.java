/*
 * Shows the permission guide layout and closes on the first touch that reaches the activity. It
 * sets up no views or data of its own.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import android.os.Bundle;
import android.view.MotionEvent;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseActivity;
import com.calvofen.beauty.video.callflash.base.BasePresenter;

public class PermissionGuideActivity extends BaseActivity<PermissionGuideActivity, BasePresenter> {
    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission_guide;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the activity receives, including the initial press, ends the screen before the
        // base handling runs.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public void setFullScreen() {
    }
}
