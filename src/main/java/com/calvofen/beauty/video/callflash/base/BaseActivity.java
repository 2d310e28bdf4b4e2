/*
 * Base class for the app's MVP screens. onCreate makes the window fullscreen, inflates the layout
 * the subclass names, creates the presenter through createPresenter and attaches this activity to
 * it as the view, then runs initView and initData in that order. onDestroy detaches the view
 * again, and onResume hides the navigation bar whenever the device has one.
 */
package com.calvofen.beauty.video.callflash.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.calvofen.beauty.video.callflash.functions.main.ThemePreviewActivity;
import com.calvofen.beauty.video.callflash.util.NavigationBarUtil;

/**
 * Description: MVP-based activity base
 */
public abstract class BaseActivity<V, P extends BasePresenter> extends AppCompatActivity implements PresenterProvider<P> {
    protected P presenter;

    public void setFullScreen() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(getLayoutId());


        // createPresenter runs once per onCreate; the isViewAttached check skips re-attaching a
        // presenter that already holds a live view.
        presenter = createPresenter();
        if (!presenter.isViewAttached()) {
            presenter.attachView(this);
        }

        // initView runs before initData, so initData can use views that initView has set up; both
        // run after the presenter is attached.
        initView();
        initData(savedInstanceState);
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract int getLayoutId();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy where onCreate never got as far as assigning the
        // presenter.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on create, so the bar is hidden again each time the
        // activity comes back to the front.
        if (NavigationBarUtil.hasNavigationBar(this)) {
            NavigationBarUtil.hideNavigationBar(getWindow());
        }
        Intent intent = getIntent();
        if (intent.getBooleanExtra("show_home_back_ad", false)) {
            boolean isThemePreview = this instanceof ThemePreviewActivity;
        }
    }
}
