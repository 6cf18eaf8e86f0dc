package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.TabIcon;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Adapter that maps the flat positions of a SegmentedRowModel to row views. Subclasses bind row
 * data and report selection changes, while this class picks row backgrounds, tracks cloned
 * templates and handles selection and accessibility.
 */
public abstract class SegmentAdapter extends RecyclerView.Adapter<SegmentAdapter.RowHolder> {
    /** Class retains this reference to get prev selected segInfos. */
    private SegmentedRowModel segmentModel;

    /** The segment container. */
    private LuaWidget parentWidget;

    /**
     * List of cloneboxes used for recycling the rows.
     */
    private ArrayList<LuaParentWidget> cloneBoxes = new ArrayList<>();

    /**
     * empty transparent background drawable used to cancel the selector drawables from
     * binding rows.
     */
    private Drawable emptyBackground;

    /**
     * off drawables
     */
    private StateListDrawable offRowDrawable;

    /**
     * alt drawables
     */
    private StateListDrawable altRowDrawable;

    /**
     * Parent rows holder
     */
    public class RowHolder extends RecyclerView.ViewHolder {
        public LuaTable widgetTable;

        public LuaTable headerTable;

        public LuaTable footerTable;

        public LuaTable rowContext;

        public LuaTable rowTable;

        public int rowType;

        /**
         * The background drawable and skin are cached per holder, so a recycled row with the same
         * skin reuses its drawable.
         */
        protected Drawable backgroundDrawable;

        protected Skin backgroundSkin;

        protected StateListDrawable offSkinDrawable;

        protected StateListDrawable currentDrawable;

        protected StateListDrawable selectedDrawable;

        protected StateListDrawable altDrawable;

        /**
         * This is null for header rows, check rows and section headers without a template.
         */
        public final LuaParentWidget cloneBox;

        public RowHolder(View rowView, LuaParentWidget cloneBox) {
            super(rowView);
            this.cloneBox = cloneBox;
        }
    }

    /**
     * The off and alt selectors are built from the model's skins at construction time. Call
     * buildOffDrawables or buildAltDrawables again after those skins change.
     */
    public SegmentAdapter(SegmentedRowModel segmentedRowModel, LuaWidget segmentContainer) {
        segmentModel = segmentedRowModel;
        parentWidget = segmentContainer;
        initDrawables();
    }

    /**
     * initializations for all drawable skins.
     */
    private void initDrawables() {
        // This must be created before the build methods, which add it as the checked-state
        // drawable.
        emptyBackground = new ColorDrawable(Color.TRANSPARENT);
        buildOffDrawables();
        buildAltDrawables();
    }

    /**
     * Acquires a drawable for a row. If new section has metaInfo skin, return it otherwise return a generated gradient drawable
     * @param holder    Current row.
     * @param aNode     Current row info node
     * @return the background drawable for the row
     */
    private Drawable getRowBackground(RowHolder holder, SectionInfoNode aNode) {
        RowMetaInfo rowMetaInfo = aNode.rowMetaInfo;
        Skin newMetaInfoSkin = (rowMetaInfo != null ? rowMetaInfo.skin : null);
        Drawable metaInfobkg = null;

        if(newMetaInfoSkin != null)   {
            if(newMetaInfoSkin == holder.backgroundSkin) {
                //same drawable
                return holder.backgroundDrawable;
            } else  {
                metaInfobkg = newMetaInfoSkin.getBackgroundDrawable();
                holder.backgroundDrawable = metaInfobkg;
                holder.backgroundSkin = newMetaInfoSkin;
            }
        } else  {
            // Reuse the cached drawable when it was built for the model's current header skin. It
            // is also reused when both skins are null, which is the generated fallback gradient,
            // since that branch stores a null skin.
            if((holder.backgroundDrawable != null && holder.backgroundSkin == segmentModel.sectionHeaderSkin) || (holder.backgroundDrawable != null && holder.backgroundSkin == null && segmentModel.sectionHeaderSkin == null)) {
                return holder.backgroundDrawable;
            }   else if(segmentModel.sectionHeaderSkin != null) {
                Drawable dr = segmentModel.sectionHeaderSkin.getBackgroundDrawable(true);
                // Any other drawable type gives a null background. Because the cache check
                // requires a non-null drawable, the next bind tries again.
                metaInfobkg = (dr instanceof GradientShapeDrawable ? (GradientShapeDrawable) dr : null);
                holder.backgroundDrawable = metaInfobkg;
                holder.backgroundSkin = segmentModel.sectionHeaderSkin;
            }   else    {
                //generate metainfo GradientDrawable
                int[] colors = {Color.BLUE, Color.WHITE};
                float[] positions = {0f, 1f};
                GradientShapeDrawable d = new GradientShapeDrawable(180, colors, positions);
                holder.backgroundSkin = null;
                metaInfobkg = d;
                holder.backgroundDrawable = d;
            }
        }
        return metaInfobkg;
    }

