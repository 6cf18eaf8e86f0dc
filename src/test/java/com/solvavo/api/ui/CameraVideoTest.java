/*
 * Records a video end to end with the camera and audio permissions given and a high-quality
 * camcorder profile registered for camera 0. The test creates the recorder's surface by hand and
 * runs the start script. It writes bytes into the recorder's output file, then runs the stop
 * script and expects the script's captured callback as its second print.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowCamcorderProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import testing.AppCalls;
import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/camera_video")
public class CameraVideoTest {
    @Test
    public void recordsVideo() throws Exception {
        AppCalls.backCamera(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        // Camera 0 gets a HIGH profile, MPEG-4 with H.264 and AAC at 640x480 and 30 fps, which the
        // recorder can then read.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                10, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 1000000, 30, 640, 480,
                MediaRecorder.AudioEncoder.AAC, 64000, 44100, 1, CamcorderProfile.QUALITY_HIGH));
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> AppHarness.prints().size() == 1, 5000));
        VideoRecorderView view = ((CameraWidget) main.getCurrentForm().getChildWidget("cam")).getRecorder();
        // The surface callbacks are called directly, with the profile's 640x480 size.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 640, 480);
        AppHarness.require("later/start.js");
        assertTrue(AppHarness.waitFor(view::isRecording, 5000));
        // The output file is a private field, read by reflection, and four bytes are written to it
        // so the file has content when recording stops.
        java.lang.reflect.Field field = VideoRecorderView.class.getDeclaredField("outputFile");
        field.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((File) field.get(view))) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        AppHarness.require("later/stop.js");
        // The errors list is the failure message, so a script error shows instead of only a
        // timeout.
        assertTrue(AppHarness.errors().toString(), AppHarness.waitFor(() -> AppHarness.prints().size() == 2, 5000));
        assertEquals(Arrays.asList("shown", "captured cam true"), AppHarness.prints());
    }
}
