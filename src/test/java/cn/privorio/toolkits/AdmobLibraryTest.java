/*
 * Drives AdmobLibrary through the static calls the C++ game makes and checks three results: the
 * AdView children of the game frame, the callbacks recorded by Game.received and count, and the
 * lines logged under each ad tag. Each test starts from first-load static values through
 * Game.newProcess, and most open the game screen with Game.startGame, which waits for both
 * rewarded units. Game.idleUntil and idleFor let real time pass, while nextRefresh jumps the
 * looper clock to the next banner refresh. Error codes set on MobileAds, and setClosedBeforeReward
 * on RewardedAd, steer how the later loads and shows end.
 */
package cn.privorio.toolkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.raldanex.cpp.AppActivity;
import com.raldanex.cpp.Game;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AdmobLibraryTest {

    /**
     * Resets the statics of AdmobLibrary and the ad classes, and the received callbacks, so no
     * loaded ad or count carries over from an earlier test.
     */
    @Before
    public void newProcess() throws Exception {
        Game.newProcess();
    }

    /**
     * The game frame is the first child of the content view; its AdView children come back in
     * child order, so a test can see a banner added, swapped for another or removed.
     */
    private static List<AdView> banners(AppActivity game) {
        ViewGroup frame = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        List<AdView> banners = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof AdView)
                banners.add((AdView) frame.getChildAt(i));
        return banners;
    }

    /** The banner refreshes a minute after each answer; the main looper's clock jumps to it. */
    private static void nextRefresh() {
        // Messages posted up to 60 s ahead run in order without the test waiting that long in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    @Test
    public void bannerShowsInTheGameFrameWhenAskedAndMoves() {
        AppActivity game = Game.startGame();
        AdmobLibrary.requestBannerAds();
        // The first banner load is done once the game has heard onBannerShow.
        Game.idleUntil("onBannerShow", () -> Game.count("onBannerShow") == 1);
        AdView banner = banners(game).get(0);
        // The banner is added hidden: a finished load still leaves it GONE until the game asks for
        // it.
        assertEquals(View.GONE, banner.getVisibility());
        float density = game.getResources().getDisplayMetrics().density;
        int screenHeightDp = (int) (game.getResources().getDisplayMetrics().heightPixels / density);
        // Expected height: screen height in dp times 0.15, kept within 50 to 90 dp, then back to
        // pixels rounded by adding 0.5. At density 2 and 1600 px tall, 800 dp gives 120, clamped
        // to 90, so 180 px; a 300 dp screen gives 45, raised to 50.
        assertEquals((int) (Math.max(50, Math.min(90, (int) (screenHeightDp * 0.15f))) * density + 0.5f), AdmobLibrary.getBannerHeight(), 0);

        AdmobLibrary.setBannerVisible(true);
        AdmobLibrary.setBannerIsTop(true);
        // These calls act on the banner already in the frame, and alignment 2 gives Gravity.RIGHT
        // in the check below.
        AdmobLibrary.setHorizontalAlignment(2);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(AdmobLibrary.getBannerIsTop());
        assertEquals(Gravity.RIGHT | Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        // A second request and a refresh must keep the same single AdView and must not report
        // onBannerShow again.
        AdmobLibrary.requestBannerAds();
        nextRefresh();
        // Lets the refreshed load's callbacks run before the frame is read.
        Game.idleFor(100);
        assertEquals(Collections.singletonList(banner), banners(game));
        assertEquals(1, Game.count("onBannerShow"));
    }

    @Test
    public void bannerRefreshesOnlyWhileTheGameScreenRuns() {
        // Builds the screen through its own controller so it can be paused, resumed and destroyed,
        // and so it waits for both rewarded units itself.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        Game.idleUntil("both rewarded units", () -> Game.count("onRewardedAdLoadedFinish") == 2);
        AdmobLibrary.requestBannerAds();
        Game.idleUntil("onBannerShow", () -> Game.count("onBannerShow") == 1);
        // Banner loads are counted as lines under the Ads tag; this is the count before any
        // refresh.
        int loads = Game.logs("Ads").size();

        // While paused, a minute passes with no new load; once resumed, the next minute brings
        // exactly one; after destroy, none again.
        controller.pause();
        nextRefresh();
        assertEquals(loads, Game.logs("Ads").size());
        controller.resume();
        nextRefresh();
        assertEquals(loads + 1, Game.logs("Ads").size());
        controller.pause().stop().destroy();
        nextRefresh();
        assertEquals(loads + 1, Game.logs("Ads").size());
    }

    @Test
    public void failingBannerMovesToTheSecondaryUnitFromItsSecondFailureAndGoesPastFive() {
        AppActivity game = Game.startGame();
        // With NO_FILL every banner load fails from here on.
        MobileAds.setLoadErrorCode(AdRequest.ERROR_CODE_NO_FILL);
        AdmobLibrary.requestBannerAds();
        Game.idleFor(100);
        // The first failure leaves the primary AdView in the frame.
        AdView primary = banners(game).get(0);
        nextRefresh();
        // The refresh after the failure swaps the primary for a new AdView; the log shows the
        // first load on the first unit and the second with isFirstBanner:false.
        Game.idleUntil("the secondary banner", () -> !banners(game).contains(primary));
        assertEquals(Arrays.asList("start load banner! isFirstBanner:true", "start load banner! isFirstBanner:false"),
                filter(Game.logs("Hello Banner"), "start load"));
        assertNotSame(primary, banners(game).get(0));

        // Each pass checks that one banner is still in the frame before the next minute's refresh
        // makes another failed load.
        for (int failures = 3; failures <= 5; failures++) {
            assertEquals(1, banners(game).size());
            nextRefresh();
        }
        // After those refreshes the frame holds no banner, and six failed loads are logged in all.
        assertEquals(Collections.emptyList(), banners(game));
        assertEquals(6, filter(Game.logs("Hello Banner"), "onAdFailedToLoad").size());
    }

    /**
     * Keeps, in order, the messages that contain part.
     */
    private static List<String> filter(List<String> messages, String part) {
        List<String> kept = new ArrayList<>();
        for (String message : messages)
            if (message.contains(part))
                kept.add(message);
        return kept;
    }

    @Test
    public void interstitialShowsWhenLoadedAndTellsTheGameHowItEnded() {
        Game.startGame();
        // Showing before any request still ends with onInterstitialClosed, so the game hears back
        // even when no ad is loaded.
        AdmobLibrary.doShowFullAd();
        Game.idleUntil("onInterstitialClosed", () -> Game.count("onInterstitialClosed") == 1);

        AdmobLibrary.requestFullAds();
        Game.idleUntil("the interstitial", AdmobLibrary::isFullAdLoaded);
        // A loaded ad, once shown, ends with onInterstitialClickClosed, clears the loaded flag and
        // leaves the onInterstitialClosed count at one.
        AdmobLibrary.doShowFullAd();
        Game.idleUntil("onInterstitialClickClosed", () -> Game.count("onInterstitialClickClosed") == 1);
        assertFalse(AdmobLibrary.isFullAdLoaded());
        assertEquals(1, Game.count("onInterstitialClosed"));
    }

    @Test
    public void failingInterstitialTriesTheSecondaryUnitAndStopsAfterFiveFailedCycles() {
        Game.startGame();
        // With NETWORK_ERROR every interstitial load fails.
        MobileAds.setLoadErrorCode(AdRequest.ERROR_CODE_NETWORK_ERROR);
        for (int cycle = 1; cycle <= 6; cycle++) {
            AdmobLibrary.requestFullAds();
            // Each request fails on both units, two failures per cycle, and none are added after
            // five cycles: cycle 3 waits for 6, while cycles 5 and 6 both wait for 10.
            int failures = Math.min(cycle, 5) * 2;
            Game.idleUntil("failure " + failures, () -> filter(Game.logs("Hello Full"), "onAdFailedToLoad").size() == failures);
        }
        // The Ads lines name the unit that failed: ten in all, the first on AD_UNIT_ID_1 and the
        // next on AD_UNIT_ID_2.
        List<String> units = filter(Game.logs("Ads"), "Ad failed to load");
        assertEquals(10, units.size());
        assertTrue(units.get(0).contains("AD_UNIT_ID_1") && units.get(1).contains("AD_UNIT_ID_2"));
        // The line that marks the limit is logged once, though a sixth request was made.
        assertEquals(1, filter(Game.logs("Hello Full"), "Match the full ads total fail times!").size());
    }

    @Test
    public void rewardedAdsLoadByThemselvesPlayAndLoadAgain() {
        Game.startGame();
        // startGame has already waited for both units, so a rewarded ad is ready at once.
        assertTrue(AdmobLibrary.isRewardedAdLoaded());
        AdmobLibrary.showRewardedAd("some_event");
        Game.idleUntil("the reload", () -> Game.count("onRewardedAdLoadedFinish") == 3);
        // Received order: the two start-up loads, the view, then a reload of the unit that was
        // shown.
        assertEquals(Arrays.asList("onRewardedAdLoadedFinish", "onRewardedAdLoadedFinish", "onRewardedAdViewed",
                "onRewardedAdLoadedFinish"), Game.received());
        Game.idleFor(1100); // the other unit's request, at 1500 ms, runs out

    }

    @Test
    public void rewardedAdThatFailsToShowIsCanceledAndLoadsAgain() {
        // Builds its own controller so the screen can be paused before the show.
        ActivityController<AppActivity> screen = Robolectric.buildActivity(AppActivity.class).setup();
        Game.idleUntil("both rewarded units", () -> Game.count("onRewardedAdLoadedFinish") == 2);
        screen.pause(); // out of the foreground, a rewarded ad fails to show
        AdmobLibrary.showRewardedAd("some_event");
        Game.idleUntil("the reload", () -> Game.count("onRewardedAdLoadedFinish") == 3);
        // A failed show reports onRewardedAdCanceled instead of onRewardedAdViewed, and the unit
        // still loads again.
        assertEquals(Arrays.asList("onRewardedAdLoadedFinish", "onRewardedAdLoadedFinish", "onRewardedAdCanceled",
                "onRewardedAdLoadedFinish"), Game.received());
        Game.idleFor(1100); // the other unit's request, at 1500 ms, runs out
    }

    @Test
    public void rewardedUnitsTakeTurns() {
        Game.startGame();
        for (int shown = 1; shown <= 3; shown++) {
            AdmobLibrary.showRewardedAd("");
            // Two loads come from start-up and each show adds one reload, so after show 2 the wait
            // is for 4.
            int loaded = 2 + shown;
            Game.idleUntil("reload " + shown, () -> Game.count("onRewardedAdLoadedFinish") == loaded);
        }
        // Shows alternate between the units: first, second, first.
        assertEquals(Arrays.asList("showFirstRewardedAds!", "showSecondRewardedAds!", "showFirstRewardedAds!"),
                filter(Game.logs("Hello Reward"), "show"));
        Game.idleFor(1100); // the other unit's request, at 1500 ms, runs out

    }

    @Test
    public void rewardedAdClosedEarlyOrMissingIsCanceled() {
        Game.startGame();
        // NO_FILL makes every reload fail, and setClosedBeforeReward makes each shown ad close
        // before its reward.
        MobileAds.setLoadErrorCode(AdRequest.ERROR_CODE_NO_FILL);
        RewardedAd.setClosedBeforeReward(true);
        for (int canceled = 1; canceled <= 3; canceled++) {
            AdmobLibrary.showRewardedAd("some_event");
            int count = canceled;
            Game.idleUntil("cancel " + canceled, () -> Game.count("onRewardedAdCanceled") == count);
            // Gives the failing reload time to end before the next show.
            Game.idleFor(1600);
        }
        // Only two shows are logged: the third call finds neither unit loaded and is canceled
        // without a show.
        assertEquals(Arrays.asList("showFirstRewardedAds!", "showSecondRewardedAds!"), filter(Game.logs("Hello Reward"), "show"));
        assertFalse(AdmobLibrary.isRewardedAdLoaded());
        // No show reached its reward, so onRewardedAdViewed never arrived.
        assertEquals(0, Game.count("onRewardedAdViewed"));
    }

    @Test
    public void listedDeviceGetsNoAds() {
        // Build.DEVICE is set to a listed value before the screen is created.
        ShadowBuild.setDevice("tiare");
        // Built directly because startGame would wait for rewarded loads that never happen here.
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        Game.idleFor(1600);
        AdmobLibrary.requestBannerAds();
        AdmobLibrary.showRewardedAd("some_event");
        Game.idleFor(100);
        // No banner, no callback of any kind (not even a cancel for the show), and no ad unit
        // logged anything.
        assertEquals(Collections.emptyList(), banners(game));
        assertEquals(Collections.emptyList(), Game.received());
        assertEquals(Collections.emptyList(), Game.logs("Ads"));
    }
}
