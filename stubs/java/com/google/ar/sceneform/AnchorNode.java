/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nodes form a plain tree, nothing is drawn. */
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;

public class AnchorNode extends Node {
    private Anchor anchor;

    public AnchorNode() {
    }

    public AnchorNode(Anchor anchor) {
        this.anchor = anchor;
    }

    public void setAnchor(Anchor anchor) { this.anchor = anchor; }
    public Anchor getAnchor() { return anchor; }
}
