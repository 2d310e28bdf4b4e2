/*
 * Shared setup for the theme tests. Each test gets an emptied download directory, a cleared
 * catalog singleton and a fresh materials server on a free port, serving a three-entry catalog
 * from a temporary folder. Subclasses drive and read the loader through catalog(), loadCatalog()
 * and names(), and use showTab() to get the themes list laid out off screen. The After step stops
 * the server, which some tests also stop earlier.
 */
package com.calvofen.beauty.video.callflash.theme;

import static com.calvofen.beauty.video.callflash.Waits.awaitStart;
import static com.calvofen.beauty.video.callflash.Waits.waitFor;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.beauty.video.callflash.R;

import com.calvofen.beauty.video.callflash.bean.MaterialBean;
import com.calvofen.beauty.video.callflash.ui.FlashVideoManager;
import com.calvofen.beauty.video.callflash.ui.ThemeListFragment;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;
import com.calvofen.beauty.video.callflash.util.ThemePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import materials.MaterialsServer;

/** The materials server with three themes (Rain with voice, Neon featured, Bubbles new). */
abstract class ThemeTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app;
    MaterialsServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        awaitStart();
        // The singleton is cleared by reflection so that items, listeners and loading state do not
        // carry over from an earlier test.
        Field instance = FlashVideoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Videos downloaded by earlier tests would make file and isDownloaded checks pass wrongly,
        // so the directory is emptied; listFiles gives null when the directory is missing, and the
        // loop guards against that.
        File[] downloads = new File(ThemePaths.themeDir).listFiles();
        for (int i = 0; downloads != null && i < downloads.length; i++) {
            downloads[i].delete();
        }
        File root = folder.getRoot();
        // Each line reads name | video | thumbnail | big image | flag. gone.mp4 and the Bubbles
        // images are never written, so that theme's download fails.
        Files.write(new File(root, "entries.txt").toPath(), ("Rain | rain.mp4 | rain.png | rain_big.png | voice\n"
                + "Neon | neon.mp4 | neon.png | neon_big.png | outside\n"
                + "Bubbles | gone.mp4 | b.png | b_big.png | new\n").getBytes());
        // Only the video and small image of Rain and Neon exist, each 4096 zero bytes.
        for (String name : new String[]{"rain.mp4", "neon.mp4", "rain.png", "neon.png"}) {
            Files.write(new File(root, name).toPath(), new byte[4096]);
        }
        // Port 0 asks for any free port, and tests read the real one back from getPort.
        server = MaterialsServer.start(root, 0);
        // Points the loader's catalog key at this server.
        ConfigPrefs.getInstance(app).putString(FlashVideoManager.catalogUrlKey, server.getCatalogUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    FlashVideoManager catalog() {
        return FlashVideoManager.getInstance(app);
    }

    /** Loads the catalog as LaunchActivity does and waits for the answer. */
    void loadCatalog() throws InterruptedException {
        catalog().loadDefaults();
        // loadDefaults returns before the answer arrives, so this polls until isLoading turns
        // false.
        waitFor(() -> !catalog().isLoading());
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (MaterialBean item : catalog().getItems()) {
            names.add(item.getItemName());
        }
        return names;
    }

    /** The themes tab in an activity of its own, every row laid out. */
    RecyclerView showTab() {
        // A plain FragmentActivity hosts ThemeListFragment alone, committed at once so that its
        // views exist on return.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ThemeListFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.theme_recycler_view);
        // The list is measured and laid out by hand at 1080 by 8000, tall enough for every row to
        // be a child, so tests can index rows with getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }
}
