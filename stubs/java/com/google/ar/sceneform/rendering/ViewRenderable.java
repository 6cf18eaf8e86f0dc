/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nothing is drawn. */
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.CompletableFuture;

public class ViewRenderable extends Renderable {
    public enum VerticalAlignment { BOTTOM, CENTER, TOP }

    private final View view;

    ViewRenderable(View view) {
        this.view = view;
    }

    public View getView() { return view; }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private View view;

        public Builder setView(Context context, View view) {
            this.view = view;
            return this;
        }

        /**
         * This stub ignores the alignment; in Sceneform it sets where the view sits relative to
         * the node it is attached to.
         */
        public Builder setVerticalAlignment(VerticalAlignment alignment) {
            return this;
        }

        public CompletableFuture<ViewRenderable> build() {
            CompletableFuture<ViewRenderable> f = new CompletableFuture<ViewRenderable>();
            if (view == null) {
                f.completeExceptionally(new IllegalStateException("ViewRenderable needs a view"));
            } else {
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                f.complete(new ViewRenderable(view));
            }
            return f;
        }
    }
}
