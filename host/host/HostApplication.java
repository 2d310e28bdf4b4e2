package host;

import com.calvofen.beauty.video.callflash.base.BaseApplication;

import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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
            String name = "com.calvofen.beauty.video.callflash";
            try {
                // cat waits on its input until this JVM exits; its command line is the package name alone.
                appProcess = new ProcessBuilder("bash", "-c", "exec -a " + name + " cat").start();
                // Until bash has exec'd, the command line is still bash's: the pid is handed on once it names the package.
                Path cmdline = Paths.get("/proc/" + appProcess.pid() + "/cmdline");
                for (int i = 0; !new String(Files.readAllBytes(cmdline)).startsWith(name + "\0"); i++) {
                    if (i == 500) {
                        throw new IllegalStateException("no process named " + name);
                    }
                    Thread.sleep(10);
                }
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return appProcess;
    }
}
