/*
 * Exposes transform operations to a script runtime under the namespace "kony.transform".
 * createInstance makes a WidgetTransform bound to the script object id. execute takes that
 * transform as its first parameter and dispatches by method name, passing the remaining parameters
 * through unchanged. Each operation logs entry and exit, and execute returns null for every api.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public class TransformLib extends JSLibrary {

	private static String rotateName = "rotate";
	private static String scaleName = "scale";
	private static String translateName = "translate";
	private static String rotate3DName = "rotate3D";
	private static String setPerspectiveName = "setPerspective";
	/**
	 * getMethods returns these names in this order.
	 */
	private static String[] methodNames = { rotateName, scaleName, translateName, rotate3DName,
		setPerspectiveName };
	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.transform";
	}

	@Override
	public Object[] execute(String api, Object[] params) {

		Object ret = null;
		int noOfParams = params.length;
		// With no parameters, or a null first one, execute does nothing and returns null. A first
		// parameter that is not a WidgetTransform fails the cast.
		WidgetTransform transform = (WidgetTransform) ((noOfParams >= 1) ? params[0] : null);
		if (transform == null) {
			return null;
		}
		// Interning makes the == comparisons below match by content. An incoming "scale" interns
		// to the same instance as the literal in scaleName.
		String api_name = api.intern();
		if (api_name == rotateName) {
			KonyApplication.getLogger().log(1,
				"JSTransformLib", "ENTER " + "kony.ui.makeAffineTransform rotate");
			// rotate reads params[1]. scale and translate read indices 1 to 2, setPerspective
			// reads 1, and rotate3D reads 1 to 4. Fewer parameters than that throw
			// ArrayIndexOutOfBoundsException.
			transform.addRotation(params[1]);
			KonyApplication.getLogger().log(1,
				"JSTransformLib", "EXIT " + "kony.ui.makeAffineTransform rotate");
		} else if (api_name == scaleName) {
			KonyApplication.getLogger().log(1,
				"JSTransformLib", "ENTER " + "kony.ui.makeAffineTransform scale");
			transform.addScale(params[1], params[2]);
			KonyApplication.getLogger().log(1,
				"JSTransformLib", "EXIT " + "kony.ui.makeAffineTransform scale");
		} else if (api_name == translateName) {
			KonyApplication.getLogger().log(1,
				"JSTransformLib", "ENTER " + "kony.ui.makeAffineTransform translate");
			transform.addTranslation(params[1], params[2]);
			KonyApplication.getLogger().log(1,
				"JSTransformLib", "EXIT " + "kony.ui.makeAffineTransform translate");
		} else if (api_name == setPerspectiveName) {
			KonyApplication.getLogger().log(1,
				"JSTransformLib", "ENTER " + "kony.ui.makeAffineTransform setperspective");
			transform.setCameraDistance(params[1]);
			KonyApplication.getLogger().log(1,
				"JSTransformLib", "EXIT " + "kony.ui.makeAffineTransform setperspective");
		} else if (api_name == rotate3DName) {
			KonyApplication.getLogger().log(1,
				"JSTransformLib", "ENTER " + "kony.ui.makeAffineTransform rotate3D");
			transform.setRotation(params[1], params[2], params[3], params[4]);
			KonyApplication.getLogger().log(1,
				"JSTransformLib", "EXIT " + "kony.ui.makeAffineTransform rotate3D");
		}
		// ret is never assigned, so every api returns null.
		return (ret != null) ? new Object[] { ret } : null;
	}

	@Override
	public Object createInstance(Object[] params, long jsObjId) {
		// The params are ignored, and only the script object id is kept.
		return new WidgetTransform(jsObjId);
	}
}
