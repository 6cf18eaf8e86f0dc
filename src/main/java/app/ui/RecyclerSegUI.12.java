package app.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

/**
 * A segment widget backed by a RecyclerView. Absolute row indices are turned into section and row
 * pairs through selectionState, then handed to the section-and-row overloads.
 */
public class RecyclerSegUI extends LuaWidget implements ListDataSource, SegmentRecyclerView.ScrollEventListener {
    private RowAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private ScrollOffsetHelper scrollHelper = null;
    private SegmentRecyclerView recyclerView;
    private SegmentSelectionState selectionState;
    private boolean onPullEnabled = false;
    private boolean onPushEnabled = false;
    private RowInfoProvider eventListener;
    private WidgetDataChangeListener dataChangeListener;
    private String imageIdentifier;
    private LinkedHashSet<String> changedWidgetIds = new LinkedHashSet<>();
    private Object lock = new Object();
    private Vector<SectionGroup> sections = new Vector<>(1);
    private com.solvavo.api.ui.l0 sectionHeaderTemplate = null;
    private com.solvavo.api.ui.l0 fallbackTemplate = null;
    private LuaTable widgetDataMap;
    private Map<LuaWidget.n, HashSet<String>> resetPropertyMap = null;
    private int dataLoadState;
    Function messageTarget = new RowClickFunction();
    private LuaTable cachedSearchRows;
    /**
     * Used only in onRowClick while cachedSearchRows is non-null. It maps displayed positions to
     * positions in the original data.
     */
    private Hashtable filteredIndices = new Hashtable();

    class ClearTemplateTouchListener implements RowAnimator {
        @Override
        public void unregisterTouchListener(com.solvavo.api.ui.l0 flexWidget) {
            // Walk up to the outermost flex container of the template.
            com.solvavo.api.ui.l0 flexContainerWidget;
            // The loop body is empty on purpose: the update clause climbs one parent per pass and
            // stops at the first ancestor that is not an l0.
            for (flexContainerWidget = flexWidget; flexContainerWidget.getParent() instanceof com.solvavo.api.ui.l0; flexContainerWidget = (com.solvavo.api.ui.l0) flexContainerWidget.getParent()) {
            }
            // Only the outermost container's registration flag is cleared. Nested containers keep
            // theirs.
            flexContainerWidget.hasTemplateTouch_Dolayout_Registered = null;
        }
    }

