/*
 * Wraps the Google Mobile Ads SDK for a native game host: a banner, an interstitial with a
 * fallback unit, and two rewarded-video slots, all held in static fields. The host calls initData
 * first; it stores the activity and overlay layout, sets the unit ids and starts SDK
 * initialization, which preloads the rewarded slots once an adapter reports ready. Every public
 * entry point returns early until that flag is set, so banner and interstitial requests made
 * earlier do nothing. Loads and view changes are posted to the UI thread, retries use one-shot
 * timers, and results reach native code through the static native callbacks, always posted to the
 * GL thread.
 */
package cn.privorio.toolkits;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.raldanex.cpp.AppActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Never instantiated in the shown code; every member is static, so the process keeps a single ad
 * state shared by the UI, GL, timer and SDK callback threads.
 */
public class AdmobLibrary {

    /**
     * Set only by initData; almost every path returns early while it is null, so nothing works
     * before initData.
     */
    private static AppActivity mAppActivity;
    /**
     * Overlay the banner view is added to and removed from; it must be non-null before a banner
     * load is posted.
     */
    private static FrameLayout m_frameTarget;
    private static AdView mBannerAdView;
    private static InterstitialAd m_InterstitialAd;
    private static UnifiedNativeAdView m_NativeAdsView;

    private static UnifiedNativeAd mNativeAds;

    private static RewardedAd mFirstVideoAds;
    private static RewardedAd mSecondVideoAds;
    /**
     * Each pair of slot flags works as a small state machine: the request flag is true while a
     * load is in flight and stops duplicate loads, and the loaded flag is true from a successful
     * load until the slot's ad is shown or found unusable.
     */
    private static boolean mIsFirstVideoAdsLoaded;
    private static boolean mIsSecondVideoAdsLoaded;
    private static boolean isRequestFirstVideoAdsLoad;
    private static boolean isRequestSecondVideoAdsLoad;


    /**
     * Set once by the first accepted requestBannerAds and not cleared in the shown code, so later
     * calls to requestBannerAds return early; the banner getters and setters also stay inert until
     * it is set.
     */
    private static boolean isRequestBannerFinish;
    /**
     * True while an interstitial load chain (first unit, then possibly the second) is running, so
     * requestFullAds cannot start a second chain on top of it.
     */
    private static boolean isRequestFullAdsLoad;
    private static boolean isRequestNativeFinish;
    /**
     * Set by onUserEarnedReward and read by onRewardedAdClosed to choose between the viewed and
     * canceled native callbacks.
     */
    private static boolean mIsVideoAdsWatched;
    /**
     * Becomes true only when at least one mediation adapter reports READY during SDK
     * initialization.
     */
    private static boolean isAdmobInitFinish;

    /**
     * Banner failures are counted in m_BannerLoadTimes; a successful load resets the count, and
     * once it goes above this limit the failing view is torn down.
     */
    private static int MAX_LOAD_BANNER_TRY_TIMES = 5;
    private static int m_BannerLoadTimes;


    private static String mFirstBannerId = "";
    private static String mSecondBannerId = "";
    private static String mFirstFullId = "";
    private static String mSecondFullId = "";
    private static String mFirstVideoId = "";
    private static String mSecondVideoId = "";
    private static String mNativeUnitId = "";

    /**
     * Selects which banner unit impRequestBannerAd loads; set once the banner has failed twice and
     * not reset in the shown code.
     */
    private static boolean m_isSecondaryBannerUsed = false;
    private static boolean m_isSecondaryFullUsed = false;
    private static long m_lastShowTime;

    /**
     * Layout params of the current banner view, rebuilt for each new view and later changed by the
     * alignment and position setters.
     */
    private static FrameLayout.LayoutParams m_layoutInfo;
    private static FrameLayout.LayoutParams m_NativeLayoutInfo;


    /**
     * Interstitial load chains that end in failure are counted here; at this limit requestFullAds
     * stops starting new chains, and only a successful load resets the count.
     */
    private static int MAX_FULL_TOTAL_FAIL_TIMES = 5;
    private static int m_FullTotalFailTimes;
    private static boolean isRequestNativeAdsLoad;
    private static boolean m_NativeVisible;
    private static float m_NativeHeight;
    private static int m_NativeGravityTag;

