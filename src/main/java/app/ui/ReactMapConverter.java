/*
 * Converts values between React Native bridge maps and LuaTable. toLuaTable copies the entries of
 * a readable map into a new table. toReactValue walks a table recursively and builds a
 * WritableNativeArray when the table has array entries, and a WritableNativeMap otherwise. For
 * each element, addToArray and putIntoMap pick a bridge call by the element's exact class, and
 * call back into toReactValue for nested tables.
 */
package app.ui;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

public class ReactMapConverter {
		
	/**
	 * A null map gives an empty table, never null. Values are stored as toHashMap returns them,
	 * with no further conversion.
	 */
	public static LuaTable toLuaTable(ReadableMap reactReadableMap) {
		LuaTable argsLuaTable = new LuaTable();
		if (reactReadableMap != null) {
			HashMap<String, Object> argsHashMap = reactReadableMap.toHashMap();
			for (String key : argsHashMap.keySet()) {
				Object value = argsHashMap.get(key);
				argsLuaTable.setTable(key, value);
			}
		}
		return argsLuaTable;
	}

	public static Object toReactValue(LuaTable konyLuaTable) {
		if (konyLuaTable == null) {
			return null;
		}
		// The array part wins. A table with two array entries and one hash entry becomes a
		// two-element array, and its hash entry is not carried over.
		if (konyLuaTable.arraySize() > 0) {
			Object[] array = konyLuaTable.getArrayValues();
			WritableNativeArray writableNativeArray = new WritableNativeArray();
			for (Object obj : array) {
				addToArray(writableNativeArray, obj);
			}
			return writableNativeArray;
		}
		if (konyLuaTable.hashSize() > 0) {
			WritableNativeMap writableNativeMap = new WritableNativeMap();
			Object[] keys = konyLuaTable.getKeys();
			for (Object key : keys) {
				Object value = konyLuaTable.getTable(key);
				// Hash keys must be Strings for this cast to succeed.
				putIntoMap(writableNativeMap, (String)key, value);
			}
			return writableNativeMap;
		}
		// An empty table becomes an empty map, not an empty array.
		WritableNativeMap writableNativeMap = new WritableNativeMap();
		return writableNativeMap;
	}

	private static void addToArray(WritableNativeArray writableNativeArray, Object argument) {
		if (writableNativeArray == null) {
			return;
		}
		else if (argument == null) {
			writableNativeArray.pushNull();
			return;
		}
		// Classes are compared exactly, so types not listed here, such as Long, add nothing.
		// Integer and Float widen to double, so Integer 3 is pushed as 3.0.
		Class argumentClass = argument.getClass();
		if (argumentClass == Boolean.class) {
			writableNativeArray.pushBoolean((Boolean)argument);
		}
		else if (argumentClass == Integer.class) {
			writableNativeArray.pushDouble(((Integer)argument).doubleValue());
		}
		else if (argumentClass == Double.class) {
			writableNativeArray.pushDouble((Double) argument);
		}
		else if (argumentClass == Float.class) {
			writableNativeArray.pushDouble(((Float)argument).doubleValue());
		}
		else if (argumentClass == String.class) {
			writableNativeArray.pushString(argument.toString());
		}
		else if (argumentClass == LuaTable.class) {
			Object arg = toReactValue((LuaTable)argument);
			// For a non-null table, toReactValue returns either a map or an array, and the
			// matching push call is chosen from its class.
			if (arg.getClass() == WritableNativeMap.class) {
				writableNativeArray.pushMap((WritableMap) arg);
			}
			else if (arg.getClass() == WritableNativeArray.class) {
				writableNativeArray.pushArray((WritableArray) arg);
			}
		}
	}

	private static void putIntoMap(WritableNativeMap writableNativeMap, String key, Object value) {
		if (writableNativeMap == null) {
			return;
		}
		else if (value == null) {
			writableNativeMap.putNull(key);
			return;
		}
		// Follows the same exact-class rules as addToArray, but writes under the given key.
		Class valueClass = value.getClass();
		if (valueClass == Boolean.class) {
			writableNativeMap.putBoolean(key, (Boolean)value);
		}
		else if (valueClass == Integer.class) {
			writableNativeMap.putDouble(key, ((Integer)value).doubleValue());
		}
		else if (valueClass == Double.class) {
			writableNativeMap.putDouble(key, (Double) value);
		}
		else if (valueClass == Float.class) {
			writableNativeMap.putDouble(key, ((Float)value).doubleValue());
		}
		else if (valueClass == String.class) {
			writableNativeMap.putString(key, value.toString());
		}
		else if (valueClass == LuaTable.class) {
			Object arg = toReactValue((LuaTable)value);
			if (arg.getClass() == WritableNativeMap.class) {
				writableNativeMap.putMap(key, (WritableMap) arg);
			}
			else if (arg.getClass() == WritableNativeArray.class) {
				writableNativeMap.putArray(key, (WritableArray) arg);
			}
		}
	}
}
