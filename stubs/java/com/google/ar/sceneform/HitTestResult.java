/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nodes form a plain tree, nothing is drawn. */
package com.google.ar.sceneform;

public class HitTestResult {
    private Node node;

    public Node getNode() { return node; }
}
