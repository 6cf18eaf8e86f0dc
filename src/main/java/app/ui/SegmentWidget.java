package app.ui;

import android.view.View;

import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The model of a segment (kony.ui.SegmentedUI2) shown by a view other than the list: its rows by
 * section, the row template, the data map, the skins and the selection. A subclass makes the view
 * (a WidgetHandle), hands it to setupView and shows the rows from getNode.
 * <p>
 * Rows are kept per section (sections, each with its rows) and as one flat list of nodes (rows): a
 * header node at the start of each section (rowIndex -1), then the section's rows, so a row's
 * node index is its section's header position plus one plus its row index.
 */
public abstract class SegmentWidget extends LuaWidget {

    /** One entry of the flat list: a section header (rowIndex -1) or a row. */
    public static class Node {
        public int nodeId;
        public int sectionIndex;
        public int rowIndex;
        /** Index in the flat list. */
        public int position;
        public boolean selected;
        /** The RowInfo of a row; null for a header. */
        public Object rowInfo;
        public boolean hasLayoutCallbacks;
        public boolean hasControllerCallbacks;
    }

    /** A section: its header node and its rows. */
    public static class SectionInfo {
        public Node header;
        public Object headerData;
        public Vector<RowInfo> rows = new Vector<RowInfo>();

        public Vector<RowInfo> getRows() {
            return rows;
        }
    }

    /** A row: its data, its template and its node. */
    public static class RowInfo {
        public LuaTable rowData;
        public RowMeta rowMeta;
        public LuaParentWidget widget;
        public Object accessibilityConfig;
        public Node node;
    }

    /** What a row's metaInfo sets: its skin and whether it can be clicked. */
    public static class RowMeta {
        public Skin skin;
        public boolean clickable = true;
        public boolean hideFromAccessibility;
        public View selectionIndicator;
    }

    /** A row by section and row index. */
    public static class RowSpec {
        public int sectionIndex;
        public int rowIndex;

        public RowSpec(int sectionIndex, int rowIndex) {
            this.sectionIndex = sectionIndex;
            this.rowIndex = rowIndex;
        }
    }

    public Vector<SectionInfo> sections = new Vector<SectionInfo>();
    /** The flat list of nodes (headers and rows). */
    public Vector<Node> rows = new Vector<Node>();
    /** Each section has a header node in rows. */
    public boolean hasHeaderRow = true;
    public boolean hasHeader = true;
    public SegmentRowMapper rowMapper;
    public LuaParentWidget rowTemplate;
    public LuaParentWidget rowTemplateClone;
    public View selectionIndicatorTemplate;
    /** An update waiting for the view (a data set while there was none). */
    public Object pendingUpdate;
    protected boolean screenLevelWidget;
    protected WidgetHandle segView;
    private int nodeCounter;
    private boolean building;
    /** The last row selected by a click or by selectedRowIndex, or null. */
    private RowSpec lastSelected;

    public SegmentWidget(LuaTable cfg, long jso) {
        this(cfg, null, null, jso);
    }

    public SegmentWidget(LuaTable basicConf, LuaTable layoutConf, LuaTable pspConf, long jso) {
        jsObject = jso;
        init(basicConf, layoutConf, pspConf);
        rowMapper = new SegmentRowMapper(rows, sections, this);
        Object screenLevel = super.getTable("screenLevelWidget");
        screenLevelWidget = Boolean.TRUE.equals(screenLevel);
        layoutType = selectionBehavior();
        Object data = super.getTable("data");
        if (data instanceof LuaTable) {
            loadData((LuaTable) data);
        }
    }

    @Override
    public String getType() {
        return "SegmentUI2";
    }

    // ---- the view -------------------------------------------------------------------------

    @Override
    public View getWidget() {
        if (widgetView == null) {
            building = true;
            try {
                super.getWidget();
            } finally {
                building = false;
            }
        }
        return widgetView;
    }

    @Override
    protected View createView() {
        createWidget();
        return segView.getView();
    }

    /** Makes the view: a subclass makes its WidgetHandle, hands it to setupView, then calls this. */
    protected void createWidget() {
        segView.clearContent();
        rebuildAdapter();
        if (lastSelected != null) {
            segView.setPosition(lastSelected.sectionIndex, lastSelected.rowIndex);
        }
    }

