/*
 * Forwards every call in its namespace to a WidgetApiLibrary, created once and shared by all
 * instances through a static field.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class CalendarLibrary extends JSLibrary {

	private static Library library = null;
	public CalendarLibrary() {
		
		// Later constructions reuse the library made by the first.
		if(library != null){
			return;
		}
		library= new WidgetApiLibrary() ;
	}
	
	@Override
	public String getNameSpace() {
		return "kony.ui.Calendar";//Name of the library
	}

	@Override 
	public final Object[] execute(String api, Object[] args) {	
		    Object[] retValue = null;

            api = api.intern();
            retValue = library.execute(api, args);
            return retValue;
        }
	}
