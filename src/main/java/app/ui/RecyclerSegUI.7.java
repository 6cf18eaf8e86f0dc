package app.ui;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ImageWidget;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.UserWidgetWrapper;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class RecyclerSegUI extends LuaWidget implements ListDataSource, RefreshHandler.RefreshCallbacks {
    public static String separatorColorKey = "separatorColor";
    public static String pageOnDotImageKey = "pageOnDotImage";
    public static String selectedIndexKey = "selectedIndex";
    private SegmentAdapter segmentAdapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private ScrollOffsetHelper scrollHelper = null;

    private RefreshHandler recyclerView;
    private SegmentedRowModel selectionState;

    private boolean isFullChange;
    private DragDropListener adapter;
    private boolean onPullEnabled = false;


    private Vector<SectionInfoNode> headerNodes;
    private RowInfoProvider eventListener;

    private Object selectedStateImage = null;
    private Object unselectedStateImage = null;

    private Vector<SectionGroup> sections = new Vector(1);

    private LuaParentWidget sectionHeaderTemplate = null;   //Template for section headers

    private ArrayList<LuaWidget> templateWidgets;//List of header template for all sections
    private SegmentRowAnimator rowAnimator = null;
    // It is created/updated only when necessary.
    private Object animationState = null;  //JS callback for getting row animation configs

    private int dataLoadState;
    TouchListener dragListener = null;

    /**
     * Receives section, row and a selection flag as Integer/Integer/Boolean. The last clicked
     * section and row are recorded even when no onRowClick handler is set.
     */
    class RowClickFunction extends com.solvavo.vm.Function {
        @Override
        public Object[] execute (Object[] params) throws Exception {

            int section = ((Integer)params[1]);
            int row = ((Integer)params[2]);
            boolean isSelect = ((Boolean)params[3]).booleanValue(); //No use now.
            selectionState.lastSection = section;
            selectionState.lastRow = row;
            Object onRowClickFn = RecyclerSegUI.super.getTable("onRowClick");

            if(onRowClickFn != LuaNil.nil) {
                if (enableHapticFeedback && widgetView != null) {
                    widgetView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                // The same array is passed to the script handler, so the indices are converted in
                // place to Lua numbers.
                params[1] = (Object) CommonUtil.toLuaNumber(section);
                params[2] = (Object) CommonUtil.toLuaNumber(row);

                reportUIEvent("Touch", "Segment_onRowClick");
                ((Function)onRowClickFn).execute(params);
            }

            return null;
        }
    }

    /**
     * remove section
     */
    private void removeSection( int section, Object animate, boolean flush ) {

        // Selection is adjusted first, while the section's indices still match the current data.
        if ( flush ) {
            adjustSelectionAfterSectionRemoval( section );
        }

        // If nothing is loaded yet and no sections exist, only the backing data is changed. No
        // adapter work is done.
        if ( dataLoadState == 0 && sections.size() == 0 ) {
            KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI", "Segment is empty" );
            removeSectionData( section );
            return;
        }

        if ( section < 0 || section >= sections.size() ) {
            return;
        }

        LuaTable animationConfigs = null;
        if ( animate != null ) {
            // Animation settings, when given, must be a LuaTable. Any other type raises error
            // 11001.
            if ( !(animate instanceof LuaTable) ) {
                throw new LuaError( "Invalid type of arguments to Segment addAll() method", 11001 );
            }
            animationConfigs = (LuaTable) animate;
        }

        restoreFocus();

        ArrayList<LuaWidget> templateObjects = null;

        // The adapter position of the section header must be read before sections.remove, because
        // later sections shift once this one is gone.
        int pos = selectionState.getPositionForRow( section, -1 );

        SectionGroup currSection = sections.get( section );
        removeSectionRows( currSection, animationConfigs );

        LuaParentWidget sectionHeaderCtemplate = currSection.headerNode.template;
        // Only a section-specific header template is released. The shared sectionHeaderTemplate is
        // kept for the remaining sections.
        if ( sectionHeaderCtemplate != null && sectionHeaderCtemplate != sectionHeaderTemplate ) {
            templateObjects = new ArrayList();
            templateObjects.add( sectionHeaderCtemplate );

            if (templateWidgets != null) {
                templateWidgets.remove(sectionHeaderCtemplate);
            }
        }

        if(templateObjects != null) {
            CommonUtil.releaseWidgets( this, templateObjects );
        }

        // When selectedSection is 1 and the current node is one of this section's rows, the
        // reference is dropped so it never points at a removed row.
        if ( selectionState.selectedSection == 1 ) {
            int selIndex = selectionState.indexOfNodeInRows( currSection.items, selectionState.currentNode );

            if ( selIndex != -1 ) {
                selectionState.currentNode = null;
            }
        }
        sections.remove( section );
        if(widgetState == KONY_WIDGET_RESTORE) {
            // Removes the header plus every row. For example, a section with 3 rows removes 4
            // adapter positions starting at pos. The adapter is notified only while the widget is
            // in the restored state.
            segmentAdapter.notifyRowsRemoved( pos, currSection.items.size() + 1 );
        }
    }

    private void clearPendingState() {
    }

    private ArEventListener newListenerAdapter() {
        return new SegmentDataChangeListener();
    }


    private void applyWidgetMetadata(LuaTable widget, LuaTable metadata) {
        Enumeration enumKeys = metadata.map.keys();
        Object key = null;
        Object isVisibleKey = null;
        while(enumKeys.hasMoreElements()) {
            key = enumKeys.nextElement();
            // Keys are interned so the == comparisons with the attribute constants below match by
            // identity.
            key = ((String)key).intern();
            // For masterType 1 or extended widgets, every key goes through the JS property setter,
            // posted to the main handler, so these updates apply later, not during this call.
            if((widget.getTable("masterType") != LuaNil.nil && widget.getTable("masterType").equals((double)1)) || (widget.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET)!= LuaNil.nil && (Boolean)widget.getTable(LuaWidget.ATTR_WIDGET_IS_EXTENDED_WIDGET))) {
                final Object propKey = key;
                KonyMain.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        KonyJSVM.setProperty(((LuaWidget) widget).getJSObject(),propKey,metadata.getTable(propKey));
                    }
                });
            } else if (key == LuaWidget.ATTR_WIDGET_VISIBLE || key == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
                isVisibleKey = key;
            } else if(key == LuaWidget.ATTR_WIDGET_ENABLE) {
                widget.setTable(LuaWidget.ATTR_WIDGET_ENABLE,metadata.getTable(key));
            } else if(key == LuaWidget.ATTR_WIDGET_Label_I18NKEY) {
                widget.setTable(LuaWidget.ATTR_WIDGET_LABEL,I18nHelper.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[] {metadata.getTable(key)}));
            } else {
                Object val = metadata.getTable(key);
                // JSNull from script clears the property instead of storing the marker object.
                if(val == JSNull.jsNull) {
                    widget.setTable(key,null);
                } else {
                    widget.setTable(key,val);
                }

            }
        }
        //Setting the visibility key at last.
        if (isVisibleKey != null) {
            widget.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, (Object) metadata.getTable(isVisibleKey));
        }
    }

    private void styleTitleView(TextView view) {
        if (selectionState.skin != null) {
            selectionState.skin.applyToTextView(view);
        } else {
            // Fallback header text style used when no skin is set.
            view.setTextSize(Skin.toFontSize(10));
            view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            view.setTextColor(Color.WHITE);
        }
    }

    private Drawable createSectionBackground() {
        Drawable bg = null;
        if (selectionState.skin != null) {
            Drawable d = selectionState.skin.getBackgroundDrawable(true);
            // A skin background is used only when it is a GradientShapeDrawable. Otherwise the
            // header gets no background.
            bg = d instanceof GradientShapeDrawable? (GradientShapeDrawable) d : null;
        } else {
            int[] colors = new int[2];

            colors[0] = Color.BLUE;
            colors[1] = Color.WHITE;
            float[] ratios = new float[2];
            ratios[0] = 0.0F;
            ratios[1] = 1.0F;
            // Without a skin, headers get a blue-to-white gradient.
            bg = new GradientShapeDrawable(180, colors, ratios);

        }

        return bg;
    }

    private void attachEventListenersRecursive(LuaParentWidget cmp, LuaParentWidget cloneBox) {
        if(cmp == null) {
            return;
        }
        ArrayList widgets = cmp.children;
        int noOfWidgets = cmp.children.size();

        for(int i = 0; i < noOfWidgets; ++i) {
            LuaWidget w = (LuaWidget)widgets.get(i);
            if(w instanceof LuaParentWidget) {
                this.attachEventListenersRecursive((LuaParentWidget)w,cloneBox);
            } else if(w instanceof UserWidgetWrapper) {
                this.attachEventListenersRecursive(((UserWidgetWrapper) w).contentBox,cloneBox);
            }
            // Children are wired before their container. A user widget is entered through its
            // content box.
            w.setWidgetInSegUIEventListener(eventListener,cloneBox);
        }
    }
   
    private void bindRowMetadata(SegmentAdapter.RowHolder viewHolder, LuaTable rowData) {
        // The holder may already be detached from the adapter, in which case there is no node to
        // bind.
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return; 
        }
        SectionInfoNode temp = selectionState.getNodeForPosition(position);
        RowMetaInfo rowMetaInfo = temp.metaInfo;
        if(rowMetaInfo == null) {
            return;    //return if RowMetaInfo not already set
        }
        //Will not enter if rowMetaInfo.properties != null; set only once.
        if(rowMetaInfo.properties == null) {
            rowMetaInfo.properties = ((ImageWidget)rowData).getProperties();
        }
        if(rowMetaInfo.unselectedImage == null) {
            rowMetaInfo.unselectedImage = unselectedStateImage != null? (String)unselectedStateImage:null;
        }
        if(rowMetaInfo.selectedImage == null) {
            rowMetaInfo.selectedImage = selectedStateImage != null? (String)selectedStateImage:null;
        }

        // The unselected image is always set first, so a row that is no longer selected drops the
        // selected image.
        rowData.setTable("src", rowMetaInfo.unselectedImage);
        if(temp.isSelected) {
            rowData.setTable("src", rowMetaInfo.selectedImage);
        }
    }

    /**
     * @return table with the x and y offset in px of the first visible row and its rowPosition, or null.
     */
    private LuaTable getScrollOffset() {
        if(widgetState == KONY_WIDGET_BACKUP || recyclerView == null || layoutManager == null) {
            return null;
        }
        LuaTable offset = null;
        int yOffset;
        int firstVisiblePos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

        if (firstVisiblePos != RecyclerView.NO_POSITION) {
            View firstVisibleView = ((LinearLayoutManager)layoutManager).getChildAt(0);
            if(firstVisiblePos > 0) {
                /**
                 * Start offset where the first visible view starts + abs value of disappeared content
                 */
                int tempAbsolute = getRowAbsoluteTop(firstVisiblePos);
                // Absolute y of the viewport top is the height of all rows above plus the hidden
                // part of the first visible row. For example, three 100px rows with 1px dividers
                // give 303, and a top of -40 gives 343.
                yOffset = tempAbsolute + Math.abs(firstVisibleView.getTop());
            } else {
                /**
                 * There is nothing above the first visible row
                 */
                yOffset = Math.abs(firstVisibleView.getTop());
            }
            offset = new LuaTable(2, 0);
            // x is always 0 because this list only scrolls vertically.
            offset.setTable("x", CommonUtil.toLuaDimension(0));
            offset.setTable("y", CommonUtil.toLuaDimension(yOffset));
            offset.setTable("rowPosition", getRowPosition());
        }

        return offset;
    }

    private void scrollToContentOffset(LuaTable contentOffset) {
        if(widgetState == KONY_WIDGET_BACKUP || recyclerView == null) {
            return;
        }
        Object yValue = contentOffset.getTable("y");
        long paramValueY = FlexLayout.SizeSpec.parseSize(yValue);
        // The y value is resolved to pixels against the list's measured height, so the stored
        // offset is reproduced in pixels whatever unit it was saved in.
        int yPx = (int)FlexLayout.SizeSpec.resolveSize(paramValueY, 268435456L, ((RecyclerView) recyclerView).getMeasuredHeight());
        int[] startOffset = this.findRowAtOffset(yPx);
        if(startOffset == null || startOffset.length < 2) {
            return;
        }
        // Usually zero or negative. For example, yPx 250 inside a row whose top is 202 gives -48,
        // which scrolls that row so it starts 48px above the viewport.
        final int offsetVal = startOffset[1] - yPx;
        final int rowPosAndTop[] = startOffset;
        ((RecyclerView) recyclerView).post(new Runnable() {
            @Override
            public void run() {
                if (widgetState == KONY_WIDGET_RESTORE) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(rowPosAndTop[0], offsetVal);
                }
            }
        });
    }
    /**
     * @param param  1 restores the previous scroll position; other values do nothing.
     */
    private void restoreScrollPosition(int param) {
        if(param == 1) {
            Object prevScrollPos = super.getTable("prevScrollPosition");
            if(prevScrollPos != LuaNil.nil) {
                scrollToContentOffset((LuaTable)prevScrollPos);
            }
        }
    }

    /**
     * Updates the SegmentRowAnimator with the stored row animation callback.
     */
    private void updateRowAnimator() {
        if(widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // The animator is created once and attached to the list. Later calls only replace its row
        // callback.
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && rowAnimator == null) {
            rowAnimator = new SegmentRowAnimator(this, recyclerView, selectionState);
            ((RecyclerView) recyclerView).setItemAnimator(rowAnimator);
        }
        rowAnimator.setRowCallback(animationState);
    }

    /**
     * Refreshes the row animator when a row animation may apply.
     */
    private void maybeUpdateAnimator(SegmentAdapter.RowHolder viewHolder, SectionInfoNode node) {
        // The animator is refreshed when a row animation callback is stored, when called with
        // neither holder nor node, for an AppLevelContainer row whose node carries an animation,
        // or for any holder while segConfig is set.
        if ( animationState != null || viewHolder == null && node == null
                || node != null && viewHolder != null && viewHolder.cloneBox instanceof AppLevelContainer
                && (node.animation != null || node.animationConfig != null)
                || viewHolder != null && selectionState.segConfig != null ) {
            updateRowAnimator();
        }
    }

    /**
     * Intercept touch events on the main view to forward them to the drag listener.
     */
    private void installTouchListener() {
        // Installed only once per widget.
        if(touchListener != null) {
            return;
        }
        touchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                handleDragEvent(event);
                // Returning false leaves the event unconsumed, so normal touch handling still runs
                // after the drag handler.
                return false;
            }
        };
        this.getWidget().setOnTouchListener(touchListener);
    }

    /**
     * Installs the touch listener for drag operation.
     */
    private void installDragListener() {
        if (dragListener == null) {
            TouchListener coeListener = new TouchListener() {
                @Override
                public void onTouchEvent(MotionEvent event) {
                    handleDragEvent(event);
                }
            };
            dragListener = coeListener;
            recyclerView.setTouchListener(coeListener);
        }
    }


    /**
     * @param position row position
     * @return absolute top of the row in px
     */
    private int getRowAbsoluteTop(int position) {
        if(sections == null || sections.isEmpty()) {
            return 0;
        }
        int sum = 0;

        int cnt = segmentAdapter.getItemCount();
        if(position < 0 && position >= cnt) {
            return 0;
        }

        // Every row above the position is measured, so the cost grows with position. Autogrow rows
        // also bind a clone each time. Rows without a template add nothing.
        for(int i = 0 ; i < position; ++i) {
            SectionInfoNode node = selectionState.getNodeForPosition(i);
            if (node != null && node.template != null) {
                int height = measureRowHeight(node);
                sum += (height + scrollHelper.getDividerHeight());
            }
        }
        return sum;
    }

    private int measureRowHeight(SectionInfoNode rowNode) {
        int height = 0;
        if (!isAutogrowTemplate(rowNode.template)) {

            if (rowNode.isSectionHeader || rowNode.isSectionFooter) {
                height = rowNode.template.getWidget().getMeasuredHeight();
            } else {
                // The per-row height comes from the row data keyed by the template id and takes
                // precedence over the template's own height.
                LuaTable templateInfo = (LuaTable) ((LuaTable) rowNode.data).map.get(rowNode.template.getTable("id"));
                Object heightValue = null;
                if (templateInfo != null) {
                    heightValue = templateInfo.getTable(ATTR_WIDGET_HEIGHT);
                }

                if (heightValue == LuaNil.nil || heightValue == null) {
                    heightValue = rowNode.template.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
                }

                long paramValueY = FlexLayout.SizeSpec.parseSize(heightValue);
                height = (int) FlexLayout.SizeSpec.resolveSize(paramValueY, 805306368L, ((RecyclerView) recyclerView).getMeasuredHeight());
            }
        } else {
            // An autogrow height cannot be read from the template, so a fresh clone is bound with
            // this row's data and measured.
            LuaParentWidget rowClonebox = (LuaParentWidget) rowNode.template.wrapWidget(this);

            bindRowData(null, ((LuaTable) rowNode.data).map, rowClonebox);

            /**
             * Autogrow templates are measured from a bound clone of the row
             */
            final View rowView = rowClonebox.getWidget();
            if (rowView instanceof FlexLayout) {
                ((FlexLayout) rowView).setTemplate(true);
                ((FlexLayout) rowView).setHeightOverride(((RecyclerView) recyclerView).getMeasuredHeight());
            }
            height = recyclerView.measureRowHeight(rowView);
        }
        return height;
    }

    private boolean isAutogrowTemplate(LuaWidget aTemplate) {
        Object value = aTemplate.getTable("autogrowMode");
        if (value != LuaNil.nil) {
            value = CommonUtil.toDouble(value, 1);
            // Only an autogrowMode that converts to the number 1 counts as autogrow. Any other
            // value, or a missing one, means fixed height.
            if (value != null
                    && (1 == ((Double) value).intValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param conOffsetY content y px offset.
     * @return row position and its absolute top in px, or null
     */
    private int[] findRowAtOffset(int conOffsetY) {
        if(sections == null || sections.isEmpty() ||conOffsetY < 0) {
            return null;
        }
        int cnt = segmentAdapter.getItemCount();
        int sum = 0;
        for(int pos = 0; pos < cnt ; ++pos) {
            SectionInfoNode node = selectionState.getNodeForPosition(pos);
            if(node != null && node.template != null) {
                int h = measureRowHeight(node);
                h += scrollHelper.getDividerHeight();
                // The boundary pixel belongs to the upper row. With 100px rows and 2px dividers,
                // offset 102 returns {0, 0} and offset 150 returns {1, 102}. Offsets past the last
                // row return null.
                if(conOffsetY <= sum + h) {
                    return new int[] { pos, sum};
                } else {
                    sum += h;
                }
            }
        }
        return null;
    }


    private void addRowAt(LuaTable rowData, int rowIndex, int section) {
        Object sectionAt = super.getTable("data");

        // With no data yet, the row becomes the only entry and the row and section indices are
        // ignored.
        if(sectionAt == LuaNil.nil) {
            // No data yet: start with this row.
            LuaTable data = new LuaTable();
            data.add(rowData);
            super.setTable("data", data);
            return;
        }

        LuaTable sectionAtTable = (LuaTable)sectionAt;
        Vector sectionDataWrapperVector = sectionAtTable.list;
        if(!hasContentFrom(sectionDataWrapperVector, 0)) {
            // non-sectioned data.
            if(section != 0) {
                KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable( LuaWidget.ATTR_WIDGET_ID ) );
                return;
            }

            // Single section is there. May or may not have data. add to that.
            if(sectionDataWrapperVector.size() <= rowIndex) {
                sectionDataWrapperVector.add(rowData);
            } else {
                sectionDataWrapperVector.add(rowIndex, rowData);
            }
            // The table is set again even though it was changed in place, so the widget processes
            // the new data.
            super.setTable("data", sectionAt);
            return;
        }

        if(sectionDataWrapperVector.size() <= section) {
            KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI", "Invalid section index " + section + " in segment " + super.getTable( LuaWidget.ATTR_WIDGET_ID ) );
            return;
        }

        LuaTable sectionDataWrapper = (LuaTable) sectionDataWrapperVector.get(section);
        Vector list = sectionDataWrapper.list;

        // A section wrapper holds its rows at index 1. Element 0 is not touched here.
        list = ((LuaTable)list.get(1)).list;

        if(list.size() <= rowIndex) {
            // index at or past the end, so add at the end.
            list.add(rowData);
        } else {
            list.add(rowIndex, rowData);
        }

        super.setTable("data", sectionAt);
    }

    private void addSectionToData(LuaTable sectionTable, int sectionIndex) {
        Object value = super.getTable("data");
        LuaTable oldData = value != LuaNil.nil ? (LuaTable) value : new LuaTable();
        Vector segList = oldData.list;
        Vector newItems = sectionTable.list;
        if (newItems.size() == 0) {
            return; // nothing to add
        }

        // if the segment is empty, then nothing to compare with.
        if (segList.size() != 0) {
            // Once data exists, both the existing data and the new items must be sectioned. Mixing
            // formats throws.
            if (!hasContentFrom(segList, 0) || !hasContentFrom(newItems, 0)) {
                throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(LuaWidget.ATTR_WIDGET_ID) + "' is invalid if it is already set with data having no sections", 9999);
            }
        }

        // An index at or past the end appends the sections.
        if (segList.size() <= sectionIndex) {
            segList.addAll(newItems);
        } else {
            segList.addAll(sectionIndex, newItems);
        }

        super.setTable("data", oldData);
    }

    private void addAllSections(LuaTable sectionTable) {
        Object value = super.getTable("data");
        LuaTable oldData = value != LuaNil.nil ? (LuaTable) value : new LuaTable();
        Vector list = oldData.list;
        Vector newItems = sectionTable.list;
        if (newItems.size() == 0) {
            return; // nothing to add
        }

        // if the segment is not empty, then check format of both.
        if (list.size() != 0) {
            boolean oldSectioned = hasContentFrom(list, 0);
            boolean newSectioned = hasContentFrom(newItems, 0);
            // An empty segment accepts either format. Otherwise the new items must match the
            // existing format.
            if (oldSectioned != newSectioned) {
                throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(LuaWidget.ATTR_WIDGET_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
            }
        }
        list.addAll(newItems);

        super.setTable("data", oldData);
    }

    private void setRowDataAt(LuaTable rowData, int rowIndex, int section) {
        Object value = super.getTable("data");
        if (value == LuaNil.nil) {
            // no data there. can't change anything.
            return;
        }
        LuaTable oldData = (LuaTable) value;
        Vector list = oldData.list;

        if (!hasContentFrom(list, 0)) {
            // non-sectioned data.
            if (section != 0) {
                KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI",
                        "Invalid section index " + section + " in segment " +
                                super.getTable( LuaWidget.ATTR_WIDGET_ID ) );
                return;
            }

            // Setting never grows the data. Row and section indices outside the current data are
            // logged and ignored.
            if (list.size() <= rowIndex) {
                KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI",
                        "Invalid row index to set data at " + rowIndex + " in section " + section + " in segment " +
                                super.getTable( LuaWidget.ATTR_WIDGET_ID ) );
                return;
            }
            list.set(rowIndex, rowData);
            super.setTable("data", oldData);
            return;
        }


        if (list.size() <= section) {
            KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI",
                    "Invalid section index " + section + " in segment " +
                            super.getTable( LuaWidget.ATTR_WIDGET_ID ) );
            return;
        }

        LuaTable sectionDataWrapper = (LuaTable) list.get(section);
        list = sectionDataWrapper.list;
        /**
         * Read the second element of sectionDataWrapper
         */
        list = ((LuaTable) list.get(1)).list;
        if (list.size() <= rowIndex) {
            // invalid row index to set data
            KonyApplication.getLogger().log( 2, "LuaRecyclerSegUI",
                    "Invalid row index to set data at " + rowIndex + " in section " + section + " in segment " +
                            super.getTable( LuaWidget.ATTR_WIDGET_ID ) );
            return;
        }
        /**
         * set at second element of sectionDataWrapper
         */
        list.set(rowIndex, rowData);
        super.setTable("data", oldData);
    }

    private void setSectionInData(LuaTable sectionTable, int sectionIndex) {
        Object value = super.getTable("data");
        // With no data, nothing is validated or replaced.
        if (value == LuaNil.nil) {
            return; // no data to replace
        }
        LuaTable oldData = (LuaTable) value;
        Vector segList = oldData.list;
        Vector newList = sectionTable.list;

        // A section must have exactly two entries, and the second must be a non-empty row table.
        if (sectionTable.size() != 2) {
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        }
        Object rowDataObj = newList.get(1);
        if (!(rowDataObj instanceof LuaTable && ((LuaTable) rowDataObj).list.size() > 0)) {
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        }

        // Replacing only applies to sectioned data at an existing index. It never appends.
        if (!hasContentFrom(segList, 0)) {
            return;	// non-sectioned data: nothing to replace
        } else {
            if (segList.size() <= sectionIndex) {
                return;  // no new section is added here
            }

            segList.set(sectionIndex, sectionTable);
            super.setTable("data", oldData);
        }
    }

}
