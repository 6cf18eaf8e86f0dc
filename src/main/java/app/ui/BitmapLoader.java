package app.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Bitmap helpers: EXIF orientation, and the device's picture gallery (MediaStore). */
public class BitmapLoader {
    private static final String TAG = "BitmapLoader";

    /**
     * Turns a bitmap decoded from source (a Uri or the encoded bytes) upright as the source's
     * EXIF orientation says; the bitmap itself where there is nothing to turn.
     */
    public static Bitmap prepareBitmap(Object source, Bitmap bitmap) {
        InputStream in = null;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            if (source instanceof byte[]) {
                in = new ByteArrayInputStream((byte[]) source);
            } else if (source instanceof Uri) {
                in = KonyMain.getAppContext().getContentResolver().openInputStream((Uri) source);
            }
            if (in != null) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException | RuntimeException e) {
            KonyApplication.getLogger().log(0, TAG, "no orientation: " + e);
        } finally {
            CommonUtil.closeQuietly(in);
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static String fileName(String imageName, String extensionType) {
        String name = imageName != null ? imageName : "IMG_" + System.currentTimeMillis();
        return name + "." + (extensionType != null ? extensionType : "png");
    }

    private static boolean write(Bitmap bitmap, String extensionType, OutputStream out) throws IOException {
        try {
            return bitmap.compress("jpg".equals(extensionType) ? Bitmap.CompressFormat.JPEG
                    : Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Writes the bitmap to the gallery (Pictures/albumName) through MediaStore (API 29 and later):
     * its display name, or null when it could not be written. With overwrite an image of that name
     * is replaced.
     */
    public static String saveToGallery(Bitmap bitmap, String albumName, String imageName, boolean overwrite,
                                       String extensionType, boolean handleRecoverableException,
                                       Object onSuccess, Object onFailure) throws IOException {
        ContentResolver resolver = KonyMain.getAppContext().getContentResolver();
        String name = fileName(imageName, extensionType);
        Uri uri = overwrite ? queryImageUri(albumName, name) : null;
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "jpg".equals(extensionType) ? "image/jpeg" : "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                    + (albumName != null ? "/" + albumName : ""));
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (uri == null) {
            return null;
        }
        OutputStream out = resolver.openOutputStream(uri, "wt");
        return out != null && write(bitmap, extensionType, out) ? name : null;
    }

    /** As saveToGallery, as a file in the public Pictures folder (before API 29). */
    public static String saveToGalleryLegacy(Bitmap bitmap, String albumName, String imageName, boolean overwrite,
                                             String extensionType) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (albumName != null) {
            dir = new File(dir, albumName);
        }
        dir.mkdirs();
        String name = fileName(imageName, extensionType);
        File file = new File(dir, name);
        if (file.exists() && !overwrite) {
            name = fileName((imageName != null ? imageName + "_" : "IMG_") + System.currentTimeMillis(), extensionType);
            file = new File(dir, name);
        }
        if (!write(bitmap, extensionType, new FileOutputStream(file))) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        KonyMain.getAppContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return name;
    }

    /** The content Uri of the gallery image of that name (in Pictures/albumName), or null. */
    public static Uri queryImageUri(String albumName, String imageName) {
        String selection = MediaStore.Images.Media.DISPLAY_NAME + "=? AND "
                + MediaStore.Images.Media.RELATIVE_PATH + "=?";
        String[] args = {imageName, Environment.DIRECTORY_PICTURES + "/" + (albumName != null ? albumName + "/" : "")};
        return query(selection, args);
    }

    /** As queryImageUri, by the file's path (before API 29). */
    public static Uri queryImageUriLegacy(String albumName, String imageName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(albumName != null ? new File(dir, albumName) : dir, imageName);
        return query(MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    private static Uri query(String selection, String[] args) {
        Cursor cursor = KonyMain.getAppContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /** Decodes the image at the content or file uri (its size goes to options), upright; null where it can't be read. */
    public static Bitmap decodeUri(Uri uri, android.graphics.BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = KonyMain.getAppContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(in, null, options);
            return bitmap == null ? null : prepareBitmap(uri, bitmap);
        } catch (IOException | SecurityException e) {
            KonyApplication.getLogger().log(2, TAG, "decodeUri failed: " + e);
            return null;
        } finally {
            CommonUtil.closeQuietly(in);
        }
    }

    /**
     * A new file for a recording: VID_<time>.3gp for the 3GPP format, else .mp4, in the app's
     * movies folder (its files folder when there is no external one). The output type (media
     * store or file) is told where the file is published.
     */
    public static File createOutputFile(int fileFormat, int outputType) {
        File dir = KonyMain.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = KonyMain.getAppContext().getFilesDir();
        }
        dir.mkdirs();
        String extension = fileFormat == android.media.MediaRecorder.OutputFormat.THREE_GPP ? ".3gp" : ".mp4";
        return new File(dir, "VID_" + System.currentTimeMillis() + extension);
    }
}
