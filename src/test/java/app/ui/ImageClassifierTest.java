package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import testing.AppHarness;
import testing.AppRunner;

/**
 * The classifier's checks before its model runs (TensorFlow Lite's native library does not load
 * on this JVM, so no classification runs here).
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/ml")
public class ImageClassifierTest {
    @Test
    public void aClassifierChecksItsConfigAndModel() {
        AppHarness.start();
        assertNull(AppHarness.require("jobs/classify.js"));
        assertEquals(Arrays.asList("none 100 Null/Empty parameters passed to kony.ml.ImageClassifier()",
                "config 101 Invalid type of parameter passed to kony.ml.ImageClassifier(), expected a table",
                "modelPath 101 \"modelPath\" value is null or invalid type of value is passed ",
                "onSuccess 101 Invalid type of value passed to \"onSuccess\" key ,expected Function type value",
                "model 101 model file not found "), AppHarness.prints());
    }
}
