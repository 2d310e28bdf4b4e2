/*
 * Keeps the process-wide catalog of call-flash video themes: two bundled entries plus entries
 * parsed from a remote JSON catalog that is cached in ConfigPrefs for a day. loadDefaults or load
 * calls requestRemoteData. When the cache is a day old or older, it fetches the catalog with
 * OkHttp; otherwise it reparses the cached JSON on the calling thread. Each parse refreshes items
 * and featuredItems and prefetches featured big images with Glide. callbackDispatcher then clears
 * the loading flag and relays the outcome to every registered LoadListener.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.calvofen.beauty.video.callflash.base.BaseApplication;
import com.calvofen.beauty.video.callflash.bean.MaterialBean;
import com.calvofen.beauty.video.callflash.util.ConfigPrefs;
import com.calvofen.beauty.video.callflash.util.PathUtil;
import com.calvofen.beauty.video.callflash.util.ThemePaths;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashVideoManager {

    /**
     * Created lazily under the class lock in getInstance and shared by all callers.
     */
    private static FlashVideoManager instance;
    public static String lastDiversionPositionKey = "last_diversion_position";
    // Copy-on-write: the network thread parses into them while the UI iterates them.
    private List<MaterialBean> items = new CopyOnWriteArrayList<>();
    private List<MaterialBean> featuredItems = new CopyOnWriteArrayList<>();
    // The entries of the last parse, replaced in items by the next one.
    private List<MaterialBean> parsedItems = new ArrayList<>();
    /**
     * Set by requestRemoteData and cleared only in callbackDispatcher; while it is true, further
     * requests return at once.
     */
    private boolean loading = false;
    /**
     * ConfigPrefs key for the time of the last successful network parse, which isCacheExpired
     * reads.
     */
    private String lastThemeLoadTimeKey = "last_theme_load_time";
    /** Setting that holds the catalog address; runs and tests point it at a local server. */
    public static final String catalogUrlKey = "catalog_url";

    private List<LoadListener> listeners = new CopyOnWriteArrayList<>();

    private Context appContext;

    /**
     * The one place a load outcome is delivered. It clears loading before notifying, so a listener
     * may start another load from inside its callback.
     */
    private LoadListener callbackDispatcher = new LoadListener() {
        @Override
        public void onSuccess() {
            loading = false;
            for (LoadListener listener : listeners) {
                listener.onSuccess();
            }
        }

        @Override
        public void onFailure() {
            loading = false;
            for (LoadListener listener : listeners) {
                listener.onFailure();
            }
        }
    };

    private FlashVideoManager(Context context) {
        // Keeps the application context so the long-lived singleton does not hold an Activity;
        // Glide prefetches use it.
        appContext = context.getApplicationContext();
    }

    /**
     * Called only after parseJson succeeds, so a response that fails to parse neither overwrites
     * the cache nor resets the one-day timer.
     */
    private void saveCache(String json) {
        ConfigPrefs.getInstance(BaseApplication.getAppContext()).putString("json", json);
        ConfigPrefs.getInstance(BaseApplication.getAppContext()).putLong(lastThemeLoadTimeKey, System.currentTimeMillis());
    }

    /**
     * The first caller's context is used; context arguments on later calls are ignored.
     */
    public static FlashVideoManager getInstance(Context context) {
        synchronized (FlashVideoManager.class) {
            if (instance == null) {
                instance = new FlashVideoManager(context);
            }

            return instance;
        }
    }

    /**
     * Keeps the file name without its extension. For example, a URL ending in "/a/theme1.mp4"
     * gives themeDir + "/theme1". The URL needs a "." after its last "/", or substring throws.
     */
    public static String getCachePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        return ThemePaths.themeDir + "/" + url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
    }

    /**
     * featuredItems is rebuilt on every parse, and in items the entries of the previous parse give
     * way to this one's, after the bundled ones. A status of 0 adds nothing. Only the first "data" element's "conf" array is read, and
     * entries for which fromJson returns null are skipped.
     */
    private void parseJson(String json) throws JSONException {
        List<MaterialBean> tempList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(json);
        // Cleared before status is read, so a status of 0, or an exception after this point,
        // leaves featuredItems empty.
        featuredItems.clear();
        // getInt throws JSONException when status is missing; every caller handles that like any
        // other parse failure.
        int status = jsonObject.getInt("status");
        if (status != 0) {
            JSONArray dataArray = jsonObject.getJSONArray("data");
            JSONArray jsonArray = dataArray.getJSONObject(0).getJSONArray("conf");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                MaterialBean materialBean = MaterialBean.fromJson(itemObject);
                if (materialBean != null) {
                    tempList.add(materialBean);

                    //缓存精品大图
                    if (materialBean.getIsOutside() == 1) {
                        featuredItems.add(materialBean);
                        // The returned future is dropped; the download only warms Glide's cache so
                        // the big image shows quickly later.
                        Glide.with(appContext).downloadOnly().load(materialBean.getOutBigImage()).submit();
                    }
                }
            }
        }

        // Reached only when parsing succeeded; on an exception, items and parsedItems stay as they
        // were.
        this.items.removeAll(parsedItems);
        parsedItems = tempList;
        this.items.addAll(tempList);
    }

    /**
     * 读取缓存
     */
    private String readCache() {
        return ConfigPrefs.getInstance(BaseApplication.getAppContext()).getString("json");
    }

    private void requestRemoteData() {
        // A caller arriving during a load is not queued; it gets the outcome through the listener
        // it registered, when the request in flight finishes.
        if (loading) {
            return;
        }

        loading = true;

        //开启请求
        if (isCacheExpired()) {
            OkHttpClient okHttpClient = new OkHttpClient();
            // The address comes from the catalogUrlKey setting, with a built-in default when the
            // setting is unset.
            Request request = new Request.Builder()
                    .url(ConfigPrefs.getInstance(BaseApplication.getAppContext()).getString(catalogUrlKey, "https://s1.materials.example/Material_library/public/V1/CallFlashScreen/getGroupFlashVideo?statue=2&music=1"))
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any HTTP status reaches this point; an error body that is not the expected
                    // JSON makes parseJson throw, and the code falls back to the cache.
                    String json = response.body().string();
                    try {
                        parseJson(json);

                        //保存缓存
                        saveCache(json);
                    } catch (Exception e) {
                        loadFromCache(call, e);
                        return;
                    }

                    callbackDispatcher.onSuccess();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    loadFromCache(call, e);
                }

                // Fallback for a network or parse failure. It reparses the cached JSON so items
                // hold the last good catalog, yet it reports onFailure in every case, including
                // when the cached JSON parsed.
                public void loadFromCache(Call call, Exception e) {
                    String json = readCache();
                    if (TextUtils.isEmpty(json)) {
                        callbackDispatcher.onFailure();
                        return;
                    }

                    try {
                        parseJson(json);
                    } catch (Exception ex) {
                        callbackDispatcher.onFailure();
                        return;
                    }

                    callbackDispatcher.onFailure();
                }
            });
        } else {
            // The cache is younger than a day: parse it on the calling thread and report onSuccess
            // synchronously, whether or not parsing threw.
            String json = readCache();
            if (!TextUtils.isEmpty(json)) {
                try {
                    parseJson(json);
                } catch (Exception e) {
                }

                callbackDispatcher.onSuccess();
            }
        }
    }

    /**
     * 添加监听器
     */
    public void addListener(LoadListener listener) {
        listeners.add(listener);
    }

    public List<MaterialBean> getFeaturedItems() {
        return featuredItems;
    }

    /**
     * Returns the first matching position in items, which counts the bundled entries first after
     * loadDefaults, or -1 when no name matches. themeName must be non-null.
     */
    public int indexOfItem(String themeName) {
        for (int i = 0; i < items.size(); i++) {
            MaterialBean item = items.get(i);
            if (themeName.equals(item.getItemName())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Compares localPath with the local file path of each video URL. Falls back to the first item. With
     * an empty list it builds a Love bean that is not added to items.
     */
    public MaterialBean findItem(String localPath) {
        if (items.size() > 0) {
            for (MaterialBean item : items) {

                // localPath must be non-null; the first item whose video URL maps to it is
                // returned.
                if (localPath.equals(PathUtil.getLocalFilePath(item.getVideoUrl()))) {
                    return item;
                }
            }

            return items.get(0);
        } else {
            MaterialBean bean = new MaterialBean();
            bean.setVideoUrl(ThemePaths.localLoveVideo);
            bean.setSmallImageUrl(ThemePaths.localLoveDir);
            bean.setBigImageUrl(ThemePaths.localLoveItemDir);
            bean.setItemName("Love");

            return bean;
        }
    }

    /**
     * Returns the live list, not a copy; later parses change what callers hold.
     * getFeaturedItems behaves the same.
     */
    public List<MaterialBean> getItems() {
        return items;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 预加载本地
     */
    public void loadDefaults() {

        // Removes remote entries too, but parsedItems is left as it is, so the next parse's
        // removeAll finds none of them and simply appends.
        this.items.clear();

        //这两个视频是自带的
        MaterialBean bean = new MaterialBean();
        bean.setVideoUrl(ThemePaths.localLoveVideo);
        bean.setSmallImageUrl(ThemePaths.localLoveDir);
        bean.setBigImageUrl(ThemePaths.localLoveItemDir);
        bean.setItemName("Love");
        this.items.add(bean);

        bean = new MaterialBean();
        bean.setVideoUrl(ThemePaths.localMarqueeVideo);
        bean.setBigImageUrl(ThemePaths.localMarqueeDir);
        bean.setSmallImageUrl(ThemePaths.localMarqueeItemDir);
        bean.setItemName("Marquee");
        this.items.add(bean);

        //预加载远程
        requestRemoteData();
    }

    /**
     * 注册监听器并开始加载
     */
    public void load(LoadListener listener) {
        if (listener != null) {
            addListener(listener);
        }

        // Runs even with a null listener; the outcome then reaches only listeners that were
        // already registered.
        requestRemoteData();
    }

    /**
     * 移除监听器
     */
    public void removeListener(LoadListener listener) {
        listeners.remove(listener);
    }

    public boolean isCacheExpired() {
        // Defaults to 0 when no load was saved, so a first run always counts as expired.
        long lastLoadTime = ConfigPrefs.getInstance(BaseApplication.getAppContext()).getLong(lastThemeLoadTimeKey, 0);
        // Example: saved at 1,000,000 ms and now 87,400,000 gives 86,400,000 elapsed, exactly
        // 24*60*60*1000, so the cache is expired. A clock set backwards gives a negative value,
        // which counts as fresh.
        long elapsed = System.currentTimeMillis() - lastLoadTime;

        //一天的超时时间
        return elapsed >= 24 * 60 * 60 * 1000;
    }

    /**
     * On the network path these run on OkHttp's worker thread, so listeners must post any UI work
     * to the main thread.
     */
    public interface LoadListener {
        void onSuccess();

        void onFailure();
    }
}
