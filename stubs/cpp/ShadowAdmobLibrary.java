/*
 * Stand-in for the C++ game behind AdmobLibrary's native callbacks (the game is not rebuilt here).
 * Under Robolectric this shadow takes the place of the six native methods: it records each
 * callback the game receives, in order, and writes it to Logcat under the tag "C++".
 */
package cpp;

import android.util.Log;

import cn.privorio.toolkits.AdmobLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(value = AdmobLibrary.class, isInAndroidSdk = false)
public class ShadowAdmobLibrary {

    /**
     * The callbacks the game has received, oldest first.
     */
    public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

    private static void receive(String callback) {
        RECEIVED.add(callback);
        Log.i("C++", callback);
    }

    @Implementation
    protected static void onBannerShow() {
        receive("onBannerShow");
    }

    @Implementation
    protected static void onInterstitialClosed() {
        receive("onInterstitialClosed");
    }

    @Implementation
    protected static void onInterstitialClickClosed() {
        receive("onInterstitialClickClosed");
    }

    @Implementation
    protected static void onRewardedAdViewed() {
        receive("onRewardedAdViewed");
    }

    @Implementation
    protected static void onRewardedAdCanceled() {
        receive("onRewardedAdCanceled");
    }

    @Implementation
    protected static void onRewardedAdLoadedFinish() {
        receive("onRewardedAdLoadedFinish");
    }
}
