/*
 * Provides the kony.camera library, where releaseRawBytes is the only API that is handled: it
 * deletes the media behind a RawBytes object and then clears it. execute normalises the arguments
 * and passes them on. releaseRawBytes picks a deletion path from the URI scheme: a file URI
 * removes a file directly, or a cache file plus its thumbnail, and a content URI deletes the
 * MediaStore row.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.CameraWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;

import java.io.File;

public class CameraLib extends JSLibrary {

	/**
	 * Compared by reference with the interned api name in execute. String literals are interned,
	 * so equal text matches.
	 */
	public static String releaseApiName = "releaseRawBytes";
	
	// method to release the rawbytes object
	private void releaseRawBytes(Object[] params) {
		// Empty params or a nil first argument returns at once, and clear is not called.
		if ((params == null) || (params.length == 0)
				|| (params[0] == LuaNil.nil)) {
			return;
		}
		RawBytes rawBytes = (RawBytes) params[0];
		int contentType = rawBytes.getContentType();
		// Only URI content is deleted. Any other type is logged and is still cleared at the end.
		if (contentType == 1003) {	// URI content type
			final Uri imageUrl = (Uri) rawBytes.getContent();
			File mFile = null;
			File mDir = null;
			if ("file".equals(imageUrl.getScheme())) {
				// A file URI whose text contains /video is deleted at its own path. Other file
				// URIs are looked up by their last segment in the app cache directory.
				if(imageUrl.toString().contains("/video")){
					mFile = new File(imageUrl.getPath());
					if (mFile.exists())
						mFile.delete();
					
					KonyApplication.getLogger().log(3, "JSCameraLib", " EXIT kony.camera.releaseRawbytes "
							+ "via /video file type ");
					
				} else {
				
					mDir = KonyMain.getAppContext().getCacheDir();
					mFile = new File(mDir, imageUrl.getLastPathSegment());
					if (mFile.exists()) {
						if (mFile.delete()) {	// File successfully deleted
							// The thumbnail name inserts Thumb before the first dot, so photo.jpg
							// gives photoThumb.jpg. The thumbnail is only removed after the main
							// file was deleted.
							String ThumbImage = imageUrl.getLastPathSegment();
							int index = ThumbImage.indexOf(".");
							ThumbImage = ThumbImage.substring(0, index) + "Thumb"
									+ ThumbImage.substring(index, ThumbImage.length());
							mFile = new File(mDir, ThumbImage);
							if (mFile.exists()) {
								mFile.delete();
							}
						}
					}
					KonyApplication.getLogger().log(3, "JSCameraLib", " EXIT kony.camera.releaseRawbytes "
							+ "via file in cacheDir ");
				}
			} else if ("content".equals(imageUrl.getScheme())) {
				// parseId reads the trailing numeric id, which is appended to the external images
				// or video collection URI for the delete.
				long imageId = ContentUris.parseId(imageUrl);
				ContentResolver cr = KonyMain.getAppContext().getContentResolver();
				Cursor cursor = null;				
				Uri uri = null;
				
				if(imageUrl.toString().contains("/video")){
					// For video, the backing file path is read from the DATA column and that file
					// is deleted before the MediaStore row.
					String[] ss = new String[] { MediaStore.Video.Media.DATA };
					cursor = cr.query(imageUrl, ss, null, null, null);
					if ((cursor != null) && cursor.moveToFirst()) {
						String filePath = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Video.Media.DATA));
						cursor.close();
						if (filePath != null) {
							mFile = new File(filePath);
							if (mFile.exists())
								mFile.delete();
						}
					} else if (cursor != null) {
						cursor.close();
					}
					uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + imageId);
									
				} else {
					uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);				
				}
				
				cr.delete(uri, null, null);
				KonyApplication.getLogger().log(3, "JSCameraLib", " EXIT kony.camera.releaseRawbytes "
						+ "via content uri scheme ");
				
			}
		} else {

			KonyApplication.getLogger().log(3, "JSCameraLib", " EXIT kony.camera.releaseRawbytes "
					+ "params should be URI type ");
		}

		rawBytes.clear();	// clear the byte array.

		return;
	}

	public String getNameSpace() {
		return "kony.camera";
	}

	@Override
	public final Object[] execute(String api, Object[] params) {
		KonyApplication.getLogger().log(1, "JSCameraLib",
				" ENTER kony.camera. " + api);

		Object[] retValue = null;
		api = api.intern();

		if (api == releaseApiName) {
			
			Object[] newParams = null;
			// When params[0] is CameraWidget, the RawBytes arrive in params[1] and are shifted into position
			// 0.
			if((params.length > 1) && (params[0] instanceof CameraWidget)) {
				newParams = new Object[1];
				newParams[0] = params[1];
			} else {
				newParams = params;
			}
			releaseRawBytes(newParams);
		} 
				
		return retValue;
	}
}