    /** Gives the view the segment's skins, selection and the handler of row selections. */
    protected void setupView(WidgetHandle view) {
        segView = view;
        view.bindWidget(getSkin());
        view.unbindWidget(skinOf("rowSkin"));
        view.addWidget(skinOf("rowFocusSkin"));
        view.removeWidget(skinOf("alternateRowSkin"));
        view.setWidget(skinOf("pressedSkin"));
        view.setDataSource(new SegUIController.RowSelectionHandler() {
            @Override
            public void onRowSelected(int sectionIndex, int rowIndex, boolean selected) {
                fireRowClick(sectionIndex, rowIndex, selected);
            }
        });
        view.setSelectedIndex(selectionBehavior());
        view.setSelectionEnabled(selectionBehavior() != 0 || Boolean.TRUE.equals(super.getTable("retainSelection")));
        Object image = super.getTable("selectionBehaviorConfig");
        if (image instanceof LuaTable) {
            Object selected = ((LuaTable) image).getTable("selectedStateImage");
            Object unselected = ((LuaTable) image).getTable("unselectedStateImage");
            if (selected instanceof String) {
                view.setText((String) selected);
            }
            if (unselected instanceof String) {
                view.setTitle((String) unselected);
            }
        }
    }

    /** The skin under the key, or null. */
    protected Skin skinOf(String key) {
        Object skin = super.getTable(key);
        return skin == LuaNil.nil ? null : SkinConverter.toSkin(skin);
    }

    protected int selectionBehavior() {
        Object value = CommonUtil.convertType(super.getTable("selectionBehavior"), CommonUtil.TYPE_NUMBER);
        return value instanceof Double ? ((Double) value).intValue() : 0;
    }

    /** Builds the view's pages or items again from the rows. */
    protected abstract void rebuildAdapter();

    /** Tells the view that the rows changed. */
    protected abstract void notifyAdapterChanged();

    /** Drops the cached row clones. */
    protected void releaseClones() {
    }

    /** The index of the page or item shown, or -1. */
    protected int getCurrentPageIndex() {
        return -1;
    }

    /** Shows the row at the flat index (without headers). */
    protected abstract void scrollToRow(int index);

    /** The clone boxes of the rows (automation), or null. */
    public ArrayList<LuaWidget> getCloneWidgets() {
        return null;
    }

    /** The sections (for automation: their rows by index). */
    public Vector<SectionInfo> getSegmentData() {
        return sections;
    }

    // ---- rows -----------------------------------------------------------------------------

    /** The node of the row at the flat index (without headers), or null. */
    public Node getNode(int index) {
        int abs = rowMapper.segRowToAbsRow(index);
        return abs < 0 || abs >= rows.size() ? null : rows.get(abs);
    }

    /** The template of the rows: a container widget or the name of one. */
    protected LuaParentWidget getRowTemplate() {
        Object template = super.getTable("rowTemplate");
        if (template instanceof String) {
            template = MvcUtils.parseTemplate(template);
        }
        if (template instanceof LuaParentWidget) {
            rowTemplate = (LuaParentWidget) template;
        }
        return rowTemplate;
    }

    /** A row of data: a table of values by data key (its own "template" may name another template). */
    protected RowInfo newRow(Object data) {
        if (!(data instanceof LuaTable)) {
            throw new LuaError(11001, "Error", "Invalid type of arguments to " + getType() + ": a row must be a table");
        }
        RowInfo row = new RowInfo();
        row.rowData = (LuaTable) data;
        Object template = row.rowData.getTable("template");
        if (template instanceof String) {
            template = MvcUtils.parseTemplate(template);
        }
        row.widget = template instanceof LuaParentWidget ? (LuaParentWidget) template : getRowTemplate();
        row.rowMeta = createRowMeta(row.rowData);
        Object a11y = row.rowData.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        row.accessibilityConfig = a11y == LuaNil.nil ? null : a11y;
        row.node = new Node();
        row.node.nodeId = ++nodeCounter;
        row.node.rowInfo = row;
        return row;
    }

    /** The row's metaInfo: {skin, clickable}. */
    public RowMeta createRowMeta(LuaTable rowData) {
        RowMeta meta = new RowMeta();
        Object info = rowData.getTable("metaInfo");
        if (info instanceof LuaTable) {
            Object skin = ((LuaTable) info).getTable("skin");
            meta.skin = skin == LuaNil.nil ? null : SkinConverter.toSkin(skin);
            meta.clickable = !Boolean.FALSE.equals(((LuaTable) info).getTable("clickable"));
        }
        return meta;
    }

