/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nothing is drawn. */
package com.google.ar.sceneform.rendering;

import android.content.Context;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {
    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private Callable<InputStream> source;

        public Builder setSource(final Context context, final int resId) {
            source = () -> context.getResources().openRawResource(resId);
            return this;
        }

        public Builder setSource(Context context, Callable<InputStream> source) {
            this.source = source;
            return this;
        }

        /** Reads the model file; a missing source or file fails the future. */
        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> f = new CompletableFuture<ModelRenderable>();
            try (InputStream in = source.call()) {
                byte[] buf = new byte[8192];
                while (in.read(buf) > 0) {
                    // read through: nothing draws the model
                }
                f.complete(new ModelRenderable());
            } catch (Exception e) {
                f.completeExceptionally(e);
            }
            return f;
        }
    }
}
