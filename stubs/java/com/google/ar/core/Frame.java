/* Stand-in for the ARCore SDK (not served on Maven Central): the members the AR widget calls, kept in memory. */
package com.google.ar.core;

import java.util.ArrayList;
import java.util.Collection;

public class Frame {
    private final Collection<AugmentedImage> updated;

    public Frame(Collection<AugmentedImage> updated) {
        this.updated = new ArrayList<AugmentedImage>(updated);
    }

    @SuppressWarnings("unchecked")
    public <T> Collection<T> getUpdatedTrackables(Class<T> type) {
        ArrayList<T> out = new ArrayList<T>();
        for (AugmentedImage image : updated) {
            if (type.isInstance(image)) {
                out.add((T) image);
            }
        }
        return out;
    }
}
