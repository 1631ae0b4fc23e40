/*
 * Stand-in for the Google Mobile Ads SDK's interstitial. A load answers through MobileAds; show
 * opens the ad and the person closes it (onAdOpened, then onAdClosed on the main thread).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        MobileAds.answerLoad(mAdUnitId, new MobileAds.LoadAnswer() {
            @Override
            public void onAnswer(LoadAdError error) {
                mLoaded = error == null;
                MobileAds.tell(mAdListener, error);
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded)
            return;
        mLoaded = false;
        Log.i(MobileAds.TAG, "Interstitial shown for " + mAdUnitId);
        if (mAdListener != null)
            mAdListener.onAdOpened();
        // The close comes on the next main-looper turn with no wait, where the SDK's comes only
        // when the person dismisses the ad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(MobileAds.TAG, "Interstitial closed for " + mAdUnitId);
                if (mAdListener != null)
                    mAdListener.onAdClosed();
            }
        });
    }
}
