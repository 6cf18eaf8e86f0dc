/*
 * Shows each row of the segment's data as one page of a swiped pager, and adds page indicator
 * dots, a swipe callback and scrolling by content offset to the inherited segment behaviour.
 * createWidget applies the configured properties to the pager view. rebuildAdapter installs
 * RowPagerAdapter or resets it. instantiateItem clones the row template for a page, binds its data
 * and wraps it in a scroll view, and destroyItem parks a detached page under its node id for
 * reuse. The positionsInvalid flag is set whenever rows or selection change and is cleared in
 * finishUpdate; while it is set, every page is dropped and rebuilt instead of reused. Page
 * selections are posted to the VM thread handler as messages.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaParentWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.TabIcon;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class PagerWidget extends SegmentWidget {
    
    private SegPageView pagerView;
    private RowPagerAdapter adapter;
    /**
     * Callback read from onSwipe; PageSwipeListener posts it as the message object on each page
     * selection.
     */
    private Object swipeCallback;
    /**
     * While true, getItemPosition reports every page as gone and destroyItem does not park pages,
     * because page positions may no longer match nodes; finishUpdate clears it.
     */
    private boolean positionsInvalid;
    /**
     * When true, rows whose meta sets hideFromAccessibility are marked not important for
     * accessibility in instantiateItem.
     */
    private boolean accessibleTableStructure = false;
    
	public PagerWidget(LuaTable cfg, long jso){
        super(cfg, jso);
    }
    
	public PagerWidget(LuaTable basicConf, LuaTable layoutConf, LuaTable pspConf, long jso){
		super(basicConf, layoutConf, pspConf, jso);
	}
	
    /**
     * Builds the contentOffsetMeasured table: x is the current page times the pager's measured
     * width, y is always 0, and rowPosition is the page. Page 3 on a 400 px wide pager gives x
     * 1200. Returns null while backed up, so getTable falls back to the base class.
     */
    private LuaTable computeContentOffset() {
        if(this.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return null;
        }
        
        int absRowPos = 0;
        LuaTable ret = null;
        int currPage = this.pagerView.getCurrentPage();
        // Page 0 and any negative page both give an x of 0.
        if (currPage>0) {
            absRowPos = currPage * ((LinearLayout) this.pagerView).getMeasuredWidth();
        }else {
            absRowPos = 0;
        }

        ret = new LuaTable(2, 0);
        ret.setTable("x", CommonUtil.toLuaNumber(absRowPos));
        ret.setTable("y", CommonUtil.toLuaNumber(0));
        ret.setTable("rowPosition", currPage);
        return ret;
    }

    /**
     * Turns the x of a content offset into a page index in whole page widths, truncating: an x
     * that resolves to 1000 on a 400 px pager selects page 2. Only x is read, and nothing happens
     * while the widget is backed up.
     */
    private void scrollToOffset(LuaTable contentOffset) {
        if(this.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        
        long paramValueX = FlexLayout.SizeSpec.parseSize(contentOffset.getTable("x"));
        int parentWidth = this.pagerView.getMeasuredWidth();
        int xValue = (int) FlexLayout.SizeSpec.resolveSize(paramValueX, 268435456L, parentWidth);
        int pageIndex = xValue/parentWidth;
        if(pageIndex < 0 && pageIndex >= this.adapter.getCount()) {
            return;
        }
        this.pagerView.setCurrentPage(pageIndex);
    }
    
    @Override
    protected void createWidget() {
        // The pager view is created first because the properties below are applied to it;
        // super.createWidget runs last, after the row mapper flag and the listeners are in place.
        this.pagerView = new SegPageView(KonyMain.getActContext(), screenLevelWidget);
        setupView(this.pagerView);
        this.pagerView.setSegUtil(this.rowMapper);
        
        Object prop;
        // The dot images are read only when needPageIndicator is present and true.
        if((prop = super.getTable("needPageIndicator")) != LuaNil.nil) {
        	boolean isPageIndicatorNeeded = (Boolean)prop;
        	this.pagerView.setPageIndicatorVisible(isPageIndicatorNeeded);
            if(isPageIndicatorNeeded) {
                if((prop = super.getTable("pageOnDotImage")) != LuaNil.nil) {
                    this.pagerView.setActiveIndicatorImage(prop);
                }
                
                if((prop = super.getTable("pageOffDotImage")) != LuaNil.nil) {
                    this.pagerView.setInactiveIndicatorImage(prop);
                }
            }
        }
        
        // hasHeaderRow is false when the property is absent; otherwise the value goes through
        // CommonUtil.convertType with false supplied.
        if((prop = super.getTable("enableCloneControllerForRowTemplates")) != LuaNil.nil) {
            this.rowMapper.hasHeaderRow = (Boolean) CommonUtil.convertType(prop, 0, Boolean.valueOf(false));
        }else{
        	this.rowMapper.hasHeaderRow = false;
        }
        
        // The swipe listener is attached only when onSwipe is set, so without it page changes post
        // nothing.
        if((prop = super.getTable("onSwipe")) != LuaNil.nil) {
            swipeCallback = prop;
            this.pagerView.setPageListener(new PageSwipeListener());
        }
        
        // An offset that is not a table is ignored.
        if((prop = super.getTable("contentOffset")) != LuaNil.nil) {
            if(prop instanceof LuaTable){
                scrollToOffset((LuaTable)prop);
            }
        }
        if ((prop = super.getTable("a11yEnableTableStructure")) != LuaNil.nil) {
            this.accessibleTableStructure = (Boolean) prop;
		}
		
        super.createWidget();
    }
    
	@Override
    protected void rebuildAdapter() {
        // The adapter is created and attached once; later rebuilds keep it and release only its
        // cached clones, so pages are cloned again from the current template. The page count is
        // then pushed, and positions are marked invalid so the notification drops every existing
        // page.
        if(this.adapter == null) {
            this.adapter = new RowPagerAdapter();
            this.pagerView.setPageAdapter(this.adapter);
        }else {
            this.adapter.clearClones();
        }
        
        this.pagerView.setPageCount(this.adapter.getCount());
        this.positionsInvalid = true;
        notifyAdapterChanged();
    }

    
    @Override
    protected void notifyAdapterChanged() {
       // Nothing is notified before the first rebuildAdapter has created the adapter.
       if(this.adapter != null) {
         this.adapter.notifyDataSetChanged();
       }
    }
    
    @Override
    protected void setRowData(SegmentWidget.RowSpec rowInfo, LuaTable rowData){
        // Positions are invalidated before the base class stores the data, so the next adapter
        // pass rebuilds pages instead of reusing stale ones.
        this.positionsInvalid = true;
        super.setRowData(rowInfo, rowData);
    }

   @Override
   protected void releaseClones(){
       if(this.adapter != null) {
           this.adapter.clearClones();
       }
   }
   
   @Override
   public ArrayList<LuaWidget> getCloneWidgets() {
       // Reports clones only when both the automation flag and the clone-box release flag are on
       // and an adapter exists; otherwise it returns null. If no page has been cloned yet,
       // rowTemplate and rowTemplateClone are listed instead, each only when not null.
       if(KonyMain.automationEnabled && KonyMain.cloneBoxReleaseEnabled){
           if(this.adapter != null) {
        	 ArrayList<LuaWidget> cloneBoxes = this.adapter.getCloneBoxes();
        	 if(cloneBoxes.size() == 0){
				if (this.rowTemplate != null)
					cloneBoxes.add(this.rowTemplate);
				if (this.rowTemplateClone != null)
					cloneBoxes.add(this.rowTemplateClone);
        	 }
             return cloneBoxes;
           }
       }
       return null;
   }
    
    @Override
	public void cleanup() {
		super.cleanup();
		this.adapter = null;
		if(this.pagerView != null) {
		    this.pagerView.releasePages();
		    this.pagerView = null;
		}
	}
    
	@Override
	public void resetRows(boolean byBackup) {
		// Pages are released only in the restore state, and before the base class resets the rows.
		if(this.widgetState == LuaWidget.KONY_WIDGET_RESTORE){
			this.pagerView.releasePages();
		}
		super.resetRows(byBackup);
	}

	@Override
	public int resolveRowIndex(Object[] params) {
		return 0;
	}

	@Override
	public LuaTable getStartRowTable() {
		return null;
	}

	@Override
	public LuaTable getEndRowTable() {
		return null;
	}
	
	@Override
	protected int getCurrentPageIndex(){
		return (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE)? this.pagerView.getCurrentPage(): -1;
	}
	
	@Override
	protected void scrollToRow(int index) {
	   if(this.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
           return;
       }
	    
	   this.pagerView.setCurrentPage(index);
    }
    
    @Override
	public void appendRows(LuaTable rows, Object config) {
		addRowsData(rows);
	}

	@Override
	public void applyParams(Object[] arg0) {}

	@Override
    public void insertRow(LuaTable rowData, int row, int secIndex, Object config) {
    	insertRowData(rowData, row, secIndex, true);
    }

	@Override
    public void insertRows(LuaTable rowData, int secIndex, Object config) {
    	insertRowsData(rowData, secIndex, true);
    }

	@Override
    public void reloadRows(Object config) {
	    // A pending update is applied first so the reset rows include it.
	    if(this.pendingUpdate != null){
	        applyPendingUpdate();
	    }
		resetRows(true);
    }

	@Override
    public void removeRow(int row, int secIndex, Object config) {
        removeRowData(row, secIndex, true);
    }

	@Override
    public void removeRows(int secIndex, Object config) {
        removeSectionRows(secIndex, true);
    }

	@Override
    public void updateRow(LuaTable rowData, int row, int secIndex, Object config) {
        updateRowData(rowData, row, secIndex);
    }

	@Override
    public void updateRows(LuaTable rowData, int secIndex, Object config) {
        updateSectionRows(rowData, secIndex);
    }

	@Override
    public void setRows(LuaTable rowData, Object config) {
        setAllRowsData(rowData);
    }

	@Override
	public void configure(Object[] arg0) {}

	// Returns the clone of the given row only while it is the page currently shown.
	@Override
	public LuaTable getVisibleRowWidget(int sectionIndex, int rowIndex) {
	    LuaParentWidget luaContainer = null;
	    if(this.pagerView != null) {
	        // -1 means the section and row map to no page.
	        int index = this.pagerView.getAbsolutePageIndex(sectionIndex, rowIndex);
	        if(index == -1) {
	            return null;
	        }
	        // Any row other than the one on screen gives null, even when the pager holds its page
	        // off screen.
	        if(this.pagerView.pager.getCurrentItem() != index) {
	            return null;
	        }
	        // The pager keeps only a few pages, in no set order: the page is the one whose holder
	        // has the index.
	        ViewGroup container = getRowAdapter().getCurrentContainer();
	        // Each child is a scroll view whose first child carries a RowHolder tag; if more than
	        // one matches, the last match wins.
	        for(int i = 0; i < container.getChildCount(); i++) {
	            ViewGroup viewGroup = (ViewGroup) container.getChildAt(i);
	            RowPagerAdapter.RowHolder holder = (RowPagerAdapter.RowHolder) viewGroup.getChildAt(0).getTag();
	            if(holder != null && holder.absoluteIndex == index) {
	                luaContainer = holder.cloneBox;
	            }
	        }
	    }
	    return luaContainer;
	}

	@Override
	public void setProperty(Object key, Object values){
	    // A backed-up widget ignores every property, including the base class handling. Keys are
	    // compared by reference against string literals, so they must be interned strings, as
	    // getTable makes them.
	    if(this.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
	    
	    // Backgrounds are built only when a clone is created, so a skin change releases all cached
	    // clones and pages are rebuilt with the new skins.
	    if(key == "rowSkin" || key == "rowFocusSkin" || key == "alternateRowSkin" || key == "pressedSkin"){
	    	if(this.adapter != null){this.adapter.clearClones();}
	    }else if(key == "needPageIndicator" && values != LuaNil.nil){
	    	this.pagerView.setPageIndicatorVisible(((Boolean)values).booleanValue());
	    }else if(key == "pageOnDotImage"){
	    	// Nil becomes null, which clears the dot image; pageOffDotImage below works the same
	    	// way.
	    	this.pagerView.setActiveIndicatorImage(values != LuaNil.nil ? values : null);
	    }else if(key == "pageOffDotImage"){
	    	this.pagerView.setInactiveIndicatorImage(values != LuaNil.nil ? values : null);
	    }else if(key == "onSwipe"){
	        // Nil detaches the listener and clears the callback; any other value installs a new
	        // listener.
	        if(values != LuaNil.nil) {
                swipeCallback = values;
                this.pagerView.setPageListener(new PageSwipeListener());
            }else{
                swipeCallback = null;
                this.pagerView.setPageListener((SegPageListener)null);
            }
	    }else if(key == "selectedIndices" || key == "selectedRowIndices" || key == "selectedIndex" || key == "selectedRowIndex"){
	    	// For layoutType 1 or 2, a selection change also invalidates positions so pages are
	    	// rebuilt with their indicator images; otherwise the adapter is only notified.
	    	if(this.layoutType == 2 || this.layoutType == 1){
	    		this.positionsInvalid = true;
	    	}
	    	notifyAdapterChanged();
	    }else if(key == "contentOffset"){
	        if(values != null && values != LuaNil.nil){
	            if(values instanceof LuaTable){
	                scrollToOffset((LuaTable)values);
	            }
	        }
	    } else if(key == "a11yEnableTableStructure" && values instanceof Boolean) {
			this.accessibleTableStructure = (Boolean) values;
	    }
	    
	    // Every key, handled above or not, still reaches the base class.
	    super.setProperty(key, values);
	}
	   
	@Override
	public Object getTable(Object key) {
	    // The key is interned so the == checks work; a key that is not a String fails the cast.
	    // Only contentOffsetMeasured is computed here, and when it yields null, as it does while
	    // backed up, the base class answers.
	    key = ((String)key).intern();
        Object result = null;
        
        if(key == "contentOffsetMeasured") {
            result = computeContentOffset();
        }
        
        if (result == null || result == LuaNil.nil) {
            result = super.getTable(key);
        }
        return result;
	}
	
	/**
	 * Explicit width and height calls have no effect on this widget.
	 */
	@Override
    public void setWidth(int width) {}

	@Override
    public void setHeight(int height) {}
	
    /**
     * On each page selection, maps the absolute page index to a section and row through the row
     * mapper and reads that row's selected flag. It then posts a message with what set to 1, the
     * swipe callback as its object, and a bundle holding the widget, section index, row index and
     * selection under key0 to key3. rowIndexBuffer is handed to getNodeValues on every call.
     */
    class PageSwipeListener implements SegPageListener {
        private SegmentRowMapper rowMapper;
        int[] rowIndexBuffer = new int[2];
        PageSwipeListener(){
            this.rowMapper = PagerWidget.this.rowMapper;
        }
        
        @Override
        public void onPageSelected(int pageIndex) {
            if(swipeCallback != LuaNil.nil) {
                int[] relativeRowIndex = this.rowMapper.getNodeValues(pageIndex, this.rowIndexBuffer);
                int sectionIndex = relativeRowIndex[0];
                int rowIndex = relativeRowIndex[1];
                boolean isSelected = ((RowInfo) sections.get(sectionIndex).rows.get(rowIndex)).node.selected;
                Message msgObject = Message.obtain();
                msgObject.what = 1;
                msgObject.obj = swipeCallback;
                Bundle bundle = new Bundle(4);
                bundle.putSerializable("key0", PagerWidget.this);
                bundle.putSerializable("key1", CommonUtil.toLuaNumber(sectionIndex));
                bundle.putSerializable("key2", CommonUtil.toLuaNumber(rowIndex));
                bundle.putSerializable("key3", isSelected);
                msgObject.setData(bundle);
                KonyMain.getActContext();
				KonyMain.getVmThreadHandler().sendMessage(msgObject);
            }
        }
    }
    
	public RowPagerAdapter getRowAdapter(){
	    return this.adapter;
	}

	@Override
	public View getViewForAutomation(){
       return this.pagerView;
   }
	
	/**
	 * Each page is a CollapsibleScrollView holding the clone's view, and that view is tagged with
	 * a RowHolder carrying the clone, its backgrounds and its section, row and absolute indexes.
	 * recycledViews maps a node id to a detached scroll view for reuse. currentContainer is the
	 * container last passed to instantiateItem and is used to reach pages still attached.
	 */
	public class RowPagerAdapter extends SegPageView.PageViewAdapter implements View.OnClickListener{
	    private HashMap recycledViews;
	    private SegmentRowMapper rowMapper;
	    
	    AccessibilityDelegateCompat accessibilityDelegate;

	    ViewGroup currentContainer;
	    
		public RowPagerAdapter(){
		    PagerWidget.this.pagerView.super();
		    this.recycledViews = new HashMap();
		    this.rowMapper = PagerWidget.this.rowMapper;

            // Reports a row as a checkable item whose checked state is the row's current
            // selection; instantiateItem installs it only for layoutType 1 or 2.
            accessibilityDelegate = new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                    super.onInitializeAccessibilityEvent(host, event);
                    event.setClassName(SegPageView.class.getName());
                    event.setPackageName(KonyMain.getAppContext().getPackageName());
                    boolean isRowSelected = isRowSelected(host);
                    event.setChecked(isRowSelected);
                };

                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(SegPageView.class.getName());
                    info.setCheckable(true);
                    boolean isRowSelected = isRowSelected(host);
                    info.setChecked(isRowSelected);
                }
            };
		}

        /**
         * The host must be a row view tagged with a RowHolder by instantiateItem.
         */
        private boolean isRowSelected(View accessRow) {
            RowHolder holder = (RowHolder) accessRow.getTag();
            boolean selectionState = PagerWidget.this.isSelectedRow(holder.sectionIndex, holder.rowIndex);
            return selectionState;
        }

		@Override
		public void onClick(View v) {
			SegRowHolder holder = (SegRowHolder) v.getTag();
			int sectionIndex = holder.sectionIndex;
			int rowIndex = holder.rowIndex;
			int absRowIndex = holder.absoluteIndex;
			
			boolean selectionState = PagerWidget.this.toggleRowSelection(sectionIndex, rowIndex);
			
			if (PagerWidget.this.layoutType == 1 || PagerWidget.this.layoutType == 2){
				if (PagerWidget.this.layoutType == 1){
					// A negative index means no page has been selected yet, so there is no
					// previous indicator to reset.
					if (super.selectedPageIndex >= 0){
						Node prevSelectedNode = PagerWidget.this.getNode(super.selectedPageIndex);
						ImageView selectionIndicator = (ImageView) ((RowInfo)prevSelectedNode.rowInfo).rowMeta.selectionIndicator;
						if (selectionIndicator instanceof TabIcon){
							((TabIcon)selectionIndicator).setImagePath(super.unselectedImagePath);
						}
					}
				}
				Node selectedNode = PagerWidget.this.getNode(absRowIndex);
				ImageView selectionIndicator = (ImageView) ((RowInfo)selectedNode.rowInfo).rowMeta.selectionIndicator;
				String selectionImage = super.unselectedImagePath;
				if(selectionState){
					selectionImage = super.selectedImagePath;
				}
				if (selectionIndicator instanceof TabIcon){
					((TabIcon)selectionIndicator).setImagePath(selectionImage);
				}
			}

			// Stored only after the indicators are updated, so the code above still reads the
			// previous index.
			super.selectedPageIndex = absRowIndex;
			v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
			bindPage(v, sectionIndex, rowIndex, selectionState);
		}
		
		@Override
		public int getCount() {
			// With hasHeaderRow, one row per section is subtracted from the page count: 10 rows in
			// 3 sections give 7 pages. With no rows list the count is 0.
			int count = 0;
			SegmentWidget sectionInfo = PagerWidget.this;
			if(sectionInfo.rows != null) {
			    count = sectionInfo.hasHeaderRow ?
			        (sectionInfo.rows.size() - PagerWidget.this.sections.size()) :
			            sectionInfo.rows.size();

			}
			return count;
		}

		/**
		 * Cleans up every clone held, both the parked ones in recycledViews and those under
		 * currentContainer. A clone whose JS object clone was created has its controller
		 * destroyed, if it has one, and is collected, and all collected clones are released
		 * together at the end. recycledViews is then emptied so no old page is reused; pages in
		 * the container stay attached.
		 */
		public void clearClones() {
		    LuaParentWidget cloneBox = null;
		    RowHolder holder = null;
			ArrayList<LuaWidget> fixedClones = null;
			Set pages= this.recycledViews.keySet();
			Iterator it=pages.iterator();
			ViewGroup pageContainer = null;
			int noOfChilds = 0;
			while(it.hasNext()){
				int page = ((Integer)it.next()).intValue();
				pageContainer = (ViewGroup) this.recycledViews.get(page);
				holder = (RowHolder) pageContainer.getChildAt(0).getTag();
				cloneBox = holder.cloneBox;
				cloneBox.cleanup();
				if(cloneBox.isJsObjectCloneCreated()){
					if (cloneBox.controller != null) {
						MvcUtils.destroyController(cloneBox.getTable("_konyControllerName"));
					}
					if(fixedClones == null){
						fixedClones = new ArrayList<LuaWidget>();
					}
					fixedClones.add(cloneBox);
				}
			}
			
			// Clean up the clones of the pages still attached to the current container.
			if(currentContainer != null) {
				noOfChilds = currentContainer.getChildCount();
				for (int i = 0; i < noOfChilds; i++) {
					pageContainer = (ViewGroup) currentContainer.getChildAt(i);
					holder = (RowHolder) pageContainer.getChildAt(0).getTag();
					// Children of the container may have no holder; those are skipped.
					if(holder != null){
						cloneBox = holder.cloneBox;
						cloneBox.cleanup();
						if (cloneBox.isJsObjectCloneCreated()) {
							if (cloneBox.controller != null) {
								MvcUtils.destroyController(cloneBox.getTable("_konyControllerName"));
							}
							if (fixedClones == null) {
								fixedClones = new ArrayList<LuaWidget>();
							}
							fixedClones.add(cloneBox);
						}
					}
				}
			}
			
			if(fixedClones != null){
				CommonUtil.releaseCloneBoxes(PagerWidget.this, fixedClones);
			}
            this.recycledViews.clear();
        }
        
        public ArrayList<LuaWidget> getCloneBoxes(){
            // Walks the same pages as clearClones but only lists their clones, parked pages first
            // and attached ones second. Returns null unless both flags are on.
            if(KonyMain.automationEnabled && KonyMain.cloneBoxReleaseEnabled){
        	  ArrayList<LuaWidget> cloneBoxes = new ArrayList<LuaWidget>();
              Set pages= this.recycledViews.keySet();
              Iterator it=pages.iterator();
              ViewGroup pageContainer = null;
              RowHolder holder = null;
              while(it.hasNext()){
                  int page = ((Integer)it.next()).intValue();
				  pageContainer = (ViewGroup) this.recycledViews.get(page);
				  holder = (RowHolder) pageContainer.getChildAt(0).getTag();
					if (holder != null)
						cloneBoxes.add(holder.cloneBox);
			  }

              int noOfChilds = 0;
			  if (currentContainer != null) {
				noOfChilds = currentContainer.getChildCount();
				for (int i = 0; i < noOfChilds; i++) {
					pageContainer = (ViewGroup)currentContainer.getChildAt(i);
					holder = (RowHolder) pageContainer.getChildAt(0).getTag();
					if (holder != null)
						cloneBoxes.add(holder.cloneBox);
				}
			  }
        	return cloneBoxes;
            }
        	return null;
        }
        
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		    this.currentContainer = container;
		    Node node = PagerWidget.this.getNode(position);
		    RowInfo rowInfo = (RowInfo) node.rowInfo;
		    Hashtable rowDataMap = rowInfo.rowData.map;
			RowMeta rowMetaInfo = rowInfo.rowMeta;
		    
		    // The entry is removed as it is taken, so a parked page is never handed out twice.
		    CollapsibleScrollView scrollView = (CollapsibleScrollView) this.recycledViews.remove(Integer.valueOf(node.nodeId));
		    View pagerRow = null;
		    RowHolder rowHolder;
		    LuaParentWidget cloneBox = null;
		    StateListDrawable mainDr = null;
		    StateListDrawable altDr = null;
		    
		    if(scrollView == null) {
                
                // A template with a controller name is given this widget as its parent before
                // cloning, but only if it has no parent yet.
                if(rowInfo.widget != null && rowInfo.widget.getTable("_konyControllerName") != LuaNil.nil) {
		            if(rowInfo.widget.getParent() == null) {
		                rowInfo.widget.setParent(PagerWidget.this);
		            }
                }
                cloneBox = (LuaParentWidget) rowInfo.widget.cloneWidget(PagerWidget.this);
			    
			    if(cloneBox instanceof AppLevelContainer){
			    	// While the clone's registration field is still null, the template callback
			    	// flags are read and stored on the node; the controller flag then decides
			    	// whether controllers are cloned too.
			    	if(cloneBox.hasTemplateTouch_Dolayout_Registered == null){
			    		Boolean[] callbacksRegistered = WidgetCloner.getTemplateCallbackFlags(cloneBox);
			    		node.hasLayoutCallbacks = callbacksRegistered[0];
			    		node.hasControllerCallbacks = callbacksRegistered[1];
			    	}
                    if(node.hasControllerCallbacks){
                        WidgetCloner.cloneWithControllers(cloneBox, PagerWidget.this);
                    }
                }
				cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, rowInfo.accessibilityConfig);
                PagerWidget.this.bindRowData(cloneBox, rowDataMap, rowInfo.widget);
               
                pagerRow = cloneBox.getWidget();
                pagerRow.setOnClickListener(this);
				if (layoutType == 1 || layoutType == 2){
					ViewCompat.setAccessibilityDelegate(pagerRow,accessibilityDelegate);
				}
                
                scrollView = new CollapsibleScrollView(KonyMain.getActContext());
                scrollView.setScrollContainer(true);
                scrollView.setScrollDirection(2);
                scrollView.setLayoutParams(new ViewPager.LayoutParams());
                scrollView.addView(pagerRow);
                
                container.addView(scrollView);
                
                rowHolder = new RowHolder();
                rowHolder.cloneBox = cloneBox;
                pagerRow.setTag(rowHolder);
                
                Skin rowSkin = null;
                // The skin comes first from the row meta, then from the clone's own skin, then
                // from the pager's row skin.
                if(rowMetaInfo != null && rowMetaInfo.skin != null) {
                    rowSkin = rowMetaInfo.skin;
                }else if(cloneBox.getSkin() != null) {
                    // the page template's own skin
                    rowSkin = cloneBox.getSkin();
                }else {
                    rowSkin = PagerWidget.this.pagerView.getRowSkin();
                }
                Skin rowAltSkin = PagerWidget.this.pagerView.getAltRowSkin();
                Skin rowFocusSkin = PagerWidget.this.pagerView.getRowFocusSkin();
				Skin rowPressedSkin = PagerWidget.this.pagerView.getRowPressedSkin();
                
                Drawable rowBkg = (rowSkin != null) ? rowSkin.getBackgroundDrawable(true) : null;
                Drawable rowAltBkg = (rowAltSkin != null) ? rowAltSkin.getBackgroundDrawable(true) : null;
                Drawable rowFocusBkg = (rowFocusSkin != null) ? rowFocusSkin.getBackgroundDrawable(true) : null;
                Drawable rowPressedBkg = (rowPressedSkin != null) ? rowPressedSkin.getBackgroundDrawable(true) : null;
                
                StateListDrawable dr;
                
                // A StateListDrawable uses the first state that matches in the order added, so
                // focus wins over selected and pressed, and the plain background shows only when
                // none of them match. Selected and pressed fall back to the focus background when
                // there is no pressed skin.
                if(rowBkg != null || rowFocusBkg != null || rowPressedBkg != null) {
                    dr = new StateListDrawable();
                    dr.addState(SegPageView.STATE_FOCUSED, rowFocusBkg);
                    dr.addState(SegPageView.STATE_SELECTED, rowPressedBkg != null ? rowPressedBkg : rowFocusBkg);
                    dr.addState(SegPageView.STATE_PRESSED, rowPressedBkg != null ? rowPressedBkg : rowFocusBkg);
                    dr.addState(SegPageView.STATE_ENABLED, rowBkg);
                    mainDr = dr;
                    rowHolder.mainBackground = dr;
                }
                
                // The alternate drawable exists only when an alternate skin exists; it shares the
                // focus and pressed backgrounds and differs only in the enabled state.
                if(rowAltBkg != null) {
                    dr = new StateListDrawable();
                    dr.addState(SegPageView.STATE_FOCUSED, rowFocusBkg);
                    dr.addState(SegPageView.STATE_SELECTED, rowPressedBkg != null ? rowPressedBkg : rowFocusBkg);
                    dr.addState(SegPageView.STATE_PRESSED, rowPressedBkg != null ? rowPressedBkg : rowFocusBkg);
                    dr.addState(SegPageView.STATE_ENABLED, rowAltBkg);
                    altDr = dr;
                    rowHolder.altBackground = dr;
                }
		    }else {
		        // A reused page may have been scrolled, so it is reset to the top before
		        // rebinding.
		        scrollView.scrollTo(0, 0);
		        rowHolder = (RowHolder) ((CollapsibleScrollView)scrollView).getChildAt(0).getTag();
		        cloneBox = rowHolder.cloneBox;
		        cloneBox.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, rowInfo.accessibilityConfig);
                PagerWidget.this.bindRowData(cloneBox, rowDataMap, rowInfo.widget);
		        
		        container.addView(scrollView);
		        pagerRow = scrollView.getChildAt(0);
		        mainDr = rowHolder.mainBackground;
                altDr = rowHolder.altBackground;
		    }

            // Refreshed on every call, because a parked page can come back at a different
            // position.
            rowHolder.sectionIndex = node.sectionIndex;
            rowHolder.rowIndex = node.rowIndex;
            rowHolder.absoluteIndex = position;
            
            // Odd positions use the alternate background when there is one: position 3 gets altDr
            // and position 4 gets mainDr.
            if(altDr != null && (position % 2) != 0) {
                pagerRow.setBackgroundDrawable(altDr);
            }else {
                pagerRow.setBackgroundDrawable(mainDr);
            }

            // A row without meta is clickable.
            boolean clickable = (rowMetaInfo != null) ? rowMetaInfo.clickable : true;
            pagerRow.setClickable(clickable);
            
            // A row is hidden only when the table-structure flag is on and its meta asks for it;
            // otherwise it is set to AUTO, which also undoes the setting on a reused page.
            if ((accessibleTableStructure) && rowMetaInfo != null && (rowMetaInfo.hideFromAccessibility)) {
				pagerRow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			} else {
				pagerRow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
			}
            
            // Only the page matching selectedPageIndex is marked selected and passed to
            // setClickedPage, and only while selection is enabled.
            if(super.selectionEnabled && super.selectedPageIndex == position) {
                pagerRow.setSelected(true);
                setClickedPage(pagerRow);
            }else {
                pagerRow.setSelected(false);
            }

			if (PagerWidget.this.layoutType == 1 || PagerWidget.this.layoutType == 2){
				// An existing indicator is replaced with selectionIndicatorTemplate; a row with no
				// meta or no indicator gets fresh meta built from its data and stored on the row.
				// The template field is cleared once this page has taken it.
				if (rowMetaInfo != null && rowMetaInfo.selectionIndicator != null){
					rowMetaInfo.selectionIndicator = PagerWidget.this.selectionIndicatorTemplate;
				}
				else{
					rowMetaInfo = PagerWidget.this.createRowMeta(rowInfo.rowData);
					rowInfo.rowMeta = rowMetaInfo;
				}
				PagerWidget.this.selectionIndicatorTemplate = null;
				ImageView selectionIndicator = (ImageView) rowMetaInfo.selectionIndicator;
				if (selectionIndicator != null){
					String selectionImage = super.unselectedImagePath;
					// The indicator image follows the node's selected flag.
					if(node.selected){
						selectionImage = super.selectedImagePath;
					}
					if (selectionIndicator instanceof TabIcon){
						((TabIcon)selectionIndicator).setImagePath(selectionImage);
					}
				}
			}
			
			// FlexLayout rows are sized to the container's measured height.
			if (pagerRow instanceof FlexLayout){
		        ((FlexLayout)pagerRow).setHeightOverride(container.getMeasuredHeight());
			}
            // When the clone still has a layout pending, its controller events are applied again.
            if (cloneBox.layoutPending) {
                WidgetCloner.reapplyControllerEvents(cloneBox, cloneBox.controller);
            }
		    return scrollView;
		}
		
		 @Override
		 public void destroyItem(ViewGroup container, int position, Object object) {
            if(!PagerWidget.this.positionsInvalid) {
                Node node = PagerWidget.this.getNode(position);
                    
                if(node != null){
                    this.recycledViews.put(node.nodeId, object);
                }
            }
			container.removeView((View) object);
		 }
		 
		 @Override
		 public int getItemPosition(Object object) {
		     if (PagerWidget.this.positionsInvalid) {
	            return POSITION_NONE;
		     }
		     
		     return ((RowHolder) ((ViewGroup) object).getChildAt(0).getTag()).absoluteIndex;
		 }

		 @Override
		 public void finishUpdate(ViewGroup container) {
		     PagerWidget.this.positionsInvalid = false;
		 }
		 
		public ViewGroup getCurrentContainer() {
			return currentContainer;
		}

		/**
		 * The backgrounds are kept so a reused page gets the same drawables without rebuilding
		 * them from skins.
		 */
		public class RowHolder extends SegRowHolder{
              StateListDrawable altBackground;
              StateListDrawable mainBackground;
              LuaParentWidget  cloneBox;
              public LuaParentWidget getCloneBox() {
          		return cloneBox;
          	}
          }
	}

}
