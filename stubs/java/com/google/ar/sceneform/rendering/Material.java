/* Stand-in for the Sceneform SDK (not served on Maven Central): the members the AR widget calls; nothing is drawn. */
package com.google.ar.sceneform.rendering;

import java.util.HashMap;
import java.util.Map;

public class Material {
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    public void setExternalTexture(String name, ExternalTexture texture) { parameters.put(name, texture); }
    public Object getParameter(String name) { return parameters.get(name); }
}
