/*
 * Binds a segment's flat list of nodes (section headers, section footers and rows held by
 * SegmentDataModel) to RecyclerView items, each item backed by a widget cloned from its node's
 * template. onCreateViewHolder clones a template for each view type and tracks the clone, and
 * onBindViewHolder hands off to bindRow, which fills the clone through the abstract
 * applyRowAttributes and then sets a background. Backgrounds come from per-holder caches of skins
 * and drawables, so rebinding a holder whose skins have not changed reuses the same drawables. A
 * shared click listener toggles the node's selected flag when the model's scrollOffset is 1 or 2,
 * refreshes the affected items and reports the result through onRowSelectionChanged. The notify
 * helpers turn section and row indices into flat positions and fall back to a full refresh when
 * that lookup returns -1.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * SegmentRowAdapter is an abstract RecyclerView.Adapter that displays the rows,
 * section headers and footers of a segment together with their selection states.
 */
public abstract class SegmentRowAdapter extends RecyclerView.Adapter<SegmentRowAdapter.RowHolder> {
	
	/**
	 * Shared with the subclass and the selection logic: nodes, their selected flags, selectedNode,
	 * scrollOffset and the fallback skins are all read from here on every bind and click.
	 */
	public SegmentDataModel segmentModel;
	/**
	 * Parent widget used as the clone owner for templates; getSegmentItem, getItemUnit and
	 * isRowSelectable cast it to CollectionView, so those calls require that type.
	 */
	private LuaWidget widget;
    /**
     * Every clone made by onCreateViewHolder is kept here so cleanAnimations and clearRows can
     * reach all of them, including ones not currently bound.
     */
    private ArrayList<LuaParentWidget> cloneBoxes = new ArrayList<LuaParentWidget>();

    private Drawable transparentBkg;
    private StateListDrawable stateDrawable;


