/*
 * Records microphone audio as AAC in an MPEG-4 container into a file taken from a FileHandle
 * argument, and reports the outcome to script callbacks. The constructor reads the callback table
 * and the source file; startRecording checks permission, gains audio focus, renames the file to an
 * m4a extension once, then configures and starts the MediaRecorder; stopRecording stops it and
 * posts the file to the success callback. Failures from any step, including recorder errors
 * reported through onError, go through sendFailure, which resets the recorder and drops focus
 * before posting to the VM thread. The recording and recorderReset flags guard repeated start,
 * stop and reset calls, and release must come last because it nulls the recorder.
 */
package app.ui;

import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioRecorder extends KonyJSObject implements MediaRecorder.OnErrorListener {



    private MediaRecorder recorder = null;
    private AudioFocusManager focusHelper = null;
    private boolean recording = false;
    private boolean recorderReset = false;
    private String outputPath = null;
    private File sourceFile = null;
    Object successCallback = null;
    Object failureCallback = null;
    private boolean focusGranted = false;
    private AudioManager.OnAudioFocusChangeListener focusListener = null;

    /**
     * args[0] must be a FileHandle, because it is cast without a check; args[1] is an optional
     * table of callbacks.
     */
    public AudioRecorder(Object[] args, long jsobject){
        // setting up object id
        setJSObject(jsobject);

        recorder = new MediaRecorder();
        recorder.setOnErrorListener(this);

        parseCallbacks(args);

        sourceFile = ((FileHandle)args[0]).getFile();
        focusHelper = new AudioFocusManager(KonyMain.getAppContext());
    }

    /**
     * A full or transient focus loss stops an active recording, which delivers the file through
     * the success callback; a duckable loss only clears focusGranted, so the recording continues.
     */
    private void createFocusListener(){
        focusListener = new AudioManager.OnAudioFocusChangeListener(){
            @Override
            public void onAudioFocusChange(int focusMode){
                switch (focusMode){
                    case AudioManager.AUDIOFOCUS_GAIN:
                        focusGranted = true;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        focusGranted = false;
                        stopRecording();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        focusGranted = false;
                        stopRecording();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        focusGranted = false;
                        break;
                }
            }
        };

    }

    /**
     * The recorderReset flag limits this to one reset between starts; startRecording clears the
     * flag after its own reset, so a later stop, failure or release resets again and also abandons
     * focus.
     */
    private void resetRecorder(){
        if (recorder != null && !recorderReset) {
            abandonAudioFocus();
            recorder.reset();
            recorderReset = true;
        }
    }


    /**
     * Callbacks are read from the onSuccess and onFailure keys only when a second argument exists
     * and is a LuaTable; otherwise both fields stay null.
     */
    private void parseCallbacks(Object[] args){
        if (args.length > 1){
            if (args[1] != null && args[1] instanceof LuaTable){
                LuaTable dict = (LuaTable)args[1];
                successCallback = dict.getTable("onSuccess");
                failureCallback = dict.getTable("onFailure");
            }
        }
    }

    /**
     * The recorder is reset and focus dropped first; then, unless the callback is LuaNil.nil, a
     * message with what 1, the callback as obj and the text under "key0" is posted to the VM
     * thread handler, so the callback runs on that thread rather than the caller's.
     */
    private void sendFailure(Object failureCallback, String errMessage){
        resetRecorder();
        if(failureCallback != LuaNil.nil){
            Message fail = Message.obtain();
            fail.what = 1;
            fail.obj = failureCallback;
            Bundle b = new Bundle(0);
            b.putSerializable("key0", errMessage);
            fail.setData(b);
            KonyMain.getActContext();
            KonyMain.getVmThreadHandler().sendMessage(fail);
        }
    }

    /**
     * Uses the same message shape as sendFailure but carries the FileHandle under "key0"; it does
     * not reset the recorder, which is left to the caller.
     */
    private void sendSuccess(Object successCallback, FileHandle filePath){
        if(successCallback != LuaNil.nil){
            Message fail = Message.obtain();
            fail.what = 1;
            fail.obj = successCallback;
            Bundle b = new Bundle(0);
            b.putSerializable("key0", filePath);
            fail.setData(b);
            KonyMain.getActContext();
            KonyMain.getVmThreadHandler().sendMessage(fail);
        }
    }

    /**
     * The listener is created lazily and kept, so the same instance is later passed to
     * abandonFocus.
     */
    private boolean requestAudioFocus(){
        if (focusListener == null){
            createFocusListener();
        }
        focusGranted = focusHelper.requestFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return focusGranted;
    }

    /**
     * Does nothing until a listener exists, that is, before the first requestAudioFocus.
     */
    private void abandonAudioFocus(){
        if (focusListener != null){
            focusHelper.abandonFocus(focusListener);
            focusGranted = false;
        }
    }

    /**
     * Renames the file on disk and returns the new path, or null if the file is null or the rename
     * fails. For example "/a/rec.3gp" becomes "/a/rec.m4a" and "/a/rec" becomes "/a/rec.m4a"; the
     * quoted, end-anchored pattern replaces only the trailing extension.
     */
    private String renameToExtension(File file, String extension) {
        String newPathName = null;
        if(file != null) {
            String fileName = file.toString();
            String fileExtension = getFileExtension(fileName);
            String newFileName;
            if(fileExtension.equals("")) {
                newFileName = file + "." + extension;
            }else {
                newFileName = fileName.replaceFirst(Pattern.quote("." + fileExtension) + "$", Matcher.quoteReplacement("." + extension));
            }
            File newFile = new File(newFileName);
            boolean rename = file.renameTo(newFile);
            if(rename) {
                newPathName = newFileName;
            }
        }
        return newPathName;
    }

    /**
     * A dot at index 0 or at the last position yields "": "rec.wav" gives "wav", while ".hidden"
     * and "rec." give "".
     */
    private String getFileExtension(String path) {
        String extension = "";
        int i = path.lastIndexOf('.');
        if (i > 0 && i < path.length() - 1) {
            extension = path.substring(i+1);
        }
        return extension;
    }

    /*
      * (non-Javadoc)
      *
      * @see
      * android.media.MediaRecorder.OnErrorListener#onError(android.media.MediaRecorder
      * , int, int)
      */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        String mediaError = null;
        KonyApplication.getLogger().log(0, "MediaRecorder",
                "MediaRecorder-Error Media Error Listener called");
        // Only the server-died and unknown error codes lead to a failure callback; any other code
        // is just logged.
        if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
            mediaError = "MEDIA_ERROR_SERVER_DIED";
        }
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
            mediaError = "MEDIA_RECORDER_ERROR_UNKNOWN";
        }
        if (mediaError != null) {
            recording = false;
            sendFailure(failureCallback, mediaError);
        }
    }

    /**
     * Starts the recording into the source file renamed to an m4a extension.
     * The recording can be stopped by calling stopRecording.
     * The failure callback is called when the permission is denied, audio
     * focus is not granted or the recorder cannot be started.
     */
    public void startRecording() {
        int permissionsId = 256;
        // Refusal is signalled by an exception; any exception counts as denial and ends the call
        // before the recorder is touched.
        try {
            PermissionManager.ensurePermission(permissionsId, "denied");
        }
        catch (Exception e){
          KonyApplication.getLogger().log(0, "MediaRecorder", "Permission Denied");
          sendFailure(failureCallback, "PermissionDenied");
          return ;
        }

        // A call while already recording, or after release, does nothing.
        if (recorder != null && !recording) {
            focusGranted = requestAudioFocus();
            if (focusGranted) {
                try {
                    // The rename happens only on the first start; later starts reuse outputPath
                    // and overwrite the same file.
                    if (outputPath == null){
                        outputPath = renameToExtension(sourceFile, "m4a");
                    }
                    // Resetting first returns the recorder to its initial state after any earlier
                    // stop or failure; the setters then follow the order MediaRecorder requires,
                    // source, format, file and encoder, before prepare and start.
                    recorder.reset();
                    recorderReset = false;
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setOutputFile(outputPath);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.prepare();
                    recorder.start();
                    recording = true;

                } catch (FileNotFoundException e) {
                    sendFailure(failureCallback, e.getMessage());
                } catch (IOException e) {
                    sendFailure(failureCallback, e.getMessage());
                } catch (IllegalStateException e){
                    sendFailure(failureCallback, "Recorder started in Illegal State");
                }
            } else {
                sendFailure(failureCallback, "Record Focus not Granted");
            }
        }
    }

    public void stopRecording() {
        // stop throws a RuntimeException when no valid data was captured, and that case reports a
        // failure instead of the file.
        if (recorder != null && recording) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                recording = false;
                sendFailure(failureCallback, "Recorder stopped before data was received");
                return;
            }
            // The output path is wrapped in a script-side File object created by the VM before it
            // is handed to the callback.
            FileHandle path = (FileHandle)KonyJSVM.createJSObject("kony.io.File",
                    new Object[]{ new File(outputPath)});
            sendSuccess(successCallback, path);
            recording = false;
            resetRecorder();
        }
    }

    /**
     * An active recording is stopped first, so its success callback still fires; afterwards start
     * and stop do nothing because the recorder is null.
     */
    public void release(){
        if (recorder != null){
            if(recording)stopRecording();
            resetRecorder();
            recorder.release();
            focusListener = null;
            recorder = null;
            sourceFile = null;
        }
    }
}
