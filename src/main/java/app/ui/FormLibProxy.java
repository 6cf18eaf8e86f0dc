/*
 * Forwards form API calls to one library from WindowLibrary, created by the first constructor and
 * shared by every later instance.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class FormLibProxy extends JSLibrary {

	private static Library library;

	public FormLibProxy() {
		if (library != null)
			return;
		library = WindowLibrary.formLibrary();
	}
	@Override
	public String getNameSpace() {
		return "kony.ui.form";
	}

	@Override
	public final Object[] execute(String method, Object[] params) {
		method = method.intern();
		return library.execute(method, params);
	}

}
