/*
 * Puts a zip with the single entry pack/inner.txt in the app's files directory before start, so
 * the io app's script can unzip it. It then compares the script's prints for its file, folder,
 * unzip and directory calls, including their error codes.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/io")
public class FileIoTest {
    @Test
    public void filesFoldersAndUnzipFromScript() throws Exception {
        // Written before start because the script runs all its checks when the app starts.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                RuntimeEnvironment.getApplication().getFilesDir() + "/pack.zip"))) {
            zip.putNextEntry(new ZipEntry("pack/inner.txt"));
            zip.write("zipped".getBytes("UTF-8"));
        }
        AppHarness.start();
        assertEquals(Arrays.asList("create true true true notes.txt", "read hello world size 11", "self true hello world",
                "copy hello world list 1 copy.txt", "rename true renamed.txt move true", "remove 100",
                "removed false cache true", "unzip zipped",
                "unzip 100 Destination folder missing for kony.io.unzip()", "unzip 100", "getFile 100",
                "externalFilesDir 101"), AppHarness.prints());
    }
}
