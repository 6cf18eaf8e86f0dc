package app.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The collection widget (kony.ui.CollectionView): items made from data and an item template
 * (sectionHeaderTemplate and sectionFooterTemplate for sections), laid out in a grid that
 * scrolls one way (scrollDirection 1 vertical, the default; any other value horizontal). The
 * data is a list of item tables, or a list of sections [headerData, [items...], footerData?].
 * widgetDataMap maps a template widget's id to the key of an item's value: a table of
 * properties, or a value of the widget's default property. Taps send onItemSelect(widget,
 * sectionIndex, itemIndex, isSelected); pulling the list past its start with pullToRefreshView
 * set sends onPull(widget), pushing past its end with pushToRefreshView set sends onPush(widget).
 */
public class CollectionView extends LuaParentWidget implements PullRefreshRecyclerView.ScrollEventListener {

    /** Told each time an item is placed on the screen. */
    public interface ItemDisplayListener {
        void onItemDisplayed(int position, LuaWidget item);
    }

    /** Told when the list is scrolled to its beginning or its end (the axis: 0 horizontal, 1 vertical). */
    public interface ScrollEventListener {
        void onReachedBegin(int direction);

        void onReachedEnd(int direction);
    }

    /** The section of a position and the header view of that section. */
    public interface SectionProvider {
        int getSectionIndex(int position);

        View getHeaderView(int position);
    }

    /** The drag state of an item drag (0 none, 1 dragging, 2 dropped). */
    public interface Controller {
        int getDragState();

        void setDragState(int state, int from, int to);
    }

    private final Vector<SegSectionInfo> sections = new Vector<SegSectionInfo>();
    private transient SegmentDataModel model;
    private transient PullRefreshRecyclerView list;
    private transient ItemAdapter adapter;
    private transient BaseFlexLayoutManager layoutManager;
    private transient SpacingItemDecoration spacing;

    public CollectionView() {
        model = new SegmentDataModel(sections);
    }

    @Override
    public String getType() {
        return "CollectionView";
    }

    /** The unit that its items' unsuffixed values take. */
    public long getDefaultUnit() {
        return getDefaultUnitSize();
    }

    /** Lays the item out again after an animation step changed it. */
    public void refreshChildWidget(LuaWidget child) {
        if (child.widgetView != null) {
            child.widgetView.requestLayout();
        }
    }

    /** Told on every frame of an item's animation. */
    public void updateChild(LuaWidget child) {
        refreshChildWidget(child);
    }

    // ---- the view

