/*
 * Hosts a TabHost, inflated from the "tabview" layout, inside a LinearLayout. Tabs are built from
 * TabItem objects and skinned by three Skins: active, inactive and focus. setSkins turns those
 * skins into rounded and flat background drawables. addTab then uses either a custom
 * TabIndicatorView with state-list backgrounds or the platform label-and-icon indicator. TabHost
 * creates each tab's content lazily through TabItem.createTabContent, which wraps the factory's
 * view in a measuring layout and, when needed, a scroll view. Tab changes report the current index
 * to the state store, and setBounds and getLocation carry it as a one-element array. hide releases
 * the drawables and sets tabs and tabHost to null, so it must be the last call.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyMain;

import java.lang.reflect.Method;
import java.util.ArrayList;

import app.ui.AutomationUtil;
import app.ui.BooleanProbe;
import app.ui.CameraLifecycle;
import app.ui.ClockSource;
import app.ui.CollapsibleScrollView;
import app.ui.FlexLayout;
import app.ui.GradientShapeDrawable;
import app.ui.LayoutUtils;
import app.ui.StateStore;
import app.ui.ThemeConfig;

public class SkinnedTabWidget extends LinearLayout implements BottomSheetView, TabHost.OnTabChangeListener, ClockSource, BooleanProbe, CameraLifecycle{

	private TabHost tabHost = null;
	/**
	 * Kept in the same order as the indicator children of the TabWidget, because loops over
	 * tabs.size() index those children by position.
	 */
	ArrayList<TabItem> tabs = new ArrayList<TabItem>();
	boolean screenLevel = false;
	
	Skin activeSkin = null;
	Skin inactiveSkin = null;
	Skin focusSkin = null;
	
	
	Drawable selectedDrawable = null;
	Drawable unselectedDrawable = null;
	Drawable pressedDrawable = null;
	Drawable normalDrawable = null;
	Drawable pressedEnabledDrawable = null;
	
	StateListDrawable stateDrawable = null;
	
	private boolean skinApplied = false;
	
	/**
	 * Cached current tab index; getLocation refreshes it from the TabHost, and setBounds and
	 * getContentView apply it.
	 */
	int activeTab = 0;
	int lastTab = 0;
	/**
	 * Runtime id of the "tabline" view under the tab host; its background is the pressed state
	 * list, and setLineVisible shows or collapses it.
	 */
	int lineId = 0;
	/**
	 * 64dp converted to pixels once, when the class loads.
	 */
	private static final int DEFAULT_HEADER_HEIGHT = Skin.dpToPx(64);
	private int headerHeight = DEFAULT_HEADER_HEIGHT;
	int layoutId = 0;
	SheetFlagB initListener = null;
	SheetFlagC tabClickListener = null;
	LayoutParams tabLayoutParams;
	/**
	 * Set by setHeight; tab content created afterwards is wrapped in a scroll view.
	 */
	private boolean heightSet;
	
	StateStore stateListener = null;
	/**
	 * Set by reset; like heightSet, it makes later tab content scroll, but without calling
	 * prepareForScrolling.
	 */
	boolean sizeLocked = false;
	
	public SkinnedTabWidget(Context paramContext, SheetFlagB initListener, SheetFlagC tabClickListener) {
		super(paramContext);
		screenLevel = false;
		this.initListener = initListener;
		this.tabClickListener = tabClickListener;
		tabLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The layout is looked up by name at runtime; getIdentifier returns 0 when it is missing,
		// and the inflate below then throws.
		layoutId = paramContext.getResources().getIdentifier("tabview", "layout", paramContext.getPackageName());
		tabHost = (TabHost)View.inflate(KonyMain.getActContext(), layoutId, null);
		// setup must run before any addTab call when the TabHost is not managed by a TabActivity.
		tabHost.setup();
		this.addView(tabHost);
		tabHost.setOnTabChangedListener(this);
		
		lineId = paramContext.getResources().getIdentifier("tabline", "id", paramContext.getPackageName());
		if (KonyMain.apiLevel <= Build.VERSION_CODES.CUPCAKE) {
			setLineVisible(false);
		}
	}
	
	/**
	 * Stores the three skins (even when returning false) and decides whether skinning applies. All
	 * three present gives true. None, or only one, gives false. With exactly two, the missing skin
	 * is copied from another: missing focus takes active, missing active takes focus, missing
	 * inactive takes focus. For example, (A, I, null) sets focus to A and returns true.
	 */
	private boolean applySkins(Skin paramSkin1, Skin paramSkin2, Skin paramSkin3) {
		this.activeSkin = paramSkin1;
		this.inactiveSkin = paramSkin2;
		this.focusSkin = paramSkin3;
		
		if(paramSkin1 != null && paramSkin2 != null && paramSkin3 != null)
			return true;
		
		if(paramSkin1 == null && paramSkin2 == null && paramSkin3 == null)
			return false;
		
		if((paramSkin1 == null && paramSkin2 == null) ||
			(paramSkin1 == null && paramSkin3 == null) ||
			(paramSkin2 == null && paramSkin3 == null))
			return false;
		
		if(paramSkin1 != null && paramSkin2 != null)
			this.focusSkin = paramSkin1;
		else if(paramSkin3 != null && paramSkin2 != null)
			this.activeSkin = paramSkin3;
		else if(paramSkin3 != null && paramSkin1 != null)
			this.inactiveSkin = paramSkin3;
		
		return true;
	}
	
	private void setLineVisible(boolean paramBoolean) {
		View tabWdt = tabHost.findViewById(lineId);
		if (paramBoolean) {
			// Visible means 6dp tall. The hidden case uses zero height and INVISIBLE so the line
			// takes no space, and requestLayout applies the new height.
			tabWdt.getLayoutParams().height = Skin.dpToPx(6);
			tabWdt.setVisibility(View.VISIBLE);
		} else {
			tabWdt.getLayoutParams().height = 0;
			tabWdt.setVisibility(View.INVISIBLE);
		}
		this.requestLayout();
	}
	
	private Drawable roundedTabDrawable(Skin skin) {
		Drawable dbl = skin.getBackgroundDrawable(true);
		int reset = skin.getCornerRadius();
		// With a zero skin radius the drawable is returned untouched. Otherwise the first four of
		// the eight radius values get the skin radius and the last four get zero.
		if(reset != 0)
		{
			if(dbl instanceof GradientShapeDrawable) {
				((GradientShapeDrawable) dbl).setCornerRadii(new float[] { reset, reset, reset, reset, 0, 0, 0, 0 });
			}
		}
		return dbl;
	}
	
	private Drawable flatTabDrawable(Skin skin) {
		Drawable dbl = skin.getBackgroundDrawable(true);
		int reset = skin.getCornerRadius();
		// Zeroes all eight corner radii, but only when the skin has a non-zero radius; with a zero
		// radius the drawable is returned as is.
		if(reset != 0)
		{
			if(dbl instanceof GradientShapeDrawable) {
				((GradientShapeDrawable) dbl).setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
			}
		}
		return dbl;
	}
	
	private StateListDrawable buildPressedStateList() {
		// A StateListDrawable uses the first entry that matches, so the pressed-and-enabled entry
		// must precede the plain enabled one. The result is also kept in the stateDrawable field
		// so hide can release it.
		stateDrawable = new StateListDrawable();
		stateDrawable.addState(PRESSED_ENABLED_STATE_SET, this.pressedEnabledDrawable);
		stateDrawable.addState(ENABLED_STATE_SET, normalDrawable);
		return stateDrawable;
	}
	
	private StateListDrawable buildIndicatorStateList() {
		// Builds a new list on each call so every indicator gets its own instance. Pressed states
		// come first, so a pressed tab shows the focus skin even when it is selected.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(PRESSED_FOCUSED_STATE_SET, pressedDrawable);
		stateListDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedDrawable);
		stateListDrawable.addState(SELECTED_STATE_SET, selectedDrawable);
		stateListDrawable.addState(FOCUSED_STATE_SET, selectedDrawable);
		stateListDrawable.addState(ENABLED_STATE_SET, unselectedDrawable);
		stateListDrawable.addState(ENABLED_SELECTED_STATE_SET, selectedDrawable);
		return stateListDrawable;
	}
	
	private void addTabCompat(TabItem tabItem, TabHost.TabSpec tabSpec) {
		Drawable tabImage = null;
		
		// tabImage may be a resource name, resolved by Skin.getDrawableByName, or any other
		// object, which Skin.toDrawable converts.
		if(tabItem.tabImage instanceof String)
			tabImage = Skin.getDrawableByName((String)tabItem.tabImage);
		else
			tabImage = Skin.toDrawable(tabItem.tabImage);

		tabHost.addTab(tabSpec.setIndicator(tabItem.tabName, tabImage));
		// The tab just added is the last indicator child, so its index is count - 1; its height is
		// forced to headerHeight.
		int tabIdx = tabHost.getTabWidget().getChildCount();
		View indicator = tabHost.getTabWidget().getChildAt(tabIdx-1);
		indicator.getLayoutParams().height = headerHeight;
		
		if(this.skinApplied) {
			indicator.setBackgroundDrawable(buildIndicatorStateList());
		}
	}
	
	public void setScreenLevel(boolean on) {
		// Only the on case changes the height, so turning screen level off keeps MATCH_PARENT. The
		// flag affects only tab content created afterwards.
		if(on)
			tabLayoutParams.height = LayoutParams.MATCH_PARENT;
		screenLevel = on;
	}
	
	@Override
	public void setHeaderHeight(int height) {
		// Converted from dp; only indicators and content heights computed afterwards use the new
		// value.
		headerHeight = Skin.dpToPx(height);
	}
	
	@Override
	public void setBackgroundTransparency(int percent)
	{
		this.setVisibility(percent);
	}
	
	class TabIndicatorTouchListener implements OnTouchListener {
		int tabIndex;
		
		public TabIndicatorTouchListener(int idx) {
			tabIndex = idx;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While automation is active, every touch is consumed and reported as blocked, so the
			// tab cannot change. Otherwise a click is reported on ACTION_UP and false is returned
			// so TabHost still handles the touch. tabClickListener must be a
			// TabContainer.TabClickHandler or the cast throws.
			if(AutomationUtil.isAutomationActive()) {
				((TabContainer.TabClickHandler) tabClickListener).onTouchBlocked();
				return true;
			}
			
			if(event.getAction() == MotionEvent.ACTION_UP)
				((TabContainer.TabClickHandler) tabClickListener).onTabClick(tabIndex);
			return false;
		}
	}
	
	public class TabItem implements TabHost.TabContentFactory {
		private String tabId = null;
		private String tabName = null;
		private Object tabImage = null;
		
		SheetFlagA contentFactory;
		private int tabIndex = 0;

		TabItem(String tabId, String tabName, Object tabImage, int tabIndex) {
			this.tabId = tabId;
			this.tabName = tabName;
			this.tabImage = tabImage;
			this.tabIndex = tabIndex;
		}
		
		public String getTabId(){
			return tabId;
		}
		
		public void setContentFactory(SheetFlagA contentFactory) {
			this.contentFactory = contentFactory;
		}

		@Override
		public View createTabContent(String tag) {
			// TabHost calls this when the tab is first shown. The factory view is wrapped in a
			// LinearLayout, optionally wrapped again in a scroll view, and onTabInit is reported
			// with this tab's index. contentFactory must be a TabContainer.ContentFactory.
			View innerView = ((TabContainer.ContentFactory) this.contentFactory).createContent();
			LinearLayout layoutbox = new LinearLayout(KonyMain.getActivityContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					ViewParent parent = SkinnedTabWidget.this.getParent();
					// Only when the widget sits in a FlexLayout do FlexLayout children get a
					// forced height: the widget's measured height minus the header and the 6dp
					// line. For example, 800px - 128px - 12px = 660px at a density of 2.
					if (parent instanceof FlexLayout) {
						int childCount = getChildCount();
						for (int childItr = 0; childItr < childCount; childItr++) {
							View view = getChildAt(childItr);
							if (view instanceof FlexLayout) {
								((FlexLayout) view).setHeightOverride(SkinnedTabWidget.this.getMeasuredHeight() - headerHeight - Skin.dpToPx(6)); /* LineView size fix */
								((FlexLayout) view).setTabContent(SkinnedTabWidget.this.autogrow);
								view.measure(widthMeasureSpec, heightMeasureSpec);
							}
						}
					}
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			};
			layoutbox.addView(innerView);
			innerView = layoutbox;

			// Any of the three flags wraps the content in a vertical-scrolling view.
			// prepareForScrolling runs only when screen level alone triggered the wrap.
			if (screenLevel || sizeLocked || heightSet) {
				if (!sizeLocked && !heightSet) {
					((TabContainer.ContentFactory) this.contentFactory).prepareForScrolling();
				}
				CollapsibleScrollView scrollView = new CollapsibleScrollView(
						KonyMain.getActContext());
				scrollView.setScrollContainer(true);
				scrollView.setScrollDirection(2);
				scrollView.setLayoutParams(new ViewPager.LayoutParams());
				scrollView.addView(innerView);
				innerView = scrollView;
			}
			
			if(SkinnedTabWidget.this.initListener != null) {
				((TabContainer.InitHandler)SkinnedTabWidget.this.initListener).onTabInit(this.tabIndex);
			}
			return innerView;
		}
	}
	
	class TabIndicatorView extends RelativeLayout{
		private StateListDrawable stateDrawable = null;
		Drawable iconDrawable = null;
		
		public TabIndicatorView(Context context, TabItem tabItem) {
			super(context);
			// Zero width with weight 1 makes all indicators share the tab bar width equally.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Skin.dpToPx(0), headerHeight, 1.0F);
			this.setLayoutParams(layoutParams);
			
			View imageView = null;
			if(tabItem.tabImage != null) {
				if(tabItem.tabImage instanceof String)
					iconDrawable = Skin.getDrawableByName((String)tabItem.tabImage);
				else
					iconDrawable = Skin.toDrawable(tabItem.tabImage);
				
				imageView = new ImageView(KonyMain.getActContext());
				((ImageView)imageView).setImageDrawable(iconDrawable);
				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				this.addView(imageView, imageParams);
			}
			
			if(tabItem.tabName != null && !tabItem.tabName.equals("")) {
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				TextView txtView = new TextView(KonyMain.getActContext());
				// The android.R.id.title id lets updateTextColor and setTextAndGravity find this
				// label.
				txtView.setId(android.R.id.title);
				txtView.setText(tabItem.tabName);
				if(inactiveSkin != null)
					inactiveSkin.applyFont(txtView);
				txtView.setSingleLine();
				txtView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				txtView.setHorizontallyScrolling(true);
				this.addView(txtView, textParams);
			}

			
			// Set the drawable
			stateDrawable = SkinnedTabWidget.this.buildIndicatorStateList();
			

			this.setBackgroundDrawable(stateDrawable);
			
			applyTabParams();
		}
		
		private void updateTextColor() {
			View titleView = this.findViewById(android.R.id.title);
			if(titleView != null){
	            // Font priority: the focus skin while pressed, then the active skin while
	            // selected, otherwise the inactive skin.
	            if (focusSkin != null && this.isPressed()) {
	            	focusSkin.applyFont((TextView) titleView);
	            } else if (activeSkin != null && this.isSelected()) {
	            	activeSkin.applyFont((TextView) titleView);
	            } else if(inactiveSkin != null) {
	            	inactiveSkin.applyFont((TextView) titleView);
	            }
			}
		}
		
		@Override
		protected void drawableStateChanged() {
			super.drawableStateChanged();
			updateTextColor();
			// Only the current tab's indicator pushes its drawable state to the tab line, so the
			// line follows the pressed state of the selected tab.
			if(tabHost.getCurrentTabView() == this)
				tabHost.findViewById(lineId).getBackground().setState(this.getDrawableState());
		}
		
		public void applyTabParams() {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.getLayoutParams();
		}
		
		public void release(){
			// Clearing drawable callbacks stops the drawables from holding a reference to this
			// view after release.
			if(stateDrawable!= null) {
				stateDrawable.setCallback(null);
				stateDrawable = null;
			}
			
			if(iconDrawable != null) {
				iconDrawable.setCallback(null);
				iconDrawable = null;
			}
			
			this.setBackgroundDrawable(null);
		}
	}

	@Override
	public void setBounds(int[] bounds) {
		// Only the first element is used, as the tab index; a null or empty array leaves the tab
		// unchanged.
		if(bounds == null || bounds.length <= 0) {
			return;
		}
		activeTab = bounds[0];
		tabHost.setCurrentTab(activeTab);
	}

	@Override
	public int[] getLocation() {
		activeTab = tabHost.getCurrentTab();
		int[] tabs = new int[1];
		tabs[0] = activeTab;
		return tabs;
	}

	@Override
	public void setSlideOffset(float slideoffset) {
		// Zero width plus a weight lets this widget take a weighted share of its LinearLayout
		// parent. Only the params object changes, so refresh, setMargin or setHeight must apply
		// it.
		tabLayoutParams.width = 0;
		tabLayoutParams.weight = slideoffset;
	}

	@Override
	public void setSkipCollapsed(boolean skip) {
		/*
		 * Not applicable for tabs; intentionally left empty.
		 */
	}

	public void setSkins(Skin active, Skin inactive, Skin focus) {
		// On failure the line is hidden and the old drawable fields are kept. skinApplied decides
		// the indicator style only for tabs added later, and setCallbacks restyles the existing
		// ones.
		if(applySkins(active, inactive, focus) == false) {
			skinApplied = false;
			setLineVisible(false);
			return;
		}
			
		skinApplied = true;
		// The active skin gives the rounded selected background and the flat normal line
		// background; the focus skin gives the rounded pressed and flat pressed-line backgrounds.
		if(this.activeSkin != null) {
			selectedDrawable = roundedTabDrawable(activeSkin);
			normalDrawable = flatTabDrawable(activeSkin);
		}
		
		if(this.inactiveSkin != null) {
			unselectedDrawable = roundedTabDrawable(inactiveSkin);
		}
		
		if(this.focusSkin != null) {
			pressedDrawable = roundedTabDrawable(focusSkin);
			pressedEnabledDrawable = flatTabDrawable(focusSkin);
		}

		View tabWidget = tabHost.findViewById(lineId);
		tabWidget.setBackgroundDrawable(this.buildPressedStateList());
	}

	@Override
	public void setCallbacks(Skin active, Skin inactive, Skin focus) {
		setSkins(active, inactive, focus);
		int indicatorCount = tabs.size();
		// Assumes one indicator child per entry in tabs, in the same order.
		for(int i=0;i<indicatorCount;i++) {
			View indicator = tabHost.getTabWidget().getChildAt(i);
			indicator.setBackgroundDrawable(this.buildIndicatorStateList());
		}
	}

	@Override
	public void refresh() {
		// Applies any pending changes to tabLayoutParams, such as those from setScreenLevel or
		// setSlideOffset.
		this.setLayoutParams(tabLayoutParams);
	}

	@Override
	public View getContentView() {
		// Reselects the cached tab before handing the widget out.
		tabHost.setCurrentTab(activeTab);
		return this;
	}

	public void addTab(TabItem tabItem) {
		tabs.add(tabItem);
		// The TabItem acts as the content factory, and its tabId is the tag TabHost passes to
		// onTabChanged.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabItem.tabId).setContent(tabItem);
		
		if(!skinApplied) {
			addTabCompat(tabItem, tabSpec);
		} else {
			if(KonyMain.apiLevel > Build.VERSION_CODES.CUPCAKE) {
				/*
				 * Invoking setIndicator with a custom view
				 */
				View customView = new TabIndicatorView(KonyMain.getActContext(), tabItem);
				try {
					// The custom-view setIndicator is found by reflection. Any exception falls
					// back to the label-and-icon indicator, so a tab is still added.
					Method setIndicatorMtd = tabSpec.getClass().getMethod("setIndicator", new Class[]{View.class});
					setIndicatorMtd.invoke(tabSpec, customView);
					tabHost.addTab(tabSpec);
				} catch (Exception e) {
					addTabCompat(tabItem, tabSpec);	
				}
			} else {
				addTabCompat(tabItem, tabSpec);
			}
		}

		// The newest indicator is the last child. For example, the third tab gives a count of 3
		// and a listener index of 2.
		int index = tabHost.getTabWidget().getChildCount();
		tabHost.getTabWidget().getChildAt(index-1).setOnTouchListener(new TabIndicatorTouchListener(index-1));
	}

	@Override
	public void setPeekHeight(int peekHeight) {
		/*
		 * Not applicable for tabs; intentionally left empty.
		 */
	}

	@Override
	public void setContentText(String text) {
	
	}
	
	@Override
	public void setMargin(int[] margin) {
		LayoutUtils.applyMargins(margin, this, tabLayoutParams);
		this.setLayoutParams(tabLayoutParams);
	}
	
	@Override
	public void setPadding2(int[] padding) {
		// Padding order is left, top, right, bottom; the array needs at least four elements.
		this.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}
	
	@Override
	public void hide() {
		// Custom indicators exist only when skinned on API levels above Cupcake. The loop stops at
		// the first indicator that is not a TabIndicatorView.
		if((tabHost != null) && skinApplied && KonyMain.apiLevel > Build.VERSION_CODES.CUPCAKE) {
			for(int i=0;i<tabs.size();i++)
			{
				View indicator = tabHost.getTabWidget().getChildAt(i);
				if(!(indicator instanceof TabIndicatorView))	break;
				((TabIndicatorView)indicator).release();
			}
		}
		
		if(stateDrawable != null)
		{
			stateDrawable.setCallback(null);
			stateDrawable = null;
		}
		if(normalDrawable != null)
		{
			normalDrawable.setCallback(null);
			// Each drawable first loses its callback, then goes back to Skin.releaseDrawable, and
			// the field is cleared so a second hide skips it.
			Skin.releaseDrawable(normalDrawable);
			normalDrawable = null;
		}
		if(pressedEnabledDrawable != null)
		{
			pressedEnabledDrawable.setCallback(null);
			Skin.releaseDrawable(pressedEnabledDrawable);
			pressedEnabledDrawable = null;
		}
		if(selectedDrawable != null)
		{
			selectedDrawable.setCallback(null);
			Skin.releaseDrawable(selectedDrawable);
			selectedDrawable = null;
		}
		if(unselectedDrawable != null)
		{
			unselectedDrawable.setCallback(null);
			Skin.releaseDrawable(unselectedDrawable);
			unselectedDrawable = null;
		}
		if(pressedDrawable != null)
		{
			pressedDrawable.setCallback(null);
			Skin.releaseDrawable(pressedDrawable);
			pressedDrawable = null;
		}
		if(tabs != null)
		{
			tabs.clear();
			tabs = null;
		}
		if(tabHost != null)
		{
			tabHost.setBackgroundDrawable(null);
			// Removing all children detaches the TabHost from this widget before the reference is
			// dropped.
			this.removeAllViews();
			tabHost = null;
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Reports the new index as a one-element array under the "activeTabs" key.
		if(stateListener != null) {
			stateListener.updateState("activeTabs", getLocation());
		}
	}

	@Override
	public void collapse() {
		// Briefly enabling touch-mode focus lets requestFocus move focus to this widget even in
		// touch mode, pulling it away from child views; the flag is then turned off again.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setFocusableInTouchMode(false);
	}

	@Override
	public void expand() {
		// While the tab host is still present, this rebuilds the drawables using the skins still
		// held, then gives each indicator a fresh state list.
		if(tabHost != null)
			this.setSkins(activeSkin, inactiveSkin, focusSkin);
		if((tabHost != null) && skinApplied && KonyMain.apiLevel > Build.VERSION_CODES.CUPCAKE) {
			for(int i=0;i<tabs.size();i++)
				((TabIndicatorView)tabHost.getTabWidget().getChildAt(i)).setBackgroundDrawable(this.buildIndicatorStateList());	
		}
	}
	
	@Override
	public void setCancelable(boolean b) {
		// Toggles only the visibility of the tab line.
		setLineVisible(b);
	}
	
	@Override
	public void setHeight(int height) {
		// The height is taken as pixels, unlike setHeaderHeight. Posting requestLayout runs
		// another layout pass after the current one.
		heightSet = true;
		tabLayoutParams.height = height;
		this.setLayoutParams(tabLayoutParams);
		final SkinnedTabWidget tabWdt = this;
		this.post(new Runnable() {
			
			@Override
			public void run() {
				tabWdt.requestLayout();
			}
		});
	}
	
	@Override
	public void setStateListener(StateStore listener) {
		stateListener = listener;
	}

	@Override
	public long getElapsedMillis() {
		return ThemeConfig.getConfigValue("TabWidth");
	}

	@Override
	public long getStartTime() {
		return ThemeConfig.getConfigValue("TabHeight");
	}

	@Override
	public void reset() {
		// Only sets sizeLocked, which affects tab content created afterwards.
		sizeLocked = true;
	}
	
	@Override
	public void setTextAndGravity(String text, int gravity) {
		// gravity is used as a tab index. The text is set only if that indicator has a title view,
		// which TabIndicatorView provides whenever its tab has a name.
		View view = tabHost.getTabWidget().getChildTabViewAt(gravity);
		if(view.findViewById(android.R.id.title) != null) {
			TextView txtVw = (TextView) view.findViewById(android.R.id.title);
			txtVw.setText(text);
		}
	}
	
    public ArrayList<TabItem> getTabs() {
        return tabs;
    }
    
    public TabHost getTabHost() {
        return tabHost;
    }

    @Override
    public String getWidgetType(){
        return "KonyTabWidget";
    }

 /**
  * Passed to FlexLayout children during measuring in createTabContent and returned by isEnabled2.
  */
 private boolean autogrow = false;
    
	@Override
	public void setDraggable(boolean isAutogrow) {
		this.autogrow = isAutogrow;
	}
	
	@Override
	public void destroy() {
		// Marks this widget for layout on the next pass without requesting one.
		this.forceLayout();
	}

	@Override
	public boolean isEnabled2() {
		return autogrow;
	}
}