    private static boolean m_isBannerAtTop; //true: Banner in the top of screen, otherwise false.
    private static int m_HorizontalPos = Gravity.CENTER_HORIZONTAL; //Banner Horizontal alignment.
    private static boolean m_isBannerLoaded;                         //true when BannerView load finish.
    private static boolean m_bannerVisible;                          //Banner Visible status.
    private static float m_BannerHeight;                             //Banner Height.
    private static float m_PhoneHeight;                              //Phone Height.
    private static boolean mIsStartFirstWatchVideo = true;           //first start watch video
    private static boolean m_isFullAdFinished = false;               //is fullAd finish load


    /**
     * A single callback object is shared by both rewarded slots, so whichever slot is showing
     * reports through it and the reward flag is global.
     */
    private static RewardedAdCallback mRewardAdCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            // Ad opened.
        }

        @Override
        public void onRewardedAdClosed() {

            Log.e("Hello Reward", "Rewarded onRewardedAdClosed!");

            if (mAppActivity == null)
                return;

            // The reward flag decides which native callback runs; a close without an earned reward
            // counts as a cancel.
            if (mIsVideoAdsWatched){
                mAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedAdViewed();
                    }
                });

            } else {
                mAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedAdCanceled();
                    }
                });
            }
            // Cleared before the reload so the next show starts from not-watched, then both slots
            // are asked to refill.
            mIsVideoAdsWatched = false;
            requestRewardedAds();
        }

        // Only marks the flag; the result is reported to native code when the ad closes.
        @Override
        public void onUserEarnedReward(RewardItem reward) {
            // User earned reward.
            mIsVideoAdsWatched = true;
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            // Ad failed to display. No close follows, so the native side gets its cancel here and
            // the unit is fetched again, as on close.
            if (mAppActivity == null)
                return;

            mAppActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onRewardedAdCanceled();
                }
            });
            requestRewardedAds();
        }
    };

    /**
     * Calling this function to initialize the certain project data.
     *
     * @param activity
     * @param frameLayout
     */
    public static void initData(AppActivity activity, FrameLayout frameLayout) {
        // Must be the first call; the layout becomes the parent for the banner view.
        mAppActivity = activity;
        m_frameTarget = frameLayout;

        // Each request method returns early on an empty unit id, so a slot with an empty id here
        // is never loaded.
        mFirstBannerId = "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_1";
        mSecondBannerId = "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_1";

        mFirstFullId = "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_1";
        mSecondFullId = "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_2";

        mFirstVideoId = "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_2";
        mSecondVideoId = "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_2";

        // Started after the ids are set so that the rewarded preload triggered by initialization
        // can read them.
        initializeMobileAds();
    }

    /**
     * This function used to intialize MobileAds.
     */
    private static void initializeMobileAds() {
        // Skipped when initData has not set an activity.
        if (mAppActivity == null)
            return;

        // Initialization is started from a new background thread; its completion listener sets the
        // ready flag.
        new Thread() {
            @Override
            public void run() {
                MobileAds.initialize(mAppActivity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                            AdapterStatus status = entry.getValue();
                            // One adapter in READY state is enough; the loop stops at the first
                            // such entry, and if none is ready the flag stays false and the whole
                            // wrapper stays disabled.
                            if (status.getInitializationState() == AdapterStatus.State.READY) {
                                isAdmobInitFinish = true;
                                break;
                            }
                        }

                        Log.d("Hello MobileAds", "MobileAds onInitializationComplete:" + isAdmobInitFinish);

                        if (!isAdmobInitFinish)
                            return;

                        // Only rewarded ads are preloaded here; banners and interstitials still
                        // need explicit requests from the host.
                        requestRewardedAds();
                    }
                });
            }
        }.start();

    }

    /**
     * Lifecycle forwarding for the banner; a no-op before initialization or before a banner view
     * exists.
     */
    public static void onResume() {

        if (!isAdmobInitFinish)
            return;

        if (mBannerAdView != null)
            mBannerAdView.resume();

    }

    /**
     * Pairs with onResume; pauses the banner view's activity while the host activity is paused.
     */
    public static void onPause() {

        if (!isAdmobInitFinish)
            return;

        if (mBannerAdView != null)
            mBannerAdView.pause();

    }

    /**
     * Releases the banner, detaches the interstitial listener so no more callbacks arrive, and
     * destroys any native ad; it does nothing if initialization never finished.
     */
    public static void onDestroy() {

        if (!isAdmobInitFinish)
            return;

        if (mBannerAdView != null) {
            mBannerAdView.destroy();
            mBannerAdView = null;
        }

        if (m_InterstitialAd != null) {
            m_InterstitialAd.setAdListener(null);
            m_InterstitialAd = null;
        }

        if (mNativeAds != null)
            mNativeAds.destroy();

    }

    /****************************************   Banner   *********************************************/
    public static void requestBannerAds() {
        // Guards run in order: an activity, a finished initialization, no banner already
        // requested, a device that is not on the exclusion list for its SDK level, and a non-empty
        // first unit id.
        if (mAppActivity == null)
            return;

        if (!isAdmobInitFinish)
            return;

        if (isRequestBannerFinish)
            return;


        // Each exclusion list applies only at one exact SDK level (19, 23 or 27); devices at other
        // levels are never checked.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            if (isExcludedDevice())
                return;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            if (isLe2Phone())
                return;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            if (isNewExcludedDevice())
                return;
        }

        if (mFirstBannerId.equals(""))
            return;

        if (mFirstBannerId.isEmpty())
            return;

        // Set before the load is posted, so a second call made while the first load is pending is
        // also rejected.
        isRequestBannerFinish = true;

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                impRequestBannerAd();
            }
        });
    }

    /**
     * Uses the display width in pixels converted to dp, since adaptive banner sizes are measured
     * in dp.
     */
    private static AdSize getAdSize(){

        Display display = mAppActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Truncating cast; for example a 1080-pixel screen at density 2.75 gives 392.7, so 392 dp
        // is requested.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mAppActivity, adWidth);
    }

    /**
     * Builds a fresh banner view each time, so it must run on the UI thread; both requestBannerAds
     * and delayRequestBannerAd post it there.
     */
    private static void impRequestBannerAd() {

        Log.e("Hello Banner" ,"start load banner! isFirstBanner:" + !m_isSecondaryBannerUsed);

        if (mAppActivity == null)
            return;


        // Any existing view is detached from its listener first so its late callbacks cannot
        // change the shared state, then removed and destroyed.
        if (mBannerAdView != null) {

            mBannerAdView.setAdListener(null);

            m_frameTarget.removeView(mBannerAdView);

            mBannerAdView.destroy();

            mBannerAdView = null;

        }

        mBannerAdView = new AdView(mAppActivity);

        // The first unit is used until the failure handler switches to the second unit.
        mBannerAdView.setAdUnitId(m_isSecondaryBannerUsed ? mSecondBannerId : mFirstBannerId);

        mBannerAdView.setAdSize(getAdSize());

        // The view starts bottom-centered and hidden; onAdLoaded and the setters later apply the
        // stored position and visibility.
        m_layoutInfo = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        m_layoutInfo.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mBannerAdView.setLayoutParams(m_layoutInfo);
        m_frameTarget.addView(mBannerAdView);
        // Kept hidden until a load succeeds, so an empty view never takes up space on screen.
        mBannerAdView.setVisibility(View.GONE);

        mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Maps the SDK's error code to a readable reason for the log only; it does not
                // affect the retry logic.
                String reason = "";

                switch (loadAdError.getCode()){
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        reason = "Internal error";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        reason = "Invalid request";
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        reason = "Network Error";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        reason = "No fill";
                        break;
                    default:
                        reason = "??????";
                        break;
                }

                Log.e("Hello Banner", "banner onAdFailedToLoad->reason:" + reason);

                // Counts failures since the last successful load on the current view.
                m_BannerLoadTimes++;

                // On the second failure, if the second unit is set and not yet in use, the handler
                // switches units once and reloads after a one-second delay; this is the only
                // reload the handler starts itself.
                if (m_BannerLoadTimes >= 2 && !m_isSecondaryBannerUsed && !mSecondBannerId.equals("") && !mSecondBannerId.isEmpty()){
                    m_isSecondaryBannerUsed = true;

                    // delay switch banner
                    delayRequestBannerAd();
                }

                // While the count is at most five the view is kept; for example the sixth failure
                // in a row without a load gets past this check and removes the banner.
                if (m_BannerLoadTimes <= MAX_LOAD_BANNER_TRY_TIMES)
                    return;

                // Tears down the failing view the same way impRequestBannerAd does, leaving
                // mBannerAdView null so the setters then do nothing.
                if (mBannerAdView != null) {

                    mBannerAdView.setAdListener(null);

                    m_frameTarget.removeView(mBannerAdView);

                    mBannerAdView.destroy();

                    mBannerAdView = null;

                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            // Every successful load resets the failure count, but the layout update and
            // onBannerShow run only after the first successful load, because m_isBannerLoaded is
            // not cleared in the shown code.
            @Override
            public void onAdLoaded() {

                m_BannerLoadTimes = 0;

                if (m_isBannerLoaded)
                    return;

                m_isBannerLoaded = true;

                // View changes are posted to the UI thread before native code is notified on the
                // GL thread, so the height is measured before onBannerShow runs.
                mAppActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Log.i("Hello Banner", String.format("banner recv for unit id: %s !", mBannerAdView.getAdUnitId()));

                        if (m_layoutInfo != null) {
                            // ORs the stored vertical edge into the gravity already set, then
                            // applies the visibility the host asked for while the load was
                            // pending.
                            m_layoutInfo.gravity |= (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
                            mBannerAdView.setLayoutParams(m_layoutInfo);
                            mBannerAdView.setVisibility(m_bannerVisible ? View.VISIBLE : View.GONE);
                        }

                        // Stored in pixels from the loaded ad size; getBannerHeight returns this
                        // value.
                        m_BannerHeight = mBannerAdView.getAdSize().getHeightInPixels(mAppActivity);
                        

                        mAppActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                onBannerShow();
                            }
                        });
                    }
                });
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        mBannerAdView.loadAd(adRequest);
    }

    /**
     * Retries impRequestBannerAd after one second; a Timer thread waits, then the work is posted
     * back to the UI thread.
     */
    private static void delayRequestBannerAd(){
        if (mAppActivity == null)
            return;

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mAppActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        impRequestBannerAd();
                    }
                });
            }
        }, 1000);
    }

    /**
     * Returns 0 before initialization or before the first banner request, and also until a banner
     * has loaded, because the field starts at zero.
     */
    public static float getBannerHeight() {
        if (!isAdmobInitFinish || !isRequestBannerFinish)
            return 0;

        Log.i("Hello Banner", "BannerHeight = " + m_BannerHeight);

        return m_BannerHeight;
    }

    /**
     * Returns the stored flag, or false while the banner system is inactive.
     */
    public static boolean getBannerIsTop() {
        if (!isAdmobInitFinish || !isRequestBannerFinish)
            return false;

        return m_isBannerAtTop;
    }

    /**
     * The requested visibility is stored before any guard, so a call made before the banner loads
     * still takes effect when onAdLoaded runs.
     */
    public static void setBannerVisible(boolean visible) {

        m_bannerVisible = visible;

        if (mAppActivity == null)
            return;

        if (!isAdmobInitFinish || !isRequestBannerFinish)
            return;

        if (mBannerAdView == null)
            return;

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerAdView != null) {
                    // Clears any running animation before hiding, so the view ends up gone.
                    if (!m_bannerVisible)
                        mBannerAdView.clearAnimation();

                    mBannerAdView.setVisibility(m_bannerVisible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Alignment codes: 0 left, 1 center, 2 right, 3 fill horizontally; any other value keeps the
     * previous horizontal gravity but still reapplies the vertical edge.
     */
    public static void setHorizontalAlignment(final int alignment) {
        if (mAppActivity == null)
            return;

        if (!isAdmobInitFinish || !isRequestBannerFinish)
            return;

        mAppActivity.runOnUiThread(new Runnable() {
            public void run() {

                // Runs on the UI thread because it changes view layout params.
                switch (alignment) {
                    case 0:
                        m_HorizontalPos = Gravity.LEFT;
                        updateLayout(m_layoutInfo);
                        break;
                    case 1:
                        m_HorizontalPos = Gravity.CENTER;
                        break;
                    case 2:
                        m_HorizontalPos = Gravity.RIGHT;
                        break;
                    case 3:
                        m_HorizontalPos = Gravity.FILL_HORIZONTAL;
                        break;
                }

                // Rebuilds the whole gravity from the horizontal value and the stored top or
                // bottom edge, replacing the gravity set at creation.
                m_layoutInfo.gravity = m_HorizontalPos | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
                updateLayout(m_layoutInfo);
            }
        });
    }

    /**
     * Stored before the guards, like setBannerVisible, so onAdLoaded applies the position even
     * when the call comes before the load.
     */
    public static void setBannerIsTop(boolean bBannerIsTop) {
        m_isBannerAtTop = bBannerIsTop;

        Log.d("Hello", "setBannerIsTop: "+m_isBannerAtTop);

        if (mAppActivity == null)
            return;

        if (!isAdmobInitFinish || !isRequestBannerFinish)
            return;

        if (mBannerAdView == null)
            return;

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_layoutInfo.gravity = m_HorizontalPos | (m_isBannerAtTop ? Gravity.TOP : Gravity.BOTTOM);
                updateLayout(m_layoutInfo);
            }
        });
    }

    /**
     * Applies the params only when a banner view and the shared layout params both exist;
     * otherwise the stored values wait for the next layout update.
     */
    private static void updateLayout(final FrameLayout.LayoutParams layoutInfo) {
        if (mAppActivity == null)
            return;
        if (m_layoutInfo == null)
            return;
        if (mBannerAdView != null)
            mBannerAdView.setLayoutParams(layoutInfo);
    }

    /**
     * Native code always gets a result: either the ad is shown and onInterstitialClickClosed
     * follows from the listener, or onInterstitialClosed reports that nothing was shown.
     */
    public static void doShowFullAd() {

        // Before initialization, native code is told at once that the ad closed, so the host does
        // not wait for an ad that can never appear.
        if (!isAdmobInitFinish){
            if (mAppActivity != null){
                    mAppActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialClosed();
                    }
                });
            }
            return;
        }

        // No ad has loaded, so native code is told at once that the ad closed.
        if (!m_isFullAdFinished) {
            Log.i("Hello Full", "no full ad");

            mAppActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onInterstitialClosed();
                }
            });

            return;
        }

        if (mAppActivity != null && m_InterstitialAd != null) {

            mAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checks the SDK's own loaded state on the UI thread as well; if it disagrees
                    // with m_isFullAdFinished, native code gets the close callback instead.
                    if (m_InterstitialAd.isLoaded())
                        m_InterstitialAd.show();
                    else
                        mAppActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                onInterstitialClosed();
                            }
                        });
                }
            });
        }

        // Reset right after posting the show, so the next interstitial needs a new requestFullAds
        // call, which then starts again from the first unit.
        m_isFullAdFinished = false;
        m_isSecondaryFullUsed = false;
        isRequestFullAdsLoad = false;
    }

    /**
     * Reports the wrapper's own loaded flag, which is set by onAdLoaded and cleared by
     * doShowFullAd or a failed load.
     */
    public static boolean isFullAdLoaded(){
        return m_isFullAdFinished;
    }

    /******************************************** FullAds ***************************************************/
    public static void requestFullAds() {
        // Rejects the call with no activity, before initialization, while a chain is in flight,
        // after the total failure limit, or on an excluded device.
        if (mAppActivity == null)
            return;

        if (!isAdmobInitFinish)
            return;

        if (isRequestFullAdsLoad)
            return;

        if (m_FullTotalFailTimes >= MAX_FULL_TOTAL_FAIL_TIMES){
            Log.i("Hello Full", "Match the full ads total fail times!");
            return;
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            if (isExcludedDevice())
                return;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            if (isLe2Phone())
                return;
        }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
            if (isNewExcludedDevice())
                return;
        }

          // No load when full load finish.
        if (!m_isFullAdFinished && !mFirstFullId.equals("") && !mFirstFullId.isEmpty()) {
            // Every new chain starts on the first unit; the failure handler may move it to the
            // second.
            m_isSecondaryFullUsed = false;
            isRequestFullAdsLoad = true;

            Log.i("Hello Full", "doRequestFullAd");

            impRequestFullAd();
        }
    }

    /**
     * Called again by the failure handler with m_isSecondaryFullUsed set, so the same code loads
     * either unit.
     */
    private static void impRequestFullAd() {
        if (mAppActivity == null)
            return;

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                {
                    // A fresh interstitial object is made on each attempt; the old one is detached
                    // from its listener so its callbacks cannot touch the shared flags.
                    if (m_InterstitialAd == null)
                        m_InterstitialAd = new InterstitialAd(mAppActivity);
                    else {
                        m_InterstitialAd.setAdListener(null);
                        m_InterstitialAd = null;

                        m_InterstitialAd = new InterstitialAd(mAppActivity);
                    }

                    m_InterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A failure on the second unit ends the chain: it is counted and the
                            // in-flight flag is cleared so requestFullAds may try again.
                            m_isFullAdFinished = false;

                            if (m_isSecondaryFullUsed) {
                                m_FullTotalFailTimes++;
                                isRequestFullAdsLoad = false;
                            }

                            String reason = "";

                            switch (loadAdError.getCode()){
                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                    reason = "Internal error";
                                    break;
                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                    reason = "Invalid request";
                                    break;
                                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                    reason = "Network Error";
                                    break;
                                case AdRequest.ERROR_CODE_NO_FILL:
                                    reason = "No fill";
                                    break;
                                default:
                                    reason = "??????";
                                    break;
                            }

                            Log.e("Hello Full", "full onAdFailedToLoad->reason:" + reason);

                            // A failure on the first unit ends the chain only when no second unit
                            // is set; otherwise the unit is switched and the load retried after
                            // one second, keeping the in-flight flag set.
                            if (!m_isSecondaryFullUsed) {
                                if (mSecondFullId.equals("") || mSecondFullId.isEmpty()){
                                    m_FullTotalFailTimes++;
                                    isRequestFullAdsLoad = false;
                                }
                                else {
                                    m_isSecondaryFullUsed = true;

                                    Log.i("Hello Full", "change to secondary full unit ...");

                                    // One-shot timer; the retry runs on the UI thread because the
                                    // interstitial is created there.
                                    final Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (mAppActivity != null)
                                                mAppActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        impRequestFullAd();
                                                    }
                                                });
                                        }
                                    }, 1000);
                                }
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.i("Hello Full", "full onAdLoaded " + (!m_isSecondaryFullUsed ? "First" : "Second"));

                            // A success clears the failure count, marks the ad ready for
                            // doShowFullAd and ends the chain.
                            m_FullTotalFailTimes = 0;
                            m_isFullAdFinished = true;
                            isRequestFullAdsLoad = false;
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            // Closing a shown interstitial is reported with its own callback,
                            // separate from the close sent when nothing was shown.
                            if (mAppActivity != null)
                                mAppActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onInterstitialClickClosed();
                                    }
                                });
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }
                    });

                    // The unit is chosen from the flag at the time of this attempt.
                    m_InterstitialAd.setAdUnitId(m_isSecondaryFullUsed ? mSecondFullId : mFirstFullId);

                    AdRequest adRequest = new AdRequest.Builder().build();

                    m_InterstitialAd.loadAd(adRequest);

                }
            }
        });
    }

    /******************************************** Rewarded Ads ***************************************************/


    public static boolean isRewardedAdLoaded() {
        // True when either slot has a ready ad; showRewardedAd can then show one.
        return mIsFirstVideoAdsLoaded ||  mIsSecondVideoAdsLoaded;
    }

    /**
     * Refills both slots with staggered one-shot timers, the first at 500 ms and the second at
     * 1500 ms; each slot skips the load if it is already loading or already loaded, so calling
     * this often is harmless.
     */
    public static void requestRewardedAds() {
        if (mAppActivity == null)
            return;

        if (!isAdmobInitFinish)
            return;

        // Each call makes new Timer objects; the scheduled work is posted to the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mAppActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestFirstRewardedAds();
                    }
                });
            }
        }, 500);

        final Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                mAppActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestSecondRewardedAds();
                    }
                });
            }
        }, 1500);

    }

    private static void requestFirstRewardedAds() {
        if (mAppActivity == null)
            return;

        if (!isAdmobInitFinish)
            return;

        // A slot that is loading or already holds an ad is left alone.
        if (isRequestFirstVideoAdsLoad)
            return;

        if (mIsFirstVideoAdsLoaded)
            return;

        Log.e("Hello Reward","LoadFirstRewardedAd...");

        if (mFirstVideoId.equals("") || mFirstVideoId.isEmpty())
            return;

        // Marked in flight before the load is posted, so a second request arriving before the post
        // runs is rejected.
        isRequestFirstVideoAdsLoad = true;

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    {
                        // A new RewardedAd object is made for every load, as each object is loaded
                        // once here.
                        mFirstVideoAds = null;
                        mFirstVideoAds = new RewardedAd(mAppActivity,mFirstVideoId);

                        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                            @Override
                            public void onRewardedAdLoaded() {
                                // Ad successfully loaded.
                                Log.e("Hello Reward", "First Rewarded Video Load Finish!");

                                // Marks the slot ready and ends the in-flight state, then tells
                                // native code on the GL thread that a video is available.
                                mIsFirstVideoAdsLoaded = true;
                                isRequestFirstVideoAdsLoad = false;


                                if (mAppActivity == null)
                                    return;


                                mAppActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRewardedAdLoadedFinish();
                                    }
                                });
                            }

                            @Override
                            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                                // Ad failed to load.
                                isRequestFirstVideoAdsLoad = false;

                                // Only the in-flight flag is cleared on failure; no retry is
                                // scheduled here, so the slot stays empty until requestRewardedAds
                                // runs again, for example after a show or close.
                                String reason = "UnKnown";

                                switch (loadAdError.getCode()){
                                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                        reason = "Internal error";
                                        break;
                                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                        reason = "Invalid request";
                                        break;
                                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                        reason = "Network Error";
                                        break;
                                    case AdRequest.ERROR_CODE_NO_FILL:
                                        reason = "No fill";
                                        break;
                                }

                                Log.e("Hello Reward", "First Rewarded Video Load Error: "+reason);
                            }
                        };
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mFirstVideoAds.loadAd(adRequest, adLoadCallback);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as requestFirstRewardedAds, using the second slot's object, flags and unit id.
     */
    private static void requestSecondRewardedAds() {
        if (mAppActivity == null)
            return;

        if (!isAdmobInitFinish)
            return;

        if (isRequestSecondVideoAdsLoad)
            return;

        if (mIsSecondVideoAdsLoaded)
            return;

        Log.e("Hello Reward","LoadSecondRewardedAd...");

        if (mSecondVideoId.equals("") || mSecondVideoId.isEmpty())
            return;

        isRequestSecondVideoAdsLoad = true;

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    {
                        mSecondVideoAds = null;
                        mSecondVideoAds = new RewardedAd(mAppActivity,mSecondVideoId);

                        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                            @Override
                            public void onRewardedAdLoaded() {
                                // Ad successfully loaded.
                                Log.e("Hello Reward", "Second Rewarded Video Load Finish!");

                                mIsSecondVideoAdsLoaded= true;
                                isRequestSecondVideoAdsLoad = false;


                                if (mAppActivity == null)
                                    return;


                                mAppActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRewardedAdLoadedFinish();
                                    }
                                });
                            }

                            @Override
                            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                                // Ad failed to load.
                                isRequestSecondVideoAdsLoad = false;

                                String reason = "UnKnown";

                                switch (loadAdError.getCode()){
                                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                        reason = "Internal error";
                                        break;
                                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                        reason = "Invalid request";
                                        break;
                                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                        reason = "Network Error";
                                        break;
                                    case AdRequest.ERROR_CODE_NO_FILL:
                                        reason = "No fill";
                                        break;
                                }
                                Log.e("Hello Reward", "Second Rewarded Video Load Error: "+reason);
                            }
                        };
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mSecondVideoAds.loadAd(adRequest, adLoadCallback);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooses a slot and leaves the outcome to the show methods or the shared callback; when no
     * slot is ready, native code gets a cancel at once.
     */
    public static void showRewardedAd(final String eventName) {

        if (mAppActivity == null)
            return;

       // With both slots ready, the flag makes shows alternate: when it is true the first slot is
       // shown and the flag set to false; when it is false the code falls through to the second
       // slot and sets it back to true.
       if(mIsFirstVideoAdsLoaded && mIsSecondVideoAdsLoaded){
           if(mIsStartFirstWatchVideo){
               mIsStartFirstWatchVideo = false;
               showFirstRewardedAds(eventName);
               return;
           }
       }else{
           // With only one slot ready that slot is shown; the flag is set so the next time both
           // are ready the other slot goes first.
           if (mIsFirstVideoAdsLoaded){
               mIsStartFirstWatchVideo = false;
               showFirstRewardedAds(eventName);
               return;
           }else if (mIsSecondVideoAdsLoaded){
               // only the second ad is ready, show it below
           }else {
               mAppActivity.runOnGLThread(new Runnable() {
                   @Override
                   public void run() {
                       onRewardedAdCanceled();
                   }
               });
               return;
           }
       }

       // Reached when both slots are ready and it is the second slot's turn, or when only the
       // second slot is ready.
       mIsStartFirstWatchVideo = true;
       showSecondRewardedAds(eventName);
    }

    /**
     * Checks the object again on the UI thread; the loaded flag is cleared before show so a
     * repeated call cannot show the same ad twice.
     */
    private static void showFirstRewardedAds(final String eventName){
        if (mAppActivity == null)
            return;

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirstVideoAds != null && mFirstVideoAds.isLoaded()) {
                    // The reward flag is reset so a result from an earlier show cannot carry over.
                    mIsFirstVideoAdsLoaded = false;
                    mIsVideoAdsWatched = false;
                    try {

                        Log.e("Hello Reward", "showFirstRewardedAds!");

                        mFirstVideoAds.show(mAppActivity, mRewardAdCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // The slot was reported ready but cannot show: its flags are reset, native
                    // code gets a cancel, and both slots are asked to reload.
                    mIsVideoAdsWatched = false;
                    mIsFirstVideoAdsLoaded = false;
                    isRequestFirstVideoAdsLoad = false;

                    mAppActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onRewardedAdCanceled();
                        }
                    });
                    requestRewardedAds();
                    // The event name is tracked through the analytics wrapper only on this path,
                    // where the video could not be shown, and only when it is non-empty.
                    if (!eventName.equals("") && !eventName.isEmpty())
                        FirebaseAnalyticsLibrary.trackEvent(eventName);
                }
            }
        });
    }

    /**
     * Same flow as showFirstRewardedAds for the second slot; its fallback path also resets the
     * slot, cancels, reloads and tracks the event.
     */
    private static void showSecondRewardedAds(final String eventName){
        if (mAppActivity == null)
            return;

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSecondVideoAds != null && mSecondVideoAds.isLoaded()) {
                    mIsSecondVideoAdsLoaded = false;
                    mIsVideoAdsWatched = false;
                    try {

                        Log.e("Hello Reward", "showSecondRewardedAds!");

                        mSecondVideoAds .show(mAppActivity, mRewardAdCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    mIsVideoAdsWatched = false;
                    mIsSecondVideoAdsLoaded = false;
                    isRequestSecondVideoAdsLoad = false;

                    mAppActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onRewardedAdCanceled();
                        }
                    });

                    requestRewardedAds();

                    //Notify Event
                    if (!eventName.equals("") && !eventName.isEmpty())
                        FirebaseAnalyticsLibrary.trackEvent(eventName);
                }
            }
        });
    }

    /******************************************** Tool functions ***************************************************/

    private static boolean isExcludedDevice() {
        // Substring match against the lowercased device codename, so any codename containing an
        // entry counts as excluded.
        final String[] BadPhone =
                {"galaxy tab4 7.0", "galaxy core", "galaxy core 2", "galaxy grand2", "tab 2 a7-30hc", "galaxy note 8.0", "l90",
                        "galaxy note2", "galaxy ace4", "galaxy tab3v 7.0", "chc-u23", "galaxy s4 mini", "mediapad",
                        "galaxy tab3 7.0", "l20"};
        String device = Build.DEVICE.toLowerCase();
        for (String phone : BadPhone) {
            if (device.contains(phone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checked only at SDK 23; substring match like isExcludedDevice.
     */
    private static boolean isLe2Phone() {
        final String[] BadPhone =
                {"le_x2_na", "le_s2_ww", "le_zl1", "le_zl0", "le_x2"};
        String device = Build.DEVICE.toLowerCase();
        for (String phone : BadPhone) {
            if (device.contains(phone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checked only at SDK 27; unlike the other lists it needs an exact codename match, not
     * ignoring case.
     */
    private static boolean isNewExcludedDevice(){
        String device;
        try {
            device = Build.DEVICE.toLowerCase();

            Log.e("Hello Banner and Full", device);

            // The codename was already lowercased, and equalsIgnoreCase still matches the entry
            // written in upper case.
            if (device.equalsIgnoreCase("1816") || device.equalsIgnoreCase("1820") || device.equalsIgnoreCase("1812")
                    || device.equalsIgnoreCase("1801") || device.equalsIgnoreCase("1724") || device.equalsIgnoreCase("ZB500KL"))
                return true;

            return false;
        } catch (Exception e) {
            // Any exception while reading the codename counts as not excluded, so ads are still
            // requested.
            return false;
        }
    }


    // These are static methods that are implemented in Cpp file
    /********************************************Banner callback functions******************************************/

    public static native void onBannerShow();

    /**
     * Sent when no interstitial can be shown, either before initialization, with no loaded ad, or
     * when the SDK reports it not loaded.
     */
    public static native void onInterstitialClosed();

    /**
     * Sent after a shown interstitial is dismissed.
     */
    public static native void onInterstitialClickClosed();

    /**
     * Sent when a rewarded video closes after the reward was earned.
     */
    public static native void onRewardedAdViewed();

    /**
     * Sent when a rewarded video closes without a reward, fails to show, or when no slot is ready.
     */
    public static native void onRewardedAdCanceled();

    /**
     * Sent each time either rewarded slot finishes loading, so it may arrive twice in a row.
     */
    public static native void onRewardedAdLoadedFinish();
}
