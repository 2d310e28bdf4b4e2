/*
 * Loads the privacy policy page into a WebView, scaled to fit the screen width and zoomable by
 * pinch, with the on-screen zoom buttons hidden.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.base.BaseActivity;
import com.calvofen.beauty.video.callflash.base.BasePresenter;

public class PrivacyPolicyActivity extends BaseActivity<PrivacyPolicyActivity, BasePresenter> {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    protected void initView() {
        String privacyPolicyUrl = "http://policy.example/PrivacyPolicy/";
        WebView wvPrivacy = findViewById(R.id.wv_gdpr);
        WebSettings settings = wvPrivacy.getSettings();
        // A wide viewport combined with overview mode scales the page out so its full width fits
        // the screen at first load.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        // Loaded from initView, so every new instance fetches the page again; initData does
        // nothing.
        wvPrivacy.loadUrl(privacyPolicyUrl);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }
}
