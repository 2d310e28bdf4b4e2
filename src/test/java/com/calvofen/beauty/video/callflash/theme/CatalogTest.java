/*
 * Runs the theme catalog loader against the local materials server set up by ThemeTestBase. The
 * two bundled themes, Love and Marquee, lead the list and the server's three follow. When the
 * server is stale, down or answers with something that is not a catalog, the cached copy of the
 * last answer fills the list instead. listen() records each callback as a string, so tests can
 * assert the exact order of successes and failures. The remaining tests cover MaterialBean parsing
 * from JSON, how PathUtil maps URLs to files in the theme directory, and the downloaded check of
 * DefaultThemePresenter.
 */
package com.calvofen.beauty.video.callflash.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvofen.beauty.video.callflash.bean.MaterialBean;
import com.calvofen.beauty.video.callflash.functions.main.DefaultThemePresenter;
import com.calvofen.beauty.video.callflash.ui.FlashVideoManager;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;
import com.calvofen.beauty.video.callflash.util.PathUtil;
import com.calvofen.beauty.video.callflash.util.ThemePaths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends ThemeTestBase {
    /**
     * Copy-on-write because listener callbacks may arrive on a thread other than the test's.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    private void listen() {
        catalog().addListener(new FlashVideoManager.LoadListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        });
    }

    @Test
    public void bundledThemesThenTheRemoteCatalog() throws Exception {
        listen();
        loadCatalog();
        assertEquals(Arrays.asList("Love", "Marquee", "Rain", "Neon", "Bubbles"), names());
        assertEquals(Arrays.asList("success"), results);
        // Index 2 is the first server theme, after the two bundled ones.
        MaterialBean rain = catalog().getItems().get(2);
        // The video URL resolves against the server's actual port.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/rain.mp4", rain.getVideoUrl());
        assertEquals(1, rain.getIsVoice());
        // Only Neon, the entry marked outside, lands in the featured list.
        assertEquals("Neon", catalog().getFeaturedItems().get(0).getItemName());
        assertEquals(1, catalog().getFeaturedItems().size());

        // Past a day, a body that is no catalog lists the cache and tells a failure alone.
        ConfigPrefs.getInstance(app).putLong("last_theme_load_time", 0);
        // The catalog key now points at an image, so the fetch returns a body that is no catalog;
        // zeroing the load time above forces that fetch.
        ConfigPrefs.getInstance(app).putString(FlashVideoManager.catalogUrlKey, "http://127.0.0.1:" + server.getPort() + "/files/rain.png");
        results.clear();
        loadCatalog();
        Thread.sleep(200); // time for a second answer, were one sent
        assertEquals(5, names().size());
        assertEquals(Arrays.asList("failure"), results);
    }

    @Test
    public void cacheOfADayThenExpiredCacheThenNothing() throws Exception {
        loadCatalog();
        // The first load fills the cache, and stopping the server means the next loads must come
        // from it.
        server.stop();
        listen();
        loadCatalog();
        assertEquals(5, names().size());
        // A second load while the cache is fresh lists each theme once.
        catalog().load(null);
        assertEquals(5, names().size());
        assertEquals(Arrays.asList("success", "success"), results);

        // Past a day the server is asked; it is down, so the cache is listed and a failure told.
        ConfigPrefs prefs = ConfigPrefs.getInstance(app);
        // 25 hours ago lies past the one-day freshness window, so the server is tried again.
        prefs.putLong("last_theme_load_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        loadCatalog();
        assertEquals(5, names().size());
        assertEquals(Arrays.asList("success", "success", "failure"), results);

        // With the cached JSON emptied, only the two bundled themes remain and a failure is
        // reported.
        prefs.putString("json", "");
        loadCatalog();
        assertEquals(Arrays.asList("Love", "Marquee"), names());
        assertEquals(Arrays.asList("success", "success", "failure", "failure"), results);
    }

    @Test
    public void materialBeanFromJson() throws Exception {
        // is_new arrives as the string "1" yet parses to 1, the name and URL come from the nested
        // material object, a JSON null desc gives null, and an absent is_hot defaults to 0.
        MaterialBean bean = MaterialBean.fromJson(new JSONObject("{\"is_voice\":1,\"is_new\":\"1\","
                + "\"material\":{\"item_name\":\"Rain\",\"video_url\":\"http://h/v/rain.mp4\",\"is_outside\":1,\"desc\":null}}"));
        assertEquals("Rain", bean.getItemName());
        assertEquals("http://h/v/rain.mp4", bean.getVideoUrl());
        assertEquals(1, bean.getIsOutside());
        assertEquals(1, bean.getIsVoice());
        assertEquals(1, bean.getIsNew());
        assertEquals(0, bean.getIsHot());
        assertNull(bean.getDesc());
        // A missing material object leaves the name null instead of failing.
        assertNull(MaterialBean.fromJson(new JSONObject("{\"is_voice\":1}")).getItemName());
        // A non-numeric flag such as "yes" rejects the whole bean, and so does a null object.
        assertNull(MaterialBean.fromJson(new JSONObject("{\"is_hot\":\"yes\"}")));
        assertNull(MaterialBean.fromJson(null));
    }

    @Test
    public void pathUtilKeepsLocalPathsAndMapsUrlsToTheCache() {
        // Bundled local paths pass through unchanged, while a URL maps to its file name without
        // extension in the theme directory: .../rain01.mp4 becomes themeDir/rain01. An empty
        // string stays empty.
        assertEquals(ThemePaths.localLoveVideo, PathUtil.getLocalFilePath(ThemePaths.localLoveVideo));
        assertEquals(ThemePaths.themeDir + "/rain01", PathUtil.getLocalFilePath("http://h/v/rain01.mp4"));
        assertEquals("", PathUtil.getLocalFilePath(""));
    }

    @Test
    public void downloadedWhenTheLocalFileExists() throws Exception {
        MaterialBean bean = new MaterialBean();
        DefaultThemePresenter presenter = new DefaultThemePresenter(bean);
        // Neither no URL nor a URL with no file on disk counts as downloaded; creating
        // themeDir/rain01 flips the check.
        assertFalse(presenter.isDownloaded());
        bean.setVideoUrl("http://h/v/rain01.mp4");
        assertFalse(presenter.isDownloaded());
        new File(ThemePaths.themeDir).mkdirs();
        assertTrue(new File(ThemePaths.themeDir, "rain01").createNewFile());
        assertTrue(presenter.isDownloaded());
    }
}
