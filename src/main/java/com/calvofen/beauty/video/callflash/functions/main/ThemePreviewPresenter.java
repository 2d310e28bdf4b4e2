package com.calvofen.beauty.video.callflash.functions.main;

import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.calvofen.beauty.video.callflash.base.BasePresenter;
import com.calvofen.beauty.video.callflash.firebase.OverlayConfig;
import com.calvofen.beauty.video.callflash.rate.BaseRateDialog;
import com.calvofen.beauty.video.callflash.rate.RateManager;
import com.calvofen.beauty.video.callflash.util.BounceAnimationUtil;
import com.calvofen.beauty.video.callflash.util.CallUtil;
import com.calvofen.beauty.video.callflash.util.PathUtil;

/**
 * Drives the preview screen: plays the theme, and once the permissions are in place downloads it,
 * lets the user pick the ring voice and applies it.
 */
public class ThemePreviewPresenter extends BasePresenter<ThemePreviewView> {
    private final ThemePresenter themePresenter;

    public ThemePreviewPresenter(ThemePreviewView view, ThemePresenter themePresenter) {
        attachView(view);
        this.themePresenter = themePresenter;
    }

    private String buttonLabel() {
        return themePresenter.isCurrentTheme() ? "Applied" : "Apply";
    }

    /** Plays the downloaded file, or the video's URL until then. */
    public void loadPreview() {
        String videoUrl = themePresenter.getTheme().getVideoUrl();
        getView().setVideoVisible(true);
        getView().playVideo(Uri.parse(themePresenter.isDownloaded() ? PathUtil.getLocalFilePath(videoUrl) : videoUrl));
        getView().startAnswerAnimation(BounceAnimationUtil.createBounceAnimation(false));
        getView().setButtonText(buttonLabel());
    }

    /** The call permissions are granted; checks the rest, downloads if needed, then applies. */
    public void proceed() {
        if (!isNotificationGranted()) {
            getView().showPermissionDialog(1);
            return;
        }
        OverlayConfig overlayConfig = OverlayConfig.getInstance();
        if (!isOverlayGranted() && !(overlayConfig.isNoLongerRemind() && !overlayConfig.isForceShow())) {
            getView().showPermissionDialog(2);
            return;
        }
        if (themePresenter.isDownloaded()) {
            chooseVoice();
            return;
        }
        getView().setButtonText("Loading...");
        themePresenter.download(new DefaultThemePresenter.DownloadCallback() {
            @Override
            public void onDownloadSuccess() {
                if (isViewAttached()) {
                    getView().setButtonText(buttonLabel());
                    getView().showInterstitialAd();
                    chooseVoice();
                }
            }

            @Override
            public void onProgress(int progress) {
                if (isViewAttached()) {
                    getView().updateProgress(progress);
                }
            }

            @Override
            public void onDownloadFailed() {
                if (isViewAttached()) {
                    getView().setButtonText(buttonLabel());
                }
            }
        });
    }

    /** A theme with its own sound offers the choice; any other rings with the system sound. */
    private void chooseVoice() {
        if (themePresenter.getTheme().getIsVoice() != 0) {
            getView().showVoiceChooser();
        } else {
            applyVoice(false);
        }
    }

    public void applyVoice(boolean useVideoVoice) {
        themePresenter.applyTheme();
        BaseApplication.setUseVideoVoice(useVideoVoice);
        // Main2Activity offers the rate prompt on its next resume.
        BaseRateDialog.showOnNextResume = true;
        getView().closeScreen();
    }

    /** Counts a shown preview for the rate prompt's gate. */
    public void recordShown() {
        RateManager.incrementSharePageTimes(BaseApplication.getAppContext());
    }

    /** The activity keeps track of the page it opened; nothing to add here. */
    public void onSettingsOpened() {
    }

    public boolean canApplySystemVoice() {
        return themePresenter.isDownloaded() && CallUtil.hasCallPermissions() && isNotificationGranted();
    }

    /** This package is among the enabled notification listeners. */
    public static boolean isNotificationGranted() {
        String flat = Settings.Secure.getString(BaseApplication.getAppContext().getContentResolver(),
                "enabled_notification_listeners");
        return flat != null && flat.contains(BaseApplication.getAppContext().getPackageName());
    }

    public static boolean isOverlayGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(BaseApplication.getAppContext());
    }
}