    @Override
    public void addDataAt(LuaTable data, int absoluteRowIndex) {
        KonyApplication.b().b(0, "LuaRecyclerSegUI", "Enter addAt()");
        // A non-empty array part is taken as section information, which this absolute-index form
        // rejects.
        if (data.list.size() > 0) {
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '" + super.getTable(ATTR_WIDGET_ID) + "', the data parameter should contain only rows & no section information", 9999);
        }
        // A null or empty widgetDataMap throws, whereas a bad index below only returns.
        if (this.widgetDataMap == null || this.widgetDataMap.map.size() == 0) {
            throw new LuaError("widgetDataMap" + " is not set for the Segment widget " + toString(), 9999);
        }
        if (absoluteRowIndex < 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", "Invalid index to add data at: " + absoluteRowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        releaseTemplates();
        // An empty segment is refused only while dataLoadState is 0. In any other state, one
        // headerless section is created below so the row can be appended.
        if (this.dataLoadState == 0 && this.sections.size() == 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using addDataAt(data, rowIndex, sectionIndex)");
            return;
        }
        if (this.sections.size() == 0) {
            SectionGroup sectionInfo = new SectionGroup();
            sectionInfo.items = new Vector();
            this.sections.add(sectionInfo);
            // The synthesized section has no header, so section headers are switched off.
            this.selectionState.sectionHeadersEnabled = false;
        }
        int rowIndex = -1;
        int sectionIndex = -1;
        SectionGroup sectionInfo2 = null;
        Vector vector = null;
        int[] values = this.selectionState.getSectionAndRowOf(absoluteRowIndex);
        if (values != null) {
            sectionIndex = values[0];
            rowIndex = values[1];
        } else {
            // Index past the end: append to the last section.
            sectionIndex = this.sections.size() - 1;
            sectionInfo2 = this.sections.get(sectionIndex);
            vector = (Vector) sectionInfo2.items;
            // rowIndex equal to the section size appends. For example, a last section of 5 rows
            // gives rowIndex 5.
            rowIndex = vector.size();
        }
        a(data, rowIndex, sectionIndex, (Object) null);
    }

    @Override
    public void setDataAt(LuaTable data, int absoluteRowIndex) {
        KonyApplication.b().b(0, "LuaRecyclerSegUI", "Enter setDataAt()");
        if (this.dataLoadState == 0 && this.sections.size() == 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using setDataAt(data, rowIndex, sectionIndex)");
            return;
        }
        if (absoluteRowIndex < 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + absoluteRowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        releaseTemplates();
        // Unlike addDataAt, an index past the end is not appended. It is reported and nothing
        // changes.
        int[] values = this.selectionState.getSectionAndRowOf(absoluteRowIndex);
        if (values != null) {
            int sectionIndex = values[0];
            int rowIndex = values[1];
            b(data, rowIndex, sectionIndex, null);
            return;
        }
        KonyApplication.b().b(2, "LuaRecyclerSegUI", "Invalid index to set data at: " + absoluteRowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
    }

    @Override
    public void removeAt(int absoluteRowIndex) {
        KonyApplication.b().b(0, "LuaRecyclerSegUI", "Enter removeAt()");
        if (this.dataLoadState == 0 && this.sections.size() == 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", "Segment is empty, absoluteIndex won't work. Try using removeAt(rowIndex, sectionIndex)");
            return;
        }
        if (absoluteRowIndex < 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + absoluteRowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
            return;
        }
        // As in setDataAt, an index past the last row removes nothing.
        int[] values = this.selectionState.getSectionAndRowOf(absoluteRowIndex);
        if (values != null) {
            int sectionIndex = values[0];
            int rowIndex = values[1];
            a(rowIndex, sectionIndex, (Object) null);
            return;
        }
        KonyApplication.b().b(2, "LuaRecyclerSegUI", "Invalid index to remove at: " + absoluteRowIndex + " in segment " + super.getTable(ATTR_WIDGET_ID));
    }

    @Override
    public LuaTable getFirstVisibleRow() {
        LuaTable ret = null;
        // In the backup state, null is returned without querying the layout manager.
        if (e_2 == KONY_WIDGET_BACKUP) {
            return null;
        }
        if (this.layoutManager != null) {
            // layoutManager must be a LinearLayoutManager. Any other type fails this cast.
            int firstVisiblePos = ((LinearLayoutManager) this.layoutManager).findFirstVisibleItemPosition();
            // Skip the pull-to-refresh header row.
            if (this.onPullEnabled && firstVisiblePos == 0) {
                firstVisiblePos++;
            }
            int[] indices = null;
            // -1 is RecyclerView.NO_POSITION, meaning nothing is visible, so the result stays
            // null.
            if (firstVisiblePos != -1) {
                indices = this.selectionState.getSectionAndRowAt(firstVisiblePos);
            }
            int[] segRowIndex = indices;
            if (segRowIndex != null) {
                ret = new LuaTable(2, 0);
                ret.setTable("sectionIndex", CommonUtil.c(segRowIndex[0]));
                // A row index of -1 leaves rowIndex out of the table, so callers get only
                // sectionIndex.
                if (segRowIndex[1] != -1) {
                    ret.setTable("rowIndex", CommonUtil.c(segRowIndex[1]));
                }
            }
        }
        return ret;
    }

    @Override
    public LuaTable getLastVisibleRow() {
        LuaTable ret = null;
        if (e_2 == KONY_WIDGET_BACKUP) {
            return null;
        }
        if (this.layoutManager != null) {
            int lastVisiblePos = ((LinearLayoutManager) this.layoutManager).findLastVisibleItemPosition();
            // Skip the push-to-refresh footer row.
            if (this.onPushEnabled && lastVisiblePos == ((LinearLayoutManager) this.layoutManager).getItemCount() - 1) {
                lastVisiblePos--;
            }
            int[] indices = null;
            if (lastVisiblePos != -1) {
                indices = this.selectionState.getSectionAndRowAt(lastVisiblePos);
            }
            int[] segRowIndex = indices;
            if (segRowIndex != null) {
                ret = new LuaTable(2, 0);
                ret.setTable("sectionIndex", CommonUtil.c(segRowIndex[0]));
                if (segRowIndex[1] != -1) {
                    ret.setTable("rowIndex", CommonUtil.c(segRowIndex[1]));
                }
            }
        }
        return ret;
    }

    @Override
    public void setAnimations(Object[] params) {
        // Error codes: 101 for a wrong argument count, 100 for a non-table config, 102 for an
        // empty config. params[0] is not read.
        if (params.length != 2) {
            throw new LuaError("Invalid number of arguments to Segment setAnimations method", 101);
        }
        if (!(params[1] instanceof LuaTable)) {
            throw new LuaError("Invalid type of argument to Segment setAnimations method", 100);
        }
        LuaTable visibleInvisibleConfig = (LuaTable) params[1];
        // A config whose hash part lacks both keys passes without changing anything. "visible" is
        // stored in segConfig and "invisible" in rowConfig.
        if (visibleInvisibleConfig.hashSize() > 0) {
            Object param = visibleInvisibleConfig.getTable("visible");
            if (param != LuaNil.nil) {
                this.selectionState.segConfig = (LuaTable) param;
            }
            Object param2 = visibleInvisibleConfig.getTable("invisible");
            if (param2 != LuaNil.nil) {
                this.selectionState.rowConfig = (LuaTable) param2;
                return;
            }
            return;
        }
        throw new LuaError("Invalid input of argument to Segment setAnimations method", 102);
    }

    protected void onWidgetRestore() {
        SegmentAdapter segAdapter;
        if (e_2 == KONY_WIDGET_RESTORE && (segAdapter = this.adapter) != null) {
            segAdapter.clearRows();
        }
    }

    public ArrayList<LuaWidget> getCloneBoxes() {
        SegmentAdapter segAdapter;
        // This returns null unless both KonyMain flags are set and an adapter exists. When the
        // adapter yields no clone boxes, the header and fallback templates are added in that
        // order.
        if (KonyMain.B0 && KonyMain.U0 && (segAdapter = this.adapter) != null) {
            ArrayList<LuaWidget> cloneBoxes = segAdapter.getCloneBoxes();
            if (cloneBoxes.size() == 0) {
                com.solvavo.api.ui.l0 headerTemplate = this.sectionHeaderTemplate;
                if (headerTemplate != null) {
                    cloneBoxes.add(headerTemplate);
                }
                com.solvavo.api.ui.l0 fallback = this.fallbackTemplate;
                if (fallback != null) {
                    cloneBoxes.add(fallback);
                }
                return cloneBoxes;
            }
            return cloneBoxes;
        }
        return null;
    }

    @Override
    public void setVisibility(boolean visibility) {
        // The view is touched only in the restore state, but the property is recorded in every
        // state.
        if (e_2 == KONY_WIDGET_RESTORE) {
            this.recyclerView.setViewVisibility(toViewVisibility(visibility));
        }
        super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visibility));
    }

    @Override
    public void setEnabled(boolean isEnabled) {
    }

    @Override
    public void setFontColor(Object[] params) {
    }

    @Override
    public void setFocus() {
    }

    @Override
    public View getWidget() {
        // The view is built once and cached. Widgets in the backup state get applyConfig before
        // their first build.
        View h1 = this.h;
        if (h1 == null) {
            if (e_2 == KONY_WIDGET_BACKUP) {
                applyConfig();
            }
            this.recyclerView.restoreLayoutParams();
            this.h = this.recyclerView.asView();
            return this.h;
        }
        return h1;
    }

    @Override
    public void setWeight() {
    }

    @Override
    public LuaWidget getParent() {
        return this.s;
    }

    @Override
    public int getWidth() {
        // Width is always reported as 0.
        return 0;
    }

    @Override
    public Object getProperty(String propertyID) {
        Object param = super.getTable(propertyID);
        return param;
    }

    @Override
    public Hashtable getProperties() {
        // Maps each exposed property name to its type name.
        Hashtable<String, String> propertyHash = new Hashtable<>();
        propertyHash.put("selectedItems", "table");
        propertyHash.put("selectedIndex", "number");
        propertyHash.put("selectedIndices", "table");
        propertyHash.put(ATTR_WIDGET_SKIN, "table");
        propertyHash.put("alternateRowSkin", "table");
        propertyHash.put("rowFocusSkin", "table");
        propertyHash.put("sectionHeaderSkin", "table");
        propertyHash.put("contextMenu", "table");
        return propertyHash;
    }

    @Override
    public LuaWidget getChildWidget(String childID) {
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public String getType() {
        return "SegmentUI2";
    }

    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public void setWidth(int width) {
    }

    @Override
    public void setHeight(int height) {
    }

    @Override
    public void handleOrientationChange(int orientation) {
        // Padding and margins are reconverted to pixels from the stored property values on each
        // orientation change.
        if (e_2 == KONY_WIDGET_BACKUP) {
            return;
        }
        Object param = super.getTable(ATTR_WIDGET_PADDING);
        if (!(param == null || param == LuaNil.nil)) {
            this.recyclerView.setPaddings(convertPaddingToPixels(param, this.s));
        }
        Object param2 = super.getTable(ATTR_WIDGET_MARGIN);
        if (!(param2 == null || param2 == LuaNil.nil)) {
            this.recyclerView.setMargins(convertMarginsToPixels(param2, this.s));
        }
        updateLayout();
        setHeight();
        ((RecyclerView) this.recyclerView).post(new Runnable() {
            @Override
            public void run() {
                if (RecyclerSegUI.this.e_2 == KONY_WIDGET_RESTORE) {
                    RecyclerSegUI.this.reloadAdapter();
                }
            }
        });
    }

    protected RowInfoProvider createEventListener() {
        return new RowSelectionListener();
    }

    protected RowAnimator createTemplateTouchListener() {
        return new ClearTemplateTouchListener();
    }

    protected View createSectionHeaderView(RowNode aSectionNode) {
        TextView view = new TextView(((RecyclerView) this.recyclerView).getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        // A single space gives the view a line of text even when aSectionNode is null.
        view.setText(" ");
        a(view);
        if (aSectionNode != null) {
            // The section title must be a String, or this cast fails.
            String secTitle = (String) aSectionNode.title;
            view.setText(secTitle);
            view.setContentDescription(a(aSectionNode.accessibilityConfig, secTitle));
        }
        view.setBackgroundDrawable(createSectionBackground());
        return view;
    }

    // Binds one row's data onto the row's clone box (or onto the template when there is no holder).
    protected void bindRowData(SegmentAdapter.RowHolder holder, Hashtable data, com.solvavo.api.ui.l0 rowTemplate) {
        com.solvavo.api.ui.l0 boxSource;
        if (holder != null) {
            boxSource = holder.cloneBox;
        } else {
            boxSource = rowTemplate;
        }
        com.solvavo.api.ui.l0 clonebox = boxSource;
        clonebox.setWidgetInSegUIEventListener(eventListener, clonebox);
        Hashtable widgetdatamap = this.widgetDataMap.map;
        // Iteration happens under lock, so any code that changes changedWidgetIds while rows bind
        // must hold the same lock, or this loop can throw ConcurrentModificationException.
        synchronized (this.lock) {
            // Only widget ids in changedWidgetIds are rebound. Other children keep whatever the
            // clone box already shows. The LinkedHashSet keeps insertion order.
            for (String widgetid : this.changedWidgetIds) {
                Object childwidget = b(clonebox, widgetid);
                if (childwidget != null && childwidget != LuaNil.nil) {
                    LuaTable child = (LuaTable) childwidget;
                    LuaWidget widget = (LuaWidget) child;
                    // Master and extended widgets only take their metadata table.
                    if ((widget.getTable("masterType") != LuaNil.nil && widget.getTable("masterType").equals(Double.valueOf(1.0d))) || (widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && ((Boolean) widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)).booleanValue())) {
                        Object datakey = widgetdatamap.get(widgetid);
                        if (datakey != null) {
                            Object datavalue = data.get(datakey);
                            if (datavalue instanceof LuaTable) {
                                applyWidgetMetadata(child, (LuaTable) datavalue);
                                if (widget.getTable(ATTR_WIDGET_SWIPE_MOVE) != LuaNil.nil) {
                                    widget.setSegUISwipeConfigGestures();
                                }
                            }
                            if (holder != null && (child instanceof com.solvavo.api.ui.q0) && widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && ((Boolean) widget.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)).booleanValue() && (widgetid.equals(this.imageIdentifier) || child.getTable(ATTR_WIDGET_ID).equals(this.imageIdentifier))) {
                                // The image path runs only for a real holder and only when
                                // selectedSection is 1 or 2.
                                int i = this.selectionState.selectedSection;
                                if (i == 2 || i == 1) {
                                    a(holder, child);
                                }
                            }
                            if (widget instanceof com.solvavo.api.ui.e0) {
                                attachEventListenersRecursive(((com.solvavo.api.ui.e0) widget).R, clonebox);
                            } else {
                                widget.setWidgetInSegUIEventListener(eventListener, clonebox);
                            }
                        }
                    } else {
                        // Reset recycled widgets to the template's properties before applying new data.
                        if (this.resetPropertyMap != null) {
                            // The reset source is the widget with the same id in rowTemplate. The
                            // properties reset are the set registered for this widget's type.
                            Object templatewidget = b(rowTemplate, widgetid);
                            if (!(templatewidget == null || templatewidget == LuaNil.nil)) {
                                LuaWidget.n widgetType = widget.getSegUIWidgetType();
                                if (widget.flexParams == null) {
                                    widget.setFlexLayoutParams();
                                }
                                // Rotation is always cleared on a recycled widget. Translation is
                                // cleared only when a swipe gesture was registered on it.
                                ViewTransformUtil.resetRotation(widget.getWidget());
                                if (widget.bIsSwipgeGestureRegistered) {
                                    ViewTransformUtil.resetTranslation(widget.getWidget());
                                }
                                widget.resetWidget((LuaWidget) templatewidget, this.resetPropertyMap.get(widgetType));
                            }
                        }
                        widget.setWidgetInSegUIEventListener(eventListener, clonebox);
                        Object datakey2 = widgetdatamap.get(widgetid);
                        if (datakey2 != null) {
                            WidgetRowData widgetDataHolder = widget.mSegUIWidgetDataChangeHolder;
                            // A data-change holder is created once per widget and then reused.
                            // Binding onto the template, with no holder, never creates one.
                            if (widgetDataHolder == null && holder != null) {
                                widgetDataHolder = new WidgetRowData(((RecyclerView.ViewHolder) holder).itemView, datakey2);
                                widgetDataHolder.rowCloneBox = clonebox;
                                widget.setWidgetInSegUIDataChageListener(this.dataChangeListener, widgetDataHolder);
                            }
                            if ((child instanceof com.solvavo.api.ui.q0) && holder == null) {
                                widget.setWidgetInSegUIDataChageListener(this.dataChangeListener, null);
                            }
                            Object datavalue2 = data.get(datakey2);
                            if (!(datavalue2 == null || datavalue2 == LuaNil.nil)) {
                                if (datavalue2 instanceof LuaTable) {
                                    LuaTable metadatavalue = (LuaTable) datavalue2;
                                    applyWidgetMetadata(child, metadatavalue);
                                    // An empty metadata table on a q0 child is also written to its
                                    // default property, after the metadata pass.
                                    if (metadatavalue.map.size() == 0 && (child instanceof com.solvavo.api.ui.q0)) {
                                        child.setTable(widget.getWidgetDefaultProperty(), datavalue2);
                                    }
                                    if (widget.getTable(ATTR_WIDGET_SWIPE_MOVE) != LuaNil.nil) {
                                        widget.setSegUISwipeConfigGestures();
                                    }
                                } else {
                                    // Non-table values go straight to the widget's default
                                    // property.
                                    child.setTable(widget.getWidgetDefaultProperty(), datavalue2);
                                }
                                if (holder != null && (child instanceof com.solvavo.api.ui.q0) && (widgetid.equals(this.imageIdentifier) || child.getTable(ATTR_WIDGET_ID).equals(this.imageIdentifier))) {
                                    int i2 = this.selectionState.selectedSection;
                                    if (i2 == 2 || i2 == 1) {
                                        a(holder, child);
                                    }
                                }
                                // Hide non-input widgets bound to an empty string.
                                if ((Boolean) child.getTable(ATTR_WIDGET_ISVISIBLE)) {
                                    // equals("") is true only for an empty String value. Input
                                    // widgets stay visible even when bound to an empty string.
                                    if (datavalue2.equals("") && !widget.isInputWidget()) {
                                        widget.setVisibility(false);
                                    } else {
                                        widget.setVisibility(true);
                                    }
                                }
                            } else {
                                // With no value for this widget, an empty table stands in so the
                                // reset properties are still updated. A visible, non-input widget
                                // that is neither an l0 nor an e0 is hidden instead, and the
                                // continue skips that update.
                                datavalue2 = new LuaTable();
                                boolean childVisibility = (Boolean) CommonUtil.a(child.getTable(ATTR_WIDGET_ISVISIBLE), 0, Boolean.valueOf(true));
                                if (!(child instanceof com.solvavo.api.ui.l0) && !(child instanceof com.solvavo.api.ui.e0) && childVisibility && !widget.isInputWidget()) {
                                    widget.setVisibility(false);
                                    continue;
                                }
                            }
                            if (datavalue2 instanceof LuaTable) {
                                updateResetPropsToSegmentWidgets(widget, (LuaTable) datavalue2);
                            }
                        }
                    }
                }
            }
        }
        // The row container's own data is looked up by its widget id directly, not through
        // widgetDataMap.
        String templateId = (String) clonebox.getTable(ATTR_WIDGET_ID);
        // The container is reset after its children have been bound.
        if (this.resetPropertyMap != null) {
            HashSet<String> propList = this.resetPropertyMap.get(clonebox.getSegUIWidgetType());
            if (propList != null) {
                ViewTransformUtil.resetRotation(clonebox.getWidget());
                clonebox.resetWidget(rowTemplate, propList);
            }
        }
        Object datavalue3 = data.get(templateId);
        if (datavalue3 instanceof LuaTable) {
            LuaTable metadatavalue2 = (LuaTable) datavalue3;
            applyWidgetMetadata(clonebox, metadatavalue2);
        } else {
            // Missing or non-table container data becomes an empty table, so
            // updateResetPropsToSegmentWidgets still runs with no values.
            datavalue3 = new LuaTable();
        }
        updateResetPropsToSegmentWidgets(clonebox, (LuaTable) datavalue3);
        WidgetRowData widgetDataHolder2 = clonebox.mSegUIWidgetDataChangeHolder;
        if (widgetDataHolder2 == null && holder != null) {
            widgetDataHolder2 = new WidgetRowData(((RecyclerView.ViewHolder) holder).itemView, templateId);
            widgetDataHolder2.rowCloneBox = clonebox;
            clonebox.setWidgetInSegUIDataChageListener(this.dataChangeListener, widgetDataHolder2);
        }
        if (clonebox.V) {
            WidgetCloner.cloneLater(clonebox, clonebox.controller);
        }
    }

    @Override
    public void onWidgetAnimationEnd() {
        super.onWidgetAnimationEnd();
        if (e_2 == KONY_WIDGET_RESTORE && this.layoutManager != null) {
            // The first visible position is read before the reload and reapplied after it with the
            // helper's offset, so the list keeps its place.
            int firstVisiblePos = ((LinearLayoutManager) this.layoutManager).findFirstVisibleItemPosition();
            reloadAdapter();
            ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(firstVisiblePos, this.scrollHelper.getOffset());
        }
    }

    public void onRowClick(int sectionIndex, int rowIndex, boolean rowState) {
        // The click is recorded with the displayed indices, before any search remapping below. The
        // indices are stored as Doubles to match Lua numbers.
        if (KonyMain.B0 && AutomationManager.getMode() == AutomationManager.AutomationMode.RECORD) {
            HashMap userDefinedLegosProps = new HashMap<>();
            userDefinedLegosProps.put("widgetType", "segmentedui");
            userDefinedLegosProps.put("ActionType", "click");
            LuaTable rowInfo = new LuaTable();
            Hashtable rowTable = new Hashtable<>();
            rowTable.put("sectionIndex", Double.valueOf((double) sectionIndex));
            rowTable.put("rowIndex", Double.valueOf((double) rowIndex));
            rowInfo.map = rowTable;
            KonyApplication.a().a(userDefinedLegosProps, this, rowInfo);
        }
        // While search results are shown, map the visible indices back to the original ones.
        if (this.cachedSearchRows != null) {
            // Both the key and the stored value are "section row" strings joined by one space, for
            // example key "0 3" holding "2 7". Every displayed pair needs an entry while
            // cachedSearchRows is non-null, or the remap below cannot run.
            String[] actualIndices = ((String) this.filteredIndices.get(sectionIndex + " " + rowIndex)).split(" ");
            sectionIndex = Integer.parseInt(actualIndices[0]);
            rowIndex = Integer.parseInt(actualIndices[1]);
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = this.messageTarget;
        Bundle data = new Bundle(4);
        data.putSerializable("key0", this);
        data.putSerializable("key1", Integer.valueOf(sectionIndex));
        data.putSerializable("key2", Integer.valueOf(rowIndex));
        data.putSerializable("key3", Boolean.valueOf(rowState));
        data.putSerializable("DropMultipleTaps", true);
        msg.setData(data);
        KonyMain.E().sendMessage(msg);
    }
}
