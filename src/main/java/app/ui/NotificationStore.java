/*
 * Persists notification actions, categories, category registrations and per-category properties in
 * a private SQLite database opened when the store is constructed. Each save method creates its
 * table on demand, then replaces any existing row by deleting it before inserting; the getters
 * read those rows back. Every SQLException is caught, so failures show up as skipped writes and as
 * null or empty results. Once the open fails or close runs, every method returns at once.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

public class NotificationStore { 
	/**
	 * Stays null if opening fails; every method checks it first and then does nothing.
	 */
	private SQLiteDatabase database = null;
	
	public NotificationStore() {
		try {
			database = KonyMain.getAppContext().openOrCreateDatabase("konynotification.db", Context.MODE_PRIVATE,
					null);
		} catch (SQLException e) {
		}
	}
	
	public void saveAction(Object actionId, Object actionLabel, Object actionImage, Double visibility) {
		String str = null;
		
		if(database == null) {
			return;
		}
		
		// Tables are created only by the save methods. A read before any save queries a missing
		// table, the SQLException is caught, and the getter returns its default.
		str = "CREATE TABLE IF NOT EXISTS ACTIONS(ACTIONID VARCHAR PRIMARY KEY, LABEL VARCHAR,IMAGE VARCHAR, VISIBLEON INTEGER);";
		try {
			database.execSQL(str);			
			// actionId must be a String because it is cast for the query arguments. Any other type
			// throws ClassCastException, which is not caught here.
			Cursor cursor = database.rawQuery("SELECT * FROM ACTIONS WHERE ACTIONID = ?;",
					new String[] {(String)actionId});
			boolean exists = cursor != null && cursor.getCount() > 0;
			if(cursor != null) {
				cursor.close();
			}
			// Delete-then-insert makes a repeat save with the same id replace the whole row. For
			// example, saving "reply" twice keeps only the second label, image and visibility.
			if(exists) {
				database.execSQL("DELETE FROM ACTIONS WHERE ACTIONID = ?;", new Object[] {actionId});
			}
			database.execSQL("INSERT INTO ACTIONS(ACTIONID, LABEL, IMAGE, VISIBLEON) VALUES (?,?,?,?);", new Object[] {actionId, actionLabel, actionImage, visibility});
		} catch (SQLException e) {
		}
	}
		
	public void saveCategory(Object categoryId, String actionIds) {
		String str = null;
		
		if(database == null) {
			return;
		}
		
		// CATEGORIES has no primary key, so the lookup and delete below are what keep one row per
		// category.
		str = "CREATE TABLE IF NOT EXISTS CATEGORIES(CATEGORYID VARCHAR, ACTIONIDS VARCHAR);";
		try {
			database.execSQL(str);			
			Cursor cursor = database.rawQuery("SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;",
					new String[] {(String)categoryId});
			boolean exists = cursor != null && cursor.getCount() > 0;
			if(cursor != null) {
				cursor.close();
			}
			if(exists) {
				database.execSQL("DELETE FROM CATEGORIES WHERE CATEGORYID = ?;", new Object[] {categoryId});
			}
			database.execSQL("INSERT INTO CATEGORIES (CATEGORYID, ACTIONIDS) VALUES (?,?);", new Object[] {categoryId, actionIds});
		} catch (SQLException e) {
		}
	}
	
	public void registerCategory(Object categoryId) {
		String str = null;
		
		if(database == null) {
			return;
		}
		
		str = "CREATE TABLE IF NOT EXISTS REGISTERS(CATEGORYID VARCHAR PRIMARY KEY);";
		try {
			database.execSQL(str);
			Cursor cursor = database.rawQuery("SELECT * FROM REGISTERS WHERE CATEGORYID = ?;", new String[] {(String)categoryId});
			boolean exists = cursor != null && cursor.getCount() != 0;
			if(cursor != null) {
				cursor.close();
			}

			if(exists) {
				return;
			}
			
			database.execSQL("INSERT INTO REGISTERS (CATEGORYID) VALUES (?);", new Object[] {categoryId});
		} catch (SQLException e) {
		}
	}
	
	public void saveProperties(Hashtable<String, Object> propertiesMap, Object categoryId) {
		String str = null;
		String key = null;
		Object value = null;
		Cursor cursor = null;
		
		if(database == null) {
			return;
		}
		
		Set<String> keySet = propertiesMap.keySet(); 
		
		try {
			str = "CREATE TABLE IF NOT EXISTS PROPERTIES(CATEGORYID VARCHAR, KEY VARCHAR, VALUE VARCHAR,"
					+ "PRIMARY KEY(CATEGORYID, KEY));";
			database.execSQL(str);
			for (String str_key : keySet) {
				key = str_key;
				value = propertiesMap.get(key);
				cursor = database.rawQuery("SELECT * FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;", 
						new String[] {(String)categoryId, key});
				
				// Runs once per key. Keys are matched together with categoryId, so the same key
				// under two categories gives two rows.
				boolean exists = cursor.getCount() > 0;
				cursor.close();
				if(exists) {
					database.execSQL("DELETE FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;",
							new Object[] {categoryId, key});
				}
				database.execSQL("INSERT INTO PROPERTIES (CATEGORYID, KEY, VALUE) VALUES (?,?,?);",
						new Object[] {categoryId, key, value});
			}
		} catch (SQLException e) {
		}
	}
	
	public String[] getCategoryActions(String categoryId) {
		Cursor cursor = null;
		String actionIds = null;
		if(database == null) {
			return null;
		}
		
		try {
			cursor = database.rawQuery("SELECT * FROM REGISTERS WHERE CATEGORYID = ?;", new String[] {categoryId});
			// A category counts only if registerCategory was called for it. The finally block
			// closes the cursor on this early return.
			if(cursor.getCount() <= 0) {
				return null;
			}
			cursor.close();
			cursor = database.rawQuery("SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;", new String[] {categoryId});
			if(cursor.moveToNext() != true) {
				return null;
			}
			// Action ids are stored colon-separated
			actionIds = cursor.getString(1);
			return actionIds.split(":");
		} catch (SQLException e) {
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return null;
	}
	
	public String[] getAction(String actionId) {
		Cursor cursor = null;
		if(database == null) {
			return null;
		}
		
		// The slots hold label, image and visibility. They stay null when no row matches, so an
		// unknown id still gets an array, not null.
		String[] actionDetails = new String[3];
		try {
			cursor = database.rawQuery("SELECT * FROM ACTIONS WHERE ACTIONID = ?;", new String[] {actionId});
			if(cursor.getCount() <= 0) {
				return actionDetails;
			}
			
			if(cursor.moveToNext() != true) {
				return actionDetails;
			}
			
			actionDetails[0] = cursor.getString(1);
			actionDetails[1] = cursor.getString(2);
			// VISIBLEON is read as an int and turned into text; for example, 1 gives "1".
			actionDetails[2] = String.valueOf(cursor.getInt(3));
		} catch (SQLException e) {
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return actionDetails;
	
	}
	
	public HashMap<String, Object> getProperties(String categoryId) {
		Cursor cursor = null;
		if(database == null) {
			return null;
		}
		
		HashMap<String, Object> properties = new HashMap<String, Object>();
		try {
			cursor = database.rawQuery("SELECT * FROM PROPERTIES WHERE CATEGORYID = ?;", new String[] {categoryId});
			if(cursor.getCount() <= 0) {
				return properties;
			}

			while (cursor.moveToNext() == true) {
				String key = cursor.getString(1);
				// Values are read with getString, so every value comes back as a String whatever
				// type was saved.
				Object value = cursor.getString(2);
				properties.put(key,value);
			}
			
			return properties;
		} catch (SQLException e) {
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return properties;
	}
	
	public void close() {
		if(database == null) {
			return;
		}
		database.close();
		// Clearing the field makes later calls return early instead of using a closed database.
		database = null;
	}
}
