/*
 * Grants the record permission and runs a script that records into target/voice.wav, then checks
 * that the recording ends up as target/voice.m4a. The script's first three prints confirm
 * creation, recording and completion.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;
import testing.IoClasses;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/media")
public class AudioRecordTest {
    @Test
    public void aRecordingGoesToTheFileRenamedToM4a() throws Exception {
        File target = new File("target/voice.wav");
        // The .m4a from an earlier run is removed and an empty .wav is created, so the final
        // existence check only passes if this run produced the file.
        new File("target/voice.m4a").delete();
        Files.write(target.toPath(), new byte[0]);
        AppHarness.start();
        shadowOf(KonyMain.getActContext().getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        IoClasses.defineIfMissing();
        assertNull(AppHarness.require("later/record.js"));
        AppHarness.waitFor(() -> AppHarness.prints().contains("recorded"), 5000);
        assertEquals(Arrays.asList("createFromFile 100", "record 100", "recorded"),
                AppHarness.prints().subList(0, 3));
        assertTrue(new File("target/voice.m4a").exists());
    }
}
