/*
 * Shows a full-screen, looping preview of one call-flash theme and lets the user apply it.
 * initData reads currentTheme and presenter, which only createPresenter sets, so createPresenter
 * must have run first; it reads the intent extras, picks the theme and wraps it in a
 * DefaultThemePresenter and a ThemePreviewPresenter. The presenter drives the screen through the
 * ThemePreviewView methods, while the main button goes through ThemePermissionHelper and ends in
 * presenter.proceed. Permission dialogs open system settings plus a guide screen, and onResume and
 * finish log whether the permission was then granted. Back navigation always goes through an
 * interstitial whose close listener finishes the activity.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.ad.AdManager;
import com.calvofen.beauty.video.callflash.base.BaseActivity;
import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.calvofen.beauty.video.callflash.base.LaunchTracker;
import com.calvofen.beauty.video.callflash.bean.MaterialBean;
import com.calvofen.beauty.video.callflash.firebase.OverlayConfig;
import com.calvofen.beauty.video.callflash.ui.FlashVideoManager;
import com.calvofen.beauty.video.callflash.util.CallUtil;
import com.calvofen.beauty.video.callflash.util.PathUtil;
import com.calvofen.beauty.video.callflash.util.PermissionSettingsUtil;
import com.calvofen.beauty.video.callflash.util.ThemePaths;
import com.google.android.gms.ads.AdListener;

import java.util.List;

public class ThemePreviewActivity extends BaseActivity<ThemePreviewActivity, ThemePreviewPresenter> implements ThemePreviewView {

    /**
     * These views are assigned by ThemePreviewActivity_ViewBinding when initView calls
     * ButterKnife.bind, and set back to null on unbind.
     */
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.answer) ImageView answer;
    @BindView(R.id.back) ImageView back;
    @BindView(R.id.videoView) VideoView mVideoView;
    @BindView(R.id.button) TextView mButton;
    @BindView(R.id.voice_choose_layout) View voiceChooseLayout;
    @BindView(R.id.voice_choose_system) View voiceChooseSystem;
    @BindView(R.id.voice_choose_video) View voiceChooseVideo;
    @BindView(R.id.voice_choose_close) View voiceChooseClose;
    @BindView(R.id.bg) RelativeLayout mBg;
    @BindView(R.id.is_voice) View voiceBadge;


    /**
     * Set only in createPresenter, to the chosen list item or to a fallback Love theme, so it is
     * non-null once the presenter exists.
     */
    private MaterialBean currentTheme;
    private boolean fromResultPage;
    /**
     * Both ad flags start false and are rolled from OverlayConfig in initData; which keys are
     * rolled depends on fromResultPage.
     */
    private boolean showBackAd = false;
    private boolean showDownloadAd = false;
    /**
     * False from onPause until onResume; a video that finishes preparing while the screen is
     * paused is paused again in onPrepared.
     */
    private boolean isActive = true;
    // 标识 App 内引导回设置后的页面（用于自动发送事件）
    private int pendingSettingPage = -1;
    /**
     * Each of these is set as soon as the dialog for its type is shown, before any click, and is
     * never cleared; finish logs success for the first two when the permission then holds.
     */
    private boolean openedPermissionSettings;
    private boolean openedNotificationSettings;
    private boolean openedOverlaySettings;
    /**
     * From the special_mode extra; when true, isCurrentTheme compares against currentUri, and
     * choosing a voice returns a result instead of applying the theme.
     */
    private boolean specialMode;
    /**
     * The currentUriStr extra; when it is null or empty, special mode falls back to the normal
     * current-theme check.
     */
    public String currentUri;

    /**
     * 打开悬浮窗权限设置页，并延时显示悬浮窗引导页。
     */
    private void requestOverlayPermission() {
        // Below M no settings screen opens, but the guide activity below is still started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
        }


        // The guide starts 500 ms later on a main-thread Handler, so it opens after the settings
        // screen was launched.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(ThemePreviewActivity.this,PermissionGuideFloatWindowActivity.class);
                ThemePreviewActivity.this.startActivity(intent) ;
            }
        }, 500);
    }

    /**
     * Tries the notification-listener settings action first and, if no activity handles it, an
     * explicit component in the system Settings app; a failure there is only printed.
     * presenter.onSettingsOpened runs only after a start that did not throw.
     */
    private void openNotificationSettings() {
        LaunchTracker.addParam("callflash_open_setting",
                "callflash_open_setting", "notification");
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            // The start goes through the application context rather than this activity, which
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getAppContext().startActivity(intent);
            presenter.onSettingsOpened();
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.android.settings",
                        "com.android.settings.Settings$NotificationAccessSettingsActivity");
                intent.setComponent(cn);
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                BaseApplication.getAppContext().startActivity(intent);
                presenter.onSettingsOpened();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // The guide opens after 500 ms whether or not either settings screen could be started.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(ThemePreviewActivity.this,PermissionGuideActivity.class);
                ThemePreviewActivity.this.startActivity(intent) ;
            }
        }, 500);
    }

    private void openPermissionSettings() {
        LaunchTracker.addParam("callflash_open_setting",
                "callflash_open_setting", "permission");
        PermissionSettingsUtil.openSettings(BaseApplication.getAppContext());
        // Here the guide follows after only 200 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(ThemePreviewActivity.this,PermissionGuideActivity.class);
                ThemePreviewActivity.this.startActivity(intent) ;
            }
        }, 200);

    }

    /**
     * Used in special mode in place of applying the theme: the caller receives the theme's local
     * video path and the voice choice.
     */
    private void finishWithResult(boolean useVideoVoice) {
        Intent result = new Intent();
        result.putExtra("result_uri", PathUtil.getLocalFilePath(currentTheme.getVideoUrl()));
        result.putExtra("use_voice", useVideoVoice);
        // The result is set before onBackPressed, whose ad close listener calls finish, so it is
        // delivered on that finish.
        setResult(RESULT_OK, result);
        presenter.recordShown();
        onBackPressed();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Preloads an interstitial so the later showAd calls have one ready.
        AdManager.getInstance().loadNext();
        // An isVoice of 0 marks a silent video; any other value shows the voice badge. playVideo
        // mutes on the same test.
        if (currentTheme.getIsVoice() == 0) {
            voiceBadge.setVisibility(View.GONE);
        } else {
            voiceBadge.setVisibility(View.VISIBLE);
        }
        // The big image becomes mBg's background rather than an image view's content; getCurrent
        // takes the drawable currently shown when the resource is a container drawable.
        Glide.with(this).load(currentTheme.getBigImageUrl()).into(new ViewTarget<View, Drawable>(mBg) {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                mBg.setBackground(resource.getCurrent());
            }
        });
        presenter.loadPreview();
        presenter.recordShown();
        // 判断来源是否为结果页
        fromResultPage = "result_page".equals(getIntent().getStringExtra("form"));

        // From the result page the roll keys are back_inter2 and download_inter2; otherwise they
        // are download_ad_show and back_ad_show. A flag turns true only on a successful roll.
        if (fromResultPage) {
            if (OverlayConfig.getInstance().roll(this, "back_inter2")) {
                showBackAd = true;
            }
            if (OverlayConfig.getInstance().roll(this, "download_inter2")) {
                showDownloadAd = true;
            }
        } else {
            if (OverlayConfig.getInstance().roll(BaseApplication.getAppContext(), "download_ad_show")) {
                showDownloadAd = true;
            }
            if (OverlayConfig.getInstance().roll(this, "back_ad_show")) {
                showBackAd = true;
            }
        }

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCallPermissions();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);

    }

    @Override
    protected int getLayoutId() {
        // Sets FLAG_FULLSCREEN on the window as a side effect of supplying the layout id.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.cf_activity_theme_preview;
    }

    @Override
    public void playVideo(final Uri uri) {
        mVideoView.setVideoURI(uri);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Mutes silent themes (isVoice 0) and plays the rest at full volume.
                if (currentTheme.getIsVoice() == 0) {
                    mp.setVolume(0, 0);
                } else {
                    mp.setVolume(1, 1);
                }
                // Once the first frame renders, the view's background becomes transparent, so any
                // earlier background stays visible until then; other info events go unhandled.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            mVideoView.setBackground(new ColorDrawable(Color.TRANSPARENT));
                            return true;
                        }
                        return false;
                    }
                });
                mp.setLooping(true);
                // If onPause ran before preparing finished, the video is paused again so it does
                // not play in the background.
                if (!isActive) {
                    mVideoView.pause();
                }
            }
        });
        // On any error the player is reset and prepared again from the same uri; returning true
        // marks the error handled, so VideoView shows no error dialog and does not report
        // completion. A source that keeps failing is retried on each error.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                try {
                    mp.setDataSource(ThemePreviewActivity.this, uri);
                    mp.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    public void closeScreen() {
        onBackPressed();
    }

    /**
     * 显示权限引导对话框，点击后跳转到对应的系统设置页
     * permissionType:
     *  0 -> 来电/联系人
     *  1 -> 通知使用权
     *  2 -> 悬浮窗
     */
    @Override
    public void showPermissionDialog(int permissionType) {
        // 重置待检查的设置页
        pendingSettingPage = -1;
        if (permissionType == 0) {
            openedPermissionSettings = true;
        } else if (permissionType == 1) {
            openedNotificationSettings = true;
        } else if (permissionType == 2) {
            openedOverlaySettings = true;
        }
        int layoutId = R.layout.cf_dialog_permission_new;
        // The overlay type uses the tip layout, with its donow and close_for_30_days buttons,
        // unless OverlayConfig forces the plain one.
        if (permissionType == 2 && !OverlayConfig.getInstance().isForceShow()) {
            layoutId = R.layout.cf_dialog_permission2_new;
        }
        Dialog dialog = new Dialog(this, R.style.FullDialogTheme);
        View dialogView = View.inflate(this, layoutId, null);
        final int shownLayoutId = layoutId;
        // A click anywhere on the dialog view opens the settings for its type and records which
        // page onResume should check; for example, type 2 in the tip layout ends with
        // pendingSettingPage 3.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionType == 0) {
                    openPermissionSettings();
                    pendingSettingPage = 0;
                } else if (permissionType == 1) {
                    openNotificationSettings();
                    pendingSettingPage = 1;
                } else if (permissionType == 2) {
                    requestOverlayPermission();
                    pendingSettingPage = 2;
                    // A separate value lets onResume log a separate success event for the tip
                    // path, which alone logs the tip events.
                    if (shownLayoutId == R.layout.cf_dialog_permission2_new) {
                        pendingSettingPage = 3;
                        LaunchTracker.logEvent("screen_permission_tip_turn");
                        LaunchTracker.logEvent("screen_permission_tip_close");
                    }
                }
                dialog.cancel();
            }
        });
        if (layoutId == R.layout.cf_dialog_permission2_new) {
            LaunchTracker.logEvent("screen_permission_tip_show");
            // donow skips settings entirely: it applies the system voice if the presenter allows
            // it, then closes the tip.
            dialogView.findViewById(R.id.donow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (presenter.canApplySystemVoice()) {
                        presenter.applyVoice(false); // 系统声音
                        LaunchTracker.logEvent("screen_permission_tip_apply");
                    }
                    LaunchTracker.logEvent("screen_permission_tip_close");
                }
            });
            // Saves the no-remind choice and also sets it in memory, so the current session sees
            // it without rereading the config.
            dialogView.findViewById(R.id.close_for_30_days).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LaunchTracker.logEvent("screen_permission_tip_close");
                    LaunchTracker.logEvent("screen_permission_tip_no_remind");
                    OverlayConfig.getInstance().saveOverlayConfig(ThemePreviewActivity.this,"overlay_config_no_longer_remind", "true");
                    OverlayConfig.getInstance().setNoLongerRemind(true);
                    dialog.dismiss();
                }
            });
        } else {
            // The plain layout's text is replaced only for the overlay type.
            if (permissionType == 2) {
                LaunchTracker.logEvent("screen_permission_show");
                TextView tips = dialogView.findViewById(R.id.text);
                tips.setText("To use the full screen style,\nyou need to allows the app to be\ndisplayed on top of another apps.");
            }
        }
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        // The dialog fills the screen and ignores outside touches, so it closes only through a
        // click or the back key.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Success is logged when a dialog of that type was shown and the permission holds at finish
     * time, however it was granted; overlay success is logged in onResume instead.
     */
    @Override
    public void finish() {
        if (openedPermissionSettings && CallUtil.hasCallPermissions()){
            LaunchTracker.addParam("callflash_open_setting",
                    "callflash_open_setting_success", "permission");
        }

        if (openedNotificationSettings && ThemePreviewPresenter.isNotificationGranted()){
            LaunchTracker.addParam("callflash_open_setting",
                    "callflash_open_setting_success", "notification");
            LaunchTracker.logEvent("permission_open_notification");
        }

        super.finish();
    }

    /**
     * Unlike onBackPressed, closing this ad only preloads the next one and keeps the screen open.
     */
    @Override
    public void showInterstitialAd() {
        showAd(new AdListener() {
            @Override
            public void onAdClosed() {
                AdManager.getInstance().loadNext();
            }
        });
    }

    @Override
    public void startAnswerAnimation(Animation animation) {
        answer.startAnimation(animation);
    }

    /**
     * O and up asks for the set with ANSWER_PHONE_CALLS (code 14), M through N asks for the basic
     * set (code 13), and below M there are no runtime permissions, so it proceeds directly. Every
     * granted path ends in presenter.proceed.
     */
    public void checkCallPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ThemePermissionHelper.requestAnswerPermissions(this);
            } else {
                ThemePermissionHelper.requestBasicPermissions(this);
            }
        } else {
            if (presenter!=null) {
                presenter.proceed();
            }
        }
    }

    /**
     * Reached from ThemePermissionHelper either at once or from the result for code 13.
     */
    public void onBasicPermissionsGranted() {
        if (presenter!=null) {
            presenter.proceed();
        }
    }

    @Override
    public void setVideoVisible(boolean visible) {
        if (!visible) {
            mVideoView.setVisibility(View.GONE);
        }else {
            mVideoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached from ThemePermissionHelper either at once or from the result for code 14.
     */
    public void onAllPermissionsGranted() {
        if (presenter!=null) {
            presenter.proceed();
        }
    }

    /**
     * Does not call super: the activity finishes only in the ad close listener, so closeScreen and
     * finishWithResult also wait for it.
     */
    @Override
    public void onBackPressed() {
        showAd(new AdListener() {
            @Override
            public void onAdClosed() {
                AdManager.getInstance().loadNext();
                ThemePreviewActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so request codes 13 and 14 reach the matching granted callback.
        ThemePermissionHelper.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
        // 返回前台后，检查悬浮窗是否已授权，若已授权则发送成功事件
        if (pendingSettingPage == 2 && ThemePreviewPresenter.isOverlayGranted()) {
            LaunchTracker.logEvent("screen_permission_open");
            pendingSettingPage = -1;
        }
        // A pending page stays set until the overlay is granted, so the event can fire on a later
        // resume; page 3 logs the tip variant instead.
        if (pendingSettingPage == 3 && ThemePreviewPresenter.isOverlayGranted()) {
            LaunchTracker.logEvent("screen_permission_tip_open");
            pendingSettingPage = -1;
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Paired with onStop; the isPlaying checks keep start and pause from repeating what
        // onResume and onPause already did.
        if (mVideoView != null && !mVideoView.isPlaying()) mVideoView.start();
    }
    @Override
    protected void onStop(){
        super.onStop();
        if (mVideoView != null && mVideoView.isPlaying()) mVideoView.pause();
    }

    @Override
    public ThemePreviewPresenter createPresenter() {
        Intent intent = getIntent();
        specialMode = intent.getBooleanExtra("special_mode", false);
        currentUri = intent.getStringExtra("currentUriStr");
        // Position defaults to 0; any value outside 0 to size-1, such as 5 with three items or 0
        // with an empty list, falls back to a Love theme built from ThemePaths.
        int position = intent.getIntExtra("position", 0);
        List<MaterialBean> list = FlashVideoManager.getInstance(this).getItems();
        if (-1 < position && position < list.size()) {
            currentTheme = list.get(position);
        } else {
            currentTheme = new MaterialBean();
            currentTheme.setVideoUrl(ThemePaths.localLoveVideo);
            currentTheme.setSmallImageUrl(ThemePaths.localLoveDir);
            currentTheme.setBigImageUrl(ThemePaths.localLoveItemDir);
            currentTheme.setItemName("Love");
        }
        // 特殊模式下传入了 Uri 时，以该 Uri 判断是否为当前主题
        DefaultThemePresenter themePresenter = new DefaultThemePresenter(currentTheme) {
            @Override
            public boolean isCurrentTheme() {
                // Applies only in special mode with a non-empty currentUri; otherwise the applying
                // path in BaseApplication decides.
                if (specialMode && !TextUtils.isEmpty(currentUri)) {
                    return currentUri.equals(PathUtil.getLocalFilePath(currentTheme.getVideoUrl()));
                }
                return super.isCurrentTheme();
            }
        };
        return new ThemePreviewPresenter(this, themePresenter) {
            @Override
            public void applyVoice(boolean useVideoVoice) {
                // Outside special mode the presenter applies the voice as usual; in special mode
                // the screen returns the choice to its caller and closes.
                if (!specialMode) {
                    super.applyVoice(useVideoVoice);
                } else {
                    finishWithResult(useVideoVoice);
                }
            }
        };
    }

    @Override
    public void setButtonText(String text) {
        mButton.setText(text);
        // The exact text Loading... switches the button into download state: unclickable and
        // transparent, with the progress bar reset to 0 of 100. Any other text restores the button
        // and hides the bar.
        if ("Loading...".equals(text)) {
            mButton.setClickable(false);
            mButton.setBackgroundColor(Color.TRANSPARENT);
            progressBar.setMax(100);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mButton.setClickable(true);
            mButton.setBackground(getResources().getDrawable(R.drawable.cf_primary_small_button));
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showAd(AdListener listener) {
        AdManager.getInstance().showAdWithListener(this, listener);
    }

    @Override
    public void updateProgress(int progress) {
        // Progress is read against the max of 100 set in setButtonText.
        progressBar.setProgress(progress);
    }

    @Override
    public void showVoiceChooser() {
        // Listeners are reassigned on every call; choosing a voice leaves the chooser visible, and
        // only the close view hides it.
        voiceChooseLayout.setVisibility(View.VISIBLE);
        voiceChooseClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceChooseLayout.setVisibility(View.GONE);
            }
        });
        voiceChooseSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.applyVoice(false);
            }
        });
        voiceChooseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.applyVoice(true);
            }
        });
    }
}
