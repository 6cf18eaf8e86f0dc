/*
 * A vertical LinearLayout that pages through rows with a ViewPager and can show a row of dot
 * indicators below it. The embedded pager claims mainly horizontal drags from its parent and, when
 * this view wraps its content, fixes its height to the first page's measured height.
 * PageChangeListener moves the active dot and reports settled user swipes to the page listener.
 * The programmaticScroll flag lets code-driven moves (setSpacing, selectPage, setCurrentPage)
 * settle without that report. clearContent must run once before the pager is shown, and
 * setPageAdapter supplies the pages; the widget interface methods mostly store row skins and
 * selection settings.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class SegPageView extends LinearLayout implements WidgetHandle,ClockSource,CameraLifecycle {
	
	/**
	 * Also returned as this widget's type by getWidgetType.
	 */
	private static String 								logTag="KonySegUIPageView";					//represents logger tag
	public static final int[]							STATE_ENABLED={android.R.attr.state_enabled};
	public static final int[]							STATE_PRESSED={android.R.attr.state_pressed};
	public static final int[]							STATE_FOCUSED={android.R.attr.state_focused};
	public static final int[]							STATE_SELECTED={android.R.attr.state_selected};
	public ViewPager									pager;
	private PageChangeListener							pageChangeListener;
	private LinearLayout.LayoutParams 					pageParams;
	private LinearLayout.LayoutParams					pagerParams;
	private Rect 										padding;
	private boolean 									attached;
	private PageViewAdapter								pageAdapter;
	private LinearLayout indicatorLayout;
	private Drawable activeIndicatorDrawable,inactiveIndicatorDrawable;
	private int indicatorCount;
	private int currentPage;
	private IndicatorClickListener						indicatorClickListener;
	/**
	 * Applied on both sides of each indicator, so each dot takes its image width plus twice this
	 * value.
	 */
	private static final int							indicatorPadding=Skin.dpToPx(5);
	private int pageCount;
	private Context			context;
	private boolean screenLevel;
	private String selectedImagePath;
	private String unselectedImagePath;
	private boolean selectionEnabled;
	private SegmentRowMapper	segUtil;
	private int selectionMode;
	private SegPageListener	pageListener;
	private View	selectedPage;
	/**
	 * Set just before code calls setCurrentItem. It is cleared when the pager goes idle or when a
	 * user drag moves the pager, and while it is set the idle state does not notify pageListener.
	 */
	private boolean programmaticScroll;
	private Skin rowSkin;
	TouchListener touchListener;
	private Skin rowFocusSkin;
	private Skin altRowSkin;
	private Skin rowPressedSkin;
	private SegEventHandler selectionHandler; 
	
	public SegPageView(Context context, boolean isScreenLevel) {
		super(context);
		this.context=context;
		setOrientation(LinearLayout.VERTICAL);
		pager=new ViewPager(context){

			private int						touchSlop;
			private int						downX;
			private int						downY;
			private boolean					isDragging	= false;
			// Zero until measured from the first page; once nonzero, every later measure forces
			// exactly this height.
			private int fixedHeight;

			{
				touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			}

			@Override
			public boolean onInterceptTouchEvent(MotionEvent arg0) {
				// While automation is active, move events are intercepted and then consumed by
				// onTouchEvent without reaching ViewPager, so they never turn a page.
				if(arg0.getAction() == MotionEvent.ACTION_MOVE && AutomationUtil.isAutomationActive()){
					return true;
				}
				boolean bResult = true;
				try {
				
					// store the touch action type
					int action = arg0.getAction();

					if (action == MotionEvent.ACTION_DOWN
							|| action == MotionEvent.ACTION_MOVE) {
						// Stops enclosing scroll containers from taking the gesture before the
						// pager has decided whether it is horizontal.
						getParent().requestDisallowInterceptTouchEvent(true);
					}

					bResult = super.onInterceptTouchEvent(arg0);
					if (action == MotionEvent.ACTION_DOWN) {
						// reset the dragging state
						isDragging = false;
						downX = (int) arg0.getX();
						downY = (int) arg0.getY();
					} else if (action == MotionEvent.ACTION_MOVE) {
						// check whether if the touch event was vertical or horizontal
						int curX = (int) arg0.getX();
						int curY = (int) arg0.getY();
						int xdiff = 0;
						int ydiff = 0;
						if (!isDragging) {
							// determine difference in touched positions
							ydiff = Math.abs(curY - downY);
							xdiff = Math.abs(curX - downX);
							// a mainly horizontal move beyond the touch slop starts a page drag
							if (xdiff > ydiff && xdiff > touchSlop) {
								isDragging = true;
								bResult = true;
							}
						}
					}
				} catch (Exception ex) {
					KonyApplication.getLogger().log(0, logTag, " Exception -- "+ ex);
				}
				return bResult;
			}

			@Override
			public boolean onTouchEvent(MotionEvent arg0) {
				if(arg0.getAction() == MotionEvent.ACTION_MOVE && AutomationUtil.isAutomationActive()){
					return true;
				}
				boolean bResult = true;
				try {
					bResult = super.onTouchEvent(arg0);
					// A move that the pager consumes after a programmatic scroll means the user
					// has taken over, so the later idle state is reported as a swipe.
					if (bResult && arg0.getAction() == MotionEvent.ACTION_MOVE
							&& programmaticScroll) {
						programmaticScroll = false;
					}
				} catch (Exception ex) {
					KonyApplication.getLogger().log(0, logTag, " Exception -- "+ ex);
				}
				return bResult;
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				if(fixedHeight != 0) {
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// with wrap-content height, size the pager once to the height of its first page
				if(!screenLevel && pageParams.height == LayoutParams.WRAP_CONTENT && fixedHeight == 0 &&!(SegPageView.this.getParent() instanceof FlexLayout)){
					// The pager's first child is taken to be a ViewGroup, and the content inside
					// it is measured with an unconstrained height.
					View child = getChildAt(0);
					if(child!=null){
						child=((ViewGroup)child).getChildAt(0);
					}
					if(child!=null){
						child.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
						fixedHeight = child.getMeasuredHeight();
					}
					// If no page exists yet, fixedHeight stays 0 and the pager measures 0 high, so
					// the next measure tries again.
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.UNSPECIFIED);
					// getDefaultSize with an UNSPECIFIED spec returns fixedHeight itself.
					setMeasuredDimension(getMeasuredWidth(),getDefaultSize(fixedHeight, heightMeasureSpec));
				}
				
				// Inside a FlexLayout, each page that is a CollapsibleScrollView wrapping a
				// FlexLayout is given the pager's measured height and then measured again.
				if(SegPageView.this.getParent() instanceof FlexLayout){
					int count = getChildCount();
					for(int i=0;i<count;i++){
						View childAt = getChildAt(i);
						if(childAt instanceof CollapsibleScrollView){
							childAt = ((CollapsibleScrollView) childAt).getChildAt(0);
							if(childAt instanceof FlexLayout){
								((FlexLayout) childAt).setHeightOverride(getMeasuredHeight());
								childAt.measure(widthMeasureSpec,heightMeasureSpec);
							}
						}
					}
				}
			}
		
		};
		pageChangeListener=new PageChangeListener();
		pager.setOnPageChangeListener(pageChangeListener);
		// A screen-level view fills its parent's height; otherwise it wraps content, which enables
		// the first-page height logic in onMeasure.
		pageParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				isScreenLevel?LayoutParams.MATCH_PARENT:LayoutParams.WRAP_CONTENT);
		
		this.screenLevel=isScreenLevel;
		// Zero height with weight 1 lets the pager take whatever height the indicator row leaves.
		pagerParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1);
		activeIndicatorDrawable=KonyMain.getActContext().getDrawableByName("page_indicator_active.png");
		inactiveIndicatorDrawable=KonyMain.getActContext().getDrawableByName("page_indicator_inactive.png");
	}
	

	/**
	 * Adds or removes dots at the end of the row until it matches computeIndicatorCount; nothing
	 * changes when the counts already agree.
	 */
	private void updateIndicatorCount(){
		int currentNoOfIndicators=indicatorCount;
		int noOfIndicatorsToShow=computeIndicatorCount();
		if(noOfIndicatorsToShow != currentNoOfIndicators){
			if(noOfIndicatorsToShow > currentNoOfIndicators)
				addIndicators(noOfIndicatorsToShow - currentNoOfIndicators);
			else if(noOfIndicatorsToShow < currentNoOfIndicators)
				removeIndicators(currentNoOfIndicators - noOfIndicatorsToShow);
			indicatorCount=noOfIndicatorsToShow;
		}
	}
	
	private void addIndicators(int noOfIndicatorsToAdd){
		int pageIndicatorIndex=indicatorLayout.getChildCount();
		int totalIndicators=pageIndicatorIndex+noOfIndicatorsToAdd;
		// The existing indicators are told the new total too.
		for(int i=0; i < pageIndicatorIndex; i++)
			indicatorLayout.getChildAt(i).setContentDescription((i+1)+" slash "+totalIndicators);
		ImageView indicator;
		ViewGroup.LayoutParams params;
		for(int i=0; i < noOfIndicatorsToAdd; i++,pageIndicatorIndex++){
			indicator=new ImageView(context);
			indicator.setImageDrawable(inactiveIndicatorDrawable);
			indicator.setPadding(indicatorPadding, 0,indicatorPadding, 0);
			indicator.setTag(pageIndicatorIndex);
			indicator.setOnClickListener(indicatorClickListener);
			// Numbering continues from the existing indicators: adding 2 indicators after 3 gives
			// "4 slash 5" and "5 slash 5".
			indicator.setContentDescription((pageIndicatorIndex+1)+" slash "+totalIndicators);
			params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			indicatorLayout.addView(indicator, params);
		}
	}
	
	/**
	 * Removes from the end of the row; asking for more than exist removes them all.
	 */
	private void removeIndicators(int noOfIndicatorsToRemove){
		int noOfPageIndicators=indicatorLayout.getChildCount();
		if(noOfIndicatorsToRemove <= noOfPageIndicators){
			indicatorLayout.removeViews(noOfPageIndicators-noOfIndicatorsToRemove, noOfIndicatorsToRemove);
		}else{
			indicatorLayout.removeViews(0, noOfPageIndicators);
		}
	}
	
	/**
	 * Uses the display width, not this view's width. For example, with width 1080, margins 20 +
	 * 20, no padding, an inactive dot 20 px wide and indicatorPadding of 10 px, the result is 1040
	 * / 40 = 26 dots. An active dot 40 px wide gives a ratio of 2, leaving 24, and 10 pages cap
	 * the count at 10.
	 */
	private int computeIndicatorCount(){
		Resources res=getResources();
		DisplayMetrics displayMetrics=res.getDisplayMetrics();
		float onPageIndicatorWidth=activeIndicatorDrawable.getIntrinsicWidth();
		float offPageIndicatorWidth=inactiveIndicatorDrawable.getIntrinsicWidth();
		int availableWidth=displayMetrics.widthPixels-(pageParams.leftMargin+pageParams.rightMargin)-(padding!=null?(padding.left+padding.right):0);
		int noOfIndicators=(int)(availableWidth / (offPageIndicatorWidth+indicatorPadding*2));
		int ratio=(int) Math.floor(onPageIndicatorWidth / offPageIndicatorWidth);
		if(ratio > 1){
			noOfIndicators-=ratio;
		}
		if(noOfIndicators > pageCount)
			noOfIndicators=pageCount;
		return noOfIndicators;
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Only the idle state has an effect.
			switch (arg0) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					break;
				// An idle state after a programmatic move only clears the flag. Otherwise the
				// swipe is reported.
				case ViewPager.SCROLL_STATE_IDLE:
					if(programmaticScroll)
						programmaticScroll=false;
					else if(pageListener!=null){
						pageListener.onPageSelected(currentPage);
					}
					break;
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Dots exist only for the first indicatorCount pages, so pages beyond that change no
			// dot. currentPage still holds the previous page here, which is why it is updated
			// last.
			if(indicatorLayout!=null){
				if(currentPage < indicatorCount)
					((ImageView)indicatorLayout.getChildAt(currentPage)).setImageDrawable(inactiveIndicatorDrawable);
				if(arg0 < indicatorCount)
					((ImageView)indicatorLayout.getChildAt(arg0)).setImageDrawable(activeIndicatorDrawable);
			}
			// Drops the selected view reference once the new page is more than half the pager's
			// child count away from the selected index. For example, with 3 children, selected
			// index 0 and new page 2, 2 > 1 clears it.
			if(selectionEnabled){
				int count = pager.getChildCount();
				if(Math.abs(pageAdapter.selectedPageIndex - arg0) > count/2)
					selectedPage = null;
			}
			currentPage=arg0;
		}
		
	};
	
	class IndicatorClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(AutomationUtil.isAutomationActive()){
				return;
			}
			// The tag is the dot's index set in addIndicators. programmaticScroll is not set here,
			// so the move is reported like a swipe once it settles.
			int pageIndicatorIndex=(Integer)v.getTag();
			pager.setCurrentItem(pageIndicatorIndex,true);
		}
		
	};
	
	/**
	 * Subclasses supply the pages. The image paths are copied from this view when the adapter is
	 * built, and selectedPageIndex of -1 means no page is selected.
	 */
	abstract class PageViewAdapter extends PagerAdapter{
		protected boolean selectionEnabled;
		protected String selectedImagePath;
		protected String unselectedImagePath;
		protected int selectedPageIndex=-1;
		
		public PageViewAdapter(){
			super();
			this.unselectedImagePath=SegPageView.this.unselectedImagePath;
			this.selectedImagePath=SegPageView.this.selectedImagePath;
		}
		
		/**
		 * Reads the adapter's own selectionEnabled, which setSelectionEnabled updates only while
		 * an adapter is installed. The selected state moves to this page so that at most one view
		 * holds it, then the handler, which must be a RowSelectionHandler, is told the section and
		 * row.
		 */
		public void bindPage(View page,int sectionIndex,int rowIndex,boolean isEmpty){
			SegRowHolder pageInfo = (SegRowHolder)page.getTag();
			if(selectionEnabled){
				if(selectedPage != null)
					selectedPage.setSelected(false);
				page.setSelected(true);
				selectedPage = page;
			}
			if(selectionHandler != null)
				((SegUIController.RowSelectionHandler)selectionHandler).onRowSelected(sectionIndex, rowIndex, isEmpty);
		}

	    protected void setClickedPage(View selection) {
	        selectedPage = selection;
	     }
	    
	    public void setSelectedImagePath(String selectedImagePath) {
			 this.selectedImagePath = selectedImagePath;
		}
		
		
		public void setUnselectedImagePath(String unselectedImagePath) {
			this.unselectedImagePath = unselectedImagePath;
		}
		
	}

	public void setSegUtil(SegmentRowMapper aSegUI2Util) {
		segUtil=aSegUI2Util;
		
	}

	@Override
	public void bindWidget(Skin skin) {
		// A null skin clears the background.
		setBackgroundDrawable(skin !=null ? skin.getBackgroundDrawable(true) : null);

	}

	@Override
	public void unbindWidget(Skin skin) {
		// This and the next three overrides only store a row skin, read back through the matching
		// getter.
		rowSkin=skin;

	}
	public Skin getRowSkin() {
		return rowSkin;
	}


	@Override
	public void addWidget(Skin skin) {
		rowFocusSkin=skin;

	}
	public Skin getRowFocusSkin() {
		return rowFocusSkin;
	}
	
	@Override
	public void removeWidget(Skin skin) {
		altRowSkin=skin;
		
		
	}
	public Skin getAltRowSkin() {
		return altRowSkin;
	}

	@Override
	public void setWidget(Skin skin) {
		rowPressedSkin=skin;
		
	}
	public Skin getRowPressedSkin() {
		return rowPressedSkin;
	}

	@Override
	public void setDataSource(SegEventHandler selectionHandler) {
		this.selectionHandler=selectionHandler;
	}

	@Override
	public void setSize(int visibility) {
		this.setVisibility(visibility);
		
	}

	@Override
	public void setSpacing(int sectionIndex, int rowIndex) {
		// Maps section and row to an absolute page index; -1 means no such page and is ignored. An
		// animated move is flagged programmatic so that it is not reported back as a swipe.
		if(segUtil!=null){
			int absPageIndex=segUtil.sectionRowToIndex(sectionIndex, rowIndex);
			if(absPageIndex!=-1){
				if(selectionEnabled)
					pageAdapter.selectedPageIndex=absPageIndex;
				if(absPageIndex!=pager.getCurrentItem()){
					programmaticScroll=true;
					pager.setCurrentItem(absPageIndex,true);
				}
			}
		}
		
	}
	public int getAbsolutePageIndex(int sectionIndex, int rowIndex){
		int index=-1;
		if(segUtil!=null){
			index=segUtil.sectionRowToIndex(sectionIndex, rowIndex);
		}
		return index;
	}

	@Override
	public void setWeights(int[] margins) {
		// Order is left, top, right, bottom, and four entries are needed. These margins reach the
		// layout through clearContent or setHeight and also shrink the width used for counting
		// dots.
		pageParams.leftMargin=margins[0];
		pageParams.topMargin=margins[1];
		pageParams.rightMargin=margins[2];
		pageParams.bottomMargin=margins[3];
	}

	@Override
	public void setMargins(int[] margins) {
		// Same order as setWeights. Applied as this view's padding in clearContent and also
		// subtracted when counting dots.
		padding=new Rect(margins[0], margins[1],
				margins[2],
				margins[3]
		);
	}

	@Override
	public void setHeight(int height) {
		// Passing WRAP_CONTENT here turns on the first-page height logic in the pager's onMeasure.
		pageParams.height=height;
        setLayoutParams(pageParams);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void clearContent() {
		// Attaches the children only once, adding the pager before the indicator row so the dots
		// appear below the pages; later calls do nothing.
		if(!attached){
	        setLayoutParams(pageParams);
	        if(padding!=null)
	           setPadding(padding.left,padding.top,padding.right,padding.bottom);
	        addView(pager,pagerParams);
	        if(indicatorLayout!=null)
	        	addView(indicatorLayout);
	        attached=true;
		}
		
	}

	

	@Override
	public void show() {
		// Drops any listener set by setListener.
		this.touchListener=null;
		
	}

	public void resetIndicators(){
		// Keeps the indicator row itself, so the next count update starts from zero and adds dots
		// again.
		if(indicatorLayout!=null)
			indicatorLayout.removeAllViews();
		indicatorCount=0;
		currentPage=0;
	}
	@Override
	public void hide() {
		
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void addView2(View view) {
			
		
	}

	@Override
	public void removeView2(View view) {
		
		
	}

	@Override
	public void requestWidgetFocus() {
	
		
	}

	@Override
	public void setBounds(int indexof, int y) {
		
		
	}

	@Override
	public void setSelectedIndex(int index) {
		// Stored as the selection mode, which getCount returns and setItems checks against 1.
		selectionMode=index;

	}

	@Override
	public void setSelectionEnabled(boolean isSelectable) {
		// The adapter keeps its own copy. Disabling selection also clears the selected state of
		// the current view.
		selectionEnabled=isSelectable;
		if(pageAdapter!=null)
			pageAdapter.selectionEnabled=isSelectable;
		if(!isSelectable && (selectedPage != null)) {
			selectedPage.setSelected(false);
			selectedPage = null;
		}
	}

	@Override
	public void setText(String text) {
		this.selectedImagePath=text;
		if(pageAdapter!=null)
			pageAdapter.setSelectedImagePath(text);
		
	}

	@Override
	public void setTitle(String text) {
		this.unselectedImagePath=text;
		if(pageAdapter!=null)
			pageAdapter.setUnselectedImagePath(text);
		
	}

	@Override
	public int getCount() {
		return selectionMode;
	}

	@Override
	public int getSelectedRow() {
		return getCurrentPage();
	}

	@Override
	public void setItems(LinkedHashMap<Integer, Object> selectedIndices) {
		//Handle selection
		if(pageAdapter==null || selectedIndices==null || selectedIndices.isEmpty())
			return;
		Set<Integer> selIndices;
		// Only mode 1 is handled. The first key in insertion order is taken, and its value must be
		// an Integer page index or the cast fails.
		if(selectionMode==1){
			selIndices=selectedIndices.keySet();
			Iterator<Integer> iterator = selIndices.iterator();
			if(iterator.hasNext()){
				Integer rowIndex = iterator.next();
				pageAdapter.selectedPageIndex=(Integer)selectedIndices.get(rowIndex);
			}
		}
	}

	public void setPageAdapter(PageViewAdapter adapter) {
		// The old adapter's selected view is forgotten before the pager rebuilds its pages.
		selectedPage = null;
		this.pageAdapter = adapter;
		pager.setAdapter(adapter);
	}
	
	@Override
	public void finishEditing() {

	}

	@Override
	public void refreshWidget(Skin rowSkin) {


	}

	@Override
	public void setPageIndicatorVisible(boolean visibility){
		// The row is built only once. Its dot count is computed now, the current page's dot is
		// made active, and the row is added here only if clearContent has already attached the
		// children; otherwise clearContent adds it. Hiding discards the row, so showing it again
		// builds a new one.
		if(visibility){
			if(indicatorLayout==null){
				indicatorClickListener=new IndicatorClickListener();
				indicatorLayout=new LinearLayout(context);
				indicatorLayout.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				indicatorLayout.setLayoutParams(params);
 				
 				int padding=Skin.dpToPx(2);
 				indicatorLayout.setPadding(0, padding, 0, padding);
 				indicatorCount=computeIndicatorCount();
 				addIndicators(indicatorCount);
 				if(currentPage < indicatorCount)
 					((ImageView)indicatorLayout.getChildAt(currentPage)).setImageDrawable(activeIndicatorDrawable);
 				if(attached && indicatorLayout!=null)
 					addView(indicatorLayout);
			}
		}else{
			if(indicatorLayout!=null)
				removeView(indicatorLayout);
			indicatorLayout=null;
			indicatorClickListener=null;
		}
		
		
	}
	
	public void setActiveIndicatorImage(Object obj){
		// null restores the default image, and a String names an image. Any other object is
		// converted by Skin.getDrawable.
		if(obj==null || obj instanceof String){
			// Changing the active width can change the count through the width ratio, so the count
			// is updated and the current dot is drawn again.
			activeIndicatorDrawable=KonyMain.getActContext().getDrawableByName(obj ==null ? "page_indicator_active.png" : (String)obj);
		}else if(obj!=null){
			activeIndicatorDrawable=Skin.getDrawable(obj);
		}
		if(indicatorLayout!=null){
			updateIndicatorCount();
			if(currentPage < indicatorLayout.getChildCount())
				((ImageView)indicatorLayout.getChildAt(currentPage)).setImageDrawable(activeIndicatorDrawable);
		}
	}
	
	@Override
	public void setInactiveIndicatorImage(Object obj) {
		if(obj==null || obj instanceof String){
			inactiveIndicatorDrawable=KonyMain.getActContext().getDrawableByName(obj==null ? "page_indicator_inactive.png" : (String)obj);
		}else if(obj!=null){
			inactiveIndicatorDrawable=Skin.getDrawable(obj);
		}
		if(indicatorLayout!=null){
			updateIndicatorCount();
			// The current page's dot keeps its active image.
			for(int i=0; i < indicatorCount; i++)
				if(i!=currentPage)
					((ImageView)indicatorLayout.getChildAt(i)).setImageDrawable(inactiveIndicatorDrawable);
		}
	}
	

	public void setPageCount(int pageCount) {
		// Dots are capped at pageCount, which starts at 0, so no dots appear until this is called
		// with a positive count.
		this.pageCount=pageCount;
		if(indicatorLayout!=null){
			updateIndicatorCount();
			if(currentPage < indicatorCount)
				((ImageView)indicatorLayout.getChildAt(currentPage)).setImageDrawable(activeIndicatorDrawable);
		}
	}

	public void setPageListener(SegPageListener listener) {
		this.pageListener=listener;
	}
	@Override
	public int getCurrentPage(){
		return currentPage;
	}
	
	public void setCurrentPage(int index){
		// A negative index is treated as 0, and the jump is made without animation.
		if(index<0)
			index=0;
		if(pager.getCurrentItem()!=index){
			programmaticScroll=true;
			pager.setCurrentItem(index, false);
		}
	}

	@Override
	public void setPosition(int sectionIndex, int rowIndex) {
		setSpacing(sectionIndex,rowIndex);
		
	}
	
	@Override
	public String getWidgetType(){
		return logTag;
	}
	
	@Override
	public long getElapsedMillis() {
		return  ThemeConfig.getSpec("SegUIWidth");
	}
	
	@Override
	public long getStartTime(){
		return  ThemeConfig.getSpec("SegUIHeight");
	}
	@Override
	public void setListener(TouchListener eventlistener) {	
		this.touchListener=eventlistener;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener sees every event before normal dispatch, including those a child goes on to
		// consume.
		if(this.touchListener!=null)
			touchListener.onTouch(ev);
		 return super.dispatchTouchEvent(ev);
	}

	/** Drops the pages shown; the adapter, if any, makes them again. */
	public void releasePages() {
		selectedPage = null;
		// Removing and reinstalling the same adapter makes the pager drop its pages and create
		// them again.
		pager.setAdapter(null);
		if (pageAdapter != null)
			pager.setAdapter(pageAdapter);
	}

	public void selectPage(int selIndex) {
		// Like setSpacing but takes an absolute page index; -1 is ignored.
		if(selIndex != -1) {
			if(selectionEnabled) {
				pageAdapter.selectedPageIndex = selIndex;
			}
			if (selIndex!= pager.getCurrentItem()) {
				programmaticScroll = true;
				pager.setCurrentItem(selIndex, true);
			}
		}
		
	}
}
