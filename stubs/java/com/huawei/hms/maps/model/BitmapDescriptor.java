/* Stand-in for Huawei Map Kit (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;

/** A marker's icon: a bitmap, a file or a resource, or the default marker in a hue. */
public final class BitmapDescriptor {
    final Bitmap bitmap;
    final String path;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, String path, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.path = path;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
