/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nodes form a plain tree, nothing is drawn. */
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private Node parent;
    private final List<Node> children = new ArrayList<Node>();

    public void setParent(Node parent) {
        if (this.parent != null) {
            this.parent.children.remove(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public Node getParent() { return parent; }
    public List<Node> getChildren() { return children; }
    public void setLocalPosition(Vector3 v) { }
    public void setLocalRotation(Quaternion q) { }
    public void setLocalScale(Vector3 v) { }
    public void setRenderable(Renderable r) { }
}