    /**
     * Acquire selector StateListDrawable for a given @aNode and modifies the holder's StateLisDrawables accordingly.
     * like off, alt and pressed skins.
     * @param holder    Row holder
     * @param aNode     Curretn row info node
     * @param position  Current position
     * @return the selector drawable for the row
     */
    private StateListDrawable buildRowBackground(RowHolder holder, SectionInfoNode aNode, int position) {
        StateListDrawable sListDrawable = null;
        //RowMetaInfo skin
        RowMetaInfo rowMetaInfo = aNode.rowMetaInfo;
        Skin newMetaInfoSkin = (rowMetaInfo != null ? rowMetaInfo.skin : null);
        Drawable metaInfobkg = null;
        // The skin drawable is only fetched when the skin instance differs from the cached one. A
        // null result below therefore means the same skin as last time.
        if(newMetaInfoSkin != null && newMetaInfoSkin != holder.backgroundSkin)    {
            metaInfobkg = newMetaInfoSkin.getBackgroundDrawable();
        }

        //off skin
        Skin offskin = segmentModel.rowSkin;
        Drawable offbkg = null;
        // The cached off selector is dropped whenever the model has an off skin. It is kept only
        // when there is no off skin and a cache already exists.
        if(offskin != null || holder.offSkinDrawable == null) {
            if(offskin != null) {
                offbkg = offskin.getBackgroundDrawable();
            }
            holder.offSkinDrawable = null;
        }

        //alt skin
        Skin altSkin = segmentModel.alternateRowSkin;
        Drawable altbkg = null;
        if (altSkin != null)    {
            altbkg = altSkin.getBackgroundDrawable();
            holder.altDrawable = null;
        }

        //pressed skin
        Drawable pressedBkg = null;
        if(segmentModel.pressedSkin != null || segmentModel.rowFocusSkin != null) {
            if(segmentModel.pressedSkin != null)    {
                pressedBkg = segmentModel.pressedSkin.getBackgroundDrawable();
            }   else if(segmentModel.rowFocusSkin != null) {
                pressedBkg = segmentModel.rowFocusSkin.getBackgroundDrawable();
            }
        }

        //transparent bkg
        Drawable tranbg = new ColorDrawable(Color.TRANSPARENT);

        if(newMetaInfoSkin != null) {
            // Same meta skin as before, so the selector cached in selectedDrawable is reused.
            if(metaInfobkg == null && holder.backgroundSkin != null) {
                //holder copy
                sListDrawable = holder.selectedDrawable;
            }   else    {
                //new metainfobkg
                sListDrawable = new StateListDrawable();
                // StateListDrawable uses the first matching state, so the order is checked, then
                // pressed, then the default. A checked row shows a transparent background.
                sListDrawable.addState(RefreshHandler.CHECKED_STATE, tranbg);
                sListDrawable.addState(RefreshHandler.PRESSED_STATE, pressedBkg);
                sListDrawable.addState(RefreshHandler.DEFAULT_STATE, metaInfobkg);
                holder.selectedDrawable = sListDrawable;
            }
        }   else {
            boolean isAlternateRow = false ;
            if(segmentModel.alternateRowSkin != null) {
                int[] rowIndex = segmentModel.getSectionAndRowAt(position);
                if(rowIndex != null)    {
                    // Odd row indexes within a section are alternate rows, so rows 0, 1, 2 come
                    // out as plain, alt, plain. The count restarts in each section.
                    isAlternateRow = (rowIndex[1] % 2 != 0);
                }

            }
            if(isAlternateRow) {
                if(holder.altDrawable != null) {
                    //holder copy
                    sListDrawable = holder.altDrawable;
                }   else    {
                    sListDrawable = new StateListDrawable();
                    sListDrawable.addState(RefreshHandler.CHECKED_STATE, tranbg);
                    sListDrawable.addState(RefreshHandler.PRESSED_STATE, pressedBkg);
                    sListDrawable.addState(RefreshHandler.DEFAULT_STATE, altbkg);
                    holder.altDrawable = sListDrawable;
                }
            }   else    {
                if(offbkg == null && holder.offSkinDrawable != null) {
                    //holder copy
                    sListDrawable = holder.offSkinDrawable;
                }   else    {
                    sListDrawable = new StateListDrawable();
                    sListDrawable.addState(RefreshHandler.CHECKED_STATE, tranbg);
                    sListDrawable.addState(RefreshHandler.PRESSED_STATE, pressedBkg);
                    sListDrawable.addState(RefreshHandler.DEFAULT_STATE, offbkg);
                    holder.offSkinDrawable = sListDrawable;
                }
            }
        }

        //remember the current background
        holder.currentDrawable = sListDrawable;

        return sListDrawable;
    }