    /** A section of data: [header, [rows...]]. */
    protected SectionInfo newSection(Object data) {
        if (!(data instanceof LuaTable) || ((LuaTable) data).list.size() < 2
                || !(((LuaTable) data).list.get(1) instanceof LuaTable)) {
            throw new LuaError(11001, "Error", "Invalid type of arguments to " + getType() + ": a section must be [header, [rows]]");
        }
        SectionInfo section = new SectionInfo();
        section.headerData = ((LuaTable) data).list.get(0);
        for (Object row : ((LuaTable) ((LuaTable) data).list.get(1)).list) {
            section.rows.add(newRow(row));
        }
        return section;
    }

    /** True for data given by sections: each entry is [header, [rows]]. */
    protected static boolean isSectioned(LuaTable data) {
        if (data.list.isEmpty() || !(data.list.get(0) instanceof LuaTable)) {
            return false;
        }
        LuaTable first = (LuaTable) data.list.get(0);
        return first.list.size() == 2 && first.list.get(1) instanceof LuaTable && ((LuaTable) first.list.get(1)).map.isEmpty();
    }

    /** Replaces all rows with the data (no view update). */
    protected void loadData(LuaTable data) {
        sections.clear();
        appendData(data);
    }

    /** Adds the data's rows or sections after the present ones (no view update). */
    protected void appendData(LuaTable data) {
        if (isSectioned(data)) {
            for (Object section : data.list) {
                sections.add(newSection(section));
            }
        } else {
            if (sections.isEmpty()) {
                sections.add(new SectionInfo());
            }
            SectionInfo last = sections.lastElement();
            for (Object row : data.list) {
                last.rows.add(newRow(row));
            }
        }
        rebuildNodes();
    }

    /** Makes the flat list of nodes again from the sections. */
    protected void rebuildNodes() {
        rows.clear();
        for (int s = 0; s < sections.size(); s++) {
            SectionInfo section = sections.get(s);
            if (section.header == null) {
                section.header = new Node();
                section.header.nodeId = ++nodeCounter;
            }
            section.header.sectionIndex = s;
            section.header.rowIndex = -1;
            section.header.position = rows.size();
            rows.add(section.header);
            for (int r = 0; r < section.rows.size(); r++) {
                Node node = section.rows.get(r).node;
                node.sectionIndex = s;
                node.rowIndex = r;
                node.position = rows.size();
                rows.add(node);
            }
        }
    }

    /**
     * Runs a change of the rows and updates the view: once there is a view, on the main thread
     * while the caller waits, so the script reads the new rows after the call.
     */
    private void change(final Runnable update) {
        if (widgetState != KONY_WIDGET_RESTORE) {
            update.run();
            return;
        }
        RunnableLatch.runOnMainThreadAndWait(new Runnable() {
            @Override
            public void run() {
                update.run();
                rebuildAdapter();
            }
        });
    }

    private SectionInfo section(int secIndex) {
        if (secIndex < 0 || secIndex >= sections.size()) {
            throw new LuaError(11001, "Error", "Invalid section index " + secIndex + " of " + getType());
        }
        return sections.get(secIndex);
    }

    private static void checkRow(SectionInfo section, int row, boolean end) {
        if (row < 0 || row > section.rows.size() - (end ? 0 : 1)) {
            throw new LuaError(11001, "Error", "Invalid row index " + row);
        }
    }

    public void setAllRowsData(final LuaTable data) {
        change(new Runnable() {
            @Override
            public void run() {
                releaseClones();
                lastSelected = null;
                loadData(data);
            }
        });
    }

    public void addRowsData(final LuaTable data) {
        change(new Runnable() {
            @Override
            public void run() {
                appendData(data);
            }
        });
    }

    public void insertRowData(LuaTable rowData, final int row, final int secIndex, boolean refresh) {
        final RowInfo info = newRow(rowData);
        if (sections.isEmpty() && secIndex == 0) {
            sections.add(new SectionInfo());
        }
        final SectionInfo section = section(secIndex);
        checkRow(section, row, true);
        change(new Runnable() {
            @Override
            public void run() {
                section.rows.add(row, info);
                rebuildNodes();
            }
        });
    }

