/*
 * Shows a segment's rows as the items of a cover flow gallery, each item built from a cached clone
 * of the row template. createWidget makes the CoverFlowView and its tap listener before the
 * superclass's createWidget runs. rebuildAdapter sets the RowAdapter once and afterwards only
 * notifies it, so the clone map survives data changes. For each absolute position the adapter
 * looks up a Node with getNode, reuses or creates the clone for that node's id, binds the row data
 * and wraps the clone in a new frame tagged with a SegRowHolder. releaseClones hands the cached
 * clones back and empties the map, and getVisibleRowWidget reads the same map.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A segment in the alternate view (viewType 2): its rows side by side in a cover flow
 * (CoverFlowView), the centred one selected; a tap on a row selects it as in the list.
 */
@SuppressWarnings("deprecation")
public class AlternateSegUI extends SegmentWidget {

    /**
     * Null until createWidget runs; every method that uses it checks for null first.
     */
    private CoverFlowView coverFlow;
    /**
     * Created by the first rebuildAdapter after the cover flow exists, and kept for the widget's
     * life.
     */
    private RowAdapter adapter;

    public AlternateSegUI(LuaTable cfg, long jso) {
        super(cfg, jso);
    }

    public AlternateSegUI(LuaTable basicConf, LuaTable layoutConf, LuaTable pspConf, long jso) {
        super(basicConf, layoutConf, pspConf, jso);
    }

    @Override
    protected void createWidget() {
        coverFlow = new CoverFlowView(KonyMain.getActContext(), screenLevelWidget);
        setupView(coverFlow);
        coverFlow.setSegUtil(rowMapper);
        // Only an explicit Boolean false turns retention off; a missing or nil value keeps the
        // selection.
        coverFlow.setRetainSelection(!Boolean.FALSE.equals(super.getTable("retainSelection")));
        coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the absolute item index; a tap with no node behind it is
                // ignored.
                Node node = getNode(position);
                if (node == null) {
                    return;
                }
                // toggleRowSelection returns the row's new state, which the cover flow uses to
                // redraw that item.
                boolean selected = toggleRowSelection(node.sectionIndex, node.rowIndex);
                coverFlow.onRowStateChanged(node.sectionIndex, node.rowIndex, position, selected);
            }
        });
        // The superclass's creation runs last, after the view, its row mapper and its listener are
        // in place.
        super.createWidget();
    }

    @Override
    protected void rebuildAdapter() {
        // Before createWidget there is no view to bind an adapter to.
        if (coverFlow == null) {
            return;
        }
        // Later rebuilds only notify, so the clones built so far are reused instead of made again.
        if (adapter == null) {
            adapter = new RowAdapter();
            coverFlow.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void releaseClones() {
        if (adapter != null) {
            // The values are copied into a list because the map is cleared right after; later
            // getView calls then clone afresh.
            com.solvavo.api.util.CommonUtil.releaseCloneBoxes(this, new ArrayList<LuaWidget>(adapter.clones.values()));
            adapter.clones.clear();
        }
    }

    @Override
    protected int getCurrentPageIndex() {
        // Returns -1 when there is no view, else the centred item's position.
        return coverFlow == null ? -1 : coverFlow.getSelectedItemPosition();
    }

    @Override
    protected void scrollToRow(int index) {
        if (coverFlow != null) {
            coverFlow.selectPosition(index, true);
        }
    }

    @Override
    public void appendRows(LuaTable rows, Object config) {
        addRowsData(rows);
    }

    @Override
    public void applyParams(Object[] params) {
    }

    /** The clone of the row while the cover flow shows it, else null. */
    @Override
    public LuaTable getVisibleRowWidget(int sectionIndex, int rowIndex) {
        if (coverFlow == null || adapter == null) {
            return null;
        }
        // Maps the section and row to the absolute index; a row outside the first and last visible
        // positions returns null even if its clone exists.
        int index = rowMapper.sectionRowToIndex(sectionIndex, rowIndex);
        if (index < coverFlow.getFirstVisiblePosition() || index > coverFlow.getLastVisiblePosition()) {
            return null;
        }
        Node node = getNode(index);
        return node == null ? null : adapter.clones.get(node.nodeId);
    }

    @Override
    public View getViewForAutomation() {
        return coverFlow;
    }

    /** One item per row: the row template's clone with the row's data, in a frame. */
    class RowAdapter extends BaseAdapter {
        final HashMap<Integer, LuaParentWidget> clones = new HashMap<Integer, LuaParentWidget>();

        @Override
        public int getCount() {
            // The item count is the rows minus the sections, so 9 entries over 2 sections give 7
            // items.
            return rows.size() - sections.size();
        }

        @Override
        public Object getItem(int position) {
            Node node = getNode(position);
            return node == null ? null : ((RowInfo) node.rowInfo).rowData;
        }

        @Override
        public long getItemId(int position) {
            Node node = getNode(position);
            // Falls back to the position itself when no node is found.
            return node == null ? position : node.nodeId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Node node = getNode(position);
            RowInfo rowInfo = (RowInfo) node.rowInfo;
            // Clones are keyed by node id, so a row keeps one clone however often it scrolls back
            // into view.
            LuaParentWidget cloneBox = clones.get(node.nodeId);
            if (cloneBox == null) {
                cloneBox = (LuaParentWidget) rowInfo.widget.cloneWidget(AlternateSegUI.this);
                clones.put(node.nodeId, cloneBox);
            }
            // Binding runs on every call, so a reused clone shows the row's current data.
            bindRowData(cloneBox, rowInfo.rowData.map, rowInfo.widget);
            View row = cloneBox.getWidget();
            // A view can have only one parent, and the clone may still sit in the frame made on an
            // earlier call.
            if (row.getParent() instanceof ViewGroup) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            FrameLayout frame = new FrameLayout(parent.getContext());
            // Three quarters of the cover flow's width (of the screen's before its first layout).
            int width = (parent.getWidth() > 0 ? parent.getWidth() : parent.getResources().getDisplayMetrics().widthPixels) * 3 / 4;
            // A 1080 px wide cover flow gives items 810 px wide, as tall as the gallery.
            frame.setLayoutParams(new Gallery.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(row);
            // The holder lets the cover flow map the frame back to its section, row and absolute
            // index.
            SegRowHolder holder = new SegRowHolder();
            holder.sectionIndex = node.sectionIndex;
            holder.rowIndex = node.rowIndex;
            holder.absoluteIndex = position;
            frame.setTag(holder);
            // The row's own skin wins; otherwise odd positions take the alternate skin when one is
            // set, so with both skins set position 3 gets the alternate one and position 4 the row
            // skin.
            Skin skin = rowInfo.rowMeta != null && rowInfo.rowMeta.skin != null ? rowInfo.rowMeta.skin
                    : (position % 2 != 0 && coverFlow.getAltRowSkin() != null ? coverFlow.getAltRowSkin() : coverFlow.getRowSkin());
            Drawable background = skin == null ? null : skin.getBackgroundDrawable(true);
            frame.setBackgroundDrawable(background);
            // Frames of selected rows are also handed to the cover flow through addView2.
            if (node.selected) {
                coverFlow.addView2(frame);
            }
            return frame;
        }
    }
}
