package com.calvofen.beauty.video.callflash.firebase;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The app's link to Firebase Remote Config, set up once at start. Until init runs, every key
 * reads as unset.
 */
public class RemoteConfigManager {
    private static RemoteConfigManager instance;
    private FirebaseRemoteConfig remoteConfig;

    public static synchronized RemoteConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    public void init() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /** The remote value of key, "" when it has none. */
    public String getString(String key) {
        return remoteConfig == null ? "" : remoteConfig.getString(key);
    }
}
