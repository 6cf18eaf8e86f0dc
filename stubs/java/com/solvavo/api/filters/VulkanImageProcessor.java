// Stand-in for the native Vulkan image processor (libvulkan_wrapper and a Vulkan device can't be
// had here): creating one fails as it does on a device without Vulkan, so its users take their
// fallback.
package com.solvavo.api.filters;

import android.content.Context;
import android.graphics.Bitmap;

public class VulkanImageProcessor {
    public VulkanImageProcessor(Context context) {
        throw new IllegalStateException("no Vulkan device");
    }

    public void configureInputAndOutput(Bitmap input, int bufferCount) {
        throw new IllegalStateException("no Vulkan device");
    }

    public Bitmap blur(float radius, int bufferIndex) {
        throw new IllegalStateException("no Vulkan device");
    }

    public void cleanup() {
    }
}
