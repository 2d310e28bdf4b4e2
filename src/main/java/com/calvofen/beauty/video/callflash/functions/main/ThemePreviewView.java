/*
 * Calls the presenter makes on the preview screen, implemented by ThemePreviewActivity;
 * permissionType 0, 1 or 2 selects the settings dialog.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import android.net.Uri;
import android.view.animation.Animation;

public interface ThemePreviewView {

    void playVideo(Uri uri);

    void closeScreen();

    void showPermissionDialog(int permissionType);

    void showInterstitialAd();

    void startAnswerAnimation(Animation animation);

    void setVideoVisible(boolean visible);

    void setButtonText(String text);

    void updateProgress(int progress);

    void showVoiceChooser();
}
