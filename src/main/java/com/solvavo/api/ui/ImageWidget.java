package com.solvavo.api.ui;

/**
 * An image (kony.ui.Image2). The segment list only tells image widgets apart in its rows (their
 * selection state images and dynamic image sizes).
 */
public class ImageWidget extends LuaWidget {
    @Override
    public String getType() {
        return "Image2";
    }
}
