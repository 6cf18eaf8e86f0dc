/*
 * Dispatches calls in the "kony.ui.Canvas" namespace to a ShapeCanvas. addShapes, updateShapes and
 * removeShapes take the canvas and a LuaTable of shape data, while clear takes the canvas alone.
 * Each branch checks the argument count and types before casting, and throws LuaError code 11001
 * when a check fails. A method name that matches no branch falls through without effect.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class CanvasLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony.ui.Canvas";
	}

	@Override
	public final Object[] execute(String apiName, Object[] apiParams) {
		apiName = apiName.intern();
		Object[] retValue = null;

		if (apiName.equals("addShapes")) {
			// At least two arguments are required, and anything after the second is ignored.
			if (apiParams == null || apiParams.length < 2) {
				throw new LuaError(
						"Invalid number of arguments to Canvas addShapes() method",
						11001);
			}
			if (!(apiParams[0] instanceof ShapeCanvas) || !(apiParams[1] instanceof LuaTable)) {
				throw new LuaError(
						"Invalid type of arguments to Canvas addShapes() method",
						11001);
			}
			try {
				((ShapeCanvas) apiParams[0]).appendShapes((LuaTable) apiParams[1]);
			} catch (LuaError err) {
				// Errors raised while appending are rethrown with code 6001 and the inner message.
				// updateShapes and removeShapes let their errors pass unwrapped.
				throw new LuaError(
						6001,
						"Invalid shapesData",
						err.getMessage());
			}
		} else if (apiName.equals("updateShapes")) {
			if (apiParams == null || apiParams.length < 2) {
				throw new LuaError(
						"Invalid number of arguments to Canvas updateShapes() method",
						11001);
			}
			if (!(apiParams[0] instanceof ShapeCanvas) || !(apiParams[1] instanceof LuaTable)) {
				throw new LuaError(
						"Invalid type of arguments to Canvas updateShapes() method",
						11001);
			}
			((ShapeCanvas) apiParams[0]).updateShapes((LuaTable) apiParams[1]);
		} else if (apiName.equals("removeShapes")) {
			if (apiParams == null || apiParams.length < 2) {
				throw new LuaError(
						"Invalid number of arguments to Canvas removeShapes() method",
						11001);
			}
			if (!(apiParams[0] instanceof ShapeCanvas) || !(apiParams[1] instanceof LuaTable)) {
				throw new LuaError(
						"Invalid type of arguments to Canvas removeShapes() method",
						11001);
			}
			((ShapeCanvas) apiParams[0]).removeShapes((LuaTable) apiParams[1]);
		} else if (apiName.equals("clear")) {
			// clear needs exactly one argument, while the other three methods accept extras.
			if (apiParams == null || apiParams.length != 1) {
				throw new LuaError(
						"Invalid number of arguments to Canvas clear() method",
						11001);
			}
			if (!(apiParams[0] instanceof ShapeCanvas)) {
				throw new LuaError(
						"Invalid type of arguments to Canvas clear() method",
						11001);
			}
			((ShapeCanvas) apiParams[0]).clear();
		}
		// retValue is never assigned, so every call returns null.
		return retValue;
	}
}
