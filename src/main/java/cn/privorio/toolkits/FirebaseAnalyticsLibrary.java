/*
 * Sends named events from the game to Firebase Analytics through one static instance, which init
 * takes from the activity and trackEvent then uses.
 */
package cn.privorio.toolkits;

import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.raldanex.cpp.AppActivity;

/**
 * Static bridge to Firebase Analytics. init must run first, or trackEvent returns at its
 * mFirebaseAnalytics check.
 */
public class FirebaseAnalyticsLibrary {

    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init(AppActivity activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public static void trackEvent(String eventName) {
        if (mFirebaseAnalytics == null)
            return;

        Log.d("Hello Firebase", "trackEvent: " + eventName);

        // Events carry no parameters, so the Analytics log line for each one shows params=null.
        mFirebaseAnalytics.logEvent(eventName, null);
    }
}
