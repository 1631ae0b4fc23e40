/*
 * Stand-in for the Google Mobile Ads SDK's banner view: a plain grey box of the ad size. Each load
 * answers through MobileAds; a minute after each answer the banner loads again, as a refreshing
 * banner does, until it is paused or destroyed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    /**
     * Fixed at a minute here; the SDK's refresh rate is set per ad unit in the AdMob console, not
     * in code.
     */
    private static final long REFRESH_MILLIS = 60000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;
    private AdRequest mAdRequest;
    private boolean mDestroyed;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            loadAd(mAdRequest);
        }
    };

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * A load with no ad size or ad unit ID set goes ahead here, where the SDK's AdView throws an
     * IllegalStateException.
     */
    public void loadAd(AdRequest adRequest) {
        if (mDestroyed)
            return;
        mAdRequest = adRequest;
        MobileAds.answerLoad(mAdUnitId, new MobileAds.LoadAnswer() {
            @Override
            public void onAnswer(LoadAdError error) {
                if (mDestroyed)
                    return;
                mHandler.postDelayed(mRefresh, REFRESH_MILLIS);
                MobileAds.tell(mAdListener, error);
            }
        });
    }

    public void pause() {
        mHandler.removeCallbacks(mRefresh);
    }

    public void resume() {
        if (mDestroyed || mAdRequest == null)
            return;
        mHandler.removeCallbacks(mRefresh);
        mHandler.postDelayed(mRefresh, REFRESH_MILLIS);
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacks(mRefresh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(mAdSize.getWidthInPixels(getContext()), mAdSize.getHeightInPixels(getContext()));
    }
}