    /**
     * Installed on rows only when scrollOffset is 1 or 2; it marks events as checked or unchecked
     * from the node's selected flag, so a screen reader can announce the row's selection state.
     */
    AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {
         public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(host,event);
            event.setClassName(PullRefreshRecyclerView.class.getName());
            event.setPackageName(KonyMain.getAppContext().getPackageName());

            // Relies on bindRow having stored the RowHolder as the view's tag, because
            // isRowSelected reads the holder back from the tag.
            boolean rowSelectionState = isRowSelected(host);
            event.setChecked(rowSelectionState);
         }    
    };

    public SegmentRowAdapter(final SegmentDataModel segmentModel, LuaWidget parent) {
		this.segmentModel = segmentModel;
        this.widget=parent;
        initDefaults();
	}

    private void initDefaults() {
        // Must be assigned before rebuildStateDrawable, which puts this drawable into the selected
        // state entry; color value 0 is fully transparent.
        transparentBkg = new ColorDrawable(0);
        rebuildStateDrawable();
    }

    /**
     * Returns the header background and caches it with its skin on the holder. A node meta skin
     * wins and is rebuilt only when it differs from the cached skin. Otherwise the clone's own
     * skin or the model's primaryWidget is used, and with neither, a blue-to-white gradient is
     * built once and then reused.
     */
    private Drawable headerBkg(RowHolder holder, SectionInfoNode aNode) {
        Drawable headerBkg = null;
        Skin newMetaInfoSkin = aNode.rowMetaInfo != null ? aNode.rowMetaInfo.skin : null;

        if(newMetaInfoSkin != null) {
            // Identity comparison: the same Skin object means the cached drawable still matches,
            // so no new drawable is created on rebind.
            if((newMetaInfoSkin == holder.headerSkin)) return holder.headerBkg;

            headerBkg = newMetaInfoSkin.getBackgroundDrawable(true);
            holder.headerBkg = headerBkg;
            holder.headerSkin = newMetaInfoSkin;
        } else {

            Skin headerOffSkin = getHeaderSkin(holder);
            // The second clause is true only when a drawable is cached, no skin is cached and
            // primaryWidget is null, which is the state the gradient fallback leaves behind, so
            // the gradient is not rebuilt on every bind.
            if((holder.headerBkg != null && holder.headerSkin == headerOffSkin) ||
                (!(holder.headerBkg == null || holder.headerSkin != null || segmentModel.primaryWidget != null))) {
                return holder.headerBkg;
            }
            if (headerOffSkin != null || holder.headerBkg == null) {
                if (headerOffSkin != null) {
                    headerBkg = headerOffSkin.getBackgroundDrawable();
                } else {
                    int[] grad_colors = new int[]{Color.BLUE, Color.WHITE};
                    float[] positions = new float[]{0.0f, 1.0f};

                    headerBkg = new GradientShapeDrawable(180, grad_colors, positions);
                    holder.headerSkin = null;
                }
                holder.headerBkg = headerBkg;
            }

            holder.headerSkin = headerOffSkin;
        }

        return headerBkg;
    }

    /**
     * Same caching rules as headerBkg, using footer fields on the holder and the model's
     * secondaryWidget as the fallback skin.
     */
    private Drawable footerBkg(RowHolder holder, SectionInfoNode aNode) {
        Drawable footerBkg = null;
        Skin newMetaInfoSkin = aNode.rowMetaInfo != null ? aNode.rowMetaInfo.skin : null;

        if(newMetaInfoSkin != null) {
            if((newMetaInfoSkin == holder.footerSkin)) return holder.footerBkg;

            footerBkg = newMetaInfoSkin.getBackgroundDrawable(true);
            holder.footerBkg = footerBkg;
            holder.footerSkin = newMetaInfoSkin;
        } else {

            Skin footerOffSkin = getFooterSkin(holder);
            if((holder.footerBkg != null && holder.footerSkin == footerOffSkin) ||
                    (!(holder.footerBkg == null || holder.footerSkin != null || segmentModel.secondaryWidget != null))) {
                return holder.footerBkg;
            }
            if (footerOffSkin != null || holder.footerBkg == null) {
                if (footerOffSkin != null) {
                    footerBkg = footerOffSkin.getBackgroundDrawable();
                } else {
                    int[] grad_colors = new int[]{Color.BLUE, Color.WHITE};
                    float[] positions = new float[]{0.0f, 1.0f};

                    footerBkg = new GradientShapeDrawable(180, grad_colors, positions);
                    holder.footerSkin = null;
                }
                holder.footerBkg = footerBkg;
            }

            holder.footerSkin = footerOffSkin;
        }

        return footerBkg;
    }

    /**
     * Builds or reuses a StateListDrawable with selected, pressed and enabled entries for a normal
     * row. A new drawable is built only when the skin feeding the enabled entry has changed;
     * otherwise the cached meta or off drawable is returned, and whichever is returned is stored
     * as currentStateDrawable for the click listener.
     */
    private StateListDrawable rowBkg(RowHolder holder, SectionInfoNode aNode) {
        Drawable onbkg = null;
        Drawable offbkg = null;
        Drawable focusBkg = null;
        Drawable transparent = null;

        StateListDrawable dr = null;
        Skin newMetaInfoSkin = aNode.rowMetaInfo != null ? aNode.rowMetaInfo.skin : null;

        // onbkg stays null when the meta skin is unchanged, which later signals that the cached
        // metaStateDrawable can be reused.
        if(newMetaInfoSkin != null && newMetaInfoSkin != holder.metaInfoSkin) onbkg = newMetaInfoSkin.getBackgroundDrawable();

        // Reuses the holder's transparent drawable so repeated binds do not allocate a new one.
        transparent = holder.transparentBkg == null ? new ColorDrawable(0) : holder.transparentBkg;

        Skin offSkin = getSkin(holder);
        // Clearing offStateDrawable together with a non-null offbkg forces the branch below to
        // build a fresh drawable for the new off skin.
        if(offSkin != holder.offSkin || holder.offStateDrawable == null) {
            offbkg = offSkin != null ? offSkin.getBackgroundDrawable() : transparent;
            holder.offStateDrawable = null;
        }

        Skin focusSkin = getFocusSkin(holder);
        // Always built, so a rebuilt state drawable keeps its pressed state.
        focusBkg = focusSkin != null ? focusSkin.getBackgroundDrawable() : transparent;

        if(newMetaInfoSkin != null) {
            if(onbkg != null || holder.metaInfoSkin == null) {
                // StateListDrawable picks the first entry whose state matches, so the order
                // selected, pressed, enabled sets the precedence between them.
                dr = new StateListDrawable();
                dr.addState(PullRefreshRecyclerView.SELECTED_STATE, transparent);
                dr.addState(PullRefreshRecyclerView.PRESSED_STATE, focusBkg);
                dr.addState(PullRefreshRecyclerView.ENABLED_STATE, onbkg);

                holder.metaStateDrawable = dr;
            } else {
                dr = holder.metaStateDrawable;
            }
        } else if(offbkg != null || holder.offStateDrawable == null) {
            dr = new StateListDrawable();
            dr.addState(PullRefreshRecyclerView.SELECTED_STATE, transparent);
            dr.addState(PullRefreshRecyclerView.PRESSED_STATE, focusBkg);
            dr.addState(PullRefreshRecyclerView.ENABLED_STATE, offbkg);

            holder.offStateDrawable = dr;
        } else {
            dr = holder.offStateDrawable;
        }

        holder.offSkin = offSkin;
        holder.focusSkin = focusSkin;
        holder.metaInfoSkin = newMetaInfoSkin == holder.metaInfoSkin ? holder.metaInfoSkin : newMetaInfoSkin;
        holder.transparentBkg = transparent == holder.transparentBkg ? holder.transparentBkg : transparent;
        holder.currentStateDrawable = dr;

        return dr;
    }

    /**
     * The clone's own skin takes priority; the model's tertiaryWidget skin is the fallback, and
     * null is returned when both are absent.
     */
    private Skin getSkin(RowHolder holder) {
        Skin offFocusSkin = holder.cloneBox.getSkin();
        if(offFocusSkin != null) return offFocusSkin;

        return segmentModel.tertiaryWidget;
    }

    /**
     * The clone's focus skin takes priority over the model's quaternaryWidget; this skin paints
     * pressed rows and highlights selected ones.
     */
    private Skin getFocusSkin(RowHolder holder) {
        Skin focusSkin = holder.cloneBox.getFocusSkin();
        if (focusSkin != null) return focusSkin;

        return segmentModel.quaternaryWidget;
    }

    private Skin getHeaderSkin(RowHolder holder) {
        Skin offFocusSkin = holder.cloneBox.getSkin();
        if (offFocusSkin != null) return offFocusSkin;

        return segmentModel.primaryWidget;
    }

    private Skin getFooterSkin(RowHolder holder) {
        Skin offFocusSkin = holder.cloneBox.getSkin();
        if(offFocusSkin != null) return offFocusSkin;

        return segmentModel.secondaryWidget;
    }

    /**
     * A nil value or false makes the row reachable by accessibility services; any other value must
     * be a Boolean or the cast throws. Hiding uses setImportantForAccessibility from API level 16,
     * and older versions only clear the content description.
     */
    private void applyAccessibilityHidden(View row, Object aAccessibilityHidden) {
        if(aAccessibilityHidden == LuaNil.nil || (Boolean)aAccessibilityHidden == false) {
            if(KonyMain.sdkVersion>=16) {
                row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            if(KonyMain.sdkVersion>=16) {
                row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                // Overrides the previous call, so the row and all of its descendants end up hidden
                // from accessibility services.
                row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            } else {
                row.setContentDescription("");
            }  
        }
    }

	/**
	 * Holds the cloned widget for one item along with the skins and drawables last applied to it,
	 * which the background methods compare against to decide whether to rebuild.
	 */
	public class RowHolder extends RecyclerView.ViewHolder {
		public final LuaParentWidget cloneBox;
        public int selectionMode;
        public LuaTable rowTable;
        public LuaTable sectionTable;
        public LuaTable metaTable;
        public LuaTable footerTable;

        protected Skin offSkin;
        protected Drawable transparentBkg;
        protected StateListDrawable offStateDrawable;
        protected StateListDrawable currentStateDrawable;
        protected Skin focusSkin;
        protected StateListDrawable metaStateDrawable;

        protected Drawable headerBkg;
        protected Skin headerSkin;
        protected Skin footerSkin;
        protected Drawable footerBkg;

        protected Skin metaInfoSkin;

		public RowHolder(final View row, final LuaParentWidget aCloneBox) {
			super(row);
            cloneBox = aCloneBox;
		}
	}

	protected abstract void applyRowAttributes(final RowHolder holder, final Hashtable attributes, final LuaParentWidget cloneBox);
    protected abstract void onRowSelectionChanged(int section, int row, boolean selected);

    /**
     * Updates selection in the model for the clicked holder and returns the node's new selected
     * flag. In mode 1 clicking row B while A is selected clears A, refreshes A's position, sets B
     * and makes B the selectedNode; clicking B again keeps it selected. Other modes flip the flag.
     * If an IllegalStateException is thrown before the node is found, the result is false.
     */
    private boolean toggleSelection(RowHolder holder) {
        SectionInfoNode newSelectedNode = null;
        try {
            int position = holder.getAdapterPosition();
            newSelectedNode = segmentModel.getNodeForPosition(position);
            // selection mode 1 keeps a single selected row
            if((segmentModel.scrollOffset == 1)) {
                if(!newSelectedNode.selected) {
                    if(segmentModel.selectedNode != null) {
                        segmentModel.selectedNode.selected = false;

                        int selIndex = segmentModel.getPositionOfNode(segmentModel.selectedNode);
                        // getPositionOfNode returns -1 when the old node is no longer in the list,
                        // in which case there is nothing to refresh.
                        if(selIndex != -1) notifyItemChanged(selIndex);
                    }
                    newSelectedNode.selected = true;
                }
                segmentModel.selectedNode = newSelectedNode;
            } else {
                newSelectedNode.selected = !newSelectedNode.selected;
            }
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
        return newSelectedNode == null ? false : newSelectedNode.selected;
    }

    /**
     * The holder comes from the view tag set in bindRow; a null node counts as not selected.
     */
    private boolean isRowSelected(View accessRow) {
        RowHolder holder = (RowHolder)(accessRow.getTag());
        SectionInfoNode aNode = segmentModel.getNodeForPosition(holder.getAdapterPosition());
        return aNode == null ? false : aNode.selected;
    }

    protected Drawable getFocusBkg() {
        Skin quaternary;
        Drawable pressedBkg = null;

        if ((quaternary = segmentModel.quaternaryWidget) != null) pressedBkg = quaternary.getBackgroundDrawable();
        return pressedBkg;
    }

    /**
     * Rebuilds the adapter-level state drawable from the model's current tertiaryWidget and
     * quaternaryWidget skins, so it should be called again after those skins change.
     */
    public void rebuildStateDrawable() {
        Skin tertiary;
        Drawable offbkg = (tertiary = segmentModel.tertiaryWidget) != null ? tertiary.getBackgroundDrawable() : null;

        Drawable pressedBkg = getFocusBkg();

        stateDrawable = new StateListDrawable();
        stateDrawable.addState(PullRefreshRecyclerView.SELECTED_STATE, transparentBkg);
        stateDrawable.addState(PullRefreshRecyclerView.PRESSED_STATE, pressedBkg);
        stateDrawable.addState(PullRefreshRecyclerView.ENABLED_STATE, offbkg);
    }

    /**
     * Looks up the node template for the view type and clones its widget with the parent as owner;
     * each call yields a new clone that stays in cloneBoxes until clearRows.
     */
    public RowHolder onCreateViewHolder(ViewGroup list, int viewType) {
        RowHolder holder = null;

        SectionInfoNode nodeTemplate = segmentModel.getTemplateForViewType(viewType);
        LuaParentWidget rowClone = (LuaParentWidget) nodeTemplate.template.cloneWidget(widget);

        if(rowClone instanceof AppLevelContainer) {
            // The template's callback flags are looked up only while the clone's registration
            // field is still null, and the result is stored on the template node for later
            // creations.
            if(rowClone.hasTemplateTouch_Dolayout_Registered == null) {
                Boolean[] cbs = WidgetCloner.getTemplateCallbackFlags(rowClone);
                nodeTemplate.secondaryCallbackFlag = cbs[1];
            }

            if(nodeTemplate.secondaryCallbackFlag) WidgetCloner.cloneWithControllers(rowClone, widget);
        }

        View row = rowClone.getWidget();
        cloneBoxes.add(rowClone);

        holder = new RowHolder(row, rowClone);
        return holder;
    }

    /**
     * Shared by every enabled row, with the holder read from the view tag. The accessibility click
     * event is sent first, then selection is updated for modes 1 and 2, then the subclass is told
     * the section and row.
     */
    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RowHolder holder = (RowHolder)v.getTag();
            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            boolean isSelectedRow = false;

            int selectionMode = segmentModel.scrollOffset;
            int selIndex = holder.getAdapterPosition();
            if (selectionMode == 2 || selectionMode == 1) {
                isSelectedRow = toggleSelection(holder);
                notifyItemChanged(selIndex);
            }
            int sectionRowIndex[] = segmentModel.getSectionAndRowForAbsIndex(selIndex);

            // getSectionAndRowForAbsIndex returns null for a position it cannot map, and then no
            // selection callback is made.
            if(sectionRowIndex != null) onRowSelectionChanged(sectionRowIndex[0], sectionRowIndex[1], isSelectedRow);

            if(segmentModel.isLoaded) {
                // In single-selection mode, the previously selected holder gets its state drawable
                // back and the clicked holder is painted with the focus skin. Example: with P
                // selected, clicking H restores P.currentStateDrawable, then paints H and makes H
                // the selectedHolder.
                if (selectionMode == 1) {
                    // On the first click there is no previous holder, so the clicked holder
                    // restores itself before being painted.
                    if (selectedHolder == null) {
                        selectedHolder = holder;
                    }
                    selectedHolder.itemView.setBackgroundDrawable(selectedHolder.currentStateDrawable);
                    selectedHolder = holder;
                    Skin focusSkin = getFocusSkin(holder);
                    if (focusSkin != null) {
                        holder.itemView.setBackgroundDrawable(focusSkin.getBackgroundDrawable(true));
                    }
                }
            }
        }
    };

    private RowHolder selectedHolder = null;
    /**
     * Chooses the header, footer or row path from the node flags. Each path passes the node's
     * accessibility config to the clone, fills it from the node's data table and sets a
     * background. The node then keeps a reference to the view, and the view is tagged with the
     * holder for the click listener and the accessibility delegate.
     */
    public void bindRow(final RowHolder holder, int position) {

        final View row = holder.itemView;
        SectionInfoNode aNode = segmentModel.getNodeForPosition(position);
        if(aNode!=null && row !=null) {
            if(aNode.isSectionHeader) {
                holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, aNode.accessibilityConfig);
                applyRowAttributes(holder, ((LuaTable)aNode.data).map, aNode.template);
                // Header and footer clones also receive the model's header and footer template
                // settings after their attributes are applied.
                segmentModel.applyHeaderFooterTemplate(holder.cloneBox);
                if(aNode.accessibilityConfig != null) {
                    row.setFocusable(true);
                }

                row.setBackgroundDrawable(headerBkg(holder, aNode));
            } else if(aNode.isSectionFooter) {
                holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, aNode.accessibilityConfig);
                applyRowAttributes(holder, ((LuaTable)aNode.data).map, aNode.template);
                segmentModel.applyHeaderFooterTemplate(holder.cloneBox);
                if(aNode.accessibilityConfig != null) {
                    row.setFocusable(true);
                }

                row.setBackgroundDrawable(footerBkg(holder, aNode));
            } else {

                RowMetaInfo rowMetaInfo = aNode.rowMetaInfo;
                holder.cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, aNode.accessibilityConfig);
                applyRowAttributes(holder, ((LuaTable)aNode.data).map, aNode.template);

                int selectionMode = segmentModel.scrollOffset;
                // A row with meta info marked disabled only gets setEnabled(false); the click
                // listener and the accessibility delegate are attached on the enabled path only.
                if (rowMetaInfo != null && !rowMetaInfo.enabled) {
                    row.setEnabled(false);
                } else {
                    row.setEnabled(true);
                    row.setOnClickListener(rowClickListener);
                    if(selectionMode == 2 ||
                            selectionMode == 1) {
                        ViewCompat.setAccessibilityDelegate(row, accessibilityDelegate);
                    }
                }

                StateListDrawable dr = rowBkg(holder, aNode);
                boolean isSelectedRow = false;
                // A row is highlighted only after the model is loaded. Mode 1 also needs the
                // model's selectedSection and selectedRow (both not -1) to map to this exact
                // position, and the matching holder becomes selectedHolder. Mode 2 highlights
                // every node whose selected flag is set.
                if(segmentModel.isLoaded && aNode.selected) {
                    int selectedSection;
                    int selectedRow;
                    if (selectionMode == 1 && ((selectedSection = segmentModel.selectedSection) != -1) && ((selectedRow = segmentModel.selectedRow) != -1)) {
                        int index = segmentModel.getFlatIndex(segmentModel.selectedSection, segmentModel.selectedRow);
                        if (index == position) {
                            isSelectedRow = true;
                            selectedHolder = holder;
                        }
                    } else if (selectionMode == 2) {
                        isSelectedRow = true;
                    }
                }
                if(isSelectedRow) {
                    Skin focusSkin = getFocusSkin(holder);

                    // Without a focus skin, the selected row falls back to the normal state
                    // drawable.
                    if(focusSkin != null) {
                        row.setBackgroundDrawable(focusSkin.getBackgroundDrawable(true));
                    } else {
                        row.setBackgroundDrawable(dr);
                    }
                } else {
                    row.setBackgroundDrawable(dr);
                }
            }
            aNode.rowView = row;
            // Must run on every bind because holders are recycled; the click listener and
            // isRowSelected both read the holder from this tag.
            row.setTag(holder);
            LuaTable rowAccessibilityConfig = null;
            if((rowAccessibilityConfig = aNode.accessibilityConfig) != null) {
                Object a11yHidden = rowAccessibilityConfig.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
                applyAccessibilityHidden(row, a11yHidden);
            }
        }
    }

    public int getItemCount() {
        return segmentModel.computeRowCount();
    }

    /**
     * With an empty model, -1 is returned instead of asking the model for a view type.
     */
    public int getItemViewType(int i) {
        int rowCount = segmentModel.computeRowCount();
        if(rowCount == 0) return -1;

        return segmentModel.getViewTypeAt(i);
    }

    public FlexLayout.FlexLayoutParams getSegmentItem(int position) {
        return ((CollectionView)widget).getItemAt(position);
    }

    /** The unit of the item's unsuffixed sizes: the collection's default unit. */
    public long getItemUnit(int position) {
        return ((CollectionView)widget).getDefaultUnit();
    }

    public boolean isRowSelectable(int position) {
        SectionInfoNode aNode = segmentModel.getNodeForPosition(position);
        return ((CollectionView)widget).containsRow(aNode.template);
    }

    public boolean isHeaderOrFooter(int position) {
        SectionInfoNode aNode = segmentModel.getNodeForPosition(position);
        return aNode.isSectionHeader || aNode.isSectionFooter;
    }

    /**
     * Rows built from the same template object get the same id, because the id is that object's
     * identity hash.
     */
    public long getTemplateId(int position) {
        SectionInfoNode aNode = segmentModel.getNodeForPosition(position);
        return System.identityHashCode(aNode.template);
    }

    /**
     * Cleans up every tracked clone, releases in one call the clones that report a JS object
     * clone, then forgets all clones. The removal notice uses the model's row count at the time of
     * the call, and an IllegalStateException from that notice is logged and ignored.
     */
    public void clearRows() {
        ArrayList<LuaWidget> clonedBoxes = null;
        for (LuaParentWidget cloneBox : cloneBoxes) {
            cloneBox.cleanup();
            if (cloneBox.isJsObjectCloneCreated()) {
                if(clonedBoxes == null) {
                    clonedBoxes = new ArrayList<LuaWidget>();
                }
                clonedBoxes.add(cloneBox);
            }
        }

        if(clonedBoxes != null) CommonUtil.releaseCloneBoxes(widget, clonedBoxes);
        cloneBoxes.clear();
        try {
            notifyItemRangeRemoved(0, getItemCount());
        } catch (IllegalStateException e) {
            KonyApplication.getLogger().log(0, "KonyRecylerBaseAdapter", "caught exception - " + e.getMessage());
        }
    }

    public void cleanAnimations() {
        for(LuaParentWidget aBox : cloneBoxes) {
            aBox.cleanAnimations(true);
        }
    }

    /**
     * Both flat indices are mapped to section and row first; if either cannot be mapped, neither
     * the model nor the list changes.
     */
    public void moveRow(int aFromIndex, int aToIndex) {
        int sec1[] = segmentModel.getSectionAndRowForAbsIndex(aFromIndex), sec2[] = segmentModel.getSectionAndRowForAbsIndex(aToIndex);
        if(sec1 == null || sec2 == null) return;
        
        segmentModel.moveRow(sec1, sec2);
        notifyItemMoved(aFromIndex, aToIndex);
    }
    
    @Override
    public void onBindViewHolder(RowHolder holder, int row) {
		bindRow(holder, row);
	}

    /**
     * A -1 flat index (a section or row not found) falls back to a full data-set refresh in place
     * of a ranged insert.
     */
    protected void notifyRowsInserted(int aSectionIndex, int aRowIndex, int aAddedRowsCount) {
        int index = segmentModel.getFlatIndex(aSectionIndex, aRowIndex);
        if (index != -1) {
            notifyItemRangeInserted(index, aAddedRowsCount);
        } else {
            notifyDataSetChanged();
        }
    }
    
    /**
     * Takes a flat position that has already been computed, where -1 means unknown and leads to a
     * full refresh.
     */
    protected void notifyRowsRemoved(int rmRowPosition, int aRemovedRows) {
        if (rmRowPosition != -1) {
            notifyItemRangeRemoved(rmRowPosition, aRemovedRows);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Same -1 fallback as notifyRowsInserted, so an unknown start index refreshes the whole list.
     */
    protected void notifyRowsChanged(int aSectionIndex, int aRowIndex, int aChangedRows) {
        int index = segmentModel.getFlatIndex(aSectionIndex, aRowIndex);
        if (index != -1) {
            notifyItemRangeChanged(index, aChangedRows);
        } else {
            notifyDataSetChanged();
        }
    }
}
