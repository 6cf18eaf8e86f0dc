package app.ui;

import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Vector;

public class RecyclerSegUI extends LuaWidget implements ListDataSource, RefreshHandler.RefreshCallbacks {
    private LinkedHashSet<String> changedWidgetIds = new LinkedHashSet<>();
    private RowAdapter rowAdapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private ScrollOffsetHelper scrollHelper = null;
    private Object lock = new Object();
    private RefreshHandler recyclerView;
    private int updateMode;
    private LuaTable widgetDataMap;
    private ArrayList<LuaWidget> templateWidgets;
    public static String selectedStateImageKey = "selectedStateImage";
    public static String selectedItemsKey = "selectedItems";
    public static String selectedIndexKey = "selectedIndex";
    private SegmentedRowModel selectionState;
    private boolean focusPending;
    private Vector<SectionInfoNode> sectionHdrsData;
    private Vector<SectionInfoNode> sectionFtrsData;
    private DragDropListener dragDropListener;
    private int dataLoadState;
    private Vector<SectionGroup> sections = new Vector<>(1);

    /**
     * Maps a section and row to an adapter position and returns that row's holder, or null when
     * the row has no position or no laid-out view.
     */
    private SegmentAdapter.RowHolder findViewHolder(int aSectionIndex, int aRowIndex) {
        SegmentAdapter.RowHolder holder = null;
        int contextRowIndex = this.selectionState.getPositionForRow(aSectionIndex, aRowIndex);
        if (contextRowIndex < 0) {
            return null;
        }
        SectionInfoNode iNode = this.selectionState.getNodeForPosition(contextRowIndex);
        View rowView;
        if (iNode != null && (rowView = iNode.rowView) != null) {
            holder = (SegmentAdapter.RowHolder) rowView.getTag();
            // The view cached on the node can have been rebound to another position. Its holder is
            // used only when the positions still agree.
            if (((RecyclerView.ViewHolder) holder).getAdapterPosition() != contextRowIndex) {
                KonyApplication.b().b(0, "LuaRecyclerSegUI", new StringBuilder().append("Mismatch with adapter position getting viewholder using findViewByPosition for position ").append(contextRowIndex).toString());
                // The cached view is bound to another position; look it up through the layout manager instead.
                View view = this.layoutManager.findViewByPosition(contextRowIndex);
                if (view != null && view.getTag() != null) {
                    holder = (SegmentAdapter.RowHolder) view.getTag();
                    return holder;
                }
                // The row is not laid out at that position, so there is no holder to return.
                return null;
            }
        }
        return holder;
    }

    private void restoreFocus() {
        if (this.e_2 == LuaWidget.KONY_WIDGET_RESTORE) {
            View focusedChild = ((RecyclerView) this.recyclerView).findFocus();
            if (focusedChild != null) {
                ((RecyclerView) this.recyclerView).setDescendantFocusability(393216);
                focusedChild.clearFocus();
                if (KonyMain.getActivityContext() != null) {
                    KonyMain.getActivityContext().j();
                }
                ((RecyclerView) this.recyclerView).setDescendantFocusability(262144);
            }
        }

    }

    /**
     * Collects the holders of the listed rows, each at most once, and only when the row's root is
     * an AppLevelContainer with an item view. A missing rowIndex stays -1 and is still looked up.
     */
    private void collectAnimWidgets(LuaTable aRowContextInfo, Vector<Object> aAnimWidgetsList) {
        int aRowsCnt = aRowContextInfo.list.size();

        for (int i = 0; i < aRowsCnt; ++i) {
            Object rowContextInfo = aRowContextInfo.list.get(i);
            if (rowContextInfo instanceof LuaTable) {
                LuaTable rowContext = (LuaTable) rowContextInfo;
                int sectionIndex = -1;
                int rowIndex = -1;
                Object rowParam = CommonUtil.b(rowContext.getTable("sectionIndex"), 1);
                if (rowParam != null) {
                    // Indices come in as Lua numbers, so a value that is not a Double fails the
                    // cast.
                    sectionIndex = ((Double) rowParam).intValue();
                }

                rowParam = CommonUtil.b(rowContext.getTable("rowIndex"), 1);
                if (rowParam != null) {
                    rowIndex = ((Double) rowParam).intValue();
                }

                if (sectionIndex != -1) {
                    SegmentAdapter.RowHolder holder = this.findViewHolder(sectionIndex, rowIndex);
                    if (holder != null && !aAnimWidgetsList.contains(holder)) {
                        if (holder.cloneBox instanceof AppLevelContainer && ((RecyclerView.ViewHolder) holder).itemView != null) {
                            aAnimWidgetsList.add(holder);
                        }
                    }
                }
            }
        }

    }

