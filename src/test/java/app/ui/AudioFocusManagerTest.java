/*
 * Checks that AudioFocusManager passes its focus requests and abandonments to the system
 * AudioManager, as recorded by Robolectric's shadow. The request returns true when the shadow
 * grants it and false when the shadow refuses.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/device")
public class AudioFocusManagerTest {
    @Test
    public void focusIsGrantedOnlyWhenTheSystemGrantsIt() {
        KonyMain activity = AppHarness.start();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        AudioManager.OnAudioFocusChangeListener listener = change -> { };
        AudioFocusManager focus = new AudioFocusManager(activity);
        assertTrue(focus.requestFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN));
        assertEquals(listener, shadowOf(audio).getLastAudioFocusRequest().listener);
        // The first request above was granted; this makes the next one fail, so the manager must
        // return false.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertFalse(focus.requestFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN));
        // Abandoning uses the same listener instance, which the shadow records as the last one
        // abandoned.
        focus.abandonFocus(listener);
        assertEquals(listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
