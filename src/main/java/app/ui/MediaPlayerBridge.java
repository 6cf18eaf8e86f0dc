/*
 * Wraps an Android MediaPlayer as a JS-visible object. The constructor loads a file handle or a
 * path string and starts asynchronous preparation. The player then calls back onPrepared,
 * onCompletion and onError, which advance boolean state flags that playRepeated, pause, stop,
 * reset and release consult. Playback requests audio focus, registers a becoming-noisy receiver
 * and starts a one-second progress timer, and reset undoes all three. Progress, completion and
 * failure reach the JS callbacks as Messages posted to the VM thread handler.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerBridge extends KonyJSObject implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static String LOG_TAG = "MediaServer";
    private static String PREPARED_TAG = "MediaServer-onPrepared";
    private static String COMPLETE_TAG = "MediaServer-onComplete";
    private static String ERROR_TAG = "MediaServer-OnError";
    private static int UNSET = -1;
    /**
     * Static, so the context stored by the latest successfully built instance is used by every
     * instance to register receivers.
     */
    private static Context appContext = null;

    private static String PROP_IS_PLAYING = "isPlaying";
    private static String PROP_VOLUME = "volume";
    private static String PROP_DATA = "data";
    private static String PROP_DURATION = "duration";

    private MediaPlayer mediaPlayer = null;
    private AudioFocusManager audioFocusHelper = null;
    /**
     * prepared holds from onPrepared to the next reset, and preparing from prepareAsync to
     * onPrepared. paused makes the next play skip receiver and timer setup. startPending, set by
     * stop, makes onPrepared start playback. stopped lets reset run once per preparation.
     */
    private boolean prepared = false;
    private boolean paused = false;
    private boolean startPending = false;
    private boolean preparing = false;
    private boolean stopped = false;
    /**
     * ducked means the volume was zeroed for a duckable loss and must be restored on gain.
     * pausedForFocus and wasPlayingBeforeFocusLoss let a transient loss resume playback only if it
     * was playing.
     */
    private boolean ducked = false;
    private boolean pausedForFocus = false;
    private boolean wasPlayingBeforeFocusLoss = false;
    private FileHandle mediaSource = null;
    private String sourcePath = null;
    /**
     * -1 means no usable source, 1 a FileHandle in mediaSource, and 2 a path or URL in sourcePath.
     */
    private int sourceType = -1;
    /**
     * -1 repeats indefinitely, 0 makes play() stop instead of starting, and n of 1 or more plays n
     * passes in total through onCompletion.
     */
    private int repeatCount = 1;
    private float volume = 1.0f;

    /**
     * Set by setCallbacks; a value of LuaNil.nil suppresses the matching notification.
     */
    Object onProgressCallback = null;
    Object onCompletedCallback = null;
    Object onFailedCallback = null;

    private Timer progressTimer = null;
    private boolean hasFocus = false;
    private AudioManager.OnAudioFocusChangeListener focusListener = null;
    private NoisyReceiver noisyReceiver = null;
    private IntentFilter noisyFilter = null;

    /**
     * Listeners are attached before parseSource because the preparation it starts reports back
     * through onPrepared or onError. Binding the JS instance and creating audioFocusHelper happen
     * only when the source loads; otherwise audioFocusHelper stays null.
     */
    public MediaPlayerBridge(Object[] tParams, long nativeInstance) {
        super();

        this.mediaPlayer = new MediaPlayer();

        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);

        if (parseSource(tParams)) {
            setJSObject(nativeInstance);
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.setVolume(this.volume);
            this.appContext = KonyMain.getAppContext();
            this.audioFocusHelper = new AudioFocusManager(appContext);
        }
    }

    /**
     * Only the first parameter is examined: a FileHandle gives type 1, a String gives type 2, and
     * anything else leaves -1, which loadSource reports as failure.
     */
    private boolean parseSource(Object[] tParams) {
        if (tParams[0] instanceof FileHandle) {
            this.sourceType = 1;// file handle source
            this.mediaSource = (FileHandle) tParams[0];
        }
        if (tParams[0] instanceof String) {
            this.sourceType = 2;// URL or path given as string
            this.sourcePath = (String) tParams[0];
        }

        return loadSource(this.sourceType);
    }

    /**
     * Returns true once prepareAsync is issued, not once the media is ready. The listed
     * exceptions, including the IllegalStateException rethrown by prepare, are logged and turned
     * into false.
     */
    private boolean loadSource(int sourceType) {
        if (this.mediaPlayer == null || sourceType == -1)
            return false;

        FileInputStream fis = null;
        try {
            if (sourceType == 1) {// file handle source
                File tempFile = mediaSource.getFile();
                fis = new FileInputStream(tempFile);

                // The player gets the stream's file descriptor, and the finally block closes the
                // stream on every path.
                this.mediaPlayer.setDataSource(fis.getFD());
                prepare();

                return true;
            } else if (sourceType == 2) {// URL or path given as string
                this.mediaPlayer.setDataSource(this.sourcePath);
                prepare();
                return true;
            }
            return false;
        } catch (FileNotFoundException fne) {
            KonyApplication.getLogger().log(0, LOG_TAG, fne.getMessage());
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, LOG_TAG, "MediaPlayer-started in an Illegal State");

        } catch (IllegalArgumentException e) {
            KonyApplication.getLogger().log(0, LOG_TAG, "Illegal Argument Passed to create,File/URL is not " + " valid");

        } catch (IOException e) {
            KonyApplication.getLogger().log(0, LOG_TAG, e.getMessage());

        } finally {
            CommonUtil.closeQuietly((Closeable) fis);
        }

        return false;
    }

    private void createFocusListener() {
        this.focusListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        hasFocus = true;

                        // Resumes only after a transient loss, and only if playback was running
                        // then. A permanent loss leaves pausedForFocus false, so regaining focus
                        // does not restart it.
                        if (prepared) {
                            if (pausedForFocus) {
                                if (wasPlayingBeforeFocusLoss) {
                                    play();
                                }
                                pausedForFocus = false;
                            }

                            if (ducked) {
                                mediaPlayer.setVolume(volume, volume);
                                ducked = false;
                            }
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS:
                        hasFocus = false;
                        pause();

                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        hasFocus = false;
                        // Recorded before pause() so that the later gain knows whether to resume.
                        wasPlayingBeforeFocusLoss = mediaPlayer.isPlaying();
                        pausedForFocus = true;
                        pause();

                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        hasFocus = false;
                        ducked = true;
                        // Mutes through the player directly rather than setVolume, so this.volume
                        // keeps the level that gain restores.
                        mediaPlayer.setVolume(0, 0);

                        break;
                }
            }
        };
    }

    /*
     * Table properties exposed to the JS layer: isPlaying, volume
     * (readable and writable), data and duration.
     */

    private boolean isPlaying() {
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        else
            return false;

    }

    private Double getVolume() {
        return new Double(this.mediaPlayer != null ? this.volume : 0f);
    }

    /**
     * Restarts the media from the beginning with the given repeat count.
     */
    private void replay(int repeattime) {
        // After a completion the player is not playing, so playRepeated goes on to play() from
        // position 0.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(0);
            playRepeated(repeattime);
        }
    }

    private int getPositionSeconds() {
        int currentMillisec = 0;
        if (mediaPlayer != null && prepared) {
            currentMillisec = mediaPlayer.getCurrentPosition();
        }

        return CommonUtil.millisToSeconds((int) currentMillisec);

    }

    private Double getDurationSeconds() {
        int currentDurationMillisec = 0;
        // Returns 0 before preparation or after reset; otherwise the milliseconds are converted by
        // CommonUtil.millisToSeconds.
        if (mediaPlayer != null && prepared) {
            currentDurationMillisec = mediaPlayer.getDuration();
        }

        int durationInSeconds = CommonUtil.millisToSeconds((int) currentDurationMillisec);
        return new Double(durationInSeconds);
    }

    private void setVolume(float vol) {
        // Clamps to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0; the value is stored only while
        // a player exists.
        if (vol > 1.0f) {
            vol = 1.0f;
        }
        if (vol < 0.0f) {
            vol = 0.0f;
        }

        if (mediaPlayer != null) {
            this.volume = vol;
            this.mediaPlayer.setVolume(vol, vol);
        }
    }

    private void prepare() throws IllegalStateException {
        try {
            // preparing is set only if prepareAsync did not throw, and the exception is rethrown
            // to the caller.
            this.mediaPlayer.prepareAsync();
            this.preparing = true;
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, LOG_TAG, "MediaPlayer-Prepared in an Illegal State");
            throw e;
        }
    }

    private void play() throws IllegalStateException {
        if (mediaPlayer != null && prepared) {
            try {
                // Playback starts only when focus is granted; a refused request leaves the player
                // as it was.
                hasFocus = requestFocus();
                if (hasFocus) {
                    // After a pause the receiver and timer are still active, so they are set up
                    // only for a fresh start.
                    if (!paused) {
                        registerNoisyReceiver();
                        startProgressTimer();
                    }

                    // A count of 0 stops the player, which also sets startPending and resets the
                    // state.
                    if (repeatCount == 0) {
                        this.stop();
                    } else {
                        mediaPlayer.start();
                        paused = false;
                    }
                }
            } catch (IllegalStateException e) {
                KonyApplication.getLogger().log(0, LOG_TAG, "MediaPlayer-Prepared in an Illegal State");
                throw e;
            }
        }
    }

    private void registerNoisyReceiver() {
        if (this.noisyReceiver == null) {
            this.noisyReceiver = new NoisyReceiver();
            this.noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        }
        // Registers on every call, reusing the receiver and filter created on the first call.
        appContext.registerReceiver(this.noisyReceiver, this.noisyFilter);
    }

    private boolean requestFocus() {
        if (this.focusListener == null) {
            createFocusListener();
        }
        hasFocus = this.audioFocusHelper.requestFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return hasFocus;
    }

    private void unregisterNoisyReceiver() {
        // Unregistering a receiver that is not currently registered throws; that exception is
        // logged and otherwise ignored.
        try {
            if (this.noisyReceiver != null)
                appContext.unregisterReceiver(this.noisyReceiver);
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, LOG_TAG, "Noisy receiver not yet registered");
        }
    }

    private void abandonFocus() {
        // The listener exists only after the first focus request. Clearing ducked here keeps a
        // later gain from touching the volume.
        if (this.focusListener != null) {
            this.audioFocusHelper.abandonFocus(this.focusListener);
            hasFocus = false;
            ducked = false;
        }
    }

    private void startProgressTimer() {
        // Cancelling any previous timer keeps replays at one timer. The task fires at once and
        // then every 1000 ms on the Timer's own thread.
        stopProgressTimer();
        this.progressTimer = new Timer();
        TimerTask progressTask = new TimerTask() {
            int lastPositionSeconds = 0;
            // Captured once at start; reports stop after the position reaches it. For a 30 s
            // track, the last report is 30 and the next tick fails the check.
            int durationSeconds = getDurationSeconds().intValue();

            @Override
            public void run() {
                // Shares the monitor with release(), so the player cannot be released between the
                // null check and the reads.
                synchronized (MediaPlayerBridge.this) {
                MediaPlayer player = mediaPlayer;
                if (player != null && player.isPlaying() && (lastPositionSeconds < durationSeconds)) {
                    lastPositionSeconds = getPositionSeconds();
                    KonyApplication.getLogger().log(0, LOG_TAG, String.valueOf(lastPositionSeconds));
                    notifyProgress(onProgressCallback, lastPositionSeconds);
                }
                }

            }
        };

        this.progressTimer.schedule(progressTask, 0, 1000);
    }

    private void stopProgressTimer() {
        if (this.progressTimer != null)
            this.progressTimer.cancel();
        // A cancelled Timer cannot be rescheduled, so the field is cleared and a fresh Timer is
        // built each time.
        this.progressTimer = null;
    }

    private void notifyProgress(Object progressCallback, int currentProgress) {
        // Hands the callback to the VM thread instead of the Timer thread: what is 1 and obj is
        // the callback. The bundle carries the position under key0 plus hideProgress true.
        if (progressCallback != LuaNil.nil) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = progressCallback;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key" + 0, currentProgress);
            bundle.putSerializable("hideProgress", true);
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getVmThreadHandler().sendMessage(message);
        }
    }

    private void notifyCompleted(Object completedCallback) {
        if (completedCallback != LuaNil.nil) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = completedCallback;
            KonyMain.getActContext();
            KonyMain.getVmThreadHandler().sendMessage(message);
        }
    }

    private void notifyFailed(Object failedCallback, String error) {
        // reset runs before posting, even without a callback, so a failure clears the flags,
        // timer, focus and receiver unless reset already ran.
        reset();
        if (failedCallback != LuaNil.nil) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = failedCallback;
            Bundle bundle = new Bundle(0);
            bundle.putSerializable("key" + 0, error);
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getVmThreadHandler().sendMessage(message);
        }
    }

    public void onCompletion(MediaPlayer mp) {
        KonyApplication.getLogger().log(0, LOG_TAG, COMPLETE_TAG + " OnPlayBackCompleted");
        // Completion is reported on every pass. With repeatCount 3, the first completion lowers it
        // to 2 and replays, and the second lowers it to 1 and replays. The third matches neither
        // branch, giving three passes. -1 replays without decrementing.
        notifyCompleted(onCompletedCallback);
        if (repeatCount == -1) {
            replay(-1);
        } else if (repeatCount > 1) {
            repeatCount--;
            replay(repeatCount);
        }
    }

    public void onPrepared(MediaPlayer mp) throws IllegalStateException {
        KonyApplication.getLogger().log(0, LOG_TAG, PREPARED_TAG + " Media Prepared Listener called");
        prepared = true;
        preparing = false;
        // Clearing stopped re-arms reset. startPending comes from stop(), so a play request made
        // after stopping starts playback here.
        stopped = false;

        try {
            if (startPending) {
                startPending = false;
                play();
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, LOG_TAG, "MediaPlayer-started in an Illegal State");
            throw e;
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        String error = null;

        // Only these six codes get a name; any other what leaves error null, which is still passed
        // on but not logged.
        if (what == MediaPlayer.MEDIA_ERROR_IO) {
            error = "MEDIA_ERROR_IO";
        }
        if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            error = "MEDIA_ERROR_TIMED_OUT";
        }
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            error = "MEDIA_ERROR_SERVER_DIED";
        }
        if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            error = "MEDIA_ERROR_UNSUPPORTED";
        }
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            error = "MEDIA_ERROR_UNKNOWN";
        }
        if (what == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            error = "MEDIA_ERROR_MALFORMED";
        }

        notifyFailed(onFailedCallback, error);
        if (error != null)
            KonyApplication.getLogger().log(0, LOG_TAG, ERROR_TAG + " " + error);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }


    @Override
    public void setTable(Object key, Object value) {
        // Interning lets == match the PROP_ constants, which are string literals and therefore
        // interned.
        String tempKey = ((String) key).intern();

        if (tempKey == PROP_VOLUME && value != LuaNil.nil) {
            // Only volume is writable; the value is cast to Double and narrowed to float before
            // clamping.
            Float floatVolume = ((Double) value).floatValue();
            setVolume(floatVolume.floatValue());
        }
    }

    @Override
    public Object getTable(Object key) {
        String tempKey = ((String) key).intern();

        if (tempKey == PROP_IS_PLAYING) {
            return isPlaying();
        } else if (tempKey == PROP_VOLUME) {
            return getVolume();
        } else if (tempKey == PROP_DATA) {
            // Gives back whichever source was accepted, or null after release or when none was.
            if (this.sourceType == 1) {
                return mediaSource;
            } else if (this.sourceType == 2) {
                return this.sourcePath;
            }

            return null;
        } else if (tempKey == PROP_DURATION) {
            return getDurationSeconds();
        } else {
            return super.getTable(key);
        }
    }

    /**
     * Plays the media file
     * repeatCount = number of times media file needs to be repeated
     * a value of -1 repeats infinite number of times
     **/

    public void playRepeated(int ptimes) {
        // Ignored while preparing. Before preparation it re-prepares only when stop() set
        // startPending, and onPrepared then starts playback. Once prepared, it plays only if the
        // player is not already playing.
        if (mediaPlayer != null && !preparing)
            try {
                if (!prepared && startPending) {
                    repeatCount = ptimes;
                    prepare();
                } else if (prepared && !mediaPlayer.isPlaying()) {
                    repeatCount = ptimes;
                    play();
                }
            } catch (IllegalStateException ex) {
                KonyApplication.getLogger().log(0, LOG_TAG, "MediaPlayer Started in IllegalState");
                notifyFailed(onFailedCallback, "MediaPlayer Started in IllegalState");
            }
    }

    public void pause() {
        // Only a real pause sets paused, which makes the next play() keep the existing receiver
        // and timer.
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            this.paused = true;
        }
    }

    public void stop() {
        if (mediaPlayer != null && prepared) {
            // After MediaPlayer.stop the player must be prepared again. startPending lets the next
            // playRepeated re-prepare, and playback resumes from onPrepared.
            mediaPlayer.stop();
            this.startPending = true;
            reset();
        }
    }

    public void reset() {
        // Runs once per preparation because of stopped. It puts repeatCount back to 1 but leaves
        // the underlying player untouched.
        if (mediaPlayer != null && !stopped) {
            this.prepared = false;
            this.preparing = false;
            this.paused = false;
            this.stopped = true;
            this.repeatCount = 1;
            stopProgressTimer();
            abandonFocus();
            unregisterNoisyReceiver();
        }
    }

    /**
     * A second call does nothing because mediaPlayer is then null.
     */
    public synchronized void release() {
        if (mediaPlayer != null) {
            reset();
            mediaPlayer.release();
            this.sourceType = -1;
            this.mediaSource = null;
            this.sourcePath = null;
            this.focusListener = null;
            this.noisyReceiver = null;
            this.noisyFilter = null;
            this.mediaPlayer = null;
        }
    }

    public void seek(int pseconds) {
        if (mediaPlayer != null && prepared) {
            int milliseconds = CommonUtil.secondsToMillis((int) pseconds);
            mediaPlayer.seekTo(milliseconds);
        }
    }

    public void setCallbacks(Object onProgress, Object mediaCompleted, Object mediaFailed) {
        if (mediaPlayer != null) {
            this.onProgressCallback = onProgress;
            this.onCompletedCallback = mediaCompleted;
            this.onFailedCallback = mediaFailed;
        }
    }

    private class NoisyReceiver extends BroadcastReceiver {
        /**
         * Pauses when the system reports that audio is becoming noisy, such as an output being
         * disconnected.
         */
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                pause();
            }
        }

    }
}
