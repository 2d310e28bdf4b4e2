// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served): it fetches nothing and
// holds no values, so every key reads "" (the SDK's value of a missing string key).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }
}
