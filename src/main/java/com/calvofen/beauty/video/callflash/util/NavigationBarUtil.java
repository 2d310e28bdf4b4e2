/*
 * Detects whether the device shows a software navigation bar and hides the system bars in
 * full-screen mode. Detection starts from the framework's config_showNavigationBar resource, then
 * lets the qemu.hw.mainkeys system property override it. hideNavigationBar applies the visibility
 * flags and re-applies them whenever the system changes the bars' visibility.
 */
package com.calvofen.beauty.video.callflash.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Method;

public class NavigationBarUtil {
    public static boolean hasNavigationBar(Context context) {
        boolean hasNaviBar = false;
        Resources res = context.getResources();
        // getIdentifier returns 0 when the framework resource is absent, in which case the default
        // false is kept.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNaviBar = res.getBoolean(id);
        }
        try {
            // android.os.SystemProperties is a hidden class, so it is reached through reflection;
            // any failure leaves the resource value unchanged.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // "1" forces false and "0" forces true; any other value, including an empty one, keeps
            // the resource result.
            if ("1".equals(navBarOverride)) {
                hasNaviBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNaviBar = true;
            }
        } catch (Exception e) {

        }
        return hasNaviBar;
    }

    public static void hideNavigationBar(Window window) {

        int uiOptions;
        // KitKat and later add IMMERSIVE_STICKY and LAYOUT_STABLE; older versions use LOW_PROFILE
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        window.getDecorView().setSystemUiVisibility(uiOptions);
        // Replaces any visibility listener already set on the decor view. Each visibility change,
        // such as the user swiping the bars back in, calls hideNavigationBar again, which
        // re-applies the flags and re-registers the listener.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideNavigationBar(window);
            }
        });

    }
}
