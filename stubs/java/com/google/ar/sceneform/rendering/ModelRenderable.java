/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nothing is drawn. */
package com.google.ar.sceneform.rendering;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {
    private final byte[] model;

    ModelRenderable(byte[] model) {
        this.model = model;
    }

    public int getModelSize() { return model.length; }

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
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                f.complete(new ModelRenderable(out.toByteArray()));
            } catch (Exception e) {
                f.completeExceptionally(e);
            }
            return f;
        }
    }
}
