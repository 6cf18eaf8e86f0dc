/*
 * Dispatches the three MLCamera script methods to the widget passed as params[0]: setting an image
 * classifier, starting detection and stopping detection. Each call returns null.
 */
package app.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

public class MLCameraLib extends JSLibrary {
    private static String setImageClassifierApi = "setImageClassifier";
    private static String startDetectionApi = "startDetection";
    private static String stopDetectionApi = "stopDetection";

    private String[] apiNames;

    public MLCameraLib() {
        this.apiNames = new String[]{setImageClassifierApi, startDetectionApi, stopDetectionApi};
    }
    @Override
    public Object[] execute(final String api, final Object[] params) {
        final String internedApi;
        // Interned so that each comparison below can use == against the interned literal values
        // held in the static fields.
        final String apiName = internedApi = api.intern();
        if (apiName == MLCameraLib.setImageClassifierApi) {
            // The classifier must be the second argument. A shorter params array or a value of
            // another type raises code 101 before the widget is touched.
            if (params.length <= 1 || !(params[1] instanceof ImageClassifier)) {
                throw new LuaError(101, "Error", "Invalid type of value  passed to ImageClassifier param");
            }
            ((MLCameraWidget)params[0]).setClassifier((ImageClassifier)params[1]);
        }
        else if (apiName == MLCameraLib.startDetectionApi) {
            ((MLCameraWidget)params[0]).start();
        }
        else {
            // Any name other than the three raises code 108.
            if (internedApi != MLCameraLib.stopDetectionApi) {
                throw new LuaError("MLCamera widget has no such method", 108);
            }
            ((MLCameraWidget)params[0]).stop();
        }
        return null;
    }

	@Override
	public String[] getMethods() {
		return this.apiNames;
	}

	@Override
	public String getNameSpace() {
		 return "kony.ui.ml.MLCamera";
	}
}
