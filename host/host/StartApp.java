package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.functions.main.LaunchActivity;
import com.calvofen.beauty.video.callflash.ui.FlashVideoManager;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.Duration;

import materials.MaterialsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): plays Android's part and no more. Robolectric has created
 * BaseApplication; this starts the materials stand-in server on a loopback port, points the catalog
 * setting at it, opens the launcher activity, lets its 4-second splash run out (on Robolectric's clock and in
 * real time) and opens the screen it starts, then prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MaterialsServer server = MaterialsServer.start(new File("stubs/materials/sample"), 0);
        try {
            ConfigPrefs.getInstance(RuntimeEnvironment.getApplication())
                    .putString(FlashVideoManager.catalogUrlKey, server.getCatalogUrl());
            Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            System.out.println("Screen: " + launch.getClass().getSimpleName() + " (splash), link: "
                    + ((TextView) launch.findViewById(R.id.tv_privacy_policy)).getText());
            // The splash's 4 seconds pass in real time as well, as on a phone, for the app's start thread too.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Intent next = shadowOf(launch).getNextStartedActivity();
            Activity home = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            TabLayout tabs = home.findViewById(R.id.tab_layout);
            System.out.println("Screen: " + home.getClass().getSimpleName() + " with " + tabs.getTabCount() + " tabs, tab "
                    + ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem() + " shown");
            RecyclerView list = home.findViewById(R.id.theme_recycler_view);
            for (int i = 0; i < 50 && list.getAdapter().getItemCount() < 5; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            RecyclerView.Adapter adapter = list.getAdapter();
            System.out.println("Themes listed: " + adapter.getItemCount());
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                System.out.println("  " + (i + 1) + ". " + ((TextView) holder.itemView.findViewById(R.id.item_theme_title)).getText());
            }
        } finally {
            server.stop();
        }
    }
}
