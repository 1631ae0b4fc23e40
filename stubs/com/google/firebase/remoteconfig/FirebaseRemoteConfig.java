/*
 * Stand-in for Firebase Remote Config (Firebase is not served here). It reads the defaults XML
 * (defaultsMap of entry/key/value) for real; with no server here a fetch brings nothing new, so
 * the active values stay the defaults.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mDefaults = new LinkedHashMap<String, String>();

    public static FirebaseRemoteConfig getInstance() {
        if (sInstance == null)
            sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    /**
     * Runs at once and returns nothing here, where the SDK's returns a Task that completes later.
     */
    public void setDefaultsAsync(int resourceId) {
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName()) && key != null) {
                        mDefaults.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read the defaults", e);
        } finally {
            parser.close();
        }
        Log.i(TAG, "Defaults set: " + mDefaults);
    }

    /**
     * Returns false directly, where the SDK's returns a Task whose Boolean result tells whether
     * fetched values were activated.
     */
    public boolean fetchAndActivate() {
        Log.i(TAG, "Fetched and activated: no server here, nothing new; active values are the defaults " + mDefaults);
        return false;
    }
}
