/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nothing is drawn. */
package com.google.ar.sceneform.rendering;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class ExternalTexture {
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    private final Surface surface = new Surface(surfaceTexture);

    public SurfaceTexture getSurfaceTexture() { return surfaceTexture; }
    public Surface getSurface() { return surface; }
}
