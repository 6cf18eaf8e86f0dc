/*
 * Runs a byte-quantized classifier on top of ImageClassifier. It writes each pixel as three
 * one-byte RGB values and reads label scores from a single row of unsigned bytes.
 */
package app.ui;

import java.util.Hashtable;

public class PaletteRenderer extends ImageClassifier {
    private byte[][] buffers =  null;
    public PaletteRenderer(Hashtable configHashtable, long nWrapperId) {
        super(configHashtable, nWrapperId);
        // This is sized after super returns, so getLabelCount must already answer at that point.
        buffers = new byte[1][getLabelCount()];
    }
    @Override
    protected int getBytesPerChannel() {
        return 1;
    }
    @Override
    protected void addPixelValue(int pixelValue) {
        imageData.put((byte)((pixelValue >> 16)  & 0xFF));
        imageData.put((byte)((pixelValue >> 8) & 0xFF));
        imageData.put((byte)(pixelValue & 0xFF));
    }

    @Override
    protected  float getProbability(int labelIndex) {
        // The mask reads the byte as unsigned, so a stored -52 becomes 204 and gives 0.8.
        return  (0xFF & buffers[0][labelIndex]) / 255.0f;
    }

    @Override
    protected void runInference() {
        interpreter.run(imageData,buffers);
    }
}
