package app.ui;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Arrays;

/**
 * kony.ui.ml.MLCamera: new kony.ui.ml.MLCamera(basic, layout, platform) makes the ML camera
 * widget; setImageClassifier, startDetection and stopDetection go to MLCameraLib with the widget
 * first.
 */
public class MLCameraClass extends WidgetClassLibrary.WidgetClass {
    static final String[] ML_METHODS = {"setImageClassifier", "startDetection", "stopDetection"};
    private final MLCameraLib cameraLib = new MLCameraLib();

    public MLCameraClass() {
        super("kony.ui.ml.MLCamera", MLCameraWidget.class, ML_METHODS);
    }

    @Override
    protected LuaWidget create(LuaTable basic) {
        return new MLCameraWidget(basic, null, null);
    }

    @Override
    public Object[] execute(String api, Object[] params) {
        if (Arrays.asList(ML_METHODS).contains(api)) {
            return cameraLib.execute(api, params);
        }
        return super.execute(api, params);
    }
}
