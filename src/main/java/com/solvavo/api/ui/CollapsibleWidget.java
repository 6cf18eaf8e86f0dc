/*
 * A vertical stack of tab headers, each of which can show or hide its own content view below it,
 * with selection tracked as a list of tab positions. Tabs are kept in the tabs list and as child
 * views at the same positions, so removal by index touches both. Clicking a header toggles its
 * selection, expands or hides its TabContent, tells the tab's listener, and pushes the selected
 * positions to the state store under "activeTabs". Skins set on the widget turn into state-list
 * backgrounds and fonts on each header. getContentView either returns the widget itself or wraps
 * it once in a scroll view when a height is set or reset has been called.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Iterator;

import app.ui.AutomationUtil;
import app.ui.BooleanProbe;
import app.ui.CameraLifecycle;
import app.ui.ClockSource;
import app.ui.CollapsibleScrollView;
import app.ui.FlexLayout;
import app.ui.LayoutUtils;
import app.ui.ScrollContentBox;
import app.ui.StateStore;
import app.ui.ThemeConfig;

public class CollapsibleWidget extends LinearLayout implements BottomSheetView,
		BooleanProbe, ClockSource, CameraLifecycle {

	/**
	 * These evaluate to 19 (3|16), 21 (5|16) and 17, the same gravity values that
	 * Tab.layoutContent compares its alignment against.
	 */
	public static int ALIGN_LEFT = Gravity.LEFT | Gravity.CENTER_VERTICAL, ALIGN_RIGHT = Gravity.RIGHT
			| Gravity.CENTER_VERTICAL, ALIGN_CENTER = Gravity.CENTER;

	/**
	 * Holds the positions last passed to setBounds or last computed by getLocation.
	 */
	int[] selectedIndices = null;
	/**
	 * When true, at most one tab stays selected: setBounds keeps only the first index and a click
	 * on an unselected header deselects every other tab.
	 */
	private boolean multiSelect = false;
	StateStore stateListener = null;
	ArrayList<Tab> tabs = new ArrayList<Tab>();
	LayoutParams layoutParams = null;
	private Context context;
	boolean pendingLayout = false;
	private int[] padding = { 0, 0, 0, 0 };
	private int[] margins = { 0, 0, 0, 0 };
	private CollapsibleScrollView scrollView;
	private LayoutParams scrollLayoutParams;
	/**
	 * -1 means no fixed height; getContentView wraps in a scroll view only when this is zero or
	 * more, and the value also becomes the scroll view's layout height.
	 */
	private int height = -1;
	/**
	 * Set by reset; forces getContentView to wrap the widget in a scroll view and changes which
	 * branch a tab's onMeasure takes.
	 */
	boolean wrapInScroll = false;
	private boolean autogrow = false;

	/**
	 * The width-filling, content-height params are only stored here and reach the view through
	 * applyLayoutParams.
	 */
	public CollapsibleWidget(Context context) {
		super(context);
		this.context = context;
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.TOP);
		setDrawingCacheEnabled(false);
	}


	/**
	 * Null and already-added tabs are ignored; the header view is appended so its child index
	 * matches the tab's list index.
	 */
	public void addTab(Tab tab) {
		if (tab != null && !tabs.contains(tab)) {
			tabs.add(tab);
			addView(tab.buildView());
		}
	}

	public ArrayList<Tab> getTabs() {
		return tabs;
	}

	@Override
	public void setBackgroundTransparency(int visibility) {
		setVisibility(visibility);

	}

	/**
	 * Width 0 with a weight lets a horizontal LinearLayout parent size this widget by the offset
	 * value; the change lands only when applyLayoutParams or refresh runs.
	 */
	@Override
	public void setSlideOffset(float slideOffset) {
		layoutParams.width = 0;
		layoutParams.weight = slideOffset;

	}

	@Override
	public void setSkipCollapsed(boolean skipCollapsed) {


	}

	/**
	 * The hover skin is used as each tab's inactive skin; each setter rebuilds that tab's state
	 * backgrounds.
	 */
	@Override
	public void setCallbacks(Skin active, Skin hover, Skin focus) {
		for (Tab t : getTabs()) {
			t.setActiveSkin(active);
			t.setFocusSkin(focus);
			t.setInactiveSkin(hover);
		}

	}

	public void setSelectedImage(Object image) {
		for (Tab t : getTabs()) {
			t.setSelectedImage(image);
			t.updateIcon();
		}

	}

	@Override
	public void setUnselectedImage(Object image) {

		for (Tab t : getTabs()) {
			t.setUnselectedImage(image);
			t.updateIcon();
		}
	}

	@Override
	public void setImagePosition(int position) {
		for (Tab t : getTabs()) {
			t.setImagePosition(position);
		}

	}

	public void setAlignment(int alignment) {

		for (Tab t : getTabs()) {
			t.setAlignment(alignment);
		}
	}

	/**
	 * The position must lie between 0 and the tab count, or ArrayList.add throws; the same
	 * position is used for the child view so the two stay aligned.
	 */
	public void insertTab(Tab tab, int position) {
		if (tab != null && !tabs.contains(tab)) {
			tabs.add(position, tab);
			addView(tab.buildView(), position);
		}
	}

	/**
	 * Removes the tab at the given list position, its child view at the same position, and frees
	 * its views and drawables; positions at or beyond the tab count are ignored.
	 */
	@Override
	public void setPeekHeight(int index) {
		if (index < getTabs().size()) {
			Tab t = tabs.remove(index);
			removeViewAt(index);
			t.release();
		}
	}

	/**
	 * Every tab whose id matches is removed, through the iterator so the list can shrink during
	 * the loop.
	 */
	@Override
	public void setContentText(String tabId) {
		for (Iterator<Tab> it = getTabs().iterator(); it.hasNext();) {
			Tab t = it.next();
			if (t.id.equals(tabId)) {
				it.remove();
				removeView(t.buildView());
				t.release();
			}
		}

	}

	public void applyLayoutParams() {
		setLayoutParams(layoutParams);
	}

	/**
	 * Each of the four entries is added to the running margin totals, while the array passed in is
	 * what LayoutUtils applies; the array must have at least four entries.
	 */
	@Override
	public void setMargin(int[] margin) {
		for (int i = 0; i < 4; i++) {
			margins[i] = margins[i] + margin[i];
		}
		LayoutUtils.applyMargins(margin, this, layoutParams);

	}

	/**
	 * Padding accumulates: starting from zeros, two calls with {4,4,4,4} leave the view padded by
	 * 8 on every side.
	 */
	@Override
	public void setPadding2(int[] padding) {
		for (int i = 0; i < 4; i++) {
			this.padding[i] = this.padding[i] + padding[i];
		}
		setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);

	}

	/**
	 * Indices are matched in ascending order by the second loop; for three tabs and {0,2}, tabs 0
	 * and 2 end selected and tab 1 is cleared. Indices at or above the tab count are skipped in
	 * the first loop.
	 */
	@Override
	public void setBounds(int[] indices) {

		if (multiSelect) {
			int[] filtered = new int[1];
			filtered[0] = indices[0];
			selectedIndices = filtered;
		} else {
			selectedIndices = indices;
		}
		int tabCount = tabs.size();
		for (int i = 0; i < selectedIndices.length; i++) {
			if (selectedIndices[i] < tabCount) {
				tabs.get(selectedIndices[i]).setSelected(true);
			}
		}

		// activeIndex walks the index array in step with the tab positions, so a tab is kept
		// selected only when it is the next expected index.
		int activeIndex = 0;
		for (int i = 0; i < tabCount; i++) {
			if (activeIndex < selectedIndices.length && i == selectedIndices[activeIndex]) {

				if (!tabs.get(i).selected) {
					tabs.get(i).setSelected(true);
				}
				activeIndex++;
			} else {
				if (tabs.get(i).selected) {
					tabs.get(i).setSelected(false);
				}
			}
		}

	}

	/**
	 * Builds the array in two passes, counting first so it can be sized exactly; with tabs 1 and 3
	 * of four selected the result is {1,3}. The result also replaces selectedIndices.
	 */
	@Override
	public int[] getLocation() {

		int selectionCount = 0;
		for (Tab tab : getTabs()) {
			if (tab.selected) {
				selectionCount++;
			}
		}

		this.selectedIndices = new int[selectionCount];
		selectionCount = 0;
		int globalIndex = 0;

		for (Tab tab : getTabs()) {
			if (tab.selected) {
				selectedIndices[selectionCount] = globalIndex;
				selectionCount++;
			}
			globalIndex++;
		}

		return selectedIndices;
	}

	@Override
	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	/**
	 * Frees each tab's views and drawables but leaves the tabs in the list and their layouts
	 * attached as children.
	 */
	@Override
	public void hide() {
		if (tabs != null) {
			for (Tab tab : tabs) {
				tab.release();
			}
		}
	}

	/**
	 * New scroll params are built each time so the stored height, -1 by default, which equals
	 * FILL_PARENT, is applied afresh.
	 */
	@Override
	public void refresh() {
		applyLayoutParams();
		if (scrollView != null) {
			scrollLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			scrollLayoutParams.height = height;
			scrollView.setLayoutParams(scrollLayoutParams);
		}
	}

	/**
	 * The current selection is pushed to the state store before the view is handed out, so the
	 * store starts in step with the tabs.
	 */
	@Override
	public View getContentView() {
		if (stateListener != null) {
			stateListener.updateState("activeTabs", getLocation());
		}

		if (wrapInScroll || height >= 0) {

			// The scroll view and its box are built once and cached; adding this widget to the box
			// needs it to have no other parent at that moment.
			if (scrollView == null) {
				scrollView = new CollapsibleScrollView(KonyMain.getActContext());
				scrollView.setScrollContainer(true);
				scrollView.setScrollDirection(2);
				ScrollContentBox box = new ScrollContentBox(context);
				box.addView(this);
				scrollView.addView(box);
			}
			return scrollView;
		}
		return this;
	}

	/**
	 * Focusable-in-touch-mode is turned off again right away so the container does not keep taking
	 * focus on later touches.
	 */
	@Override
	public void collapse() {
		setFocusableInTouchMode(true);
		requestFocus(); // just removing focus from children
		setFocusableInTouchMode(false);
	}

	@Override
	public void expand() {

	}

	@Override
	public void setCancelable(boolean cancelable) {

	}

	/**
	 * Without a scroll view the height is only stored, to be used by the next getContentView or
	 * refresh.
	 */
	@Override
	public void setHeight(int heightPx) {
		height = heightPx;
		if (scrollView != null) {
			if (scrollLayoutParams == null) {
				scrollLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
			scrollLayoutParams.height = heightPx;
			scrollView.setLayoutParams(scrollLayoutParams);
			// Posting defers the relayout until after the current message, once the new scroll
			// params are in place.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});

		}
	}

	@Override
	public void setStateListener(StateStore listener) {
		this.stateListener = listener;
	}

	/**
	 * Returns the configuration value stored under the "TabWidth" key.
	 */
	@Override
	public long getElapsedMillis() {
		return ThemeConfig.getConfigValue("TabWidth");
	}

	@Override
	public long getStartTime() {
		return ThemeConfig.getConfigValue("TabHeight");
	}

	/**
	 * Holds the content box shown under one tab header and the animation used when it appears.
	 * setBox must be called before setExpanded, because setExpanded uses the box directly.
	 */
	public class TabContent {
		private ViewGroup box;
		private Tab header;
		private BottomSheetView.SheetFlagB listener;
		private LayoutAnimationController layoutAnimation;
		private boolean loaded = false;

		public TabContent(Tab header) {
			this.header = header;

		}

		/**
		 * Asks the listener to fill the content once; loaded is set even with no listener, so the
		 * request is never repeated.
		 */
		private void notifyListener() {
			if (listener != null) {
				((ClockSource.ContentListener) listener).onContentRequested(header);
			}
			loaded = true;
		}

		private void buildAnimations() {

			// Fade-in and slide down from one parent-height above, each over 500 ms; the 0.5 delay
			// staggers each child by half that duration, 250 ms.
			AnimationSet set = new AnimationSet(true);
			Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(500);
			set.addAnimation(alphaAnimation);

			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(500);
			set.addAnimation(animation);
			layoutAnimation = new LayoutAnimationController(set, 0.5f);

			set = new AnimationSet(true);
			set.addAnimation(alphaAnimation);

			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					box.setVisibility(View.GONE);
				}
			});
			animation.setDuration(500);
			set.addAnimation(animation);

			new LayoutAnimationController(set, 0.5f);
		}

		/**
		 * The first call, whether expanding or collapsing, triggers the one-time content request
		 * before the visibility changes.
		 */
		public void setExpanded(boolean expanded) {
			if (!loaded) {
				notifyListener();
			}
			if (expanded) {
				box.setLayoutAnimation(layoutAnimation);
				box.setVisibility(View.VISIBLE);
			} else {
				box.setVisibility(View.GONE);
			}
		}

		public void setListener(BottomSheetView.SheetFlagB listener) {
			this.listener = listener;

		}

		/**
		 * Setting a box rebuilds the animations for it.
		 */
		public void setBox(ViewGroup box) {
			this.box = box;
			buildAnimations();
		}

		public View getView() {
			return box;
		}

		/**
		 * Only the two known box types get their own release; then the box reference is dropped.
		 */
		public void release() {
			if (box instanceof FlexLayout) {
				((FlexLayout) box).release();
			} else if (box instanceof ScrollContentBox) {
				((ScrollContentBox) box).release();
			}
			box = null;
		}

		public RelativeLayout getHeaderView() {
			return header.headerView;
		}
	}

	/**
	 * One header plus optional content. Its views exist only between buildView and release, so
	 * icon, background and layout updates depend on buildView having run.
	 */
	public class Tab {

		public String id;
		private String text;
		/**
		 * On a click, automation mode hands the click to the listener and returns, leaving
		 * selection untouched. Otherwise it toggles selection, updates content, listener, icon,
		 * background and the state store in that order.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AutomationUtil.isAutomationActive()) {
					((ClockSource.TabClickListener) listener).onAutomationClick();
					return;
				}
				// Deselecting the others first, only when this tab is about to become selected, is
				// what keeps multiSelect mode to one selected tab.
				if (multiSelect && !selected) {
					deselectOthers();
				}
				selected = !selected;
				if (content != null) {
					content.setExpanded(selected);
				}
				if (listener != null) {
					((ClockSource.TabClickListener) listener).onTabClick(Tab.this, selected);
				}
				updateIcon();
				updateBackground(selected);
				if (stateListener != null) {
					stateListener.updateState("activeTabs", getLocation());
				}

			}
		};
		private Object image;
		private RelativeLayout headerView = null;
		private LinearLayout layout;
		private KonyLabel label;
		private TabIcon iconView;
		// gravity values: 19 left, 21 right, 17 center
		private int alignment = 19;
		/**
		 * 1 puts the icon at the header's right and 0 at its left; any other value adds no
		 * placement rules.
		 */
		private int imagePosition = 1;
		private Skin activeSkin, focusSkin, inactiveSkin;
		private Drawable expandedDrawable, selectedDrawable, collapsedDrawable;
		private TabContent content;
		private boolean selected = false;
		private SheetFlagC listener;
		private Object selectedImage, unselectedImage;
		private StateListDrawable expandedBackground = null, collapsedBackground = null;
		Skin defaultSkin = new Skin();

		public Tab(String id, String text, Object image) {
			this.id = id;
			this.text = text;
			this.image = image;
		}

		/**
		 * The old state list's callback is cleared before it is replaced. A StateListDrawable uses
		 * the first matching state in the order added, so the pressed and focused entries come
		 * before the plain enabled one.
		 */
		private void buildExpandedBackground() {
			if (expandedBackground != null) {
				expandedBackground.setCallback(null);
			}
			expandedBackground = new StateListDrawable();
			// The focus skin's drawable serves the pressed and focused states in both the expanded
			// and collapsed backgrounds.
			if (selectedDrawable != null) {
				expandedBackground.addState(LinearLayout.PRESSED_ENABLED_FOCUSED_STATE_SET,
						selectedDrawable);
				expandedBackground.addState(LinearLayout.FOCUSED_STATE_SET, selectedDrawable);
				expandedBackground.addState(LinearLayout.PRESSED_ENABLED_STATE_SET,
						selectedDrawable);
			}

			if (expandedDrawable != null) {
				expandedBackground.addState(LinearLayout.ENABLED_STATE_SET, expandedDrawable);
			}
		}

		private void buildCollapsedBackground() {
			if (collapsedBackground != null) {
				collapsedBackground.setCallback(null);
			}
			collapsedBackground = new StateListDrawable();
			if (selectedDrawable != null) {
				collapsedBackground.addState(LinearLayout.PRESSED_ENABLED_FOCUSED_STATE_SET,
						selectedDrawable);
				collapsedBackground.addState(LinearLayout.FOCUSED_STATE_SET, selectedDrawable);
				collapsedBackground.addState(LinearLayout.PRESSED_ENABLED_STATE_SET,
						selectedDrawable);
			}

			if (collapsedDrawable != null) {
				collapsedBackground.addState(LinearLayout.ENABLED_STATE_SET, collapsedDrawable);
			}
		}

		/**
		 * A String image is treated as a path, anything else as an indicator; a null image leaves
		 * the icon as it is. iconView exists only after buildView.
		 */
		private void updateIcon() {
			if (selected) {
				if (selectedImage != null) {
					if (selectedImage instanceof String) {
						iconView.setImagePath((String) selectedImage);
					} else {
						iconView.setIndicator(selectedImage);
					}
				}
			} else {
				if (unselectedImage != null) {
					if (unselectedImage instanceof String) {
						iconView.setImagePath((String) unselectedImage);
					} else {
						iconView.setIndicator(unselectedImage);
					}
				}
			}

		}

		/**
		 * Does nothing before buildView or after release, when headerView is null.
		 */
		private void updateBackground(boolean isExpanded) {
			if (headerView == null)
				return;
			if (isExpanded) {
				headerView.setBackgroundDrawable(expandedBackground);
				if (activeSkin != null) {
					activeSkin.applyFont(label);
				}
			} else {
				headerView.setBackgroundDrawable(collapsedBackground);
				if (inactiveSkin != null) {
					inactiveSkin.applyFont(label);
				}
			}
		}

		/**
		 * Clears the header and re-adds icon and label with placement rules; for imagePosition 1
		 * and alignment 21, the icon sits at the parent's right and the label to its left.
		 */
		private void layoutContent() {
			if (headerView == null)
				return;

			headerView.removeAllViews();
			RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			labelParams.setMargins(Skin.dpToPx(2), Skin.dpToPx(2), Skin.dpToPx(2),
					Skin.dpToPx(2));
			View imageView = null;
			if (iconView != null) {
				imageView = iconView;
				// A fixed id lets the label's LEFT_OF and RIGHT_OF rules point at the icon.
				imageView.setId(200);
			}

			labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			if (imagePosition == 1) {
				barParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				if (alignment == 19) {
					labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else if (alignment == 21 && imageView != null) {
					labelParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
				} else if (alignment == 17) {
					labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
			} else if (imagePosition == 0) {
				barParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				if (alignment == 19 && imageView != null) {
					labelParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
				} else if (alignment == 21) {
					labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else if (alignment == 17) {
					labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
			}

			if (imageView != null) {
				headerView.addView(imageView, barParams);
			}
			if (label != null) {
				headerView.addView(label.getContainer(), labelParams);
			}
		}

		/**
		 * Uses setSelected, so the other tabs update their icon, background and content but do not
		 * notify listeners or the state store.
		 */
		private void deselectOthers() {
			for (Tab tab : getTabs()) {
				if (tab != this && tab.selected) {
					tab.setSelected(false);
				}
			}
		}

		public String getTabId() {
			return id;
		}

		public void setContent(TabContent content) {
			this.content = content;
		}

		public TabContent getContent() {
			return content;
		}

		public void setSelectedImage(Object selectedImage) {
			this.selectedImage = selectedImage;

		}

		public void setUnselectedImage(Object unselectedImage) {
			this.unselectedImage = unselectedImage;
		}

		public void setActiveSkin(Skin skin) {
			this.activeSkin = skin;
			if (skin != null) {
				expandedDrawable = Skin.toDrawable(skin);
			} else {
				expandedDrawable = null;
			}
			buildExpandedBackground();
			updateBackground(selected);
		}

		/**
		 * The focus drawable feeds both state lists, so both are rebuilt before the current
		 * background is reapplied.
		 */
		public void setFocusSkin(Skin skin) {
			this.focusSkin = skin;
			if (skin != null) {
				selectedDrawable = Skin.toDrawable(skin);
			} else {
				selectedDrawable = null;
			}
			buildExpandedBackground();
			buildCollapsedBackground();
			updateBackground(selected);
		}

		public void setInactiveSkin(Skin skin) {
			this.inactiveSkin = skin;
			if (skin != null) {
				collapsedDrawable = Skin.toDrawable(skin);
			} else {
				collapsedDrawable = null;
			}
			buildCollapsedBackground();
			updateBackground(selected);
		}

		public void setImagePosition(int position) {
			imagePosition = position;
			layoutContent();
		}

		public void setAlignment(int alignment) {
			this.alignment = alignment;
			layoutContent();
		}

		/**
		 * Unlike a click, this does not call the tab listener or update the state store.
		 */
		public void setSelected(boolean selected) {
			this.selected = selected;
			updateIcon();
			updateBackground(this.selected);
			if (content != null) {
				content.setExpanded(selected);
			}
		}

		public void setListener(SheetFlagC listener) {
			this.listener = listener;
		}

		/**
		 * After the first build the cached layout is returned; after release headerView is null
		 * and a fresh layout is built.
		 */
		public View buildView() {
			if (headerView != null) {
				return layout;
			}
			layout = new LinearLayout(context) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					// Below platform version 8400 and without scroll wrapping, a FlexLayout
					// content gets the widget's height minus the header's: a 600 px widget with an
					// 80 px header leaves 520 px.
					if ((KonyMain.platformVersion < 8400) && !wrapInScroll) {
						if (CollapsibleWidget.this.getParent() instanceof FlexLayout) {
							if (content != null && content.getView() instanceof FlexLayout) {
								((FlexLayout) content.getView())
										.setHeightOverride(CollapsibleWidget.this.getMeasuredHeight()
												- headerView.getMeasuredHeight());
							}
						}
						if (content != null && content.getView() != null) {
							content.getView().measure(widthMeasureSpec, heightMeasureSpec);
						}
					} else {
						// Otherwise the scroll view's height is used for the same subtraction and
						// the autogrow flag is passed on to the content.
						if (scrollView != null && scrollView.getParent() instanceof FlexLayout) {
							if (content != null && content.getView() instanceof FlexLayout) {
								((FlexLayout) content.getView())
										.setHeightOverride(scrollView.getMeasuredHeight() - headerView.getMeasuredHeight());
								((FlexLayout) content.getView()).setAutogrow(autogrow);
							}
						}
						if (content != null && content.getView() != null) {
							content.getView().measure(widthMeasureSpec, heightMeasureSpec);
						}
					}
				}

			};
			
			layout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Chooses the label font on each state change: the focus skin when pressed or focused,
			// the active skin when selected, otherwise the inactive skin, with defaultSkin
			// standing in for any that is null.
			headerView = new RelativeLayout(context) {
				@Override
				protected void drawableStateChanged() {
					super.drawableStateChanged();
					if (isPressed() || isFocused()) {
						if (focusSkin != null) {
							focusSkin.applyFont(label);
						} else {
							defaultSkin.applyFont(label);
						}
					} else if (selected) {
						if (activeSkin != null) {
							activeSkin.applyFont(label);
						} else {
							defaultSkin.applyFont(label);
						}
					} else {
						if (inactiveSkin != null) {
							inactiveSkin.applyFont(label);
						} else {
							defaultSkin.applyFont(label);
						}
					}
				}

			};
			label = new KonyLabel(context);
			// The title id lets setTextAndGravity find this label inside the built layout.
			label.setId(android.R.id.title);
			iconView = new TabIcon(context);
			iconView.setPadding(Skin.dpToPx(2), Skin.dpToPx(1), Skin.dpToPx(2),
					Skin.dpToPx(1));
			// The unselected image takes priority over the constructor's image, since a new header
			// starts unselected.
			if (unselectedImage != null) {
				if (unselectedImage instanceof String) {
					iconView.setImagePath((String) unselectedImage);
				} else {
					iconView.setIndicator(unselectedImage);
				}
			} else if (image instanceof String) {
				iconView.setImagePath((String) image);
			} else {
				iconView.setIndicator(image);
			}

			label.setText(text != null ? text : "");
			headerView.setOnClickListener(clickListener);
			headerView.setFocusable(true);

			// Both backgrounds are built now so later selection changes only swap them; a new
			// header starts with the collapsed one.
			buildExpandedBackground();
			buildCollapsedBackground();
			headerView.setBackgroundDrawable(collapsedBackground);

			label.addToContainer();
			iconView.invalidate();
			layoutContent();
			if (activeSkin != null) {
				activeSkin.applyFont(label);
			}

			layout.addView(headerView, params);

			// Content goes below the header and stays hidden unless the tab is already selected,
			// in which case setExpanded also triggers its first content request.
			if (content != null) {
				if (content.getView() != null) {
					layout.addView(content.getView());
				}
				if (selected) {
					content.setExpanded(selected);
				} else if (content.getView() != null) {
					content.getView().setVisibility(View.GONE);
				}
			}

			return layout;
		}

		/**
		 * Drops the view references, releases the content, and clears each drawable's callback
		 * before handing it to Skin.releaseDrawable. The tab itself remains in the widget's list.
		 */
		public void release() {
			headerView = null;
			if (label != null) {
				label.resetSkin();
			}
			label = null;
			if (iconView != null) {
				iconView.setImageDrawable(null);
			}
			iconView = null;
			layout = null;
			if (content != null) {
				content.release();
				content = null;
			}
			// Clearing the callback stops the drawable from invalidating the header view it was
			// attached to.
			if (expandedDrawable != null) {
				expandedDrawable.setCallback(null);
			}
			Skin.releaseDrawable(expandedDrawable);
			if (selectedDrawable != null) {
				selectedDrawable.setCallback(null);
			}
			Skin.releaseDrawable(selectedDrawable);
			if (collapsedDrawable != null) {
				collapsedDrawable.setCallback(null);
			}
			Skin.releaseDrawable(collapsedDrawable);
			if (expandedBackground != null) {
				expandedBackground.setCallback(null);
			}
			expandedBackground = null;
			if (collapsedBackground != null) {
				collapsedBackground.setCallback(null);
			}
			collapsedBackground = null;
			expandedDrawable = null;
			selectedDrawable = null;
			collapsedDrawable = null;
		}

	}

	/**
	 * Only sets the wrap flag; it takes effect at the next getContentView, and only if no scroll
	 * view exists yet is one created.
	 */
	@Override
	public void reset() {
		wrapInScroll = true;
	}

	/**
	 * The index must be a valid tab position or ArrayList.get throws; buildView returns the cached
	 * layout, whose label is found by its title id.
	 */
	@Override
	public void setTextAndGravity(String text, int index) {
		Tab tab = getTabs().get(index);
		View view = tab.buildView();
		TextView label = (TextView) view.findViewById(android.R.id.title);
		label.setText(text);
	}


	/**
	 * Stored as autogrow, which a tab's onMeasure passes to FlexLayout content on its scroll-view
	 * branch.
	 */
	@Override
	public void setDraggable(boolean draggable) {
		this.autogrow = draggable;
	}


	/**
	 * forceLayout only marks the view to be measured again on the next layout pass; it does not
	 * request one.
	 */
	@Override
	public void destroy() {
		this.forceLayout();
	}


	@Override
	public boolean isEnabled2() {
		return autogrow;
	}

	@Override
	public String getWidgetType() {
		return "KonyCollapsibleWidget";
	}

}
