/*
 * Wraps a native image processor to blur bitmaps off the calling thread. The class loader loads
 * the native library once, and failure is logged and recorded in nativeLoaded. Each constructor
 * builds a processor and sets the shared isAvailable flag, which blurAsync checks before it starts
 * a worker thread that delivers the result through BlurCallback.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.filters.VulkanImageProcessor;

public class VulkanImageFilter {
    private VulkanImageProcessor processor;

    private int bufferIndex = 0;

    private int bufferCount = 2;

    public static boolean nativeLoaded = false;

    public static boolean isAvailable = false;

    static {
        String[] shaders = {"blur", "brightness", "colourClamp"};
        String libName = "vulkan_wrapper";
        try {
            System.loadLibrary(libName);
            nativeLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            KonyApplication.getLogger().log(2, "VulkanFactoryWrapper" , "unable load " + libName + " library");
        }
    }

    /**
     * isAvailable is static, so the outcome of the most recent constructor applies to every
     * instance.
     */
    public VulkanImageFilter(Context context)
    {
        try {
            processor = new VulkanImageProcessor(context);
            isAvailable = true;
        }catch (Exception e)
        {
            isAvailable = false;
            KonyApplication.getLogger().log(2, "VulkanFactoryWrapper", "unable to intialize  vulkan Context");
        }

    }

    /**
     * synchronized covers starting the thread, and the blur runs on the new thread under the same lock. When
     * unavailable, this returns without invoking the callback.
     */
    public synchronized void blurAsync(final android.graphics.Bitmap inputImage,
                                       final float radius, final BlurCallback callBack)
    {
        if(!isAvailable)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (VulkanImageFilter.this) {
                processor.configureInputAndOutput(inputImage, bufferCount);
                Bitmap blurBitmap = processor.blur(radius, 0);
                callBack.setBlurredBitmap(blurBitmap);
                // With bufferCount 2, bufferIndex cycles 0, 1, 0.
                bufferIndex = (bufferIndex+1)%bufferCount;
                processor.cleanup();
                // The shared flag is cleared after cleanup, so later calls return early until a
                // constructor succeeds again.
                isAvailable = false;
                }
            }
        }).start();
    }

    public interface BlurCallback
    {
        void setBlurredBitmap(Bitmap outputImage);
        void setRadius(float radius);
    }

}
