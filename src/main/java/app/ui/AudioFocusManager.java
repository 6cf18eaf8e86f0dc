/*
 * Wraps the system AudioManager to request and abandon audio focus for a caller-supplied listener,
 * and logs whether each request was granted. The constructor must run before requestFocus, because
 * both methods use the AudioManager it stores.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;

import com.solvavo.android.KonyApplication;

public class AudioFocusManager {

	/**
	 * This field is static, so every instance shares it and the most recent constructor call sets
	 * it.
	 */
	private static AudioManager audioManager = null;

	public AudioFocusManager(Context cnt) {
		audioManager = (AudioManager) cnt.getSystemService(Context.AUDIO_SERVICE);
	}

	public boolean requestFocus(AudioManager.OnAudioFocusChangeListener lis,
			int streamType, int durationHint) {
		int result = audioManager.requestAudioFocus(lis, streamType,
				durationHint);

		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			KonyApplication.getLogger().log(0, "AudioFocus", "AudioFocus Audio focus received");
			return true;
		} else {
			KonyApplication.getLogger().log(0, "AudioFocus", "AudioFocus Audio focus not received");
			return false;
		}
	}

	public void abandonFocus(AudioManager.OnAudioFocusChangeListener lis) {
		if (audioManager != null) {
			audioManager.abandonAudioFocus(lis);
		}
	}
}
