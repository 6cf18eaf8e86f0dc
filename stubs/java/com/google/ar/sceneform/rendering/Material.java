/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nothing is drawn. */
package com.google.ar.sceneform.rendering;

public class Material {
    public void setExternalTexture(String name, ExternalTexture texture) { }
}
