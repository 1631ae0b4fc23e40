/*
 * Checks that an event the game tracks after start-up reaches Firebase Analytics as one log line
 * under its tag.
 */
package cn.privorio.toolkits;

import static org.junit.Assert.assertEquals;

import com.raldanex.cpp.Game;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsLibraryTest {

    @Before
    public void newProcess() throws Exception {
        Game.newProcess();
    }

    @Test
    public void eventTheGameTracksReachesAnalytics() {
        // Starts the game screen so the Analytics instance is in place before trackEvent checks
        // it.
        Game.startGame();
        FirebaseAnalyticsLibrary.trackEvent("level_complete");
        assertEquals(Collections.singletonList("Logging event: name=level_complete, params=null"), Game.logs("FA"));
    }
}