    /** Inserts a section ([header, [rows]]) at the index. */
    public void insertRowsData(LuaTable sectionData, final int secIndex, boolean refresh) {
        final SectionInfo section = newSection(sectionData);
        if (secIndex < 0 || secIndex > sections.size()) {
            throw new LuaError(11001, "Error", "Invalid section index " + secIndex + " of " + getType());
        }
        change(new Runnable() {
            @Override
            public void run() {
                sections.add(secIndex, section);
                rebuildNodes();
            }
        });
    }

    public void removeRowData(final int row, final int secIndex, boolean refresh) {
        final SectionInfo section = section(secIndex);
        checkRow(section, row, false);
        change(new Runnable() {
            @Override
            public void run() {
                section.rows.remove(row);
                if (lastSelected != null && lastSelected.sectionIndex == secIndex) {
                    if (lastSelected.rowIndex == row) {
                        lastSelected = null;
                    } else if (lastSelected.rowIndex > row) {
                        lastSelected = new RowSpec(secIndex, lastSelected.rowIndex - 1);
                    }
                }
                rebuildNodes();
            }
        });
    }

    public void removeSectionRows(final int secIndex, boolean refresh) {
        section(secIndex);
        change(new Runnable() {
            @Override
            public void run() {
                sections.remove(secIndex);
                if (lastSelected != null) {
                    if (lastSelected.sectionIndex == secIndex) {
                        lastSelected = null;
                    } else if (lastSelected.sectionIndex > secIndex) {
                        lastSelected = new RowSpec(lastSelected.sectionIndex - 1, lastSelected.rowIndex);
                    }
                }
                rebuildNodes();
            }
        });
    }

    public void updateRowData(LuaTable rowData, int row, int secIndex) {
        checkRow(section(secIndex), row, false);
        setRowData(new RowSpec(secIndex, row), rowData);
    }

    /** Replaces the row's data (it keeps its node and selection). */
    protected void setRowData(final RowSpec rowInfo, LuaTable rowData) {
        final RowInfo info = newRow(rowData);
        change(new Runnable() {
            @Override
            public void run() {
                SectionInfo section = sections.get(rowInfo.sectionIndex);
                RowInfo old = section.rows.get(rowInfo.rowIndex);
                info.node.selected = old.node.selected;
                section.rows.set(rowInfo.rowIndex, info);
                rebuildNodes();
            }
        });
    }

    /** Replaces a section with the data ([header, [rows]]). */
    public void updateSectionRows(LuaTable sectionData, final int secIndex) {
        section(secIndex);
        final SectionInfo section = newSection(sectionData);
        change(new Runnable() {
            @Override
            public void run() {
                sections.set(secIndex, section);
                rebuildNodes();
            }
        });
    }

    /** Applies the update that waited for the view. */
    public void applyPendingUpdate() {
        Object update = pendingUpdate;
        pendingUpdate = null;
        if (update instanceof LuaTable) {
            loadData((LuaTable) update);
        }
    }

