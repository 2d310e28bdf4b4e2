package host;

import com.calvofen.beauty.video.callflash.base.BaseApplication;

import org.robolectric.shadows.ShadowProcess;

/**
 * The host's side of the app's start under Robolectric (tests and the start launcher), not app code.
 * On a phone the app's process is named after its package, and BaseApplication reads that name from
 * /proc/<pid>/cmdline. Robolectric's process has no such entry, so the host keeps a small process
 * named after the package and hands its pid to Process.myPid() before the app starts.
 */
public class HostApplication extends BaseApplication {
    private static Process appProcess;

    @Override
    public void onCreate() {
        ShadowProcess.setPid((int) appProcess().pid());
        super.onCreate();
    }

    private static synchronized Process appProcess() {
        if (appProcess == null) {
            try {
                // cat waits on its input until this JVM exits; its command line is the package name alone.
                appProcess = new ProcessBuilder("bash", "-c",
                        "exec -a com.calvofen.beauty.video.callflash cat").start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return appProcess;
    }
}
