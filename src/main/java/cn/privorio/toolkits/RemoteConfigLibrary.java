/*
 * Keeps one Remote Config instance in a static field after bringing up the default FirebaseApp
 * from the activity. The calls must come in order, since fetch reads the field that init sets.
 */
package cn.privorio.toolkits;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raldanex.cpp.AppActivity;

/**
 * Static bridge to Firebase Remote Config. init sets the defaults from an XML resource; fetch,
 * called after it, fetches and activates.
 */
public class RemoteConfigLibrary {

    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static void init(AppActivity activity, int defaultsResId) {
        FirebaseApp.initializeApp(activity);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The defaults load asynchronously, so values read right after init may not have them yet.
        mFirebaseRemoteConfig.setDefaultsAsync(defaultsResId);
    }

    public static void fetch() {
        // The returned task is not kept, so this call reports neither success nor failure.
        mFirebaseRemoteConfig.fetchAndActivate();
    }
}
