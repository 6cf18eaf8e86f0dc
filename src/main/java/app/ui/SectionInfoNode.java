package app.ui;

import android.view.View;

import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.vm.LuaTable;

/** One node of a segment: a row, a section header or footer, or a pull/push refresh row. */
public class SectionInfoNode {
    int viewType;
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
}
