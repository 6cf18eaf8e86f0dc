package app.ui;

import android.view.View;

import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/** One node of a segment: a row, a section header or footer, or a pull/push refresh row. */
public class SectionInfoNode {
    int viewType;
    /** The index of the row's template among the segment's view types. */
    int viewTypeIndex;
    /** The row's template (a section header's own template, or the segment's row template). */
    LuaParentWidget template;
    /** The row's data: a LuaTable of widget id to value, or a section title. */
    Object data;
    RowMetaInfo rowMetaInfo;
    LuaTable accessibilityConfig;
    View rowView;
    boolean selected;
    boolean isHeaderRow;
    boolean isCheckRow;
    boolean isSectionHeader;
    boolean doLayoutRegistered;
    boolean touchRegistered;
    /** The header or footer widget a pull/push node shows. */
    LuaWidget widget;
    /** The segment's animation type (currentAnimationType) when the row was last animated. */
    int animationType;
    /** The template's callback flags (WidgetCloner.getTemplateCallbackFlags) for a controller template. */
    Boolean primaryCallbackFlag;
    Boolean secondaryCallbackFlag;
    /** The animation tables (definition, config, callbacks) for the row as header, row or footer. */
    LuaTable headerTable;
    LuaTable rowTable;
    LuaTable footerTable;
}
