/*
 * Fixed paths for the theme files under the app's internal files directory, plus a URI for a
 * bundled raw video. All fields are computed once, when the class initialises, from
 * BaseApplication.getAppContext(), so that context must be available before the class is first
 * touched. Downloader compares incoming URLs with localLoveVideo and localMarqueeVideo to decide
 * whether to copy assets instead of downloading.
 */
package com.calvofen.beauty.video.callflash.util;

import com.calvofen.beauty.video.callflash.base.BaseApplication;

public class ThemePaths {
    public static final String filesDir = BaseApplication.getAppContext().getFilesDir().getAbsolutePath();
    public static final String themeDir = filesDir+"/theme";
    public static final String localLoveVideo = themeDir+"/Local_Love.mp4";
    public static final String localMarqueeVideo = themeDir+"/Local_Marquee.mp4";
    public static final String localLoveDir = themeDir+"/Local_Love";
    public static final String localMarqueeDir = themeDir+"/Local_Marquee";
    public static final String localLoveItemDir = themeDir+"/Local_Love_item";
    public static final String localMarqueeItemDir = themeDir+"/Local_Marquee_item";
    public static final String resourceUri = "android.resource://" + BaseApplication.getAppContext().getPackageName() + "/" + com.calvofen.beauty.video.callflash.R.raw.video;
}
