/* Stand-in for Huawei Map Kit (not served on Maven Central): only the members this project calls. */
package com.huawei.hms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A map style: the JSON text of a raw resource (read, not drawn). */
public final class MapStyleOptions {
    public MapStyleOptions(String json) {
    }

    /** Throws Resources.NotFoundException for an id that names no resource. */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new MapStyleOptions(out.toString(StandardCharsets.UTF_8.name()));
        } catch (IOException e) {
            throw new Resources.NotFoundException("style " + resourceId + ": " + e.getMessage());
        }
    }
}
