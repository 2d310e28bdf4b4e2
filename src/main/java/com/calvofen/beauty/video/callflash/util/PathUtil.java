package com.calvofen.beauty.video.callflash.util;

import android.text.TextUtils;

import com.calvofen.beauty.video.callflash.ui.FlashVideoManager;

public class PathUtil {
    /**
     * Where a theme's file lives on the phone: a path under the app's files folder stays as it is,
     * a remote URL maps to its download in the theme cache, an empty URL gives "".
     */
    public static String getLocalFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith(ThemePaths.filesDir)) {
            return url;
        }
        return FlashVideoManager.getCachePath(url);
    }
}
