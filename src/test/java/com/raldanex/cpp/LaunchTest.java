/*
 * Checks that the splash hands over to the game screen, after a wait on the first launch and at
 * once on a later one in the same process. It also checks that the game screen builds its frame,
 * starts its services and stays open on back.
 */
package com.raldanex.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import dotsstudiolaus.pianomusic.tiles.edm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void newProcess() throws Exception {
        Game.newProcess();
    }

    @Test
    public void firstLaunchWaitsThenOpensGameWithoutTransition_laterLaunchOpensItAtOnce() {
        long launched = System.nanoTime();
        // Only created, with no start or resume, and nothing is started yet at that point.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertNull(shadowOf(first).peekNextStartedActivity());
        Game.idleUntil("the game screen", () -> shadowOf(first).peekNextStartedActivity() != null);
        // The first hand-over comes no sooner than 300 ms after launch.
        assertTrue((System.nanoTime() - launched) / 1000000 >= 300);
        assertOpensGameAndFinishes(first);

        // SplashActivity's statics are kept between these two launches, so the later one starts
        // the game screen without any idling.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertOpensGameAndFinishes(later);
    }

    private static void assertOpensGameAndFinishes(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        // The null_anim resource is set for both enter and exit.
        assertEquals(R.anim.null_anim, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.null_anim, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void gameScreenShowsTheFrameSetsEverythingUpAndIgnoresBack() {
        AppActivity game = Game.startGame();
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        // The first line under that tag reports the virtual button setting.
        assertEquals("onCreate: virtual button enabled false", Game.logs("Cocos2dxActivity").get(0));
        // The second Remote Config line confirms the fetch completed during start-up.
        assertTrue(Game.logs("FirebaseRemoteConfig").get(1).startsWith("Fetched and activated"));

        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back neither finishes the screen nor starts another activity.
        assertFalse(game.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
