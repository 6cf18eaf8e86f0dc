/*
 * Exposes a File array as an indexable object. The key "length" yields the file count, or 0 when
 * the array is null. A key made only of digits yields a FileHandle created for that entry, and any
 * other key yields null.
 */
package app.ui;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

public class FileArray extends KonyJSObject {

	private static String LENGTH_KEY = "length";
	private File[] files;
	public FileArray(File[] files, long jsObj) {
		this.files = files;
		this.b_3 = jsObj;
	}

	public FileHandle getFile(int index) {
		// An index outside the array returns null instead of throwing. For example, index 3 on a
		// three-file array returns null.
		if (index < 0 || index >= files.length) {
			return null;
		}
		return (FileHandle) KonyJSVM.createJSObject("kony.io.File", new Object[] { files[index] });
	}

	@Override
	public Object getTable(Object key) {
		String keyStr = ((String) key).intern();
		Object value = null;
		// Comparing with == works here because keyStr is interned and the literal behind
		// LENGTH_KEY is interned by the language.
		if (keyStr == LENGTH_KEY) {
			value = (files != null) ? files.length : 0;
		} else if (files != null && keyStr.matches("\\d+")) {
			value = getFile(Integer.parseInt(keyStr));
		}
		return value;
	}
}
