/*
 * Shared by the launch printout and the tests. It resets the static state a new process would
 * have, runs the main looper in step with real time until a condition holds, and reads back the
 * callbacks the C++ side got and the log by tag. Callbacks come from ShadowAdmobLibrary.RECEIVED,
 * which newProcess clears.
 */
package com.raldanex.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import cn.privorio.toolkits.AdmobLibrary;
import cn.privorio.toolkits.DeviceLibrary;
import cn.privorio.toolkits.FirebaseAnalyticsLibrary;
import cn.privorio.toolkits.FunctionLibrary;
import cn.privorio.toolkits.RemoteConfigLibrary;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import cpp.ShadowAdmobLibrary;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Helpers for the start and the tests: a new process, the main looper, what the game saw. */
public final class Game {

    /**
     * Only these classes have their statics reset; state kept anywhere else carries over between
     * tests.
     */
    private static final Class<?>[] STATEFUL = {AdmobLibrary.class, SplashActivity.class, DeviceLibrary.class,
            FunctionLibrary.class, FirebaseAnalyticsLibrary.class, RemoteConfigLibrary.class, MobileAds.class,
            RewardedAd.class, FirebaseApp.class, FirebaseAnalytics.class, FirebaseRemoteConfig.class};
    /**
     * First-call values of each field; the map is itself static and outside STATEFUL, so it
     * outlives every reset.
     */
    private static Map<Field, Object> sFirstValues;

    /** Robolectric keeps static fields from test to test; this puts back those of a new process. */
    public static void newProcess() throws Exception {
        // The first call records the values and later calls restore them, so it must run before
        // any test changes those statics.
        boolean first = sFirstValues == null;
        if (first)
            sFirstValues = new HashMap<>();
        for (Class<?> c : STATEFUL)
            for (Field f : c.getDeclaredFields()) {
                // Static finals are skipped, as reflection cannot set them.
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
                    continue;
                f.setAccessible(true);
                if (first)
                    sFirstValues.put(f, f.get(null));
                else
                    f.set(null, sFirstValues.get(f));
            }
        ShadowAdmobLibrary.RECEIVED.clear();
    }

    /** Runs the main looper, with time going by, until done; the timers run in real time. */
    public static void idleUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            // Each pass moves the looper clock 10 ms and runs what is due, then sleeps 10 ms so
            // other threads can post results; the condition is checked only after a pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean())
                return;
            // The limit is real time: a condition still unmet after 8 seconds fails with what was
            // awaited.
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Shares the 8-second limit, so waits longer than that fail with a timeout.
        idleUntil(millis + " ms", () -> System.currentTimeMillis() >= end);
    }

    /** Brings up the game screen and waits for the two rewarded units that load by themselves. */
    public static AppActivity startGame() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The two rewarded units load on their own at start-up.
        idleUntil("both rewarded units", () -> count("onRewardedAdLoadedFinish") == 2);
        return game;
    }

    /**
     * Counts exact matches only, so callbacks whose names merely begin with it are not counted.
     */
    public static int count(String callback) {
        int n = 0;
        for (String received : received())
            if (received.equals(callback))
                n++;
        return n;
    }

    public static List<String> received() {
        // The copy is taken under the list's lock, so callers read a fixed list while callbacks
        // may still be added.
        synchronized (ShadowAdmobLibrary.RECEIVED) {
            return new ArrayList<>(ShadowAdmobLibrary.RECEIVED);
        }
    }

    /** The messages logged under a tag, oldest first. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }
}
