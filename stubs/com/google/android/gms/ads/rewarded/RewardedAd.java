/*
 * Stand-in for the Google Mobile Ads SDK's rewarded ad. A load answers through MobileAds; show
 * opens the ad, the person watches it to the end (onUserEarnedReward) and closes it, on the main
 * thread. A test's own call may have the person close it before the reward instead. Asked while
 * the activity is not in the foreground, show fails instead.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class RewardedAd {

    private static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    private static boolean sClosedBeforeReward;

    private final String mAdUnitId;
    private boolean mLoaded;

    public RewardedAd(Context context, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * A test's own call: true has the person close every later ad before the reward.
     */
    public static void setClosedBeforeReward(boolean closedBeforeReward) {
        sClosedBeforeReward = closedBeforeReward;
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        MobileAds.answerLoad(mAdUnitId, new MobileAds.LoadAnswer() {
            @Override
            public void onAnswer(LoadAdError error) {
                mLoaded = error == null;
                if (error == null)
                    callback.onRewardedAdLoaded();
                else
                    callback.onRewardedAdFailedToLoad(error);
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!mLoaded)
            return;
        mLoaded = false;
        if (!activity.isResumed()) {
            Log.i(MobileAds.TAG, "Rewarded ad not shown for " + mAdUnitId + ": the app is not in the foreground");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onRewardedAdFailedToShow(ERROR_CODE_APP_NOT_FOREGROUND);
                }
            });
            return;
        }
        final boolean closedBeforeReward = sClosedBeforeReward;
        Log.i(MobileAds.TAG, "Rewarded ad shown for " + mAdUnitId);
        callback.onRewardedAdOpened();
        // Reward and close come together on the next main-looper turn, where the SDK's wait for
        // the person to watch and dismiss the ad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!closedBeforeReward)
                    callback.onUserEarnedReward(new RewardItem() {
                    });
                Log.i(MobileAds.TAG, "Rewarded ad closed for " + mAdUnitId + (closedBeforeReward ? " before the reward" : " after the reward"));
                callback.onRewardedAdClosed();
            }
        });
    }
}
