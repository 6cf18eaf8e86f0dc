/*
 * Carries script calls on a CollectionView widget over to the Android UI thread. execute runs
 * dispatchApi at once when it is already on the main thread. Otherwise it posts the call through a
 * Handler, waits on the latch and reads the outcome from the result and error fields, which the
 * two threads share. dispatchApi checks each call's argument count and then its types, throwing
 * LuaError 11001 on either failure. It turns Double indices into ints and passes an optional
 * trailing animation object. Only the two visible-item queries return a value; every other call
 * returns null.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class CollectionViewLib extends JSLibrary {

	/**
	 * These names are compared by identity with the interned api name, and literals are interned,
	 * so == matches equal text.
	 */
	private static String addAllName = "addAll";
	private static String addDataAtName = "addDataAt";
	private static String setDataName = "setData";
	private static String setDataAtName = "setDataAt";
	private static String removeAllName = "removeAll";
	private static String removeDataAtName = "removeDataAt";
	private static String addSectionAtName = "addSectionAt";
	private static String removeSectionAtName = "removeSectionAt";
	private static String setSectionAtName = "setSectionAt";
	private static String getVisibleItemsName = "getVisibleItems";
	private static String getIndicesForVisibleItemsName = "getIndicesForVisibleItems";
	private static String appendLayoutDataAtName = "appendLayoutDataAt";
	private static String scrollToItemAtIndexName = "scrollToItemAtIndex";

	/**
	 * Only the posted path sets this field, on the UI thread, and the caller reads it after the
	 * wait; the direct path returns without touching it.
	 */
	private Object[] result = null;

	/** An argument error of the call that ran on the UI thread, thrown again to the caller. */
	private LuaError error = null;

	/**
	 * Every index arrives as a Double and is truncated by intValue, so 2.9 becomes 2. The count is
	 * checked before the types, so a short argument list is rejected before the type checks read
	 * the array.
	 */
	private Object[] dispatchApi(String api, Object[] params) {
		String api_name = api.intern();
		if (api_name == addAllName) {
			if ((params == null) || (params != null && params.length < 2)) {
				throw new LuaError(
						"Invalid number of arguments to Segment addAll() method",
						11001);
			}
			if ((!(params[0] instanceof CollectionView))
					|| (!(params[1] instanceof LuaTable))) {
				throw new LuaError(
						"Invalid type of arguments to CollectionView addAll() method",
						11001);
			}
			Object aAnimObj = null;
			// The animation is taken only when there are exactly three arguments; a fourth or
			// later argument leaves it null.
			if (params.length == 3) {
				aAnimObj = params[2];
			}
			((CollectionView) params[0]).addAll(((LuaTable) params[1]), aAnimObj);

		} else if (api_name == addDataAtName) {

			if (params == null || (params != null && params.length < 3)) {
				throw new LuaError(
						"Invalid number of arguments to CollectionView addDataAt method",
						11001);
			}

			// Once the widget passes, exactly three arguments mean a data table and one index, and
			// four or more switch to the form with two indices.
			if (!(params[0] instanceof CollectionView)) {
				throw new LuaError(
						"Invalid type of arguments to CollectionView addDataAt method",
						11001);
			} else if (params.length == 3) {
				if (!(params[1] instanceof LuaTable)
						|| !(params[2] instanceof Double)) {
					throw new LuaError(
							"Invalid type of arguments to CollectionView addDataAt method",
							11001);
				}
				((CollectionView) params[0]).addDataAt(
						((LuaTable) params[1]), (((Double) params[2]).intValue()));
			} else {
				if (!(params[1] instanceof LuaTable)
						|| !(params[2] instanceof Double)
						|| !(params[3] instanceof Double)) {
					throw new LuaError(
							"Invalid type of arguments to CollectionView addDataAt method",
							11001);
				}
				Object aAnimObj = null;
				// The animation is read from the fifth argument only when there are exactly five.
				if (params.length == 5) {
					aAnimObj = params[4];
				}
				((CollectionView) params[0])
						.addDataAt(
								((LuaTable) params[1]),
								(((Double) params[2]).intValue()),
								(((Double) params[3]).intValue()), aAnimObj);
			}

		} else if (api_name == setDataName) {

			if (params == null || (params != null && params.length < 2)) {
				throw new LuaError(
						"Invalid number of arguments to CollectionView setData() method",
						11001);
			}
			// As with addAll, the animation is used only when there are exactly three arguments.
			if ((!(params[0] instanceof CollectionView))
					|| (!(params[1] instanceof LuaTable))) {
				throw new LuaError(
						"Invalid type of arguments to CollectionView setData() method",
						11001);
			} else {
				Object aAnimObj = null;
				if (params.length == 3) {
					aAnimObj = params[2];
				}
				((CollectionView) params[0]).setData(
						((LuaTable) params[1]), aAnimObj);
			}

		} else if (api_name == setDataAtName) {

			if (params == null || (params != null && params.length < 3)) {
				throw new LuaError(
						"Invalid number of arguments to CollectionView setDataAt() method",
						11001);
			}

			if (!(params[0] instanceof CollectionView)) {
				throw new LuaError(
						"Invalid type of arguments to CollectionView setDataAt  method",
						11001);
			} else if (params.length == 3) {
				if (!(params[1] instanceof LuaTable)
						|| !(params[2] instanceof Double)) {
					throw new LuaError(
							"Invalid type of arguments to CollectionView setDataAt method",
							11001);
				}
				((CollectionView) params[0]).setDataAt((LuaTable) params[1],
						((Double) params[2]).intValue());
			} else {
				if (!(params[1] instanceof LuaTable)
						|| !(params[2] instanceof Double)
						|| !(params[3] instanceof Double)) {
					throw new LuaError(
							"Invalid type of arguments to CollectionView setDataAt  method",
							11001);
				}
				Object aAnimObj = null;
				if (params.length == 5) {
					aAnimObj = params[4];
				}
				((CollectionView) params[0]).setDataAt((LuaTable) params[1],
						((Double) params[2]).intValue(),
						((Double) params[3]).intValue(), aAnimObj);
			}

		} else if (api_name == removeAllName) {

			// Only the widget is required; a second argument, when it is the last one, is the
			// animation.
			if (params == null || (params != null && params.length < 1)) {
				throw new LuaError(
						"Invalid number of arguments to CollectionView removeAll() method",
						11001);
			}
			if ((!(params[0] instanceof CollectionView))) {
				throw new LuaError(
						"Invalid type of arguments to CollectionView removeAll() method",
						11001);
			} else {
				Object aAnimObj = null;
				if (params.length == 2) {
					aAnimObj = params[1];
				}
				((CollectionView) params[0]).removeAll(aAnimObj);
			}

		} else if (api_name == removeDataAtName) {

			if (params == null || (params != null && params.length < 2)) {
				throw new LuaError(
						"Invalid number of arguments to CollectionView removeDataAt() method",
						11001);
			}

			// Two arguments remove at a single index. Three or more take two indices, then an
			// optional range and animation. For example, (cv, 0, 3) removes with range 1, while
			// (cv, 0, 3, 2) uses range 2.
			if (!(params[0] instanceof CollectionView)) {
				throw new LuaError(
						"Invalid type of arguments to CollectionView removeAt() method",
						11001);
			} else if (params.length == 2) {
				if (!(params[1] instanceof Double)) {
					throw new LuaError(
							"Invalid type of arguments to CollectionView removeAt() method",
							11001);
				}
				((CollectionView) params[0])
						.removeDataAt(((Double) params[1]).intValue());
			} else {
				if (!(params[1] instanceof Double)
						|| !(params[2] instanceof Double)) {
					throw new LuaError(
							"Invalid type of arguments to CollectionView removeAt() method",
							11001);
				}
				// Range defaults to 1 and is read when four or more arguments are passed.
				int range = 1;
				if (params.length >= 4) {
					if (!(params[3] instanceof Double)) {
						throw new LuaError(
								"Invalid number of arguments to CollectionView removeAt method",
								11001);
					}
					range = ((Double) params[3]).intValue();
				}
				Object aAnimObj = null;
				if (params.length == 5) {
					aAnimObj = params[4];
				}
				((CollectionView) params[0]).removeDataAt(
						((Double) params[1]).intValue(),
						((Double) params[2]).intValue(), range, aAnimObj);
			}

		} else if (api_name == addSectionAtName) {

			if (params == null || (params != null && params.length < 3)) {
				throw new LuaError(
						"Invalid number of arguments to CollectionView addSectionAt method",
						11001);
			}

			if (!(params[0] instanceof CollectionView)
					|| !(params[1] instanceof LuaTable)
					|| !(params[2] instanceof Double)) {
				throw new LuaError(
						"Invalid type of arguments to CollectionView addSectionAt method",
						11001);
			}
			Object aAnimObj = null;
			// The animation is taken only when there are exactly four arguments.
			if (params.length == 4) {
				aAnimObj = params[3];
			}
			((CollectionView) params[0]).addSectionAt((LuaTable) params[1],
					((Double) params[2]).intValue(), aAnimObj);

		} else if (api_name == removeSectionAtName) {

			if (params == null || (params != null && params.length < 2)) {
				throw new LuaError(
						"Invalid number of arguments to CollectionView removeSectionAt method",
						11001);
			}

			if (!(params[0] instanceof CollectionView)
					|| !(params[1] instanceof Double)) {
				throw new LuaError(
						"Invalid type of arguments to CollectionView removeSectionAt method",
						11001);
			}
			// Range defaults to 1 and is read when three or more arguments are passed; the
			// animation comes only with four.
			int range = 1;
			if (params.length >= 3) {
				if (!(params[2] instanceof Double)) {
					throw new LuaError(
							"Invalid number of arguments to CollectionView removeSectionAt method",
							11001);
				}
				range = ((Double) params[2]).intValue();
			}
			Object aAnimObj = null;
			if (params.length == 4) {
				aAnimObj = params[3];
			}
			((CollectionView) params[0]).removeSectionAt(
					((Double) params[1]).intValue(), range, aAnimObj);

		} else if (api_name == setSectionAtName) {

			if (params == null || (params != null && params.length < 3)) {
				throw new LuaError(
						"Invalid number of arguments to CollectionView setSectionAt method",
						11001);
			}

			if (!(params[0] instanceof CollectionView)
					|| !(params[1] instanceof LuaTable)
					|| !(params[2] instanceof Double)) {
				throw new LuaError(
						"Invalid type of arguments to CollectionView.setSectionAt method",
						11001);
			}
			Object aAnimObj = null;
			if (params.length == 4) {
				aAnimObj = params[3];
			}
			((CollectionView) params[0]).setSectionAt((LuaTable) params[1],
					((Double) params[2]).intValue(), aAnimObj);

		} else if (api_name == getVisibleItemsName) {

			// A first argument that is not a CollectionView raises no error here; the call falls
			// through and returns null.
			if (params == null || params.length < 1) {
				throw new LuaError(
						"Invalid number of arguments to CollectionView getVisibleItems method",
						11001);
			}
			if (params[0] instanceof CollectionView) {
				// The items are wrapped as the single element of the returned array.
				return new Object[] { ((CollectionView) params[0]).getVisibleItems() };
			}

		} else if (api_name == getIndicesForVisibleItemsName) {

			if (params == null || params.length < 1) {
				throw new LuaError(
						"Invalid number of arguments to CollectionView getIndicesForVisibleItems method",
						11001);
			}
			if (params[0] instanceof CollectionView) {
				return new Object[] { ((CollectionView) params[0]).getIndicesForVisibleItems() };
			}

		} else if (api_name == appendLayoutDataAtName) {

			// All four arguments are required, and no animation is accepted.
			if (params == null || (params != null && params.length < 4)) {
				throw new LuaError(
						"Invalid number of arguments to CollectionView appendLayoutDataAt method",
						11001);
			}

			if (!(params[0] instanceof CollectionView)) {
				throw new LuaError(
						"Invalid type of arguments to CollectionView appendLayoutDataAt method",
						11001);
			} else if (!(params[1] instanceof LuaTable)
					|| !(params[2] instanceof Double)
					|| !(params[3] instanceof Double)) {
				throw new LuaError(
						"Invalid type of arguments to CollectionView appendLayoutDataAt method",
						11001);
			} else {
				((CollectionView) params[0]).appendLayoutDataAt((LuaTable) params[1],
						((Double) params[2]).intValue(),
						((Double) params[3]).intValue());
			}

		} else if (api_name == scrollToItemAtIndexName) {

			if (params == null || (params != null && params.length < 2)) {
				throw new LuaError(
						"Invalid number of arguments to CollectionView scrollToItemAtIndex method",
						11001);
			}

			// The target index comes as a table, not as numbers, and is handed over unchanged.
			if (!(params[0] instanceof CollectionView)
					|| !(params[1] instanceof LuaTable)) {
				throw new LuaError(
						"Invalid type of arguments to CollectionView scrollToItemAtIndex method",
						11001);
			} else {
				((CollectionView) params[0]).scrollToItemAtIndex((LuaTable) params[1]);
			}

		}
		// Calls that change the widget have no value of their own and return null.
		return null;
	}

	@Override
	public String getNameSpace() {
		return "kony.ui.CollectionView";
	}

	@Override
	public Object[] execute(final String api, final Object[] params) {
		Object[] retValue = null;
		// Comparing against the main looper's thread decides whether the widget can be touched
		// directly.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			return dispatchApi(api, params);
		} else {
			// Run on the UI thread and block until it has finished
			Runnable uirunnable = new RunnableLatch(new Runnable() {
				// The anonymous runnable captures api and params, which is why both parameters are
				// final.
				public void run() {
					// Stored in the field so the waiting caller can read it once await returns; an
					// argument error goes back to the caller too, which throws it on its own thread.
					try {
						// The assignment happens only when dispatch returns normally. On a
						// LuaError the previous result stays in place, but the error is thrown
						// before that value would be read.
						CollectionViewLib.this.result = dispatchApi(api, params);
					} catch (LuaError e) {
						CollectionViewLib.this.error = e;
					}
				}
			});
			// A Handler bound to the main looper queues the work behind whatever the UI thread is
			// already doing, so the caller waits for that work too.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(uirunnable);
			((RunnableLatch) uirunnable).await();
			if (this.error != null) {
				LuaError e = this.error;
				// The field is cleared before throwing, so the next call on this instance does not
				// throw the same error again.
				this.error = null;
				throw e;
			}
		}
		Object[] value;
		// On the posted path a null result falls back to retValue, which is also null, so the
		// outcome matches a direct call.
		if ((value = this.result) == null) {
			value = retValue;
		}
		return value;
	}
}
