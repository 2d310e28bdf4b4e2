/*
 * Application class that holds process-wide static state: the app context, the path of the video
 * being applied, and the video-voice flag, with both values mirrored in ConfigPrefs. onCreate does
 * work only in the process whose name equals the package name. There it starts background setup,
 * which initializes LitePal, records the first launch, loads the two stored values and copies the
 * theme assets. It then initializes remote config, overlay config and CallSyncService. The static
 * getters return null or false until the background thread has loaded the values.
 */
package com.calvofen.beauty.video.callflash.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.calvofen.beauty.video.callflash.firebase.OverlayConfig;
import com.calvofen.beauty.video.callflash.firebase.RemoteConfigManager;
import com.calvofen.beauty.video.callflash.receiver.account.CallSyncService;
import com.calvofen.beauty.video.callflash.service.keep.SuspensionService;
import com.calvofen.beauty.video.callflash.util.AssetCopyUtil;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;
import com.calvofen.beauty.video.callflash.util.PathUtil;
import com.calvofen.beauty.video.callflash.util.ThemePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.litepal.LitePal;

public class BaseApplication extends androidx.multidex.MultiDexApplication {
    /**
     * Set in onCreate; the static setters and isMainProcess read it, so they rely on onCreate
     * having run first.
     */
    private static Context appContext;
    private static String applyingUriPath;
    private static boolean useVideoVoice;

    /**
     * Looks for a running process with this pid and returns its name, or "" when none matches.
     */
    public static String getProcessNameByPid(Context context, int pid) {
        ActivityManager manager
                = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return "";
    }

    public static String getApplyingUriPath() {
        return applyingUriPath;
    }

    public static Context getAppContext() {
        return appContext;
    }

    private void initAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LitePal.initialize(getApplicationContext());
                LaunchTracker.recordFirstLaunch(getApplicationContext());
                try {
                    // The default is the local path of ThemePaths.localLoveVideo; if reading prefs
                    // throws, the same default is used.
                    applyingUriPath = ConfigPrefs.getInstance(appContext).getString("applyingUriPath", PathUtil.getLocalFilePath(ThemePaths.localLoveVideo));
                } catch (Exception e) {
                    applyingUriPath = PathUtil.getLocalFilePath(ThemePaths.localLoveVideo);
                }
                // Asset copying gets its own thread, so loading the voice flag below does not wait
                // for the copy to finish.
                new Thread() {
                    @Override
                    public void run() {
                        AssetCopyUtil.copyAssets("theme", ThemePaths.themeDir);
                    }
                }.start();
                // This is loaded last on this thread; isUseVideoVoice returns false before this
                // line has run.
                useVideoVoice = ConfigPrefs.getInstance(getApplicationContext()).getBoolean("use_video_voice");
            }
        }).start();
    }

    /**
     * Get current process name.
     *
     * @return process name
     */

    public static String getProcessName() {
        try {
            // Reads /proc/<pid>/cmdline. trim removes every leading and trailing char up to
            // U+0020, which strips NUL padding. Any failure, including readLine returning null on
            // an empty file, ends in null.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String processName = reader.readLine().trim();
            reader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isMainProcess() {
        try {
            int pid = android.os.Process.myPid();
            String mainProcessName = getProcessNameByPid(appContext, pid);
            // A pid that is not found, giving "", counts as the main process, and so does any
            // exception.
            if (TextUtils.isEmpty(mainProcessName)) return true;
            if ("com.calvofen.beauty.video.callflash".equalsIgnoreCase(mainProcessName)) return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    public static boolean isUseVideoVoice() {
        return useVideoVoice;
    }

    public static void setApplyingUriPath(String path) {
        // A null or empty path is ignored and the previous value stays in place.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The path is normalized before it is stored, so the prefs and the static field hold the
        // same string.
        path = PathUtil.getLocalFilePath(path);
        ConfigPrefs.getInstance(appContext).putString("applyingUriPath", path);
        applyingUriPath = path;
    }

    public static void setUseVideoVoice(boolean useVideoVoice) {
        BaseApplication.useVideoVoice = useVideoVoice;
        ConfigPrefs.getInstance(appContext).putBoolean("use_video_voice", useVideoVoice);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext so classes in secondary dex files can load
        // before onCreate runs.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        String processName = getProcessName();
        // A null or empty process name, as returned on a read failure, skips all of this setup.
        if (!TextUtils.isEmpty(processName) && processName.equals(getPackageName())) {
            // SuspensionService is started only below API 26 (O).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(new Intent(this, SuspensionService.class));
            }
            initAsync();
            isMainProcess();
            try {
                // Any Throwable from remote config setup is swallowed so the overlay and call-sync
                // setup still run.
                RemoteConfigManager.getInstance(this).init();
            } catch (Throwable ignored) {}
            OverlayConfig.getInstance().load(this);
            CallSyncService.init(this);
        }
    }
}