    @Override
    protected View createView() {
        int direction = intOf(map.get("scrollDirection"), 1);
        list = new PullRefreshRecyclerView(KonyMain.getActContext());
        spacing = new SpacingItemDecoration(direction == 1 ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL);
        if (intOf(map.get("layoutType"), 1) == 2) {
            // Free form: each item where its data's (else its template's) left, top, width ... put it.
            FlexLayoutManager flex = new FlexLayoutManager(list);
            flex.setScrollDirection(direction == 1 ? 2 : 3);
            layoutManager = flex;
        } else {
            layoutManager = new CollectionGridLayoutManager(direction, spacing, list);
        }
        Listeners listeners = new Listeners();
        layoutManager.setScrollEventListener(listeners);
        layoutManager.setItemDisplayListener(listeners);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(spacing);
        adapter = new ItemAdapter();
        list.setAdapter(adapter);
        list.setItemAnimator(new CollectionItemAnimator(this, list, model));
        list.setScrollEventListener(this);
        // No docking listener: docked section headers follow a LinearLayoutManager's first row,
        // and the grid is not one.
        list.setCustomScrollListener(new PullPushEvents());
        return list;
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        if (list == null) {
            return;
        }
        if (key.equals("data") || key.equals("itemTemplate") || key.equals("rowTemplate")
                || key.equals("sectionHeaderTemplate") || key.equals("sectionFooterTemplate")) {
            // The properties come in any order: the items are made once the templates are there.
            if (itemTemplate() != null) {
                setSections(map.get("data") instanceof LuaTable ? (LuaTable) map.get("data") : null);
            }
        } else if (key.equals("minLineSpacing")) {
            spacing.setLineSpace(value instanceof String ? (String) value : null);
            list.requestLayout();
        } else if (key.equals("minItemSpacing")) {
            spacing.setItemSpace(value instanceof String ? (String) value : null);
            list.requestLayout();
        } else if (key.equals("selectionBehavior")) {
            model.scrollOffset = intOf(value, 0);
        } else if (key.equals("pullToRefreshView") || key.equals("releaseToPullRefreshView")) {
            list.setPullViews(viewOf(map.get("pullToRefreshView")), viewOf(map.get("releaseToPullRefreshView")));
        } else if (key.equals("pushToRefreshView") || key.equals("releaseToPushRefreshView")) {
            list.setPushViews(viewOf(map.get("pushToRefreshView")), viewOf(map.get("releaseToPushRefreshView")));
        } else if (key.equals("widgetDataMap")) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void applySkin(com.solvavo.api.ui.Skin skin) {
        if (list != null) {
            list.setSkin(skin);
        }
    }

    /** The refresh view (a FlexContainer's layout, the release view its own) of a pull/push property. */
    private static FlexLayout viewOf(Object widget) {
        if (widget instanceof LuaWidget) {
            View view = ((LuaWidget) widget).getWidget();
            if (view instanceof FlexLayout) {
                return (FlexLayout) view;
            }
        }
        return null;
    }

    private static int intOf(Object value, int fallback) {
        Object number = com.solvavo.api.util.CommonUtil.convertType(value, 1);
        return number instanceof Double ? ((Double) number).intValue() : fallback;
    }

    // ---- data

    private LuaParentWidget template(String key) {
        Object template = map.get(key);
        return template instanceof LuaParentWidget ? (LuaParentWidget) template : null;
    }

    /** The view type of a template: its index among the templates the model knows. */
    private int viewTypeOf(LuaParentWidget template) {
        for (Map.Entry<Integer, Object> e : model.templatesByViewType.entrySet()) {
            if (((SectionInfoNode) e.getValue()).template == template) {
                return e.getKey();
            }
        }
        SectionInfoNode holder = new SectionInfoNode();
        holder.template = template;
        int type = model.templatesByViewType.size();
        model.templatesByViewType.put(type, holder);
        return type;
    }

    private SectionInfoNode node(Object data, LuaParentWidget template) {
        if (template == null) {
            throw new LuaError(11001, "Error", "CollectionView has no template for its items");
        }
        SectionInfoNode node = new SectionInfoNode();
        node.data = data instanceof LuaTable ? data : new LuaTable();
        node.template = template;
        node.viewType = viewTypeOf(template);
        Object config = node.data instanceof LuaTable ? ((LuaTable) node.data).map.get("accessibilityConfig") : null;
        node.accessibilityConfig = config instanceof LuaTable ? (LuaTable) config : null;
        return node;
    }

    private static boolean isSection(Object entry) {
        // [headerData, [items...]]: an array whose second element is an array (items are key tables).
        return entry instanceof LuaTable && ((LuaTable) entry).map.isEmpty() && ((LuaTable) entry).list.size() >= 2
                && ((LuaTable) entry).list.get(1) instanceof LuaTable && ((LuaTable) ((LuaTable) entry).list.get(1)).map.isEmpty();
    }

    /** A section of the data: its header, its items and its footer (the footer when given). */
    private SegSectionInfo section(Object entry) {
        SegSectionInfo section = new SegSectionInfo();
        section.rows = new Vector<SectionItem>();
        LuaTable items;
        if (isSection(entry)) {
            LuaTable parts = (LuaTable) entry;
            SectionInfoNode header = node(parts.list.get(0), template("sectionHeaderTemplate"));
            header.isSectionHeader = true;
            section.sectionInfo = header;
            items = (LuaTable) parts.list.get(1);
            if (parts.list.size() > 2 && parts.list.get(2) instanceof LuaTable && template("sectionFooterTemplate") != null) {
                SectionInfoNode footer = node(parts.list.get(2), template("sectionFooterTemplate"));
                footer.isSectionFooter = true;
                section.setSectionFooterInfo(footer);
            }
        } else {
            items = (LuaTable) entry;
        }
        for (Object item : items.list) {
            section.rows.add(new SectionItem(node(item, itemTemplate())));
        }
        return section;
    }

    private LuaParentWidget itemTemplate() {
        LuaParentWidget template = template("itemTemplate");
        return template != null ? template : template("rowTemplate");
    }

    private boolean sectioned(LuaTable data) {
        return data != null && !data.list.isEmpty() && isSection(data.list.get(0));
    }

    private void setSections(LuaTable data) {
        if (adapter != null) {
            adapter.clearRows();
        }
        sections.clear();
        model.templatesByViewType.clear();
        model.hasHeaderFooter = sectioned(data);
        if (data != null) {
            if (model.hasHeaderFooter) {
                for (Object entry : data.list) {
                    sections.add(section(entry));
                }
            } else {
                sections.add(section(data));
            }
        }
        model.isLoaded = true;
        refresh();
    }

    private void refresh() {
        if (adapter != null) {
            if (layoutManager != null) {
                layoutManager.reset();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /** The script's "data" kept in step with the sections: the list of items, or of sections. */
    private LuaTable data() {
        Object data = map.get("data");
        if (!(data instanceof LuaTable)) {
            data = new LuaTable();
            map.put("data", data);
        }
        return (LuaTable) data;
    }

    private SegSectionInfo sectionAt(int index, String api) {
        if (index < 0 || index >= sections.size()) {
            throw new LuaError(11001, "Error", "Invalid section index " + index + " to CollectionView " + api);
        }
        return sections.get(index);
    }

    private LuaTable itemsOf(int sectionIndex) {
        LuaTable data = data();
        return model.hasHeaderFooter ? (LuaTable) ((LuaTable) data.list.get(sectionIndex)).list.get(1) : data;
    }

    private void changed() {
        if (adapter != null) {
            refresh();
        }
    }

    private void ensureSection() {
        if (sections.isEmpty()) {
            SegSectionInfo section = new SegSectionInfo();
            section.rows = new Vector<SectionItem>();
            sections.add(section);
        }
    }

    /** addAll(data): the items (or sections) go after the present ones. */
    public void addAll(LuaTable data, Object animation) {
        if (sections.isEmpty()) {
            model.hasHeaderFooter = sectioned(data);
        }
        if (model.hasHeaderFooter) {
            for (Object entry : data.list) {
                sections.add(section(entry));
                data().list.add(entry);
            }
        } else {
            ensureSection();
            sections.get(0).rows.addAll(section(data).rows);
            data().list.addAll(data.list);
        }
        changed();
    }

    /** addDataAt(item, index) in the first section. */
    public void addDataAt(LuaTable item, int index) {
        addDataAt(item, index, 0, null);
    }

    /** addDataAt(item, itemIndex, sectionIndex): the item goes before the one at the index. */
    public void addDataAt(LuaTable item, int itemIndex, int sectionIndex, Object animation) {
        ensureSection();
        SegSectionInfo section = sectionAt(sectionIndex, "addDataAt");
        if (itemIndex < 0 || itemIndex > section.rows.size()) {
            throw new LuaError(11001, "Error", "Invalid item index " + itemIndex + " to CollectionView addDataAt");
        }
        section.rows.add(itemIndex, new SectionItem(node(item, itemTemplate())));
        itemsOf(sectionIndex).list.add(itemIndex, item);
        changed();
    }

    /** setData(data): the items (or sections) replace all present ones. */
    public void setData(LuaTable data, Object animation) {
        map.put("data", data);
        if (adapter != null) {
            setSections(data);
        } else {
            sections.clear();
            model.hasHeaderFooter = sectioned(data);
        }
    }

    /** setDataAt(item, index) in the first section. */
    public void setDataAt(LuaTable item, int index) {
        setDataAt(item, index, 0, null);
    }

    /** setDataAt(item, itemIndex, sectionIndex): the item replaces the one at the index. */
    public void setDataAt(LuaTable item, int itemIndex, int sectionIndex, Object animation) {
        SegSectionInfo section = sectionAt(sectionIndex, "setDataAt");
        if (itemIndex < 0 || itemIndex >= section.rows.size()) {
            throw new LuaError(11001, "Error", "Invalid item index " + itemIndex + " to CollectionView setDataAt");
        }
        section.rows.set(itemIndex, new SectionItem(node(item, itemTemplate())));
        itemsOf(sectionIndex).list.set(itemIndex, item);
        changed();
    }

    /** removeAll(): no items are left. */
    public void removeAll(Object animation) {
        if (adapter != null) {
            adapter.clearRows();
        }
        sections.clear();
        data().list.clear();
        changed();
    }

    /** removeDataAt(index) in the first section. */
    public void removeDataAt(int index) {
        removeDataAt(index, 0, 1, null);
    }

    /** removeDataAt(itemIndex, sectionIndex, count): count items from the index go. */
    public void removeDataAt(int itemIndex, int sectionIndex, int count, Object animation) {
        SegSectionInfo section = sectionAt(sectionIndex, "removeDataAt");
        if (itemIndex < 0 || itemIndex >= section.rows.size() || count < 1) {
            throw new LuaError(11001, "Error", "Invalid item index " + itemIndex + " to CollectionView removeDataAt");
        }
        LuaTable items = itemsOf(sectionIndex);
        for (int i = 0; i < count && itemIndex < section.rows.size(); i++) {
            section.rows.remove(itemIndex);
            items.list.remove(itemIndex);
        }
        changed();
    }

    /** addSectionAt(section, index): a section [header, [items...]] goes before the one at the index. */
    public void addSectionAt(LuaTable sectionData, int index, Object animation) {
        if (!sections.isEmpty() && !model.hasHeaderFooter || !isSection(sectionData)) {
            throw new LuaError(11001, "Error", "Invalid section data to CollectionView addSectionAt");
        }
        if (index < 0 || index > sections.size()) {
            throw new LuaError(11001, "Error", "Invalid section index " + index + " to CollectionView addSectionAt");
        }
        model.hasHeaderFooter = true;
        sections.add(index, section(sectionData));
        data().list.add(index, sectionData);
        changed();
    }

    /** removeSectionAt(index, count): count sections from the index go. */
    public void removeSectionAt(int index, int count, Object animation) {
        sectionAt(index, "removeSectionAt");
        for (int i = 0; i < count && index < sections.size(); i++) {
            sections.remove(index);
            if (index < data().list.size()) {
                data().list.remove(index);
            }
        }
        changed();
    }

    /** setSectionAt(section, index): the section replaces the one at the index. */
    public void setSectionAt(LuaTable sectionData, int index, Object animation) {
        sectionAt(index, "setSectionAt");
        if (!model.hasHeaderFooter || !isSection(sectionData)) {
            throw new LuaError(11001, "Error", "Invalid section data to CollectionView setSectionAt");
        }
        sections.set(index, section(sectionData));
        data().list.set(index, sectionData);
        changed();
    }

    /** getVisibleItems(): the data of the items on the screen. */
    public LuaTable getVisibleItems() {
        LuaTable items = new LuaTable();
        for (int position : visiblePositions()) {
            SectionInfoNode node = model.getNodeForPosition(position);
            if (node != null && !node.isSectionHeader && !node.isSectionFooter) {
                items.list.add(node.data);
            }
        }
        return items;
    }

    /** getIndicesForVisibleItems(): {sectionIndex, itemIndex} of each item on the screen. */
    public LuaTable getIndicesForVisibleItems() {
        LuaTable indices = new LuaTable();
        for (int position : visiblePositions()) {
            SectionInfoNode node = model.getNodeForPosition(position);
            int[] sectionRow = model.getSectionAndRowForAbsIndex(position);
            if (node != null && sectionRow != null && !node.isSectionHeader && !node.isSectionFooter) {
                LuaTable index = new LuaTable();
                index.map.put("sectionIndex", (double) sectionRow[0]);
                index.map.put("itemIndex", (double) sectionRow[1]);
                indices.list.add(index);
            }
        }
        return indices;
    }

    private ArrayList<Integer> visiblePositions() {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        if (list == null) {
            return positions;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getRight() > 0 && child.getBottom() > 0 && child.getLeft() < list.getWidth()
                    && child.getTop() < list.getHeight()) {
                int position = list.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    positions.add(position);
                }
            }
        }
        java.util.Collections.sort(positions);
        return positions;
    }

    /** appendLayoutDataAt(data, itemIndex, sectionIndex): properties merged into the item's data. */
    public void appendLayoutDataAt(LuaTable layoutData, int itemIndex, int sectionIndex) {
        SegSectionInfo section = sectionAt(sectionIndex, "appendLayoutDataAt");
        if (itemIndex < 0 || itemIndex >= section.rows.size()) {
            throw new LuaError(11001, "Error", "Invalid item index " + itemIndex + " to CollectionView appendLayoutDataAt");
        }
        LuaTable item = (LuaTable) section.rows.get(itemIndex).node.data;
        item.map.putAll(layoutData.map);
        changed();
    }

    /** scrollToItemAtIndex({sectionIndex, itemIndex}): the list scrolls to show the item. */
    public void scrollToItemAtIndex(LuaTable index) {
        int sectionIndex = intOf(index.map.get("sectionIndex"), 0);
        int itemIndex = intOf(index.map.get("itemIndex"), 0);
        sectionAt(sectionIndex, "scrollToItemAtIndex");
        int position = model.getFlatIndex(sectionIndex, itemIndex);
        if (position < 0 || position >= model.getItemCount()) {
            throw new LuaError(11001, "Error", "Invalid item index " + itemIndex + " to CollectionView scrollToItemAtIndex");
        }
        if (list != null) {
            layoutManager.scrollToPosition(position);
        }
    }

    // ---- what the views ask

    /**
     * The flex frame (left, top, width, height, ...) of the item at the position: its template's,
     * with the values its data gives (appendLayoutDataAt adds them) in their place.
     */
    public FlexLayout.FlexLayoutParams getItemAt(int position) {
        SectionInfoNode node = model.getNodeForPosition(position);
        if (node == null) {
            return null;
        }
        FlexLayout.FlexLayoutParams params = node.template.getFlexLayoutParams(getDefaultUnitSize());
        FlexLayout.FlexLayoutParams own = new FlexLayout.FlexLayoutParams(params.width, params.height);
        own.leftSpec = layoutValue(node, "left", params.leftSpec);
        own.topSpec = layoutValue(node, "top", params.topSpec);
        own.rightSpec = layoutValue(node, "right", params.rightSpec);
        own.bottomSpec = layoutValue(node, "bottom", params.bottomSpec);
        own.widthSpec = layoutValue(node, "width", params.widthSpec);
        own.heightSpec = layoutValue(node, "height", params.heightSpec);
        own.centerXSpec = layoutValue(node, "centerX", params.centerXSpec);
        own.centerYSpec = layoutValue(node, "centerY", params.centerYSpec);
        own.minWidthSpec = params.minWidthSpec;
        own.minHeightSpec = params.minHeightSpec;
        own.maxWidthSpec = params.maxWidthSpec;
        own.maxHeightSpec = params.maxHeightSpec;
        return own;
    }

    private static long layoutValue(SectionInfoNode node, String key, long fallback) {
        Object value = node.data instanceof LuaTable ? ((LuaTable) node.data).map.get(key) : null;
        return value == null || value == LuaNil.nil ? fallback : FlexLayout.SizeSpec.parseSize(value);
    }

    /** True when the template is one of the widget's item, header or footer templates. */
    public boolean containsRow(LuaParentWidget template) {
        return template != null && (template == itemTemplate() || template == template("sectionHeaderTemplate")
                || template == template("sectionFooterTemplate"));
    }

    /** Sends a scroll event (onScrollStart, onScrolling, onScrollEnd, onScrollTouchReleased) to the script. */
    public void fireScrollEvent(String event) {
        send(event, this);
    }

    private void send(String event, Object... args) {
        Object callback = map.get(event);
        if (!(callback instanceof Function)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        Bundle bundle = new Bundle();
        for (int i = 0; i < args.length; i++) {
            bundle.putSerializable("key" + i, (Serializable) args[i]);
        }
        msg.setData(bundle);
        KonyMain.getVmThreadHandler().sendMessage(msg);
    }

    /** The list's and the layout's listeners: edges reached, items shown, sections of positions. */
    private class Listeners implements PullRefreshRecyclerView.DockingListener, SectionProvider, ScrollEventListener,
            ItemDisplayListener {
        @Override
        public void onReachedBegin(int direction) {
            CollectionView.this.send("onReachingBeginning", CollectionView.this);
        }

        @Override
        public void onReachedEnd(int direction) {
            CollectionView.this.send("onReachingEnd", CollectionView.this);
        }

        @Override
        public void onItemDisplayed(int position, LuaWidget item) {
            int[] sectionRow = CollectionView.this.model.getSectionAndRowForAbsIndex(position);
            if (sectionRow != null) {
                CollectionView.this.send("onItemDisplay", CollectionView.this, (double) sectionRow[0], (double) sectionRow[1]);
            }
        }

        @Override
        public int getSectionIndex(int position) {
            return CollectionView.this.model.hasHeaderFooter ? CollectionView.this.model.getSectionIndexForPosition(position) : -1;
        }

        @Override
        public View getHeaderView(int position) {
            return null;
        }
    }

    /** The pull and push gestures of the list: onPull and onPush when released past their views. */
    private class PullPushEvents implements StateHandler {
        public void start() {
        }

        public void stop() {
        }

        /** The pull was released past the pull view. */
        public void pause() {
            send("onPull", CollectionView.this);
        }

        /** The push was released past the push view. */
        public void reset() {
            send("onPush", CollectionView.this);
        }

        public boolean isActive() {
            return list != null && list.pullHelper != null && list.pullHelper.isActive();
        }

        public boolean isVisible() {
            return list != null && list.isShown();
        }

        /** Pulling is on when the pull views are set. */
        public boolean isEnabled() {
            return map.get("pullToRefreshView") instanceof LuaWidget;
        }

        /** Pushing is on when the push views are set. */
        public boolean isBusy() {
            return map.get("pushToRefreshView") instanceof LuaWidget;
        }

        public void release() {
        }
    }

    /** The items' adapter: a clone of the template per view, filled from the item's data through widgetDataMap. */
    private class ItemAdapter extends SegmentRowAdapter {
        ItemAdapter() {
            super(model, CollectionView.this);
        }

        @Override
        protected void applyRowAttributes(RowHolder holder, Hashtable attributes, LuaParentWidget cloneBox) {
            Object mapping = CollectionView.this.map.get("widgetDataMap");
            if (mapping instanceof LuaTable) {
                for (Map.Entry<Object, Object> e : ((LuaTable) mapping).map.entrySet()) {
                    LuaWidget child = holder.cloneBox.getChildWidget(String.valueOf(e.getKey()));
                    Object value = attributes.get(e.getValue());
                    if (child == null || value == null || value == LuaNil.nil) {
                        continue;
                    }
                    if (value instanceof LuaTable && !(value instanceof LuaWidget)) {
                        for (Map.Entry<Object, Object> p : ((LuaTable) value).map.entrySet()) {
                            child.setTable(p.getKey(), p.getValue());
                        }
                    } else {
                        child.setTable(child.getWidgetDefaultProperty(), value);
                    }
                }
            }
            // The free-form layout places a view coming back into sight by its clone's frame.
            holder.cloneBox.flexParams = getItemAt(holder.getAdapterPosition());
            View view = holder.itemView;
            if (view instanceof FlexLayout) {
                // The clone measures itself by its frame: the item's (its data's layout values on the template's).
                ((FlexLayout) view).setFlexParams(holder.cloneBox.flexParams);
                ((FlexLayout) view).setTemplate(true);
            }
            if (!(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        @Override
        protected void onRowSelectionChanged(int section, int row, boolean selected) {
            send("onItemSelect", CollectionView.this, (double) section, (double) row, selected);
        }
    }

    // ---- a collection has no children of its own

    @Override
    public LuaWidget wrapWidget(LuaWidget child) {
        return child;
    }

    @Override
    public LuaWidget prepareChild(LuaWidget child, boolean flag) {
        return child;
    }

    @Override
    public void setChildrenValues(Object[] childArrays, boolean fromSetAll) {
    }

    @Override
    protected boolean detachChild(Object widget) {
        return false;
    }

    @Override
    protected void restoreWidget(Object widget, Object animationTable) {
    }

    @Override
    public void attachGestureDetector(GestureDetector detector, int noOfFinger) {
    }

    @Override
    public void detachGestureDetector(GestureDetector detector, int noOfFinger) {
    }

    @Override
    public void attachScaleGestureDetector(ScaleGestureDetector detector, int noOfFinger) {
    }

    @Override
    public void detachScaleGestureDetector(ScaleGestureDetector detector, int noOfFinger) {
    }
}
