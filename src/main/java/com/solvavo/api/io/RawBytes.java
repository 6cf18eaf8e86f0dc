/*
 * Wraps one piece of binary or text content (a file, stream, bitmap, content URI, byte array or
 * char array) behind a numeric content-type code that every accessor switches on. The constructors
 * set that code, and readText, openStream, getLocation, clone and the array getters each pick
 * their conversion from it. createJSObject lazily builds a single script-side wrapper around the
 * content, and clear() wipes array content, closes held streams and resets both the content and
 * that wrapper.
 */
package com.solvavo.api.io;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RawBytes extends KonyJSObject{

	private Object content;
	private static String TEXT_EXTENSIONS[] = {"txt","json","html","htm","xml", "log"};
	private static String LOG_TAG = "RawBytes";

	// Content type codes: 0 none, 1000 text file, 1001 and 1006 input streams, 1002 file,
	// 1003 uri, 1004 bitmap, 1005 byte array, 1007 char array.
	private int contentType = 0;

	private static String TEXT_KEY = "text";
	public static final int CONTENT_TYPE_BYTE_ARRAY = 1005;
	public static final int CONTENT_TYPE_CHAR_ARRAY = 1007;
	
	public int getContentType() {
		return this.contentType;
	}
	
	public RawBytes(Object content) {
		this(content,0);
	}

	/**
	 * Picks the type code by instanceof; a File starts as 1002 and markIfTextFile may raise it to
	 * 1000, while any unmatched class keeps type 0.
	 */
	public RawBytes(Object content, long jsObjectId) {
		this.content = content;
		this.b_3 = jsObjectId;
		if (content instanceof java.io.File) {
			this.contentType = 1002;
			markIfTextFile((java.io.File) content);
		}
		else if (content instanceof java.io.InputStream) {
			this.contentType = 1001;
		}
		else if (content instanceof android.graphics.Bitmap) {
			this.contentType = 1004;
		}
		else if (content instanceof android.net.Uri) {
			this.contentType = 1003;
		}
		else if (content instanceof byte[]) {
			this.contentType = CONTENT_TYPE_BYTE_ARRAY;
		}
		else if (content instanceof char[]) {
			this.contentType = CONTENT_TYPE_CHAR_ARRAY;
		}
	}

	/**
	 * Stores the given code as is, with no check against the content's class; in this class it is
	 * the only way to get type 1006.
	 */
	public RawBytes(Object content,int contentType, long jsObjectId) {
		this.content = content;
		this.contentType = contentType;
		this.b_3 = jsObjectId;
	}

	private void markIfTextFile(java.io.File fileContent) {
		String name = fileContent.getName();
		// The extension is everything after the last dot and is matched case-sensitively, so
		// "notes.txt" and "notes.old.txt" become type 1000 but "NOTES.TXT" stays 1002.
		int lastDot = name.lastIndexOf(".");
		String ext = null;
		if(lastDot != -1)
			ext = name.substring(lastDot+1).intern();
		else
			ext = "".intern();
		for(int i = 0,n = TEXT_EXTENSIONS.length; i < n; ++i) {
			if(ext == TEXT_EXTENSIONS[i]) {
				this.contentType = 1000;
				break;
			}
		}
	}
	
	private KonyJSObject jsObject = null;

	/**
	 * The wrapper is built once under the lock and reused; after clear() resets it, the next call
	 * builds a new one around the now-null content.
	 */
	public Object createJSObject() {
		synchronized(this) {
			if(jsObject == null)
				jsObject = KonyJSVM.createJSObject("kony.types.RawBytes",new Object[]{content});
		}
		return jsObject;
	}

	public String readText() {
		String retVal = null;
		int contentType = this.contentType;
		if(contentType == 1000) {
			java.io.File file = (java.io.File) content;
			long fileSize = file.length();
			if(fileSize == 0)
				return "";
			// The buffer is sized to the file but capped, so a 500-byte file gets a 500-char
			// buffer and a 20000-byte file gets 8192.
			int buffSize =  (int) (fileSize  < 8192 ? fileSize : 8192);
			BufferedReader fileRead = null;
			try {
				fileRead = new BufferedReader(new FileReader(file), buffSize);
				StringBuffer fileBuffData = new StringBuffer();
				String String;
				// readLine strips line terminators, so the lines are joined with no separators.
				while ((String = fileRead.readLine()) != null) {
					fileBuffData.append(String);
				}
				retVal = fileBuffData.toString();
			}
			catch (java.io.FileNotFoundException e) {
				KonyApplication.getLogger().log(2, LOG_TAG, "readText could not open the file: " + e.getMessage());
			}
			catch (java.io.IOException e) {
				KonyApplication.getLogger().log(2, LOG_TAG, "readText could not read the file: " + e.getMessage());
			}
			finally {
				CommonUtil.closeQuietly(fileRead);
			}
		}
		else if(contentType == CONTENT_TYPE_BYTE_ARRAY) {
				// Byte arrays are decoded with the platform default charset; types other than
				// 1000, 1005 and 1007 fall through and return null.
				retVal = new String((byte[]) content);
		}else if(contentType == CONTENT_TYPE_CHAR_ARRAY) {
			retVal = new String((char[]) content);
	}
		return retVal;
	}

	// Reads the whole content stream as text.
	public String readStreamText(){
		String retVal = null;
		BufferedReader fileRead = null;
			try {
				// Content is cast to InputStream whatever the type code; closing the reader in
				// finally also closes the held stream, so it cannot be read a second time, and a
				// read error yields null.
				fileRead = new BufferedReader(new InputStreamReader((InputStream)content), 8192);
				StringBuffer fileBuffData = new StringBuffer();
				String String;
				while ((String = fileRead.readLine()) != null) {
					fileBuffData.append(String);
				}
				retVal = fileBuffData.toString();
			}
			catch (java.io.FileNotFoundException e) {
			}
			catch (java.io.IOException e) {
			}
			finally {
				CommonUtil.closeQuietly(fileRead);
			}
		return retVal;
	}

	public InputStream openStream() throws java.io.IOException {
		InputStream retStream = null;
		int contentType = this.contentType;
		// File types open a new FileInputStream on each call, which the caller must close; stream
		// types hand back the one held stream.
		if(contentType == 1002 || contentType == 1000) {
			java.io.File file = (java.io.File) content;
			retStream = new java.io.FileInputStream(file);
		}
		else if(contentType == 1001 || contentType == 1006) {
			retStream = (InputStream) content;
		}
		else if(contentType == 1004) {
			Bitmap bitmap=(Bitmap)content;
			ByteArrayOutputStream blob = new ByteArrayOutputStream();
	        // Bitmaps are compressed to PNG in memory at quality 100 and served from that copy.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
	        InputStream byteStream=null;
        	byteStream=new ByteArrayInputStream(blob.toByteArray());
        	CommonUtil.closeQuietly(blob);
        	retStream=byteStream;
		}
		else if(contentType == CONTENT_TYPE_BYTE_ARRAY) {
			retStream=new ByteArrayInputStream((byte[])content);
		}
		else if(contentType == 1003) {
			String uri =content.toString();
			// URIs under the contacts content URI are read as the contact's photo; any other URI
			// goes through the content resolver.
			if(uri.startsWith(ContactsContract.Contacts.CONTENT_URI.toString()))
				retStream = ContactsContract.Contacts.openContactPhotoInputStream(KonyMain.getAppContext().getContentResolver(),(Uri)content);
			else
				retStream = KonyMain.getAppContext().getContentResolver().openInputStream((Uri)content);
		}else if(contentType == CONTENT_TYPE_CHAR_ARRAY) {
			char[] charInput = (char[]) content;
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			// Chars are encoded as UTF-8, so {'é'} becomes a two-byte stream; type 0 leaves
			// retStream null.
			OutputStreamWriter wOut = new OutputStreamWriter(bOut, Charset.forName("UTF-8").newEncoder());
			PrintWriter writer = new PrintWriter(wOut);
			writer.print(charInput);
			writer.close();
			retStream=new ByteArrayInputStream(bOut.toByteArray());
	}
		
		return retStream;
	}
	
	public void clear() {
		if(content == null)
			return;
		int contentType = this.contentType;
		// Only stream content is closed and only array content is overwritten, with '0'
		// characters, before the reference is dropped; afterwards type 0 makes every accessor
		// return null.
		if(contentType == 1001 || contentType == 1006) {
				CommonUtil.closeQuietly((InputStream)content);
		}
		else if(contentType == 1004) {
			Bitmap bitmap = (Bitmap)content;
		}
		else if(contentType == CONTENT_TYPE_CHAR_ARRAY){
			Arrays.fill((char[])content, '0');
		}
		else if(contentType == CONTENT_TYPE_BYTE_ARRAY) {
			Arrays.fill((byte[])content, (byte) '0');
		}
		content = null;
		this.contentType = 0;
		// Uses the same lock as createJSObject so the wrapper is not rebuilt in the middle of
		// being reset.
		synchronized(this) {
		jsObject = null;
		}
	}
	
	@Override
	public Object getTable(Object key) {
		Object retVal = null;
		// A non-String key throws ClassCastException; interning lets "text" match TEXT_KEY by
		// reference, and every other key yields null.
		String keyString = ((String) key).intern();
		if(keyString == TEXT_KEY) {
			retVal = readText();
		}
		return retVal;
	}

	public Object getContent() {
		return content;
	}
	
	public Object getLocation() {
		int contentType = this.contentType;
		// Gives the URI string or the file's absolute path; for every other type, including after
		// clear(), it gives null.
		if(contentType == 1003) {
			return ((android.net.Uri)content).toString();
		}
		else if(contentType == 1002 || contentType == 1000) {
			return ((File)content).getAbsolutePath();
		}
		else
			return null;
	}

	/**
	 * The script object is built around the clone's copied array, so the original and the new
	 * object share no storage; non-array content gives null.
	 */
	public Object cloneToJSObject() {
		RawBytes clone = this.clone();
		if(clone == null)
			return null;
		return KonyJSVM.createJSObject("kony.types.RawBytes",new Object[]{clone.getContent()});
	}
	
	@Override
	public RawBytes clone() {
		Object content = this.content;
		if(content == null)
			return null;
		int type = this.contentType;
		// Only array content is copied; every other type clones to null. The copy gets a
		// handle (b_3) of 0.
		if(type == CONTENT_TYPE_BYTE_ARRAY || type == CONTENT_TYPE_CHAR_ARRAY) {
			Object newContent = null;
			int length=0;
			if(type==CONTENT_TYPE_CHAR_ARRAY){
				length=((char[])content).length;
				newContent=new char[length];
			}
			else if(type==CONTENT_TYPE_BYTE_ARRAY){
				length=((byte[])content).length;
				newContent=new byte[length];
			}
			System.arraycopy(content, 0, newContent, 0, length);
			// The one-argument constructor detects the array type again from the copy's class.
			return new RawBytes(newContent);
		}
		return null;

	}
	
	
	/**
	 * returns a copy of the content as UTF-8 bytes.
	 * content can be of type CHAR_ARRAY/BYTE_ARRAY only, otherwise null is returned.
	 */

	public byte[] getByteArray( ) {
		byte[] data = null;
		// Logged on every call at level 0, before the null check.
		KonyApplication.getLogger().log(0, LOG_TAG,
				"getByteArray is called with content of type :: " + contentType);
		if (content == null) {
			KonyApplication.getLogger().log(2, LOG_TAG,
					"mObj is null");
			return null;
		}
		if (contentType == CONTENT_TYPE_CHAR_ARRAY) {
			char[] charInput = (char[]) content;
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			// Char content is encoded to UTF-8 bytes here, while byte content is copied unchanged
			// below.
			OutputStreamWriter wOut = new OutputStreamWriter(bOut, Charset
					.forName("UTF-8").newEncoder());
			PrintWriter writer = new PrintWriter(wOut);
			writer.print(charInput);
			writer.close();
			data = bOut.toByteArray();
		} else if (contentType == CONTENT_TYPE_BYTE_ARRAY) {
			int length = ((byte[]) content).length;
			data = new byte[length];
			System.arraycopy(content, 0, data, 0, length);
		} else {
			KonyApplication.getLogger().log(2, LOG_TAG,
					"The content type is neither char array nor byte array and hence returning null.");
		}

		return data;
	}
	
	/**
	 * returns a copy of the content as chars, decoding byte content as UTF-8.
	 * content can be of type CHAR_ARRAY/BYTE_ARRAY only, otherwise null is returned.
	 */
	public char[] getCharArray( ) {
		char[] data = null;
		KonyApplication.getLogger().log(0, LOG_TAG,
				"getCharArray is called with content of type :: " + contentType);
		if (content == null) {
			KonyApplication.getLogger().log(2, LOG_TAG,
					"mObj is null");
			return null;
		}
		
	    if (contentType == CONTENT_TYPE_BYTE_ARRAY) {
			ByteBuffer byteBuffer = ByteBuffer.wrap((byte[]) content);
			// Malformed byte sequences are decoded to replacement characters.
			CharBuffer charBuffer = StandardCharsets.UTF_8.decode(byteBuffer);
			// The decoder's backing array can be longer than the decoded text, so only length
			// chars are copied; the backing array is then overwritten.
			data = Arrays.copyOf(charBuffer.array(), charBuffer.length());
			Arrays.fill(charBuffer.array(), '0');
		} else if (contentType == CONTENT_TYPE_CHAR_ARRAY) {
			int length = ((char[]) content).length;
			data = new char[length];
			System.arraycopy(content, 0, data, 0, length);
		} else {
			KonyApplication.getLogger().log(2, LOG_TAG,
					"The content type is neither char array nor byte array and hence returning null.");
		}

		return data;
	}
	
	/**
	 * sets the char[] as the content, only when the content type is char array.
	 * The previous char[] content is filled with '0' characters.
	 */
	public void setCharArray(char[] charData){
		// Ignored unless the content is already a char array, so it does nothing after clear();
		// the caller's array is stored without a copy.
		if(charData == null || this.contentType != CONTENT_TYPE_CHAR_ARRAY)
			return;
		if(this.content != null)
			Arrays.fill((char[])this.content, '0');
		this.content = charData;
	}
}
