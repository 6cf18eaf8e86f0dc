/*
 * Wraps an image for the scripting layer and backs the image API's operations: construction,
 * decoding, cropping and tiling, scaling, rotating, re-encoding and writing to the device gallery.
 * Every instance keeps its pixels in one RawBytes field, and most operations call decodeBitmap to
 * turn that content back into a Bitmap, then replace the field with the result. The width, height
 * and mimeType fields cache what the last decode found, with -1 meaning not yet known. Gallery
 * lookups and writes go through PermissionManager and BitmapLoader, and gallery writes run on a
 * MediaWriteTask thread. That thread reports back by posting callback messages to the VM thread
 * handler.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.RecoverableSecurityException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import app.ui.FlexLayout.ScrollContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Set;

public class ImageWrapper extends KonyJSObject {
    /**
     * Single source of the image content; every constructor, crop, scale, rotate and compress
     * replaces it rather than mutating it.
     */
    private RawBytes rawBytes;
    private String mimeType;
    /**
     * Cached pixel width, -1 until a decode or a transform sets it; getWidth decodes bounds only
     * when it still holds -1.
     */
    private int width = -1;
    private int height = -1;
    
    /**
     * Accepts raw bytes from script and fails fast through validateBitmap if they do not decode to
     * a bitmap.
     */
    public ImageWrapper(RawBytes rawBytes, long jsObj) {
        this.rawBytes = rawBytes;
        b_3 = jsObj;
        validateBitmap();
    }
    
    public ImageWrapper(String resource, long jsObj) {
        // Looks the resource up as a skin drawable; anything that is not a BitmapDrawable with a
        // bitmap leaves rawBytes null, so validateBitmap then throws error 1000.
        Drawable imageDrawable = com.solvavo.api.ui.Skin.getDrawableByName(resource);
        if(imageDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)imageDrawable;
            if(bitmapDrawable.getBitmap() != null)
                rawBytes = new RawBytes(bitmapDrawable.getBitmap(), 0l);
        }
        
        b_3 = jsObj;
        validateBitmap();
    }
    
    /**
     * Shares the source image's RawBytes object, then re-validates, which replaces this instance's
     * field with a fresh wrapper around the decoded bitmap.
     */
    public ImageWrapper(ImageWrapper image, long jsObj) {
        this.rawBytes = image.rawBytes;
        b_3 = jsObj;
        validateBitmap();
    }

    public ImageWrapper(Bitmap bitmap, long jsObj) {
        this.rawBytes = new RawBytes(bitmap, 0l);
        b_3 = jsObj;
        validateBitmap();
    }

    /**
     * Fully decodes the current content and throws LuaError 1000 when there is no content or the
     * decode yields null. On success the content is always rewrapped as a Bitmap-backed RawBytes,
     * so later operations skip byte decoding. Content types 1003 and 1005 are first passed through
     * BitmapLoader.prepareBitmap with the original content, and width and height are taken from
     * its result.
     */
    private void validateBitmap() {
        boolean isValidBitmap = true;
        Bitmap bitmap = null;
        if(this.rawBytes == null) {
            isValidBitmap = false;

        }else {
            // A full decode (not bounds-only) is needed here because the bitmap itself becomes the
            // new content below.
            bitmap = decodeBitmap(false);
            if(bitmap == null) {
                isValidBitmap = false;
            } else {
                int contentType = this.rawBytes.getContentType();
                
                if(contentType == 1003 || contentType == 1005) {
                    bitmap = BitmapLoader.prepareBitmap(this.rawBytes.getContent(), bitmap);
                    this.width = bitmap.getWidth();
                    this.height = bitmap.getHeight( );
                }
                
                this.rawBytes = new RawBytes(bitmap, 0l);
            }
        }
        if (!isValidBitmap) {
            throw new LuaError(1000, "Error", "Unable to create image from given raw bytes");
        }
    }

    /**
     * Snapshots the whole widget view, including any part outside the screen. Widgets still in the
     * backup state throw error 1001. If no bitmap can be produced, the constructor returns without
     * throwing and rawBytes stays null.
     */
    public ImageWrapper(LuaWidget widget, long jsObj) {
        int widgetState = widget.getWidgetState();
        //Throw an error if widget is not initialized.
        if(widgetState == LuaWidget.KONY_WIDGET_BACKUP)
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");

        View v = widget.getWidget();
        Bitmap viewBitmap = null;

        try {
            // check if v is instance of ScrollContainer then create bitmap on view cache
            if (v instanceof ScrollContainer) {
              // Scroll containers are captured through the view drawing cache; the cache is
              // enabled only for the copy and disabled again right after it.
              v.setDrawingCacheEnabled (true);
              viewBitmap = Bitmap.createBitmap(v.getDrawingCache());
              v.setDrawingCacheEnabled(false);
            }
            // else if v is not instance of ScrollContainer create bitmap directly
            else
            {
               boolean mIsHardwareAccelerated = false;
               try{
                    // The isHardwareAccelerated check is made reflectively, and any failure is
                    // logged and treated as not accelerated.
                    Method m = View.class.getMethod("isHardwareAccelerated");
                    mIsHardwareAccelerated = (Boolean) m.invoke(v);
                }catch(Exception e){
                    KonyApplication.getLogger().log(0, "Image",e.getMessage());
                }
                // When the view reports no hardware acceleration, its layer type is switched to
                // hardware around the bitmap allocation and set back to software afterwards. In
                // both branches the canvas then receives a view-sized ARGB_8888 bitmap.
                if(!mIsHardwareAccelerated) {
                  v.postInvalidateDelayed(1);
                  v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                  viewBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                  v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }else
                  viewBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas();
                c.setBitmap(viewBitmap);
                v.draw(c);
            }
        } catch(OutOfMemoryError etoom){
            viewBitmap = null;            
                KonyApplication.getLogger().log(2, "Image","OutOfMemoryError");
            
        }catch(Exception e){
            viewBitmap = null;
            
                KonyApplication.getLogger().log(2, "Image",e.getMessage());
        
        }
        if (viewBitmap != null) {
            this.rawBytes = new RawBytes(viewBitmap, 0l);
            b_3 = jsObj;
        } else {
            return;
        }
    }

    /**
     * Captures only the on-screen part of the widget by rendering the activity's whole root view
     * and cutting out the widget's global visible rectangle. The snapshotOfVisiblePartOfWidget
     * flag is not read; choosing this constructor selects the behaviour. A widget with no visible
     * area is logged and leaves rawBytes null.
     */
    public ImageWrapper(LuaWidget widget, boolean snapShotOfVisiblePartOfWidget, long jsObj) {
        int widgetState = widget.getWidgetState();
        //Throw an error if widget is not initialized.
        if(widgetState == LuaWidget.KONY_WIDGET_BACKUP)
            throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");

        View v = widget.getWidget();
        // A one-element array lets the UI-thread runnable hand its result back to this thread.
        final Bitmap[] viewBitmap = new Bitmap[1];

        final Rect offsetViewBounds = new Rect();
        // getGlobalVisibleRect fills the rectangle in window coordinates and returns false when
        // nothing of the view is visible.
        boolean nonEmptyRect = v.getGlobalVisibleRect(offsetViewBounds);
        if(!nonEmptyRect) {
            KonyApplication.getLogger().log(2, "Image","Cannot create image from widget that is out of bounds");
            return;
        }
        
        WaitableRunnable  uirunnable = new WaitableRunnable (new Runnable() {        
          public void run() {
            try{
                // Rect edges become a size here, so bounds of left 10, top 20, right 110, bottom
                // 70 give a 100x50 crop starting at (10, 20) of the root bitmap.
                int allocationWidth  = offsetViewBounds.right-offsetViewBounds.left;
                int allocationHeight = offsetViewBounds.bottom-offsetViewBounds.top;
               
                // Drawing happens on the UI thread, and the root bitmap is as large as the decor
                // view's root, so its coordinates match the window coordinates of the visible
                // rectangle.
                View rv = ((AppCompatActivity)KonyMain.getActContext()).getWindow().getDecorView().getRootView();
                Bitmap rootBmp = Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas rootCv = new Canvas(rootBmp);
                rv.draw(rootCv);
               
                viewBitmap[0] = Bitmap.createBitmap(rootBmp, offsetViewBounds.left, offsetViewBounds.top, allocationWidth, allocationHeight);
            
            } catch(OutOfMemoryError etoom){
                viewBitmap[0] = null;              
              
                    KonyApplication.getLogger().log(2, "Image","OutOfMemoryError");
              
            }catch(Exception e){
                viewBitmap[0] = null;
                
                    KonyApplication.getLogger().log(2, "Image",e.getMessage());
              
            }
          }
        });
        // The runnable is posted to the UI thread and await blocks this thread until it has run,
        // so viewBitmap[0] is read only after the capture finished or failed.
        KonyMain.postToUiThreadReportingErrors(uirunnable);
        uirunnable.await();
        if (viewBitmap[0] != null) {
            this.rawBytes = new RawBytes(viewBitmap[0], 0l);
            b_3 = jsObj;
        } else {
            return;
        }
    }

    /**
     * Decodes the bitmap from the rawbytes.
     * If decodebounds is set as true then encoded data is not decoded into a bitmap.
     * And width,height and mimeType provide the decoded info.
     *
     * @return Bitmap
     * */
    private Bitmap decodeBitmap (boolean decodebounds) {
        // Locals start at -1/null and are written to the fields at the end, so every call
        // overwrites the cached size and mime type even when it finds nothing.
        Bitmap decodedBitmap = null;
        int width = -1;
        int height = -1;
        String mimeType = null;
        if(this.rawBytes != null) {
            int contentType = this.rawBytes.getContentType();
            // Content of type 1004 is already a Bitmap: it is returned as is, its size is read
            // directly, and mimeType stays null even in bounds mode.
            if(contentType == 1004) {
                decodedBitmap = (Bitmap)this.rawBytes.getContent();
                width = decodedBitmap.getWidth();
                height = decodedBitmap.getHeight();
            } else if (contentType == 1005) {
                byte[] Bytes = (byte[])this.rawBytes.getContent();
                BitmapFactory.Options options = new BitmapFactory.Options();

                // With decodebounds true BitmapFactory returns null but still fills outWidth,
                // outHeight and outMimeType, which is how getWidth, getHeight and encodeToRawBytes
                // learn the size and format without allocating pixels.
                options.inJustDecodeBounds = decodebounds;
                decodedBitmap = BitmapFactory.decodeByteArray(Bytes, 0, Bytes.length, options);
                width = options.outWidth;
                height = options.outHeight;
                mimeType = options.outMimeType;
            } else {
                // Any other content type is read through a stream opened on the RawBytes; an
                // IOException is logged, leaves the size at -1 and clears mimeType, and the stream
                // is closed in every case.
                InputStream stream = null;
                try {
                    stream = this.rawBytes.openStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = decodebounds;
                    decodedBitmap = BitmapFactory.decodeStream(stream, null, options);
                    width = options.outWidth;
                    height = options.outHeight;
                    mimeType = options.outMimeType;
                } catch(IOException e) {
                    KonyApplication.getLogger().log(0, "Image", "Unable to decode bitmap bounds: " + e);
                    mimeType = null;
                } finally {
                    CommonUtil.closeQuietly(stream);
                }
            }
        }
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        return decodedBitmap;
    }

    /**
     * Splits the image into an xTiles by yTiles grid of equal tiles and crops them in one pass.
     * Counts of zero or below become 1. Tile size uses integer division, so leftover pixels at the
     * right and bottom are not in any tile; for example a 101x50 image split 2x1 gives two 50x50
     * tiles and drops the last column.
     */
    public static ImageWrapper[] splitIntoTiles(ImageWrapper image, int xTiles, int yTiles) {
        if(xTiles <= 0)
            xTiles = 1;
        if(yTiles <= 0)
            yTiles = 1;

        int width = image.getWidth();
        int height = image.getHeight();

        int widthPerTile  = width / xTiles;
        int heightPerTile = height / yTiles;
        Rect[] tiles = new Rect[xTiles * yTiles];

        // Tiles are numbered column by column: y advances in the inner loop, so with 2x3 tiles
        // index 1 is column 0, row 1 and index 3 is column 1, row 0.
        for(int x =0, tileNo = 0; x < xTiles ; x++) {
            for(int y = 0; y < yTiles ; y++, tileNo++) {
                Rect tile = new Rect();
                tile.left = x * widthPerTile ;
                tile.top = y * heightPerTile;
                // In the Rect convention used by cropBitmaps, right and bottom carry the tile
                // width and height, not edge coordinates.
                tile.right = widthPerTile;
                tile.bottom = heightPerTile;
                tiles[tileNo] = tile;
            }
        }

        return cropRegions(image, tiles);
    }

    /**
     * Returns null for a null image or a null or empty rectangle array. Otherwise it crops every
     * rectangle, where right and bottom are width and height. It wraps each result first in a
     * script RawBytes object and then in a script Image object, so each tile goes through the
     * normal script-side construction.
     */
    public static ImageWrapper[] cropRegions(ImageWrapper image, Rect[] rectsToCrop) {
        if(image == null || rectsToCrop == null || rectsToCrop.length == 0) {
            return null;
        }
        
        Bitmap[] croppedBitmaps = cropBitmaps(image.rawBytes, rectsToCrop);
        ImageWrapper[] croppedImages = new ImageWrapper[croppedBitmaps.length];

        for(int i=0; i<croppedBitmaps.length; i++) {
            Bitmap bitmap = croppedBitmaps[i];
            RawBytes rawBytes = (RawBytes)KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {bitmap});
            croppedImages[i] = (ImageWrapper) KonyJSVM.createJSObject("kony.image.Image", new Object[] {rawBytes});
        }
        return croppedImages;
    }

    /**
     * Crops out the given rect selection from given rawbytes.
     *
     * @param rawbytes bitmap rawbytes.
     * @param rectsToCrop rects to crop from given raw bytes.
     * @return Array of cropped bitmaps.
     * */
    private static Bitmap[] cropBitmaps(RawBytes rawbytes, Rect[] rectsToCrop) {
        Bitmap bitmap = null;
        BitmapRegionDecoder bRegionDecoder = null;

        /* Create bitmap from rawbytes and crop*/
        int contentType = rawbytes.getContentType();
        if(contentType == 1004) {
            Bitmap srcBitmap = (Bitmap)rawbytes.getContent();
            bitmap = srcBitmap;
        } else if (contentType == 1005) {
            byte[] Bytes = (byte[])rawbytes.getContent();
            try {
                // The shareable flag is passed as true.
                bRegionDecoder = BitmapRegionDecoder.newInstance(Bytes, 0, Bytes.length, true);
            } catch (IOException e) {
                KonyApplication.getLogger().log(0, "Image", "Failed to crop Image: " + e);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            }
        } else {
            InputStream stream = null;
            try {
                stream = rawbytes.openStream();
                bRegionDecoder = BitmapRegionDecoder.newInstance(stream, true);
            } catch(IOException e) {
                KonyApplication.getLogger().log(0, "Image", "Failed to crop Image: " + e);
                throw new LuaError(1000, "Error", "Failed to crop iamge");
            } finally {
                CommonUtil.closeQuietly(stream);
            }
        }

        Bitmap[] croppedBitmaps = null;
        if(bitmap == null && bRegionDecoder == null) {
            throw new LuaError(1000, "Error", "Failed to crop iamge");
        } else {
            int noOfImages = rectsToCrop.length;
            croppedBitmaps = new Bitmap[noOfImages];
            for (int i=0; i < noOfImages; i++) {
                Rect rect = rectsToCrop[i];
                Bitmap croppedBitmap = null;
                if(bitmap != null) {
                    // Bitmap.createBitmap takes x, y, width and height, so the rect fields are
                    // passed through unchanged.
                    croppedBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right, rect.bottom);
                } else if (bRegionDecoder != null) {
                    // decodeRegion needs edge coordinates, so width and height are added back: a
                    // rect of (10, 20, 30, 40) becomes the region from (10, 20) to (40, 60).
                    croppedBitmap = bRegionDecoder.decodeRegion(
                        new Rect(rect.left, rect.top, rect.left+rect.right, rect.top+rect.bottom), null);
                }

                if(croppedBitmap == null) {
                    if(bRegionDecoder != null) bRegionDecoder.recycle();
                    throw new LuaError(1000, "Error", "Failed to crop iamge");
                }
                croppedBitmaps[i] = croppedBitmap;
            }
        }
        if(bRegionDecoder != null) bRegionDecoder.recycle();
        return croppedBitmaps;
    }
    /**
     * Posts an error to the script callback as a message with what = 1, the callback as obj, and
     * the error code and message under key0 and key1. A nil callback sends nothing, so failures
     * are then silent.
     */
    public static void sendError(Object errorcallback, int errorcode, String message) {
        if(errorcallback != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = errorcallback;
            Bundle data = new Bundle(2);
            data.putSerializable("key0", errorcode);
            data.putSerializable("key1", message);
            msg.setData(data);
            KonyMain.getActContext();
            KonyMain.getVmThreadHandler().sendMessage(msg);
        }
    }

    /**
     * Posts a success message to the script callback with the saved image name under key0. It uses
     * the same what = 1 message shape as sendError and also skips nil callbacks.
     */
    public static void sendSuccess(Object successcallback, String ImageName) {
        if(successcallback != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = successcallback;
            Bundle data = new Bundle(1);
            data.putSerializable("key0", ImageName);
            msg.setData(data);
            KonyMain.getActContext();
            KonyMain.getVmThreadHandler().sendMessage(msg);
        }
    }
    
    /**
     * MediaStore.getExternalVolumeNames needs API 29, hence the lint suppression. Both callers
     * only reach it on API 29 or above.
     */
    @SuppressLint("NewApi")
    public static boolean isExternalVolumeAvailable() {
        Set < String > set = MediaStore.getExternalVolumeNames(KonyMain.getAppContext());
        if (set.contains("external_primary")) {
            return true;
        }
        return false;
    }

    /**
     * Looks up a gallery image by name, with an optional album, and returns it as a script
     * RawBytes wrapping the content Uri, or null when it is not found. A missing or non-string
     * imageName, or a non-string albumName, throws error 100.
     */
    public static Object findImageInGallery(Object params) {
        LuaTable imgparams = (LuaTable)params;
        String albumName = null;
        String imageName = null;
        Object param = null;
        if ((param = imgparams.getTable("imageName")) != LuaNil.nil && param instanceof String) {
            imageName = (String) param;
        } else {
            throw new LuaError(100, "Error", "ImageName is not specified/Invalid ImageName passed to kony.image.findImageInGallery()");
        }

        if((param = imgparams.getTable("albumName")) != LuaNil.nil) {
            if(param instanceof String) {
                albumName = (String) param;
            } else {
                throw new LuaError(100, "Error", "Inavalid albumname passed to kony.image.findImageInGallery()");
            }
        }

        Uri uri = null;
        // Up to API 31 the lookup runs only when ensurePermission for id 512 returns 50002; any
        // other status leaves uri null, so the method returns null rather than throwing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            int permissionsId = 512;
            int status = PermissionManager.ensurePermission(permissionsId, "permissionsDenied");
            if(status == 50002) {
                uri = findImageUri(albumName, imageName);
            }
        } else {//no permission requested above API 31
            uri = findImageUri(albumName, imageName);
        }

        if(uri != null) {
            return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {uri});
        } else {
            return null;
        }
    }

    /**
     * Chooses the MediaStore query by platform level. From API 29 the query is made only when the
     * primary external volume exists, and otherwise null is returned. Older levels use the legacy
     * query.
     */
    public static Uri findImageUri(String albumName, String imageName) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(isExternalVolumeAvailable()) {
                uri = BitmapLoader.queryImageUri(albumName, imageName);
            }
        } else {
            uri = BitmapLoader.queryImageUriLegacy(albumName, imageName);
        }
        return uri;
    }

    /**
     * Returns the image bytes in the requested encoding (0 PNG, 1 JPEG), re-compressing at full
     * quality only when the current format does not already match. A bounds-only decode fills
     * mimeType first. Bitmap-backed content always has a null mimeType, so any encoding other than
     * -1 forces a compress. Existing JPEG bytes asked for as JPEG are returned unchanged.
     */
    public RawBytes encodeToRawBytes(int encoding) {
        decodeBitmap(true);
        if(encoding != -1 && mimeType == null) {
            compress(encoding, 1);
        } else if(encoding == 1 && (!mimeType.equalsIgnoreCase("image/jpeg") && !mimeType.equalsIgnoreCase("image/jpg"))) {
            compress(encoding, 1);
        } else if(encoding == 0 && !mimeType.equalsIgnoreCase("image/png")) {
            compress(encoding, 1);
        }
        return (RawBytes)KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {this.rawBytes.getContent()});
    }

    public Bitmap getBitmap() {
        Bitmap decodeBitmap = decodeBitmap(false);
        if (decodeBitmap != null) {
            return decodeBitmap;
        } else {
            return null;
        }
    }

    /**
     * Lazily fills the cached width with a bounds-only decode; that decode also refreshes height
     * and mimeType.
     */
    public int getWidth() {
        if(width == -1) {
            decodeBitmap(true);
        }
        return width;
    }

    public int getHeight() {
        if(height == -1) {
            decodeBitmap(true);
        }
        return height;
    }

    /**
     * Crops in place. The last two arguments are a width and a height, not a right and bottom
     * edge, because they go through cropBitmaps' Rect convention. The cached size is updated from
     * the result.
     */
    public void crop(int x, int y, int width, int height) {
        Bitmap[] imgs = cropBitmaps(this.rawBytes, new Rect[] {new Rect(x, y, width, height)});
        if(imgs[0] != null) {
            this.rawBytes = new RawBytes(imgs[0], 0l);
            this.width = imgs[0].getWidth();
            this.height = imgs[0].getHeight();
        } else {
            throw new LuaError(1000, "Error", "Failed to crop image");
        }
    }

    /**
     * Scales both axes by the same factor with filtering, so 0.5 on a 200x100 image gives 100x50.
     * A failed decode or a null result throws error 1000.
     */
    public void scale(float factor) {
        Bitmap bnScale = decodeBitmap(false);
        if(bnScale != null) {
            Matrix matrix = new Matrix();
            matrix.setScale(factor, factor);
            bnScale = Bitmap.createBitmap(bnScale, 0, 0, bnScale.getWidth(), bnScale.getHeight(), matrix, true);
            if(bnScale != null) {
                this.rawBytes = new RawBytes(bnScale, 0l);
                this.width = bnScale.getWidth();
                this.height = bnScale.getHeight();
            } else {
                throw new LuaError(1000, "Error", "Failed to scale image.");
            }
        } else {
            throw new LuaError(1000, "Error", "Failed to scale image. Unable to decode source bitmap");
        }
    }

    /**
     * Compresses the bitmap and replaces the rawbytes with the encoded data.
     *
     * @param encoding Specify 0 for png and 1 for jpeg
     * @param compressionFactor Quality between 0 and 1. Sets to 1 if greater than 1 and sets to 0 if negative.
     * */
    public void compress(int encoding, float compressionFactor) {
        Bitmap bitmap = decodeBitmap(false);
        if(bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap.CompressFormat encodingFormat = Bitmap.CompressFormat.JPEG;
            if(compressionFactor > 1) {
                compressionFactor = 1;
            } else if (compressionFactor < 0) {
                compressionFactor = 0;
            }
            if(encoding == 0) {
                encodingFormat = Bitmap.CompressFormat.PNG;
            }
            boolean isSuccess = bitmap.compress(encodingFormat, (int)(compressionFactor *100), baos);

            if(isSuccess) {
                this.rawBytes = new RawBytes(baos.toByteArray(), 0l);
                this.width = -1;
                this.height = -1;
            } else {
                throw new LuaError(1000, "Error", "Failed to compress image.");
            }

        } else {
            throw new LuaError(1000, "Error", "Failed to compress image. Unable to decode source bitmap");
        }
    }

    /**
     * The angle is read from params[1] and converted to a Double; params[0] is not used here.
     * Fewer than two params throws error 100, and an angle that cannot be converted throws error
     * 101.
     */
    public void rotate2(Object[] params) {
        float angle = 0;
        if(params.length > 1) {
            Object obj = null;
            if(params[1]!= null && params[1] != LuaNil.nil && (obj = CommonUtil.convertType(params[1], 1)) != null) {
                Double value = (Double)obj;
                angle = value.floatValue();
            }
            if (obj != null) {
                Bitmap bmpDst = null;

                KonyApplication.getLogger().log(0, "Image", "Rotation Angle" + angle);
                // Only 0, 360 and -360 are treated as no rotation; other multiples of 360 still go
                // through a matrix rotation.
                if (Math.abs(angle) == 0 || Math.abs(angle) == 360) {
                    return;
                }
                try {
                    Bitmap bitmap = decodeBitmap(false);
                    if(bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(angle);
                        // The bitmap is rotated without filtering, and the result swaps dimensions
                        // for quarter turns, so 90 degrees on 200x100 gives 100x200. The content
                        // is replaced only when a new bitmap was actually produced.
                        bmpDst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        if (bmpDst != null && bmpDst != bitmap) {
                            this.rawBytes = new RawBytes(bmpDst, 0l);
                            this.width = bmpDst.getWidth();
                            this.height = bmpDst.getHeight();
                            bitmap = null;
                        }
                    } else {
                        KonyApplication.getLogger().log(0, "Image",  "Unable to decode bitmap");
                    }
                } catch (OutOfMemoryError etoom) {
                    KonyApplication.getLogger().log(0, "Image", etoom.getMessage());
                } catch (Exception e) {
                    KonyApplication.getLogger().log(0, "Image", e.getMessage());
                }
            } else{
                throw new LuaError(101, "Error", "Invalid angle type  passed to rotate,Expected:Type-Double");
            }
        } else {
            throw new LuaError(100, "Error", "Invalid no of parameters passed to rotate()");
        }
    }

    /**
     * Requires usable space in the public Pictures directory to be more than twice the bitmap's
     * in-memory size. For example, a 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes, so it needs
     * more than 8,000,000 bytes free. Zero free space always fails.
     */
    public boolean hasEnoughSpace(Bitmap bitmap) {
        File externalFilesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        long freeSpace = externalFilesDir.getUsableSpace();
        if ((freeSpace == 0) || (freeSpace <= bitmap.getByteCount() * 2))
            return false;
        else
            return true;
    }

    public boolean isExternalStorageWritable() {
        // Get the external storage state
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Validates the script parameter table, decodes the image, runs the permission, volume, space
     * and writability checks in that order, and then saves the bitmap to the gallery on a
     * MediaWriteTask thread. Type errors in the table throw error 100 synchronously. Later
     * failures are reported through the onFailure callback.
     */
    public void writeToMediaGallery2(final Object params) {
        LuaTable imgParams = null;
        String albumName = null;
        String imageName = null;
        boolean overwrite = false;
        Object onSuccessCallback = null;
        Object OnFailureCallback = null;
        String extensionType = null;
        boolean handleRecoverableException = false;

        if (params != null && params instanceof LuaTable) {
            Object param = null;
            imgParams = (LuaTable) params;

            if ((param = imgParams.getTable("albumName")) != LuaNil.nil) {
                if (param instanceof String) {
                    albumName = (String) param;
                } else {
                    throw new LuaError(100, "Error", "Invalid albumName passed to writeToMediaGallery()");
                }
            }
            if ((param = imgParams.getTable("imageName")) != LuaNil.nil) {
                if (param instanceof String) {
                    imageName = (String) param;
                } else {
                    throw new LuaError(100, "Error", "Invalid imageName  passed to writeToMediaGallery()");
                }
            }
            if ((param = imgParams.getTable("overwrite")) != LuaNil.nil) {
                // CommonUtil.toBoolean returns null for values it cannot read as a boolean, and
                // that is reported as error 100.
                Object val = CommonUtil.toBoolean(param);
                if (val != null) {
                    overwrite = (Boolean) val;
                } else {
                    throw new LuaError(100, "Error", "Invalid overwrite type passed to writeToMediaGallery()");
                }
            }

            // 0 maps to png, 1 maps to jpg, and any other number is rejected.
            if((param = imgParams.getTable("extensionType")) != LuaNil.nil) {
                Object obj = null;
                if((obj = CommonUtil.convertType(param, 1)) != null) {
                    Double extensiontypeValue = (Double)obj;
                    int intValue = extensiontypeValue.intValue();
                    if (intValue == 0) {
                        extensionType = "png";
                    } else if (intValue == 1) {
                        extensionType = "jpg";
                    } else {
                        throw new LuaError(100, "Error", "Invalid extensionType  passed to writeToMediaGallery()");
                    }
                } else {
                    throw new LuaError(100, "Error", "Invalid extension  passed to writeToMediaGallery()");
                }
            }

            // handleRecoverableException is only read when overwrite is true, and an invalid value
            // is only logged, leaving it false.
            if(overwrite) {
                if((param = imgParams.getTable("handleRecoverableException")) != LuaNil.nil) {
                    Object val = CommonUtil.toBoolean(param);
                    if (val != null) {
                        handleRecoverableException = (Boolean) val;
                    } else {
                        KonyApplication.getLogger().log(2, "Image", "Invalid handleRecoverableException type passed to writeToMediaGallery()");
                    }
                }
            }

            // Callbacks may be absent (nil) but, when given, must be script functions; both are
            // passed unchanged to sendError and sendSuccess.
            if((onSuccessCallback = imgParams.getTable("onSuccess")) != LuaNil.nil && !(onSuccessCallback instanceof Function)) {
                throw new LuaError(100, "Error", "Invalid onSuccess callback  passed to writeToMediaGallery()");
            }
            if((OnFailureCallback = imgParams.getTable("onFailure")) != LuaNil.nil && !(OnFailureCallback instanceof Function)) {
                throw new LuaError(100, "Error", "Invalid onFailure callback  passed to writeToMediaGallery()");
            }
        }

        // The image is decoded before any permission prompt, so an undecodable image fails with
        // code 3 without touching storage.
        Bitmap bmp = decodeBitmap(false);
        if(bmp == null) {
            sendError(OnFailureCallback, 3, "INVALID IMAGE OBJECT");
            return;
        }
        final Bitmap finalbmp = bmp;
        final String finalAlbumName = albumName;
        final String finalImageName = imageName;
        final boolean finaloverwrite = overwrite;
        final String finalextensionType = extensionType;
        final boolean finalhandleRecoverableException = handleRecoverableException;
        final Object finalOnFailure = OnFailureCallback;
        final Object finalOnSuccess = onSuccessCallback;

        // Up to API 31 permission id 1536 must yield status 50002. Any other status returns
        // without invoking either callback, and an exception from the check reports error 50001.
        // Above API 31 only the primary external volume is required.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            int permissionsId = 1536;
            int status;
            try {
                status = PermissionManager.ensurePermission(permissionsId, "denied");
                if(status != 50002)
                    return;
            } catch(Exception e) {
                KonyApplication.getLogger().log(0, "Image", "handlePermissionsSync Permission Denied");
                sendError(finalOnFailure, 50001, "Insufficient permissions");
                return;
            }
        } else if (!isExternalVolumeAvailable()) {//above API 31 the external primary volume must be available
            sendError(finalOnFailure, 3, "External primary volume not available");
            return;
        }

        // The space check uses the decoded bitmap's in-memory size as its estimate of the write.
        if(!hasEnoughSpace(bmp)) {
            sendError(finalOnFailure, 2, "Insufficient external storage memory");
            return;
        }

        if(!isExternalStorageWritable()) {
            sendError(finalOnFailure, 3, "EXTERNAL STORAGE IS NOT WRITABLE");
            return;
        }

        MediaWriteTask mediaWriteTask = new MediaWriteTask(finalbmp, finalAlbumName, finalImageName,
                                                           finaloverwrite, finalextensionType,
                                                           finalhandleRecoverableException,
                                                           finalOnSuccess, finalOnFailure);
        mediaWriteTask.start();
    }

    /**
     * Background thread that performs the gallery write and translates its outcome into the script
     * callbacks. All inputs are fixed at construction.
     */
    class MediaWriteTask extends Thread {
        private String albumName;
        private String imageName;
        private Boolean overwrite;
        private String extensionType;
        private Bitmap bitmap;
        private Object successCallback;
        private Object failureCallback;
        private Boolean handleRecoverableException;

        public MediaWriteTask(final Bitmap bmp, final String albumName, final String imageName,
                final boolean overwrite, final String extensionType,
                final boolean handleRecoverableException, Object onSuccessCallback, Object onFailureCallback) {

            bitmap = bmp;
            failureCallback = onFailureCallback;
            successCallback = onSuccessCallback;
            this.albumName = albumName;
            this.imageName = imageName;
            this.overwrite = overwrite;
            this.extensionType = extensionType;
            this.handleRecoverableException = handleRecoverableException;
        }
        public void run() {
            try {
                String retImageName;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From API 29 the MediaStore path also receives the callbacks and
                    // handleRecoverableException, so it can take part in reporting the result
                    // itself.
                    retImageName = BitmapLoader.saveToGallery(bitmap, albumName, imageName, overwrite, extensionType,
                                                    handleRecoverableException, successCallback, failureCallback);
                } else {
                    retImageName = BitmapLoader.saveToGalleryLegacy(bitmap, albumName, imageName, overwrite, extensionType);
                }

                // A non-null returned name means the write succeeded and is passed to onSuccess;
                // null maps to error code 3.
                if(retImageName != null) {//success
                    sendSuccess(successCallback, retImageName);
                } else {//error
                    sendError(failureCallback,3,"Failed to insert/update the image");
                }
            } catch(SecurityException secExp) {
                //on API 29 and above a RecoverableSecurityException is not reported through the failure callback here
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && secExp instanceof RecoverableSecurityException) {
                    return;
                }
                // Other security failures are reported with code 4 and the exception message; any
                // other exception uses code 3.
                sendError(failureCallback,4, secExp.getMessage());
            } catch(Exception ex) {
                sendError(failureCallback,3, ex.getMessage());
            }
        }
    }
}
