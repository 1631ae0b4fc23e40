/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (the ad service is not rebuilt here).
 * Initialisation completes on the main thread with one adapter READY. Every load of the other
 * stand-ins answers here, on the main thread: filled, or failed with the error code that a test's
 * own call has set.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {

    public static final String TAG = "Ads";
    private static Integer sLoadErrorCode;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        return Collections.<String, AdapterStatus>singletonMap(MobileAds.class.getName(), new AdapterStatus() {
                            @Override
                            public State getInitializationState() {
                                return State.READY;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * A test's own call: null, the default, fills every later load; an error code fails them.
     */
    public static void setLoadErrorCode(Integer errorCode) {
        sLoadErrorCode = errorCode;
    }

    /**
     * How the other stand-ins hear a load's answer: the error is null when the load is filled.
     */
    public interface LoadAnswer {
        void onAnswer(LoadAdError error);
    }

    static void tell(AdListener listener, LoadAdError error) {
        if (listener == null)
            return;
        if (error == null)
            listener.onAdLoaded();
        else
            listener.onAdFailedToLoad(error);
    }

    /**
     * answerLoad, tell and setLoadErrorCode have no counterpart in the SDK's MobileAds, where
     * loads go to the ad servers.
     */
    public static void answerLoad(final String adUnitId, final LoadAnswer answer) {
        final Integer errorCode = sLoadErrorCode;
        // Every answer comes on the next main-looper turn, with none of the network wait of the
        // SDK's loads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == null) {
                    Log.i(TAG, "Ad loaded for " + adUnitId);
                    answer.onAnswer(null);
                } else {
                    Log.i(TAG, "Ad failed to load for " + adUnitId + ": error " + errorCode);
                    answer.onAnswer(new LoadAdError(errorCode));
                }
            }
        });
    }
}
