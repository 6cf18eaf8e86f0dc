package com.solvavo.api.filters;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the native Vulkan image processor (libvulkan_wrapper), which can't be had here: it
 * blurs on the CPU with a box blur run three times (close to a Gaussian of the radius).
 */
public class VulkanImageProcessor {
    private Bitmap input;

    public VulkanImageProcessor(Context context) {
    }

    /** Takes the image to blur; the buffer count of the native processor has no use here. */
    public void configureInputAndOutput(Bitmap inputImage, int bufferCount) {
        input = inputImage;
    }

    /** The input blurred with the radius (px); the buffer index has no use here. */
    public Bitmap blur(float radius, int bufferIndex) {
        int w = input.getWidth();
        int h = input.getHeight();
        int[] pixels = new int[w * h];
        input.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, Math.round(radius / 3));
        int[] tmp = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = src[horizontal ? line * w + k : k * w + line];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                dst[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public void cleanup() {
        input = null;
    }
}