    /** Drops the views of the rows and shows them again. */
    public void resetRows(boolean byBackup) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            releaseClones();
            rebuildAdapter();
        }
    }

    // ---- the segment's script methods (each view names them its own way) ------------------

    public int resolveRowIndex(Object[] params) {
        return 0;
    }

    public LuaTable getStartRowTable() {
        return null;
    }

    public LuaTable getEndRowTable() {
        return null;
    }

    public abstract void appendRows(LuaTable rows, Object config);

    public abstract void applyParams(Object[] params);

    // The row changes of a view hand on to the model's row data; a view overrides where it does more.

    public void insertRow(LuaTable rowData, int row, int secIndex, Object config) {
        insertRowData(rowData, row, secIndex, true);
    }

    public void insertRows(LuaTable rowData, int secIndex, Object config) {
        insertRowsData(rowData, secIndex, true);
    }

    public void reloadRows(Object config) {
        resetRows(true);
    }

    public void removeRow(int row, int secIndex, Object config) {
        removeRowData(row, secIndex, true);
    }

    public void removeRows(int secIndex, Object config) {
        removeSectionRows(secIndex, true);
    }

    public void updateRow(LuaTable rowData, int row, int secIndex, Object config) {
        updateRowData(rowData, row, secIndex);
    }

    public void updateRows(LuaTable rowData, int secIndex, Object config) {
        updateSectionRows(rowData, secIndex);
    }

    public void setRows(LuaTable rowData, Object config) {
        setAllRowsData(rowData);
    }

    public void configure(Object[] params) {
    }

    /** The clone of a row on screen, or null. */
    public abstract LuaTable getVisibleRowWidget(int sectionIndex, int rowIndex);

    private static LuaTable tableArg(Object[] args, int index, String api) {
        if (index >= args.length || !(args[index] instanceof LuaTable)) {
            throw new LuaError(11001, "Error", "Invalid type of arguments to " + api + ": a table is expected");
        }
        return (LuaTable) args[index];
    }

    private static int optIntArg(Object[] args, int index, String api) {
        return index < args.length && args[index] != LuaNil.nil ? intArg(args, index, api) : 0;
    }

    @Override
    public Object[] invokeApi(String api, Object[] args) {
        if (api.equals("setData")) {
            setRows(tableArg(args, 0, api), null);
        } else if (api.equals("addAll")) {
            appendRows(tableArg(args, 0, api), null);
        } else if (api.equals("addDataAt")) {
            insertRow(tableArg(args, 0, api), intArg(args, 1, api), optIntArg(args, 2, api), null);
        } else if (api.equals("setDataAt")) {
            updateRow(tableArg(args, 0, api), intArg(args, 1, api), optIntArg(args, 2, api), null);
        } else if (api.equals("removeAt")) {
            removeRow(intArg(args, 0, api), optIntArg(args, 1, api), null);
        } else if (api.equals("removeAll")) {
            setRows(new LuaTable(), null);
        } else if (api.equals("addSectionAt")) {
            insertRows(tableArg(args, 0, api), intArg(args, 1, api), null);
        } else if (api.equals("setSectionAt")) {
            updateRows(tableArg(args, 0, api), intArg(args, 1, api), null);
        } else if (api.equals("removeSectionAt")) {
            removeRows(intArg(args, 0, api), null);
        } else {
            return super.invokeApi(api, args);
        }
        return null;
    }

    // ---- properties -----------------------------------------------------------------------

    @Override
    protected void applyProperty(String key, Object value) {
        if (building) {
            super.applyProperty(key, value);
        } else {
            setProperty(key.intern(), value);
        }
    }

    /** Applies a property set while the view is shown. */
    @Override
    public void setProperty(Object key, Object value) {
        if (key == "data") {
            if (value instanceof LuaTable) {
                setAllRowsData((LuaTable) value);
            }
        } else if (key == "rowTemplate" || key == "widgetDataMap") {
            if (key == "rowTemplate") {
                rowTemplate = null;
                getRowTemplate();
            }
            releaseClones();
            rebuildAdapter();
        } else if (key == "selectedRowIndex" || key == "selectedIndex") {
            if (value instanceof LuaTable) {
                Object sec = CommonUtil.convertType(((LuaTable) value).getTable(0.0), CommonUtil.TYPE_NUMBER);
                Object row = CommonUtil.convertType(((LuaTable) value).getTable(1.0), CommonUtil.TYPE_NUMBER);
                if (sec instanceof Double && row instanceof Double) {
                    selectRow(((Double) sec).intValue(), ((Double) row).intValue());
                }
            }
        } else if (key == "skin" && segView != null) {
            segView.bindWidget(getSkin());
        } else if (key == "rowSkin" && segView != null) {
            segView.unbindWidget(skinOf("rowSkin"));
        } else if (key == "rowFocusSkin" && segView != null) {
            segView.addWidget(skinOf("rowFocusSkin"));
        } else if (key == "alternateRowSkin" && segView != null) {
            segView.removeWidget(skinOf("alternateRowSkin"));
        } else if (key == "pressedSkin" && segView != null) {
            segView.setWidget(skinOf("pressedSkin"));
        } else if (key instanceof String) {
            super.applyProperty((String) key, value);
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        if ("data".equals(key) && widgetState != KONY_WIDGET_RESTORE && value instanceof LuaTable) {
            loadData((LuaTable) value);
        }
        super.setTable(key, value);
    }

    @Override
    public Object getTable(Object key) {
        if ("data".equals(key)) {
            return sections.isEmpty() ? LuaNil.nil : dataTable();
        } else if ("selectedRowIndex".equals(key) || "selectedIndex".equals(key)) {
            if (lastSelected == null) {
                return LuaNil.nil;
            }
            LuaTable index = new LuaTable();
            index.add(CommonUtil.toLuaNumber(lastSelected.sectionIndex));
            index.add(CommonUtil.toLuaNumber(lastSelected.rowIndex));
            return index;
        } else if ("selectedRowItems".equals(key) || "selectedItems".equals(key)) {
            LuaTable items = new LuaTable();
            for (SectionInfo section : sections) {
                for (RowInfo row : section.rows) {
                    if (row.node.selected) {
                        items.add(row.rowData);
                    }
                }
            }
            return items.list.isEmpty() ? LuaNil.nil : items;
        }
        return super.getTable(key);
    }

    /** The rows as the script gave them: a list of rows, or of [header, [rows]] by section. */
    private LuaTable dataTable() {
        LuaTable data = new LuaTable();
        boolean sectioned = sections.size() > 1 || sections.get(0).headerData != null;
        for (SectionInfo section : sections) {
            LuaTable rowsTable = sectioned ? new LuaTable() : data;
            for (RowInfo row : section.rows) {
                rowsTable.add(row.rowData);
            }
            if (sectioned) {
                LuaTable entry = new LuaTable();
                entry.add(section.headerData);
                entry.add(rowsTable);
                data.add(entry);
            }
        }
        return data;
    }

    // ---- selection and binding ------------------------------------------------------------

    public boolean isSelectedRow(int sectionIndex, int rowIndex) {
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return false;
        }
        Vector<RowInfo> sectionRows = sections.get(sectionIndex).rows;
        return rowIndex >= 0 && rowIndex < sectionRows.size() && sectionRows.get(rowIndex).node.selected;
    }

    /**
     * A click on a row: with selectionBehavior 2 (multiple) it toggles the row, otherwise the row
     * becomes the one selected. Returns the row's new state.
     */
    public boolean toggleRowSelection(int sectionIndex, int rowIndex) {
        Node node = sections.get(sectionIndex).rows.get(rowIndex).node;
        if (selectionBehavior() == 2) {
            node.selected = !node.selected;
        } else {
            for (Node other : rows) {
                other.selected = false;
            }
            node.selected = true;
        }
        lastSelected = new RowSpec(sectionIndex, rowIndex);
        return node.selected;
    }

    /** Selects the row and shows it. */
    public void selectRow(int sectionIndex, int rowIndex) {
        if (!isValidRow(sectionIndex, rowIndex)) {
            return;
        }
        if (!toggleRowSelection(sectionIndex, rowIndex)) {
            toggleRowSelection(sectionIndex, rowIndex);
        }
        if (segView != null) {
            segView.setPosition(sectionIndex, rowIndex);
            notifyAdapterChanged();
        }
    }

    private boolean isValidRow(int sectionIndex, int rowIndex) {
        return sectionIndex >= 0 && sectionIndex < sections.size() && rowIndex >= 0
                && rowIndex < sections.get(sectionIndex).rows.size();
    }

    /** Sends onRowClick(segment, sectionIndex, rowIndex, selected) to the script. */
    protected void fireRowClick(int sectionIndex, int rowIndex, boolean selected) {
        CommonUtil.sendCallback(super.getTable("onRowClick"), this, CommonUtil.toLuaNumber(sectionIndex),
                CommonUtil.toLuaNumber(rowIndex), selected);
    }

    /**
     * Sets the row's values on the clone's widgets by widgetDataMap ({widget id: data key}): a
     * table value sets the widget's properties, any other value its main property (a label's text).
     */
    public void bindRowData(LuaParentWidget cloneBox, Hashtable rowDataMap, LuaParentWidget template) {
        Object dataMap = super.getTable("widgetDataMap");
        if (!(dataMap instanceof LuaTable)) {
            return;
        }
        for (Map.Entry<Object, Object> e : ((LuaTable) dataMap).map.entrySet()) {
            Object value = rowDataMap.get(e.getValue());
            if (value == null || value == LuaNil.nil) {
                continue;
            }
            Object target = WidgetCloner.findWidgetByPath(cloneBox, String.valueOf(e.getKey()));
            if (!(target instanceof LuaWidget)) {
                continue;
            }
            LuaWidget widget = (LuaWidget) target;
            if (value instanceof LuaTable && !(value instanceof LuaWidget)) {
                for (Map.Entry<Object, Object> p : ((LuaTable) value).map.entrySet()) {
                    widget.setTable(p.getKey(), p.getValue());
                }
            } else {
                widget.setTable(widget.getWidgetDefaultProperty(), value);
            }
        }
    }

    @Override
    public void cleanup() {
        releaseClones();
        super.cleanup();
        segView = null;
    }
}
