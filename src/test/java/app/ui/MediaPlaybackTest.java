/*
 * Checks that a media script plays a 3-second track from start to finish. The media info provider
 * makes every source 3000 ms long. The main looper is then advanced past that length, so the
 * player's completion reaches the script, and the four printed lines are compared in order.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/media")
public class MediaPlaybackTest {
    @Test
    public void aSongFromAUriPlaysToItsEnd() {
        // The device's media player: every source is a 3 s track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppHarness.start();
        // Right after start, only the creation line has been printed, so playback has not reported
        // anything yet.
        assertEquals(Arrays.asList("createFromFile 100"), AppHarness.prints());
        // The condition is never true, so this is a plain 300 ms pause that lets the script's work
        // settle.
        AppHarness.waitFor(() -> false, 300);
        assertNull(AppHarness.require("later/play.js"));
        // Four seconds is more than the 3000 ms track, so completion fires during this idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(AppHarness.prints().toString(),
                AppHarness.waitFor(() -> AppHarness.prints().size() == 4, 5000));
        // The seek line must match character for character, including its double space.
        assertEquals(Arrays.asList("createFromFile 100", "duration 3 playing true volume 1",
                "seek Seek Seconds not  passed to seek API", "completed, playing false"), AppHarness.prints());
    }
}
