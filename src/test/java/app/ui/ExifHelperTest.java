/*
 * Writes small JPEGs to the temp directory, tags one with ExifInterface and reads both back
 * through ExifHelper.toLuaTable. The tagged file gets a GPS position, an original date-time and a
 * rotate-90 orientation. It is saved and then reopened, so the table is built from the tags on
 * disk.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import testing.AppRunner;

/**
 * ExifHelper.toLuaTable (no caller in the tree): the EXIF tags of a JPEG, written with
 * ExifInterface, come back as the table's location, dates, version, size and orientation; a
 * picture without them gives the empty location and the "null" date.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/imaging")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExifHelperTest {
    @Test
    public void exifTagsOfAJpegBecomeTheTable() throws Exception {
        File tagged = jpeg("tagged.jpg", 40, 30);
        ExifInterface exif = new ExifInterface(tagged.getAbsolutePath());
        exif.setLatLong(52.5, 13.25);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:06 07:08:09");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // A fresh ExifInterface reads the saved tags from the file.
        LuaTable table = ExifHelper.toLuaTable(new ExifInterface(tagged.getAbsolutePath()));
        LuaTable location = (LuaTable) table.getTable("location");
        // The 1e-6 tolerance covers the rational encoding of GPS degrees in EXIF.
        assertEquals(52.5, (Double) location.getTable("latitude"), 1e-6);
        assertEquals(13.25, (Double) location.getTable("longitude"), 1e-6);
        assertEquals("2024:05:06 07:08:09", table.getTable("dateTime"));
        // The milliseconds value is the same string parsed with this pattern in the default time
        // zone, compared as a double.
        assertEquals((double) new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2024:05:06 07:08:09").getTime(),
                table.getTable("dateTimeInMilliSeconds"));
        // Width and height come from the bitmap size passed to jpeg, here 40 by 30.
        assertEquals(40, table.getTable("width"));
        assertEquals(30, table.getTable("height"));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, table.getTable("orientation"));

        LuaTable bare = ExifHelper.toLuaTable(new ExifInterface(jpeg("bare.jpg", 8, 4).getAbsolutePath()));
        // Without GPS tags the latitude is the empty string.
        assertEquals("", ((LuaTable) bare.getTable("location")).getTable("latitude"));
        assertEquals("null", bare.getTable("dateTime"));
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED, bare.getTable("orientation"));
    }

    private static File jpeg(String name, int width, int height) throws Exception {
        // The nanoTime prefix keeps file names apart between runs; deleteOnExit removes the file
        // when the JVM ends.
        File file = new File(System.getProperty("java.io.tmpdir"), System.nanoTime() + name);
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap is compressed at quality 90, so only its dimensions matter.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
