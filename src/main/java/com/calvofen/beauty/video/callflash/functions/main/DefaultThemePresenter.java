/*
 * Adapts one MaterialBean theme to the ThemePresenter operations used by the preview screen.
 * Downloading creates a new Downloader per call and relays its success, failure and progress to a
 * DownloadCallback. Applying records the theme's video URL through
 * BaseApplication.setApplyingUriPath, and isCurrentTheme compares
 * BaseApplication.getApplyingUriPath with the local path PathUtil derives from that URL. Both
 * download and apply send tracking parameters and an event to LaunchTracker under the theme's item
 * name.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import android.text.TextUtils;

import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.calvofen.beauty.video.callflash.base.LaunchTracker;
import com.calvofen.beauty.video.callflash.bean.MaterialBean;
import com.calvofen.beauty.video.callflash.util.Downloader;
import com.calvofen.beauty.video.callflash.util.PathUtil;
import com.calvofen.beauty.video.callflash.util.ThemePaths;

import java.io.File;

public class DefaultThemePresenter implements ThemePresenter {

    /**
     * Callback handed to download; each Downloader event goes to the matching method, with
     * progress passed through unchanged. The downloaded path is dropped, so callers find the file
     * again through PathUtil or isDownloaded.
     */
    interface DownloadCallback {
        void onDownloadSuccess();
        void onProgress(int progress);
        void onDownloadFailed();
    }

    private boolean downloading = false;
    private MaterialBean theme;

    public DefaultThemePresenter(MaterialBean theme) {
        this.theme = theme;
    }

    @Override
    public boolean isCurrentTheme() {
        // A null theme can never be current, so this returns false before theme is dereferenced.
        if (getTheme() == null) {
            return false;
        }
        return BaseApplication.getApplyingUriPath().equals(
                PathUtil.getLocalFilePath(theme.getVideoUrl()));
    }

    @Override
    public void download(final DownloadCallback callback) {
        Downloader downloader = new Downloader();
        downloader.download(theme.getVideoUrl(), new Downloader.DownloadCallback() {
            @Override
            public void onSuccess(String path) {
                callback.onDownloadSuccess();
            }

            @Override
            public void onFailure() {
                callback.onDownloadFailed();
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }
        });
        // The download is counted when it starts, not when it succeeds, and again on every call.
        LaunchTracker.addParam("theme_download",
                "df", theme.getItemName());
        LaunchTracker.logEvent("call_theme_download_times");
    }

    @Override
    public void applyTheme() {
        LaunchTracker.addParam("CallFlashUse",
                "callflash_apply_theme", theme.getItemName());
        LaunchTracker.addParam("theme_apply",
                "df", theme.getItemName());
        LaunchTracker.logEvent("call_theme_apply_times");

        // setApplyingUriPath stores the local file path of the video URL.
        BaseApplication.setApplyingUriPath(theme.getVideoUrl());
    }

    @Override
    public MaterialBean getTheme() {
        return theme;
    }

    @Override
    public boolean isDownloaded() {
        // With an empty video URL, an empty local path leaves nothing to find, so the result is
        // false.
        if (TextUtils.isEmpty(theme.getVideoUrl())) {
            if (TextUtils.isEmpty(PathUtil.getLocalFilePath(theme.getVideoUrl()))) {
                return false;
            }
        }
        // An empty URL counts as downloaded only when its local path equals
        // ThemePaths.localLoveVideo or localMarqueeVideo; any other empty-URL case falls through
        // to false. A non-empty URL is downloaded exactly when a file exists at its local path.
        if (TextUtils.isEmpty(theme.getVideoUrl())) {
            if (ThemePaths.localLoveVideo.equals(
                    PathUtil.getLocalFilePath(theme.getVideoUrl()))) {
                return true;
            }
            if (ThemePaths.localMarqueeVideo.equals(
                    PathUtil.getLocalFilePath(theme.getVideoUrl()))) {
                return true;
            }
        } else {
            return new File(PathUtil.getLocalFilePath(theme.getVideoUrl())).exists();
        }
        return false;
    }
}
