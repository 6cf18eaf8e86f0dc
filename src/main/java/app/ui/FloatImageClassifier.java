/*
 * Float variant of ImageClassifier. It writes each pixel as three 4-byte floats into imageData and
 * runs the interpreter into a 1×N score array, with N set by the label count. Probabilities are
 * then read straight from that array.
 */
package app.ui;

import java.util.Hashtable;

public class FloatImageClassifier extends ImageClassifier {


    private float[][] labelScores;

    public FloatImageClassifier(Hashtable<String, Object> configHashtable, long jsobj){
        super(configHashtable,jsobj);
        // One row with one column per label is the output shape that runInference passes to
        // interpreter.run.
        labelScores = new float[1][getLabelCount()];
    }

    @Override
    protected int getBytesPerChannel() {
        return 4;
    }


    // normalizes each RGB channel to the range [-1, 1]
    @Override
    protected void addPixelValue(int pixelValue){
        // The channels are written red, green, blue, taken from bits 16, 8 and 0. For example, a
        // channel of 255 gives (255-127.5)/127.5 = 1.0, and 0 gives -1.0.
        imageData.putFloat((((pixelValue >> 16) & 0xFF) - 127.5F) / 127.5F);
        imageData.putFloat((((pixelValue >> 8) & 0xFF) - 127.5F) / 127.5F);
        imageData.putFloat(((pixelValue & 0xFF) - 127.5F) / 127.5F);
    }

    @Override
    protected float getProbability(int labelIndex) {
        return labelScores[0][labelIndex];
    }

    @Override
    protected void runInference() { interpreter.run(imageData, labelScores);}



}
