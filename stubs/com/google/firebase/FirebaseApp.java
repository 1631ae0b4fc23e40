/*
 * Stand-in for Firebase's app (Firebase is not served here): it keeps the application context
 * that the other Firebase stand-ins read their resources from.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sInstance;

    private final Context mApplicationContext;

    private FirebaseApp(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    /**
     * Needs no Firebase options here; the SDK's returns null when the resources hold none.
     */
    public static FirebaseApp initializeApp(Context context) {
        if (sInstance == null)
            sInstance = new FirebaseApp(context.getApplicationContext());
        return sInstance;
    }

    public static FirebaseApp getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        return sInstance;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
