/*
 * Operations on a single theme: download, apply, and the downloaded and current checks,
 * implemented by DefaultThemePresenter.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import com.calvofen.beauty.video.callflash.bean.MaterialBean;

public interface ThemePresenter {
    boolean isCurrentTheme();
    void download(DefaultThemePresenter.DownloadCallback callback);
    void applyTheme();
    MaterialBean getTheme();

    boolean isDownloaded();
}