    protected abstract void bindRowTable(RowHolder holder, Hashtable rawdata, LuaParentWidget cloneBox);

    protected abstract void setRowSelected(int section, int row, boolean selected);

    protected abstract View createSegmentRow(SectionInfoNode aNode);

    protected abstract View createHeaderRow(SectionInfoNode aNode);

    protected abstract View createCheckRow(SectionInfoNode aNode);

    protected abstract String getSectionTitle(Object aAccTbl, String aTitle);

    /**
     * Takes the hidden value of an accessibility config and sets the row's importance for accessibility.
     * @param aRowView Row view
     * @param aAccessibilityTbl Hidden value from the accessibility config.
     */
    private void applyAccessibilityHidden(final View aRowView, Object aAccessibilityTbl) {
        // A nil or false value makes the row important. Any other value must be a Boolean or the
        // cast throws.
        if(aAccessibilityTbl == LuaNil.nil || !(Boolean)aAccessibilityTbl) {
            if(KonyMain.apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
                aRowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }   else    {
            if(KonyMain.apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
                // The final value is NO_HIDE_DESCENDANTS, which also hides the row's child views.
                aRowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                //Change the accessibility tree
                aRowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

            }   else    {
                // put empty string to override the default message
                aRowView.setContentDescription("");
            }

        }
    }


    /**
     * Builds the off drawable for binding rows.
     */
    public void buildOffDrawables() {
        Skin offSkin = segmentModel.rowSkin;
        Drawable offbkg = (offSkin != null ? offSkin.getBackgroundDrawable() : null);
        Drawable pressedBkg = getPressedBackground();
        offRowDrawable = new StateListDrawable();
        offRowDrawable.addState(RefreshHandler.CHECKED_STATE, emptyBackground);
        offRowDrawable.addState(RefreshHandler.PRESSED_STATE, pressedBkg);
        offRowDrawable.addState(RefreshHandler.DEFAULT_STATE, offbkg);
    }

    /**
     * Acquires the pressedbackground drawable based on foucs and pressed skins.
     * @return the pressed background, or null if neither skin is set
     */
    protected Drawable getPressedBackground() {
        Drawable pressedBkg = null ;
        if (segmentModel.pressedSkin != null) {
            pressedBkg = segmentModel.pressedSkin.getBackgroundDrawable();
        }   else if(segmentModel.rowFocusSkin != null) {
            pressedBkg = segmentModel.rowFocusSkin.getBackgroundDrawable();
        }

        return pressedBkg;
    }

    /**
     * Builds the alt drawables for binding rows.
     */
    public void buildAltDrawables() {
        Skin altSkin = segmentModel.alternateRowSkin;
        Drawable altbkg = (altSkin != null ? altSkin.getBackgroundDrawable() : null);
        Drawable pressedBkg = getPressedBackground();
        altRowDrawable = new StateListDrawable();
        altRowDrawable.addState(RefreshHandler.CHECKED_STATE, emptyBackground);
        altRowDrawable.addState(RefreshHandler.PRESSED_STATE, pressedBkg);
        altRowDrawable.addState(RefreshHandler.DEFAULT_STATE, altbkg);
    }

    /**
     * Create a new row view of the row type given by <code>viewType</code>.
     * This view will be bound in {@link #onBindViewHolder2(RowHolder, int)}
     * @param container The container view.
     * @param viewType The view type that defines the row type
     * @return A holder for the created row view
     */
    public RowHolder onCreateViewHolder(ViewGroup container, int viewType) {
        RowHolder holder = null;
        View row = null;
        LuaParentWidget rowclonebox = null;

        SectionInfoNode node = segmentModel.getNodeForViewType(viewType);
        // A template with a controller name gets this adapter's container as its parent, and only
        // if it has no parent yet.
        if(node.template != null && node.template.getTable("_konyControllerName") != LuaNil.nil && node.template.getParentContainer() == null)    {
            node.template.setParentContainer(parentWidget);
        }

        if (node.isHeaderRow) {
            row = (node.template == null) ? createHeaderRow(node) : node.template.getWidget();
        } else if (node.isCheckRow) {
            row = node.template == null ? createCheckRow(node) : node.template.getWidget();
        } else {
            if (node.isSectionHeader && node.template == null) {
                row = createSegmentRow(node);
            } else {
                // create row and set properties

                rowclonebox = (rowclonebox = (node.isHeaderRow || node.isCheckRow) ? node.template : (LuaParentWidget) node.template.cloneWidget(
                        parentWidget));
                row = rowclonebox.getWidget();
                cloneBoxes.add(rowclonebox);
            }
        }

        // cloneBox stays null for header rows, check rows and section headers without a template.
        holder = new RowHolder(row, rowclonebox);

        if (rowclonebox instanceof AppLevelContainer) {

            // callback present for the flex/rowobj
            if (rowclonebox.hasTemplateTouch_Dolayout_Registered == null) {

                Boolean[] boolArray = WidgetCloner.getTemplateCallbackFlags(rowclonebox);

                node.doLayoutRegistered = boolArray[0].booleanValue();
                node.touchRegistered = boolArray[1].booleanValue();

            }

            if (node.touchRegistered) {
                WidgetCloner.cloneWithControllers(rowclonebox, parentWidget);
            }

        }
        return holder;
    }

    /**
     * bind row data when requested.
     * @param holder         the row view to be bound
     * @param position       the row index
     */
     public void onBindViewHolder2(RowHolder holder, int position) {
        View row = holder.itemView;
        SectionInfoNode node = segmentModel.getNodeForPosition(position);
        if(node == null || row == null)   {
            return;
        }

        // Header and check rows bind nothing here. They still get rowView, the tag and
        // accessibility settings below.
        if (node.isHeaderRow) {} else if (node.isCheckRow) {} else if (node.isSectionHeader) {
            if (node.template == null) {
                // A section header without a template must carry a String in node.data. One with a
                // template must carry a LuaTable.
                TextView rowText = (TextView) row;
                String title = ((String) node.data);
                rowText.setText(title);

                // add content description for a11y
                rowText.setContentDescription(getSectionTitle(node.accessibilityConfig, title));
            } else {
                // Reset the attributes here
                holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, null);
                holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG,
                        node.accessibilityConfig);

                bindRowTable(holder, ((LuaTable) node.data).map, node.template);
            }

            // For accessibility, check if row has an accessibility config. If so,
            // set focusable to true
            if (node.accessibilityConfig != null) {
                row.setFocusable(true);
            }
            // set the background for this row after binding
            row.setBackgroundDrawable(getRowBackground(holder, node));
        } else {
            RowMetaInfo rowMetaInfo = node.rowMetaInfo;
            holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, null);
            holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG,
                    node.accessibilityConfig);

            // Non-header rows must carry a LuaTable in node.data.
            bindRowTable(holder, ((LuaTable) node.data).map, node.template);


            //set background
            StateListDrawable dr = buildRowBackground(holder, node, position);
            // This selector is also stored as holder.currentDrawable, which rowClickListener
            // restores when another row is pressed.
            row.setBackgroundDrawable(dr);

            //Enable the row and attach selection handling
            int selectionMode = segmentModel.selectedSection;
            if (rowMetaInfo == null || rowMetaInfo.enabled) {
                row.setEnabled(true);
                row.setOnClickListener(rowClickListener);
                // The selection delegate is only attached in modes 1 and 2, and only once per
                // view.
                if(selectionMode == 2 || selectionMode == 1) {
                    if ( !ViewCompat.hasAccessibilityDelegate(row)) {
                        ViewCompat.setAccessibilityDelegate(row, accessibilityDelegate);
                    }
                }
            }   else    {
                row.setEnabled(false);
            }

            // With retained selection, the row at the stored selected section and row shows the
            // pressed background instead of its selector. It also becomes pressedHolder, so the
            // next click can restore it.
            if(segmentModel.retainSelection && segmentModel.lastSection != -1 && segmentModel.lastRow != -1)  {
                int selectedIndex = segmentModel.getPositionForRow(segmentModel.lastSection, segmentModel.lastRow);
                if(selectedIndex == position)   {
                    Drawable pressedBkg = getPressedBackground();
                    if(pressedBkg != null)  {
                        row.setBackgroundDrawable(pressedBkg);
                    }
                    pressedHolder = holder;
                }
            }
        }


        // The node always points at the view it was last bound to.
        node.rowView = row;

        if (row instanceof FlexLayout && node.doLayoutRegistered) {
            final View finalRow = row;
            // The layout request is posted so it runs after the current bind.
            row.post(new Runnable() {
                @Override
                public void run() {
                    ((FlexLayout) finalRow).requestLayout();
                }
            });
        }

        // store current row holder in View Tag
        row.setTag(holder);

        LuaTable accessibConfigtbl = node.accessibilityConfig;
        if(accessibConfigtbl != null)   {
            Object hidden = accessibConfigtbl.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN );
            applyAccessibilityHidden(row, hidden);
        }

        // Hide the row from accessibility when requested, otherwise let the system decide unless
        // the accessibility config already set it.
        if(segmentModel.accessibilityHidingEnabled && node.rowMetaInfo != null && node.rowMetaInfo.accessibilityHidden)   {
            row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }   else if(accessibConfigtbl == null)    {
            row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    /**
     * returns number of items
     */
    @Override
    public int getItemCount() {
        return segmentModel.getTotalCount();
    }

    /**
     * returns row view type identifier
     *
     * @param position
     */
    public int getItemViewType(int position) {
        // An empty model reports view type -1.
        if(segmentModel.getTotalCount() == 0)   {
            //No segment data.
            return -1;
        }
        return segmentModel.getViewTypeAt(position);
    }

    /**
     * clear all of the data in row
     */
    public void clearRows() {
        // This local list holds only the clones that created a script-side object, so they can all
        // be released in one call.
        ArrayList<LuaWidget> cloneBoxes = null;
        //recycle the template rows
        for(LuaParentWidget box:  this.cloneBoxes) {
            box.cleanup();
            if(box.isJsObjectCloneCreated()) {
                if(box.controller != null) {
                    MvcUtils.destroyController(
                            box.getTable("_konyControllerName"));
                }
                if(cloneBoxes == null) {
                    cloneBoxes = new ArrayList<>();
                }
                cloneBoxes.add((LuaWidget) box);
            }

        }

        if(cloneBoxes != null && cloneBoxes.size() > 0) {
            //Release the cloned javascript objects in one call.
            CommonUtil.releaseCloneBoxes(parentWidget, cloneBoxes);
        }
        // The list is cleared after release. The removed range uses the item count the model
        // reports at this moment.
        this.cloneBoxes.clear();
        try {
            notifyItemRangeRemoved(0, getItemCount());
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }

    }

    /**
     * Returns the clone boxes created for the rows.
     *
     * @return list of clone boxes, or null when they are not collected
     */
    public ArrayList<LuaWidget> getCloneBoxes() {
        // Both flags must be set. The list returned is a new list, so changing it does not change
        // the adapter's own list.
        if (KonyMain.automationEnabled && KonyMain.cloneBoxReleaseEnabled) {
            ArrayList<LuaWidget> cloneBoxes = new ArrayList<LuaWidget>();
            for(LuaParentWidget box:  this.cloneBoxes) {
                cloneBoxes.add(box);
            }
            return cloneBoxes;
        } else {
            return null;
        }
    }

    /**
     * Cancels the animations of all clone boxes.
     */
    public void cancelRowAnimations() {
        for(LuaParentWidget box:  this.cloneBoxes) {
            box.cleanAnimations(true);
        }
    }



    /**
     * Notifies new rows to display.
     *
     * @param aSectionIndex Section to which the rows to be inserted
     * @param aRowIndex Starting row index in aSectionIndex where the new rows are to be inserted
     * @param aAddedRowsCount rows count which are inserted into model.
     */
    protected void notifyRowsInserted(
            int aSectionIndex, int aRowIndex, int aAddedRowsCount) {
        try {
            int startIndex = segmentModel.getPositionForRow(aSectionIndex,
                    aRowIndex);

            // A start of -1 falls back to a full refresh.
            if (startIndex != -1) {
                notifyItemRangeInserted(startIndex, aAddedRowsCount);
            } else {
                notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

    /**
     * Notifies removal of rows in view.
     *
     * @param rmRowPosition  Row position in Recycler base adapter, or -1 for a full data set change.
     * @param aRemovedRows  Rows count which are removed from model.
     */
    protected void notifyRowsRemoved(int rmRowPosition, int aRemovedRows) {
        try {

            // A position of -1 means the whole data set changed.
            if(rmRowPosition != -1) {
                notifyItemRangeRemoved(rmRowPosition, aRemovedRows);
            } else {
                notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

    /**
     * Notifies changed rows.
     *
     * @param aSectionIndex current section of index.
     * @param aRowIndex current row of index.
     * @param aChangedRows total number of changes.
     */
    protected void notifyRowsChanged(int aSectionIndex, int aRowIndex, int aChangedRows) {
        try {
            int startIndex = segmentModel.getPositionForRow(aSectionIndex, aRowIndex);

            // A start of -1 falls back to a full refresh.
            if (startIndex != -1) {
                notifyItemRangeChanged(startIndex, aChangedRows);
            } else {
                notifyDataSetChanged();
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

    /**
     * Move a row held by this adapter to a new position.
     *
     * @param fromPosition Position of the row to be moved
     * @param toPosition Target position of the row
     */
    public void moveRow(int fromPosition, int toPosition) {
        try {
            int[] fromSegIndex = segmentModel.getSectionAndRowAt(fromPosition);
            int[] toSegIndex = segmentModel.getSectionAndRowAt(toPosition);

            // The move is ignored when either position has no section and row.
            if (fromSegIndex == null || toSegIndex == null) {
                return;
            }
            segmentModel.swapRows(fromSegIndex, toSegIndex);
            notifyItemMoved(fromPosition, toPosition);

        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

    AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {
        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(host, event);
            event.setClassName(RefreshHandler.class.getName());
            Context context = KonyMain.getAppContext();
            event.setPackageName(context.getPackageName());
            // The checked state comes from the node's selection only while a delegate is attached.
            if(ViewCompat.hasAccessibilityDelegate(host)) {
                boolean rowSelectionState = isRowSelected(host);
                event.setChecked(rowSelectionState);
            }
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.setClassName(RefreshHandler.class.getName());
            // Rows are reported as checkable in every mode. isRowSelected returns false outside
            // modes 1 and 2.
            info.setCheckable(true);

            if(ViewCompat.hasAccessibilityDelegate(host)) {
                boolean rowSelectionState = isRowSelected(host);
                info.setChecked(rowSelectionState);
            }

        }
    };
    /**
     * Updates the selection state of the holder's node and returns the new state, or false when
     * the position has no node.
     */
    private boolean toggleSelection(RowHolder holder) {
        SectionInfoNode node = null;
        try {
            int selIndex = holder.getAdapterPosition();
            node = segmentModel.getNodeForPosition(selIndex);
            if(node == null)    {
                return false;
            }
            // Mode 1 is single selection. The previous node is deselected and repainted, and
            // clicking the row that is already selected keeps it selected. Other modes flip the
            // state.
            if(segmentModel.selectedSection == 1)  {
                if(!node.selected)  {
                    SectionInfoNode p = segmentModel.selectedNode;
                    if(p != null)   {
                        p.selected = false;
                        // A row without meta info has no indicator to reset.
                        RowMetaInfo rowMeta = p.rowMetaInfo;
                        ImageView selectionIndicator = rowMeta != null ? (ImageView) rowMeta.selectionIndicator : null;
                        if(selectionIndicator instanceof TabIcon)  {
                            ((TabIcon) selectionIndicator).setIndicator(rowMeta.deselectedIndicator);
                        }
                        //Notify data change for previous selected rows.
                        int prevSelectedIndex = segmentModel.indexOfNode(segmentModel.selectedNode);
                        if(prevSelectedIndex != -1) {
                            notifyItemChanged(prevSelectedIndex);
                        }
                    }
                    node.selected = true;
                }
                //Keep track of selected node.
                segmentModel.selectedNode = node;
            }   else    {
                node.selected = !node.selected;
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }


        return node != null ? node.selected: false;
    }

    /**
     * The view's tag must be a RowHolder, as set in onBindViewHolder2.
     */
    private boolean isRowSelected(View accessRow) {
        //Get the Adapter position.
        RowHolder holder = (RowHolder) accessRow.getTag();
        SectionInfoNode node = null;
        try {
            int selIndex = holder.getAdapterPosition();
            node = segmentModel.getNodeForPosition(selIndex);
            if(node == null)    {
                return false;
            }
            int selMode = segmentModel.selectedSection;
            if(selMode == 1 || selMode == 2) {
                return node.selected;
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }

        return false;
    }

    /**
     * Row's holder whose state (selected and focused) changed during previous execution.
     */
    private RowHolder pressedHolder = null;

    /**
     * Row click event listener.
     */
    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                RowHolder holder = (RowHolder) v.getTag();
                // The click event is sent before the selection changes.
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                boolean rowSelectionState = false;
                int selectionMode = segmentModel.selectedSection;
                int selIndex = holder.getAdapterPosition();
                if(selectionMode == 2 || selectionMode == 1) {
                    // Outside modes 1 and 2, rowSelectionState stays false and the row is not
                    // rebound, but setRowSelected is still called.
                    rowSelectionState = toggleSelection(holder);
                    //Notify rows changed here.
                    notifyItemChanged(selIndex);
                }
                int[] selectedIndex = segmentModel.getSectionAndRowAt(selIndex);
                if(selectedIndex != null)   {
                    setRowSelected(selectedIndex[0], selectedIndex[1], rowSelectionState);
                }

                if(segmentModel.retainSelection) {

                    // On the first click there is no earlier row, so the clicked row restores its
                    // own selector before being repainted.
                    if(pressedHolder == null)   {
                        pressedHolder = holder;
                    }

                    //Restore the previous row's background before applying the new focused skin.
                    pressedHolder.itemView.setBackgroundDrawable(pressedHolder.currentDrawable);

                    //v is the focused view and holder param is the focused holder.
                    pressedHolder = holder;
                    // The pressed skin takes precedence over the focus skin, the same order as
                    // getPressedBackground.
                    Skin pressedSkin = segmentModel.pressedSkin;
                    if (pressedSkin != null)    {
                        holder.itemView.setBackgroundDrawable(pressedSkin.getBackgroundDrawable());

                    }   else    {
                        Skin focusSkin = segmentModel.rowFocusSkin;
                        if(focusSkin != null)   {
                            holder.itemView.setBackgroundDrawable(focusSkin.getBackgroundDrawable());
                        }
                    }

                }
            } catch (IllegalStateException e) {
                KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
            }



        }
    };

    /** The adapter position of a section's row, -1 where the pair is not in the data. */
    public int getPosition(int aSectionIndex, int aRowIndex) {
        return segmentModel.getPositionForRow(aSectionIndex, aRowIndex);
    }

    /** The adapter position of the last item. */
    public int getLastPosition() {
        return getItemCount() - 1;
    }
}