    /**
     * Collects widgets by id in each listed row, and both indices are required. The row root
     * matches case-insensitively and is added without further checks. A child is added only if it
     * has a flex parent or is an AppLevelContainer. The same widget can be added more than once.
     */
    private void collectRowWidgets(LuaTable aRowContextInfo, LuaTable aAnimRowWidgetsInfo, Vector<Object> aAnimWidgetsList) {
        int aRowsCnt = aRowContextInfo.list.size();

        for (int i = 0; i < aRowsCnt; ++i) {
            Object rowContextInfo = aRowContextInfo.list.get(i);
            if (rowContextInfo instanceof LuaTable) {
                LuaTable rowContext = (LuaTable) rowContextInfo;
                int sectionIndex = -1;
                int rowIndex = -1;

                Object rowParam = CommonUtil.b(rowContext.getTable("sectionIndex"), 1);
                if (rowParam != null) {
                    sectionIndex = ((Double) rowParam).intValue();
                }

                rowParam = CommonUtil.b(rowContext.getTable("rowIndex"), 1);
                if (rowParam != null) {
                    rowIndex = ((Double) rowParam).intValue();
                }

                if (sectionIndex != -1 && rowIndex != -1) {
                    SegmentAdapter.RowHolder holder = this.findViewHolder(sectionIndex, rowIndex);
                    if (holder != null) {
                        int widgetIdcnt = aAnimRowWidgetsInfo.list.size();

                        for (int j = 0; j < widgetIdcnt; ++j) {
                            rowParam = CommonUtil.b(aAnimRowWidgetsInfo.list.get(j), 2);
                            if (rowParam != null) {
                                if (holder.cloneBox.getTable("id").toString().equalsIgnoreCase((String) rowParam)) {
                                    aAnimWidgetsList.add(holder.cloneBox);
                                } else {
                                    LuaWidget widget = holder.cloneBox.getChildWidget((String) rowParam);
                                    if (widget != null && ((RecyclerView.ViewHolder) holder).itemView != null && (widget.isParentTypeFlex() || widget instanceof AppLevelContainer)) {
                                        aAnimWidgetsList.add(widget);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    private void animateRow(SectionInfoNode aNode, LuaTable aRowAnimationObj) {
        this.applyRowAnimation(aNode, aRowAnimationObj);
    }

    private void addAll2(LuaTable data, Object rowAnimationObj) {
        KonyApplication.b().b(0, "LuaRecyclerSegUI", "Enter addAll()");
        // Every path below needs a non-empty widgetDataMap. Without one, error 9999 is raised.
        if (this.widgetDataMap != null && this.widgetDataMap.map.size() != 0) {
            // A segment that has never loaded data and has no sections takes the whole table as
            // its initial sections.
            if (this.dataLoadState == 0 && this.sections.size() == 0) {
                KonyApplication.b().b(2, "LuaRecyclerSegUI", "Segment is empty");
                this.addAllSections(data);
                return;
            }

            Vector rowdata = data.list;
            // An empty row list leaves the segment unchanged.
            if (rowdata.size() <= 0) {
                return;
            }

            this.releaseTemplates();
            boolean isDataWithSections = this.hasContentFrom(rowdata, 0);
            LuaTable aRowAnimationObj = null;
            // The animation argument may be null. Otherwise it must be a table, or error 11001 is
            // raised.
            if (rowAnimationObj != null) {
                if (!(rowAnimationObj instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }

                aRowAnimationObj = (LuaTable) rowAnimationObj;
            }

            // This is true exactly when the segment's header setting and the shape of the new data
            // disagree. Existing sections make that an error; an empty segment instead takes the
            // format of the new data.
            if ((!this.selectionState.sectionHeadersEnabled || !isDataWithSections) && (this.selectionState.sectionHeadersEnabled || isDataWithSections)) {
                if (this.sections.size() != 0) {
                    throw new LuaError(new StringBuilder().append("The format of data set for SegmentedUI2 having id '").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).append("' through addAll() is not in sync with the format of existing data").toString(), 9999);
                }

                this.selectionState.sectionHeadersEnabled = isDataWithSections;
                this.addRowsWithAnimation(rowdata, aRowAnimationObj);
            } else {
                this.addRowsWithAnimation(rowdata, aRowAnimationObj);
            }

            return;
        }

        throw new LuaError(new StringBuilder().append("widgetDataMap").append(" is not set for the Segment widget ").append(this.toString()).toString(), 9999);
    }

    /**
     * Clears all sections, focus and selection state and turns off section headers. The adapter is
     * told of the removal only when the widget is in the restore state.
     */
    private void setData(Object rowAnimationObj) {
        LuaTable aRowAnimationObj = null;
        if (rowAnimationObj != null) {
            if (!(rowAnimationObj instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }

            aRowAnimationObj = (LuaTable) rowAnimationObj;
        }

        this.restoreFocus();
        // changedWidgetIds is cleared while holding lock.
        synchronized (this.lock) {
            this.changedWidgetIds.clear();
        }

        this.clearPendingState();
        int iRowsCnt = 0;
        // iRowsCnt stays 0 when there are no sections, so no removal is sent to the adapter.
        if (this.sections != null && !this.sections.isEmpty()) {
            iRowsCnt = this.selectionState.getTotalCount();
            this.removeAllSections(aRowAnimationObj);
            this.sections.clear();
            // Clears the current node and sets the selected section and row to -1, the "no
            // selection" value used by removeRowInSection.
            this.selectionState.currentNode = null;
            this.selectionState.lastSection = -1;
            this.selectionState.lastRow = -1;
            super.setTable("focusedIndex", LuaNil.nil);
            super.setTable("prevScrollPosition", null);
        } else {
            super.setTable("data", LuaNil.nil);
        }

        this.selectionState.sectionHeadersEnabled = false;
        int hdrCount = this.sectionHdrsData != null ? this.sectionHdrsData.size() : 0;
        int ftrCount = this.sectionFtrsData != null ? this.sectionFtrsData.size() : 0;
        // The adapter count also includes header and footer entries, so those are subtracted. For
        // example, 12 entries with 2 headers and 1 footer give 9 rows removed starting at position
        // 2.
        iRowsCnt -= hdrCount;
        iRowsCnt -= ftrCount;
        if (this.e_2 == LuaWidget.KONY_WIDGET_RESTORE) {
            if (iRowsCnt > 0) {
                ((SegmentAdapter) this.rowAdapter).notifyRowsRemoved(hdrCount, iRowsCnt);
            }
        }

    }

    /**
     * Negative indices and section indices past the end are only logged. A segment with no loaded
     * data and no sections goes through removeRow2 instead.
     */
    private void removeRow(int rowIndex, int sectionIndex, Object rowAnimationObj, boolean bRetainSelectedRowIndex) {
        if (rowIndex < 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid index to remove row at: ").append(rowIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
        } else if (sectionIndex < 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(sectionIndex).append(" to remove row at: ").append(rowIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
        } else if (this.dataLoadState == 0 && this.sections.size() == 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", "Segment is empty");
            this.removeRow2(rowIndex, sectionIndex);
        } else {
            LuaTable aRowAnimationObj = null;
            if (rowAnimationObj != null) {
                if (!(rowAnimationObj instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }

                aRowAnimationObj = (LuaTable) rowAnimationObj;
            }

            if (sectionIndex < this.sections.size()) {
                int rmRowPosition = this.removeRowInSection(rowIndex, sectionIndex, aRowAnimationObj, bRetainSelectedRowIndex);
                // A position of -1 means nothing was removed, so the adapter is not notified.
                if (this.e_2 == LuaWidget.KONY_WIDGET_RESTORE && rmRowPosition >= 0) {
                    ((SegmentAdapter) this.rowAdapter).notifyRowsRemoved(rmRowPosition, 1);
                }

            } else {
                KonyApplication.b().b(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(sectionIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
            }
        }
    }

    /**
     * Returns the removed row's adapter position, or -1 when the row index is past the end of the
     * section.
     */
    private int removeRowInSection(int rowIndex, int sectionIndex, LuaTable aRowAnimationObj, boolean bRetainSelectedRowIndex) {
        int removeRowPos = -1;
        SectionGroup sectionInfo = this.sections.get(sectionIndex);
        Vector sectionRows = sectionInfo.items;
        if (rowIndex < sectionRows.size()) {
            removeRowPos = this.removeRowAt(sectionRows, rowIndex, sectionIndex, aRowAnimationObj);
            // Keeps the retained selection pointing at the same row. Removing the selected row
            // clears it. Removing an earlier row shifts it down, so with selection at row 5,
            // removing row 2 gives row 4.
            if (bRetainSelectedRowIndex && removeRowPos != -1 && this.selectionState.lastSection == sectionIndex) {
                if (this.selectionState.lastRow == rowIndex) {
                    this.selectionState.lastRow = -1;
                    this.selectionState.lastSection = -1;
                } else if (this.selectionState.lastRow > rowIndex) {
                    --this.selectionState.lastRow;
                }
            }

            return removeRowPos;
        } else {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid index to remove row at: ").append(rowIndex).append(" in  section ").append(sectionIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
            return removeRowPos;
        }
    }

    /**
     * Replaces the row at the given position through addRow. A negative row index is logged before
     * releaseTemplates runs. A negative section index is logged after it.
     */
    private void setRowData(LuaTable data, int rowIndex, int sectionIndex, Object rowAnimationObj) {
        if (rowIndex < 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to set data at: ").append(rowIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
        } else {
            this.releaseTemplates();
            if (sectionIndex < 0) {
                KonyApplication.b().b(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index to set data at: ").append(sectionIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
            } else if (this.dataLoadState == 0 && this.sections.size() == 0) {
                KonyApplication.b().b(2, "LuaRecyclerSegUI", "Segment is empty");
                this.setRowDataAt(data, rowIndex, sectionIndex);
            } else if (this.widgetDataMap != null && this.widgetDataMap.map.size() != 0) {
                LuaTable aRowAnimationObj = null;
                if (rowAnimationObj != null) {
                    if (!(rowAnimationObj instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                    }

                    aRowAnimationObj = (LuaTable) rowAnimationObj;
                }

                if (sectionIndex < this.sections.size()) {
                    this.addRow(data, rowIndex, sectionIndex, aRowAnimationObj);
                } else {
                    KonyApplication.b().b(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(sectionIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
                }

            } else {
                throw new LuaError(new StringBuilder().append("widgetDataMap").append(" is not set for the Segment widget ").append(this.toString()).toString(), 9999);
            }
        }
    }

    /**
     * Inserts one row. When the segment has loaded data but no sections, a single section without
     * headers is created first.
     */
    private void addRowData(LuaTable data, int rowIndex, int sectionIndex, Object rowAnimationObj) {
        if (rowIndex < 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid row index to add data at: ").append(rowIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
        } else if (sectionIndex < 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index to add data at: ").append(sectionIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
        } else if (this.dataLoadState == 0 && this.sections.size() == 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", "Segment is empty");
            this.addRowAt(data, rowIndex, sectionIndex);
        } else {
            LuaTable aRowAnimationObj = null;
            if (rowAnimationObj != null) {
                if (!(rowAnimationObj instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }

                aRowAnimationObj = (LuaTable) rowAnimationObj;
            }

            this.releaseTemplates();
            if (this.sections.size() == 0) {
                SectionGroup sectionData = new SectionGroup();
                sectionData.items = new Vector<>();
                this.sections.add(sectionData);
                this.selectionState.sectionHeadersEnabled = false;
            }

            if (sectionIndex < this.sections.size()) {
                int rowCnt = this.sections.get(sectionIndex).items.size();
                // An index past the end appends instead, so with 3 rows, index 10 becomes 3. The
                // clamped index is also the one sent to the adapter.
                if (rowIndex >= rowCnt) {
                    rowIndex = rowCnt;
                }

                this.addRowData(data, rowIndex, sectionIndex, aRowAnimationObj, true);
                if (this.e_2 == LuaWidget.KONY_WIDGET_RESTORE) {
                    // Without section headers, a list whose first item is fully visible is pinned
                    // back to position 0 with the helper's offset before the insert is announced.
                    if (!this.selectionState.sectionHeadersEnabled && ((LinearLayoutManager) this.layoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                        ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(0, this.scrollHelper.getScrollOffset());
                    }

                    ((SegmentAdapter) this.rowAdapter).notifyRowsInserted(sectionIndex, rowIndex, 1);
                }

            } else {
                KonyApplication.b().b(2, "LuaRecyclerSegUI", new StringBuilder().append("Invalid section index ").append(sectionIndex).append(" in segment ").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).toString());
            }
        }
    }

    /**
     * Inserts the sections listed in data.list at sectionIndex. A negative index is only logged. A
     * missing or empty widgetDataMap raises error 9999.
     */
    private void addSection(LuaTable data, int sectionIndex, Object rowAnimationObj, boolean bRetainSelectedRowIndex) {
        if (sectionIndex < 0) {
            KonyApplication.b().b(0, "LuaRecyclerSegUI", new StringBuilder().append("Invalid sectionIndex: ").append(sectionIndex).append(" to add section at").toString());
        } else if (this.widgetDataMap != null && this.widgetDataMap.map.size() != 0) {
            if (this.dataLoadState == 0 && this.sections.size() == 0) {
                KonyApplication.b().b(2, "LuaRecyclerSegUI", "Segment is empty");
                this.addSectionAt2(data, sectionIndex);
            } else {
                // Adding a section is allowed only when the data already uses section headers or
                // when no sections exist yet. It then switches the segment to section headers.
                if (this.selectionState.sectionHeadersEnabled || this.sections.size() <= 0) {
                    LuaTable aRowAnimationObj = null;
                    if (rowAnimationObj != null) {
                        if (!(rowAnimationObj instanceof LuaTable)) {
                            throw new LuaError("Invalid type of arguments to Segment addSectionAt() method", 11001);
                        }

                        aRowAnimationObj = (LuaTable) rowAnimationObj;
                    }

                    this.releaseTemplates();
                    this.selectionState.sectionHeadersEnabled = true;
                    // Inserting sections can add template widgets. Only the ones added after the
                    // previous count are applied.
                    int templatesCountBefore = this.templateWidgets != null ? this.templateWidgets.size() : 0;
                    this.insertSections(data.list, sectionIndex, aRowAnimationObj);
                    int templatesCountAfter = this.templateWidgets != null ? this.templateWidgets.size() : 0;
                    if (templatesCountBefore != templatesCountAfter) {
                        this.applyTemplateWidgetsFrom(templatesCountBefore);
                    }

                    // Sections at or after the insert point move down by the number inserted. With
                    // section 2 selected, inserting 3 sections at index 1 gives section 5.
                    if (bRetainSelectedRowIndex && this.selectionState.lastSection >= sectionIndex) {
                        this.selectionState.lastSection += data.list.size();
                    }

                } else {
                    throw new LuaError(new StringBuilder().append("calling addSectionAt() on SegmentedUI2 having id '").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).append("' is invalid if it is already set with data having no sections").toString(), 9999);
                }
            }
        } else {
            throw new LuaError(new StringBuilder().append("widgetDataMap").append(" is not set for the Segment widget ").append(this.toString()).toString(), 9999);
        }
    }

    /**
     * Replaces one existing section. An index outside the current sections is only logged, unless
     * the segment has no loaded data and no sections, in which case the call goes to
     * setSectionAt2.
     */
    private void setSection(LuaTable data, int sectionIndex, Object rowAnimationObj) {
        if (this.dataLoadState == 0 && this.sections.size() == 0) {
            KonyApplication.b().b(2, "LuaRecyclerSegUI", "Segment is empty");
            this.setSectionAt2(data, sectionIndex);
        } else if (sectionIndex >= 0 && sectionIndex < this.sections.size()) {
            // Only a segment whose data uses section headers accepts setSectionAt.
            if (!this.selectionState.sectionHeadersEnabled && this.sections.size() > 0) {
                throw new LuaError(new StringBuilder().append("calling setSectionAt() on SegmentedUI2 having id '").append(super.getTable(LuaWidget.ATTR_WIDGET_ID)).append("' is invalid if it is already set with data having no sections").toString(), 9999);
            }

            LuaTable aRowAnimationObj = null;
            if (rowAnimationObj != null) {
                if (!(rowAnimationObj instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }

                aRowAnimationObj = (LuaTable) rowAnimationObj;
            }

            this.releaseTemplates();
            // The section must have exactly two entries, and the second must be a non-empty table
            // of rows. Anything else raises error 11001.
            if (data.size() == 2) {
                Object sectionRows = data.list.get(1);
                if (sectionRows instanceof LuaTable && ((LuaTable) sectionRows).list.size() > 0) {
                    // Replace the section by removing it and inserting the new data at the same index.
                    LuaTable newSections = new LuaTable(1, 0);
                    newSections.list.add(data);
                    // Retention is off for both the remove and the add, so the selected section
                    // index is not shifted by the replace.
                    this.removeSection(sectionIndex, null, false);
                    // Set before re-adding, so the insertion runs with update mode 2.
                    this.updateMode = 2;
                    this.addSection(newSections, sectionIndex, aRowAnimationObj, false);
                    return;
                }

                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }

            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        } else {
            KonyApplication.b().b(0, "LuaRecyclerSegUI", new StringBuilder().append("Invalid sectionIndex: ").append(sectionIndex).append(" to set section at").toString());
        }
    }

}
