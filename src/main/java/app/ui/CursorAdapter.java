/*
 * Adapts an Android Cursor to the IKonySQLCursor interface, forwarding moves, counts, column names
 * and reads to it. The constructor records whether the cursor is an AbstractWindowedCursor, and
 * the column type checks depend on that subclass. Numeric reads turn column text into a Double
 * where they can and fall back to the raw string.
 */
package app.ui;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;

import com.solvavo.api.db.IKonySQLCursor;

public class CursorAdapter implements IKonySQLCursor{
	private Cursor cursor;
	boolean windowedCursor = true;
	
	
	public CursorAdapter(Cursor cursor) {
		this.cursor = cursor;
		if(!(cursor instanceof AbstractWindowedCursor)){
			windowedCursor = false;
		}
	}

	public void close() {
          cursor.close();
	}
	public boolean moveToFirst() {
         return cursor.moveToFirst();
	}
	public boolean moveToNext() {
         return cursor.moveToNext();
	}
	public int getColumnCount() {
	    return cursor.getColumnCount();
	}
	public int getCount(){
     return cursor.getCount();
	}
	public String getColumnName(int arg0) {
        return cursor.getColumnName(arg0);
	}

	/**
	 * Casts without checking, so a cursor that is not windowed throws ClassCastException here;
	 * callers check isInstanceOfAbstractWindowedCursor first. isFloat, isLong, isBlob and isNull
	 * follow the same rule.
	 */
	public boolean isString(int columnIndex) {
		return ((AbstractWindowedCursor)cursor).isString(columnIndex);
	}

	public String getString(int arg0) {
          return cursor.getString(arg0);
	}

	public boolean isFloat(int columnIndex) {
		return ((AbstractWindowedCursor)cursor).isFloat(columnIndex);
	}

	public Object getFloat(int arg0) {
		 Object ret = null;		 
	     try {
	    	 double value = cursor.getDouble(arg0);
			ret = new Double(value);
		} catch (Exception e) {
			// When getDouble fails the column text is parsed instead, e.g. "2.5" gives 2.5; text
			// that does not parse is returned as it is.
			String value = cursor.getString(arg0);
			try {
				ret = Double.parseDouble(value);
			} catch (Exception e2){
				ret = value;
			}
		}
	      return ret;
	}

	public boolean isLong(int columnIndex) {
		return ((AbstractWindowedCursor)cursor).isLong(columnIndex);
	}

	public Object getLong(int arg0) {
		 Object ret = null;
	   	 String value = cursor.getString(arg0);
	     try {
			  // Gives a Double even for whole numbers, e.g. "42" gives 42.0; if getString gave
			  // null, parseDouble throws and null is returned.
			  ret =  Double.parseDouble(value);
			  } catch (Exception e) {		        
				  ret = value;
			  }
			  
	     return ret;

	}

	public boolean isBlob(int columnIndex) {		
		return ((AbstractWindowedCursor) cursor).isBlob(columnIndex);
	}

	public Object getBlob(int arg0) {
		return cursor.getBlob(arg0);
	}

	public boolean isNull(int columnIndex) {

		return ((AbstractWindowedCursor) cursor).isNull(columnIndex);
	}

	public int getColumnIndex(String arg0) {

		return cursor.getColumnIndex(arg0);
	}

	public boolean isInstanceOfAbstractWindowedCursor() {
		return windowedCursor;
	}
}
