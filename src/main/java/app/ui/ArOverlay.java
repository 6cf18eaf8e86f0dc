package app.ui;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * One entry of startARImageDetection: the tracked reference image (referenceImage), what is shown
 * on it (overlayType "image" or "video", with overlayImage or overlayVideo, a raw resource name)
 * and its scale (1 when absent).
 */
public class ArOverlay {
    private final String referenceImage;
    private final String type;
    private final String imageName;
    private final String videoName;
    private final double scale;

    public ArOverlay(LuaTable config) {
        referenceImage = string(config.getTable("referenceImage"));
        type = string(config.getTable("overlayType"));
        imageName = string(config.getTable("overlayImage"));
        videoName = string(config.getTable("overlayVideo"));
        Object s = config.getTable("scale");
        scale = s instanceof Double ? (Double) s : 1.0;
    }

    private static String string(Object value) {
        return value == null || value == LuaNil.nil ? null : value.toString();
    }

    public String getReferenceImage() {
        return referenceImage;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public String getImageName() {
        return imageName;
    }

    public String getVideoName() {
        return videoName;
    }

    public double getScale() {
        return scale;
    }
}
