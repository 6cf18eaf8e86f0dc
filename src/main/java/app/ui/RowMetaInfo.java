package app.ui;

import android.view.View;

import com.solvavo.api.ui.Skin;

import java.util.Hashtable;

/** A row's metainfo: its skin, whether it can be clicked, its selection images and indicator. */
public class RowMetaInfo {
    Skin skin;
    boolean enabled = true;
    boolean clickable = true;
    boolean enableTableStructure;
    boolean accessibilityHidden;
    String selectedStateImage;
    String unselectedStateImage;
    Hashtable properties;
    View selectionIndicator;
    Object deselectedIndicator;
}
