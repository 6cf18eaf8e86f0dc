/*
 * Converts an image's EXIF metadata into a LuaTable holding location, capture time as text and in
 * milliseconds, EXIF version, width, height and orientation. A null input yields null.
 */
package app.ui;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExifHelper {
	/**
	 * Keys pair by position with exifTagNames, so both arrays must keep the same order and length.
	 */
	public static final String[] exifKeys  = new String []{"width", "height", "orientation"};
	public static final String[] exifTagNames  = new String []{ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH, ExifInterface.TAG_ORIENTATION};
	public ExifHelper() {
		
	}
	
	public static LuaTable toLuaTable(ExifInterface exifInterface)
	{
		if(exifInterface==null){
			return null;
		}
		LuaTable exifMetaData = new LuaTable();
		double[] latlong = new double[2];
		LuaTable location = new LuaTable(0,2);
		latlong = exifInterface.getLatLong();
		// Without coordinates, latitude and longitude are set to empty strings rather than left
		// out.
		if (latlong != null){
			 location.setTable("latitude", latlong[0]);
			 location.setTable("longitude", latlong[1]);
		}else{
			location.setTable("latitude", "");
			location.setTable("longitude", "");
		}
		exifMetaData.setTable("location", location);//placing location
		String dateTime = null;
		// The original capture time is preferred, with the general date-time tag as the fallback.
		if ((dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)) == null){
			dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
		}
		// Appending "" turns a missing time into the text "null".
		exifMetaData.setTable("dateTime", dateTime+"");

		Long timeInMilliSeconds = (long) -1;
		if (!TextUtils.isEmpty(dateTime)){
			// The pattern matches the colon-separated EXIF date layout; with no zone set, parsing
			// uses the default time zone.
			SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		    Date utcDate = null;
		    try {
		    	utcDate = utcFormat.parse(dateTime);
		    } catch (ParseException e) {
		    	KonyApplication.getLogger().log(2, "ExifInterfaceUtil","date parse exception ::"+e.getMessage()+"time ::"+dateTime);
			}
		    if(utcDate != null){
		    	timeInMilliSeconds = utcDate.getTime();
		    	exifMetaData.setTable("dateTimeInMilliSeconds", timeInMilliSeconds.doubleValue());
		    }else{
				// A time that fails to parse still gets the key, as an empty string, while an
				// empty time gets no key.
				exifMetaData.setTable("dateTimeInMilliSeconds", "");
			}
		}
		String exifVersion = exifInterface.getAttribute(ExifInterface.TAG_EXIF_VERSION);
		exifMetaData.setTable("exifVersion", exifVersion+"");
		
		int index = 0;
		for (String tag : exifTagNames){
			// A missing tag stores the ORIENTATION_UNDEFINED default, for width and height as well
			// as orientation.
			int attrValue = exifInterface.getAttributeInt(tag, ExifInterface.ORIENTATION_UNDEFINED);
			exifMetaData.setTable(exifKeys[index], attrValue);
			index++;
		}
		return exifMetaData;
	}
}
