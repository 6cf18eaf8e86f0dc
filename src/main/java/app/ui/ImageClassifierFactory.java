package app.ui;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * Makes the classifier for a kony.ml.ImageClassifier config table: modelType 1 is a quantized
 * model (one unsigned byte per channel and score), any other value or none a float model.
 */
public class ImageClassifierFactory {
    public static final int MODEL_TYPE_QUANTIZED = 1;

    public static ImageClassifier create(Object config, long jsobj) {
        if (!(config instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid type of parameter passed to kony.ml.ImageClassifier(), expected a table");
        }
        Hashtable<String, Object> configHashtable = new Hashtable<>();
        for (java.util.Map.Entry<Object, Object> e : ((LuaTable) config).map.entrySet()) {
            configHashtable.put(String.valueOf(e.getKey()), e.getValue());
        }
        Object modelType = com.solvavo.api.util.CommonUtil.convertType(configHashtable.get("modelType"), 1);
        if (modelType != null && ((Double) modelType).intValue() == MODEL_TYPE_QUANTIZED) {
            return new PaletteRenderer(configHashtable, jsobj);
        }
        return new FloatImageClassifier(configHashtable, jsobj);
    }
}
