/*
 * Extends RecyclerView with pull-to-refresh and push-to-refresh indicators, a docked section
 * header, clipping to a declared content size, and named scroll events. On each touch,
 * onInterceptTouchEvent and onTouchEvent compare the drag along the layout manager's orientation
 * with a density-scaled touch slop, then either keep the gesture or let the parent intercept it.
 * The pull and push methods grow the pixel offsets, snapshot the chosen refresh view into a bitmap
 * and position it, and onDraw paints those bitmaps. The docked header comes from the
 * DockingListener, cast to CollectionView.SectionProvider; updateHeader refreshes it on every
 * scroll and measure, dispatchDraw draws it last and dispatchTouchEvent offers it touches first.
 * The fields awaitingScrollStart and scrolling carry state between dispatchTouchEvent and the
 * scroll listener, which fires event names on the ScrollEventListener cast to CollectionView.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

public class PullRefreshRecyclerView extends RecyclerView implements KonyWidgetView, ClockSource, BooleanProbe, RefreshableScrollView {
   /**
    * Single-entry state arrays, filled in the static block at the end of the class.
    */
   public static final int[] SELECTED_STATE;
   public static final int[] ENABLED_STATE;
   public static final int[] PRESSED_STATE;
   /**
    * Normal and release views for the leading refresh indicator, set by setPullViews.
    * layoutPullViews measures them only when both are non-null. setTopRefreshState then picks one
    * of them as topRefreshView.
    */
   private FlexLayout pullNormalView;
   private FlexLayout pullReleaseView;
   /**
    * Normal and release views for the trailing refresh indicator, measured as a pair by
    * layoutPullViews and picked from by setBottomRefreshState.
    */
   private FlexLayout pushNormalView;
   private FlexLayout pushReleaseView;
   /**
    * Holds the values from the last setPaddings call, at most four of them.
    */
   private int[] paddings = new int[4];
   /**
    * Makes applyLayoutParams take effect only on its first call.
    */
   private boolean layoutParamsApplied = false;
   /**
    * Built in the constructor and edited in place by setMargins, setAutogrow and setLayoutHeight.
    * The edits reach the view only through a setLayoutParams call made by applyLayoutParams or
    * setLayoutHeight.
    */
   private LinearLayout.LayoutParams layoutParams;
   private boolean autogrow = false;
   /**
    * Index of the section whose header is docked. A value of -1 makes the next updateHeader fetch
    * and attach a header again; clearHeader and onMeasure both set it back to -1.
    */
   private int currentSection = -1;
   protected CollectionView.Controller dragDropListener;
   private boolean headerVisible;
   /**
    * Subtracted from the first visible position before updateHeader is called, and added back in
    * getSectionType before the section lookup. reset() sets it to 0.
    */
   private int scrollOffset = 0;
   /**
    * Added by attachScrollListener and removed by clearHeader. On every scroll step it re-docks
    * the header for the first visible row, so the layout manager must be a LinearLayoutManager
    * while it is attached.
    */
   RecyclerView.OnScrollListener sectionScrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
         super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
         super.onScrolled(recyclerView, dx, dy);
         PullRefreshRecyclerView.this.updateHeader(
            ((LinearLayoutManager)PullRefreshRecyclerView.this.getLayoutManager()).findFirstVisibleItemPosition() - PullRefreshRecyclerView.this.scrollOffset
         );
      }
   };
   /**
    * Header view drawn over the rows and given touches first, but only while headerVisible is
    * true.
    */
   private View headerView;
   /**
    * Clip size in pixels resolved from contentSize against the parent's measured size;
    * dispatchDraw clips to it.
    */
   private int clipHeight;
   private int clipWidth;
   /**
    * Table with "width" and "height" entries; every onMeasure re-applies it while it is non-null.
    */
   private LuaTable contentSize;
   private long contentWidth;
   private long contentHeight;
   /**
    * Gates the pull and push methods: isEnabled for top and left pulls, isBusy for bottom and
    * right pushes. It also gets release() on each down event. onTopPull, pullLeft, pushBottom and
    * pushRight call it without a null check, so it must be set before they run.
    */
   private StateHandler customScrollListener;
   /**
    * Replaced by a new handler on every layoutPullViews call. While non-null it receives every
    * intercepted event and every touch event.
    */
   public PullPushTouchHandler pullHelper;
   public View topRefreshView;
   public View bottomRefreshView;
   public Drawable topRefreshDrawable;
   public Drawable bottomRefreshDrawable;
   /**
    * Accumulated pull or push distances in pixels. resetTopRefresh clears the top and left values;
    * resetBottomRefresh clears the bottom and right values.
    */
   int topPullOffset = 0;
   int bottomPullOffset = 0;
   int leftPullOffset = 0;
   int rightPullOffset = 0;
   /**
    * Two kinds of touch points are kept. The down coordinates are recorded once per gesture in
    * onInterceptTouchEvent, and distance from them is the total drag. The last coordinates are
    * updated on each move that is not handed off, and distance from them is the latest step.
    * onTouchEvent reads both, so it depends on onInterceptTouchEvent having seen the down event.
    */
   private float lastTouchY;
   /**
    * Scaled touch slop reduced by a density factor in the constructor; both touch handlers use it
    * as the minimum drag before deciding a direction.
    */
   private int touchSlop;
   private float lastTouchX;
   private float downTouchX;
   private float downTouchY;
   boolean pendingDraw = false;
   TouchListener touchEventListener;
   private PullRefreshRecyclerView.ScrollEventListener scrollEventListener;
   private RecyclerView.OnScrollListener scrollEventsHandler;
   /**
    * True from the first nonzero scroll step until the scroll state returns to idle, at which
    * point onScrollEnd fires.
    */
   private boolean scrolling;
   /**
    * Set on each down event while a scroll event listener exists. It is cleared when onScrollStart
    * fires, so it still being true on release means the touch never scrolled the list.
    */
   private boolean awaitingScrollStart = false;
   private PullRefreshRecyclerView.DockingListener dockingListener;

   public PullRefreshRecyclerView(Context context) {
      super(context);
      this.setVerticalFadingEdgeEnabled(false);
      this.setHorizontalFadingEdgeEnabled(false);
      // Overscroll mode 2 is View.OVER_SCROLL_NEVER, so no edge glow is shown; the refresh
      // indicators are the only overscroll feedback.
      this.setOverScrollMode(2);
      this.setClipChildren(true);
      this.setDrawingCacheBackgroundColor(0);
      // Match-parent width and height with a 2 px margin on each side. setMargins and setAutogrow
      // later replace these values.
      this.layoutParams = new LinearLayout.LayoutParams(-1, -1);
      this.layoutParams.bottomMargin = 2;
      this.layoutParams.rightMargin = 2;
      this.layoutParams.topMargin = 2;
      this.layoutParams.leftMargin = 2;
      Context viewContext = this.getContext();
      ViewConfiguration configuration = ViewConfiguration.get(viewContext);
      // The slop is scaled by screen density: above 320 dpi it is half the system value, from 241
      // to 320 dpi it is 0.4 of it, and otherwise 0.3. For example, a system slop of 24 at 480 dpi
      // gives 12, while a slop of 16 at 280 dpi gives (int) 6.4 = 6.
      int density = viewContext.getResources().getDisplayMetrics().densityDpi;
      this.touchSlop = configuration.getScaledTouchSlop();
      viewContext.getResources().getDisplayMetrics();
      if (density > 320) {
         this.touchSlop = (int)((double)configuration.getScaledTouchSlop() * 0.5);
      } else {
         viewContext.getResources().getDisplayMetrics();
         if (density <= 320) {
            viewContext.getResources().getDisplayMetrics();
            if (density > 240) {
               this.touchSlop = (int)((double)configuration.getScaledTouchSlop() * 0.4);
            } else {
               this.touchSlop = (int)((double)configuration.getScaledTouchSlop() * 0.3);
            }
         } else {
            this.touchSlop = (int)((double)configuration.getScaledTouchSlop() * 0.3);
         }
      }

      // Registered once per instance and never removed, so the blur handling survives reset().
      this.installSkinScrollListener();
   }

   /**
    * Reads this view's measured width and height, so it only gives a correct size after this view
    * has been measured. The header is measured at exactly that width with an unspecified height,
    * then laid out flush at the top.
    */
   private void attachHeader(View header) {
      if (header != null) {
         this.headerView = header;
         // A FlexLayout header is marked as a template and given this view's measured height as
         // its height override before it is measured.
         if (this.headerView instanceof FlexLayout) {
            ((FlexLayout)this.headerView).setTemplate(true);
            ((FlexLayout)this.headerView).setHeightOverride(this.getMeasuredHeight());
         }

         this.measureChild(
            this.headerView,
            View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), 1073741824),
            View.MeasureSpec.makeMeasureSpec(0, 0)
         );
         this.headerView.layout(0, 0, this.headerView.getMeasuredWidth(), this.headerView.getMeasuredHeight());
      }
   }

   /**
    * Stores both parsed sizes even when they are unset, because dispatchDraw reads them to decide
    * whether to clip. The resolved clip size is passed to the layout manager only when both sizes
    * are set, which requires a FlexLayoutManager and a parent that is a View.
    */
   private void applyContentSize() {
      LuaTable size;
      if ((size = this.contentSize) != null) {
         this.contentWidth = FlexLayout.SizeSpec.parseSize(size.getTable("width"));
         long height = FlexLayout.SizeSpec.parseSize(this.contentSize.getTable("height"));
         this.contentHeight = height;
         long width = this.contentWidth;
         // 9221120237041090560L is the bit pattern of NaN and marks an unset size
         if (width != 9221120237041090560L && height != 9221120237041090560L) {
            int counter = FlexLayout.SizeSpec.counter;
            this.clipWidth = (int)FlexLayout.SizeSpec.resolveSize(width, 536870912L, ((View)this.getParent()).getMeasuredWidth());
            this.clipHeight = (int)FlexLayout.SizeSpec.resolveSize(this.contentHeight, 536870912L, ((View)this.getParent()).getMeasuredHeight());
            ((FlexLayoutManager)this.getLayoutManager()).setContentSize(this.clipWidth, this.clipHeight);
         }
      }
   }

   /**
    * Fixes only the axes whose measure mode is 0 (MeasureSpec.UNSPECIFIED), sizing each of them to
    * the first child's measured size, or to 0 when there are no children. For example, an exact
    * width of 1080 with an unspecified height and a first child of 1080x200 gives 1080x200.
    * Without a layout manager the size from super.onMeasure is kept.
    */
   private void measureWrapContent(int widthMeasureSpec, int heightMeasureSpec) {
      RecyclerView.LayoutManager manager = this.getLayoutManager();
      if (manager != null) {
         int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
         int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
         int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
         int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
         int childWidth = 0;
         int childHeight = 0;
         int itemCount = this.getChildCount();
         if (itemCount > 0 && (widthMode == 0 || heightMode == 0)) {
            View child = this.getChildAt(0);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
         }

         if (widthMode == 0) {
            widthSize = childWidth;
         }

         if (heightMode == 0) {
            heightSize = childHeight;
         }

         this.setMeasuredDimension(widthSize, heightSize);
      }
   }

   /**
    * Runs layoutPullViews once, just before the next draw, when this view's measured size is
    * available. Returning true lets that draw go ahead, and removing the listener stops it from
    * running on later frames.
    */
   private void installPreDrawListener() {
      this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
         public boolean onPreDraw() {
            PullRefreshRecyclerView.this.layoutPullViews();
            ViewTreeObserver observer = PullRefreshRecyclerView.this.getViewTreeObserver();
            observer.removeOnPreDrawListener(this);
            return true;
         }
      });
   }

   /**
    * When a drag starts and the o0.E3 setting is positive, the listener walks up the ancestors to
    * the first FlexLayout that has a blur view. The walk stops at the root or at a FormView.
    * Each later scroll step invalidates that blur view. If the walk finds nothing, the view from
    * an earlier drag is kept.
    */
   private void installSkinScrollListener() {
      this.addOnScrollListener(new RecyclerView.OnScrollListener() {
         View parentView;
         // Kept across drags; a drag whose walk finds no blur view leaves the earlier one in
         // place.
         com.solvavo.api.ui.BlurOverlay.BlurView blurView = null;

         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // State 1 is SCROLL_STATE_DRAGGING. The search for a blur view runs only at the start
            // of a finger drag, and only while FlexContainer.blurOverlayCount is positive.
            if (newState == 1 && com.solvavo.api.ui.FlexContainer.blurOverlayCount > 0) {
               for (this.parentView = (View)recyclerView.getParent();
                  this.parentView != null;
                  this.parentView = (View)this.parentView.getParent()
               ) {
                  if (this.parentView instanceof FlexLayout && ((FlexLayout)this.parentView).blurView != null) {
                     this.blurView = ((FlexLayout)this.parentView).blurView.getBlurView();
                     break;
                  }

                  if (!(this.parentView.getParent() instanceof View) || this.parentView instanceof com.solvavo.api.ui.FormView) {
                     break;
                  }
               }
            }
         }

         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Runs on every scroll step, including flings after the finger lifts, while a blur
            // view has been found.
            if (this.blurView != null) {
               this.blurView.drawn = false;
               ((View)this.blurView).invalidate();
            }
         }
      });
   }

   /**
    * Stored only; the content size is parsed and applied at the next onMeasure.
    */
   public void setContentSize(LuaTable size) {
      this.contentSize = size;
   }

   public View asView() {
      return this;
   }

   /**
    * Later margin or autogrow edits to layoutParams need another setLayoutParams call, such as the
    * one in setLayoutHeight, to reach the view.
    */
   @Override
   public void applyLayoutParams() {
      if (!this.layoutParamsApplied) {
         this.setLayoutParams(this.layoutParams);
         this.layoutParamsApplied = true;
      }
   }

   /**
    * Returns the view to an unbound state. The docked header and its scroll listener are dropped,
    * the latest scroll-event handler is removed, and the refresh views, snapshots and touch
    * listener are cleared. Pull offsets, pullHelper, customScrollListener and the docking and drag
    * listeners are left as they are.
    */
   @Override
   public void reset() {
      this.scrollOffset = 0;
      this.clearHeader();
      // Only the handler from the most recent setScrollEventListener call is held, so only that
      // one is removed.
      if (this.scrollEventsHandler != null) {
         this.removeOnScrollListener(this.scrollEventsHandler);
      }

      this.setOnFocusChangeListener(null);
      this.clearDisappearingChildren();
      this.topRefreshView = null;
      this.bottomRefreshView = null;
      this.topRefreshDrawable = null;
      this.bottomRefreshDrawable = null;
      this.pullNormalView = null;
      this.pullReleaseView = null;
      this.pushNormalView = null;
      this.pushReleaseView = null;
      this.touchEventListener = null;
   }

   public void applyVisibility(int visibility) {
      this.setVisibility(visibility);
   }

   @Override
   public void setMargins(int[] margin) {
      LinearLayout.LayoutParams params = this.layoutParams;
      params.leftMargin = margin[0];
      params.topMargin = margin[1];
      params.rightMargin = margin[2];
      params.bottomMargin = margin[3];
   }

   @Override
   public void setPaddings(int[] pads) {
      for(int index = 0; index < pads.length; ++index) {
         this.paddings[index] = pads[index];
      }
   }

   /**
    * Applies the new height at once through setLayoutParams, then posts requestLayout so that a
    * second layout pass runs after the current message finishes.
    */
   public void setLayoutHeight(int height) {
      LinearLayout.LayoutParams params = this.layoutParams;
      params.height = height;
      this.setLayoutParams(params);
      this.post(new Runnable() {
         @Override
         public void run() {
            PullRefreshRecyclerView.this.requestLayout();
         }
      });
   }

   @Override
   public void addItemDecoration(RecyclerView.ItemDecoration decor) {
      if (decor instanceof SpacingItemDecoration) {
         ((SpacingItemDecoration)decor).getLineSpacing();
      }

      super.addItemDecoration(decor);
   }

   /**
    * Both views are needed; if either is null, layoutPullViews measures neither of them.
    */
   public void setPullViews(FlexLayout normalView, FlexLayout releaseView) {
      this.pullNormalView = normalView;
      this.pullReleaseView = releaseView;
   }

   public void setPushViews(FlexLayout normalView, FlexLayout releaseView) {
      this.pushNormalView = normalView;
      this.pushReleaseView = releaseView;
   }

   public int getLeftPullOffset() {
      return this.leftPullOffset;
   }

   public int getTopPullOffset() {
      return this.topPullOffset;
   }

   @Override
   public int getRightPullOffset() {
      return this.rightPullOffset;
   }

   public int getBottomPullOffset() {
      return this.bottomPullOffset;
   }

   /**
    * Setting true sets the height to -2 (WRAP_CONTENT). Setting false only clears the flag and
    * does not restore the earlier height.
    */
   @Override
   public void setAutogrow(boolean isAutogrow) {
      this.autogrow = isAutogrow;
      if (isAutogrow) {
         this.layoutParams.height = -2;
      }
   }

   @Override
   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
   }

   @Override
   public boolean isEnabled2() {
      return this.autogrow;
   }

   @Override
   public long getElapsedMillis() {
      return ThemeConfig.getSpec("SegUIWidth");
   }

   @Override
   public long getStartTime() {
      return ThemeConfig.getSpec("SegUIHeight");
   }

   /**
    * Clips the canvas before the rows are drawn, first to the resolved content size and then to
    * the background's shape path, and draws the docked header after super so that it sits above
    * the rows.
    */
   @Override
   protected void dispatchDraw(Canvas canvas) {
      // Clipping to the content size is skipped when either dimension holds the unset marker.
      if (this.contentSize != null
         && this.contentWidth != 9221120237041090560L
         && this.contentHeight != 9221120237041090560L) {
         canvas.clipRect(new Rect(0, 0, this.clipWidth, this.clipHeight));
      }

      // A StateListDrawable is replaced by its current state's drawable, so the shape path is
      // taken from whichever state is showing.
      Drawable background = this.getBackground();
      if (background != null && background instanceof StateListDrawable) {
         background = background.getCurrent();
      }

      if (background != null && background instanceof GradientShapeDrawable) {
         Path path = ((GradientShapeDrawable)background).getPath();

         // If clipPath throws, the exception is swallowed and drawing goes on without the shape
         // clip.
         try {
            canvas.clipPath(path);
         } catch (Exception ignored) {
         }
      }

      super.dispatchDraw(canvas);
      if (this.headerVisible && this.headerView != null) {
         this.drawChild(canvas, this.headerView, this.getDrawingTime());
      }
   }

   /**
    * The listener must also implement CollectionView.SectionProvider, because getSectionType and
    * updateHeader cast it to that type.
    */
   public void setDockingListener(PullRefreshRecyclerView.DockingListener listener) {
      this.dockingListener = listener;
   }

   /**
    * Classifies a visible position. It returns 0 when there are no children, the position is
    * negative or it has no section. It returns 2 when the section index found for the position
    * equals the position itself, and 1 otherwise. With scrollOffset 0: a lookup of -1 for position
    * 5 gives 0, a lookup of 5 gives 2, and a lookup of 3 gives 1.
    */
   public int getSectionType(int position) {
      int count = this.getChildCount();
      if (position >= 0 && count != 0) {
         // The lookup uses position plus scrollOffset, but the equality test below compares
         // against the unshifted position.
         int sectionIndex = ((CollectionView.SectionProvider)this.dockingListener).getSectionIndex(position + this.scrollOffset);
         if (sectionIndex == -1) {
            return 0;
         }

         if (sectionIndex != -1 && position == sectionIndex) {
            return 2;
         }

         return 1;
      } else {
         return 0;
      }
   }

   /**
    * Safe to pair with clearHeader, which removes the same listener instance.
    */
   @Override
   public void attachScrollListener() {
      this.addOnScrollListener(this.sectionScrollListener);
   }

   /**
    * Resetting currentSection to -1 makes the next updateHeader attach a fresh header even when
    * the section has not changed.
    */
   public void clearHeader() {
      this.headerView = null;
      this.currentSection = -1;
      this.removeOnScrollListener(this.sectionScrollListener);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The content size is pushed to the layout manager before super.onMeasure runs.
      if (this.contentSize != null) {
         this.applyContentSize();
      }

      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // The wrap-content correction is skipped inside a FlexLayout parent, which keeps the size
      // from super.
      if (!(this.getParent() instanceof FlexLayout)) {
         this.measureWrapContent(widthMeasureSpec, heightMeasureSpec);
      }

      // Forgetting the section forces updateHeader to re-attach the header, so the header is
      // measured again against this view's new width and height.
      this.currentSection = -1;
      if (this.dockingListener != null) {
         this.updateHeader(((LinearLayoutManager)this.getLayoutManager()).findFirstVisibleItemPosition() - this.scrollOffset);
      }
   }

   /**
    * Decides the header from the type of the row after the first visible one. Type 1 means that
    * row is inside the current section, so the header is docked at top 0. Type 2 means that row
    * starts a section, so the header may be shifted up. Type 0, a negative position or no docking
    * listener hides the header.
    */
   @Override
   public void updateHeader(int position) {
      if (position >= 0 && this.dockingListener != null) {
         // For example, when the first visible position is 3, the type of position 4 is tested.
         int sectionType = this.getSectionType(position + 1);
         switch(sectionType) {
         case 0:
            this.headerVisible = false;
            break;
         // The header view is fetched and attached only when the section changes. In the same
         // section, a header left shifted by case 2 is moved back to top 0.
         case 1: {
            if (this.dockingListener == null) {
               return;
            }

            int sectionIndex = ((CollectionView.SectionProvider)this.dockingListener).getSectionIndex(position);
            if (this.currentSection != sectionIndex) {
               View view = ((CollectionView.SectionProvider)this.dockingListener).getHeaderView(position);
               if (view != null) {
                  this.attachHeader(view);
               }
            } else if (this.headerView != null && this.headerView.getTop() != 0) {
               this.headerView.layout(0, 0, this.headerView.getMeasuredWidth(), this.headerView.getMeasuredHeight());
            }

            this.currentSection = sectionIndex;
            this.headerVisible = true;
            break;
         }
         case 2: {
            if (this.dockingListener == null) {
               return;
            }

            // When no header exists yet, one is attached first so that its height is known for the
            // push-up offset below.
            if (this.headerView == null) {
               View view = ((CollectionView.SectionProvider)this.dockingListener).getHeaderView(position);
               if (view != null) {
                  this.attachHeader(view);
                  this.headerVisible = true;
               }
            }

            // Uses the first child's bottom edge to set how far the docked header is pushed up.
            View firstView = this.getChildAt(0);
            if (firstView != null) {
               int bottom = firstView.getBottom();
               int headerHeight;
               if (this.headerView != null) {
                  headerHeight = this.headerView.getHeight();
               } else {
                  headerHeight = 0;
               }

               // push the docked header up while the next section header scrolls in
               int top;
               // For example, a first child bottom of 40 and a header height of 100 give top -60.
               // The header is then laid out from -60 to 40 and ends where the next section
               // begins. Once the bottom reaches 100 or more, top is 0 again.
               if (bottom < headerHeight) {
                  top = bottom - headerHeight;
               } else {
                  top = 0;
               }

               // The header for the first visible position's section is attached again if the
               // section changed, before the computed top is applied.
               int sectionIndex = ((CollectionView.SectionProvider)this.dockingListener).getSectionIndex(position);
               if (this.currentSection != sectionIndex) {
                  View view = ((CollectionView.SectionProvider)this.dockingListener).getHeaderView(position);
                  if (view != null) {
                     this.attachHeader(view);
                  }
               }

               // Re-laid out only when the top actually changes, which avoids a layout on every
               // scroll step at the same offset.
               if (this.headerView != null && this.headerView.getTop() != top) {
                  this.headerView.layout(0, top, this.headerView.getMeasuredWidth(), this.headerView.getMeasuredHeight() + top);
               }

               this.currentSection = sectionIndex;
               this.headerVisible = true;
            }
            break;
         }
         default:
            break;
         }

         return;
      }

      this.headerVisible = false;
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
   }

   /**
    * A null skin removes the background, which also turns off the shape clip in dispatchDraw.
    */
   @Override
   public void setSkin(com.solvavo.api.ui.Skin skin) {
      if (skin != null) {
         this.setBackgroundDrawable(skin.getBackgroundDrawable(true));
      } else {
         this.setBackgroundDrawable((Drawable)null);
      }
   }

   /**
    * Besides storing the handler, this schedules layoutPullViews for the next pre-draw, so the
    * refresh views are measured once this view has a size. Each call adds another one-shot
    * listener.
    */
   public void setCustomScrollListener(StateHandler listener) {
      this.customScrollListener = listener;
      this.installPreDrawListener();
   }

   /**
    * Each call creates a new PullPushTouchHandler, dropping any pull state held by the previous
    * one, and gives it the refresh views' measured size. Orientation 2 makes the views span the
    * full width, with a height from their height spec. Orientation 1 makes them span the full
    * height, with a width from their width spec. An unset spec defaults to 50dp. Any other
    * orientation leaves the handler without sizes.
    */
   public void layoutPullViews() {
      int orientation = ((BaseFlexLayoutManager)this.getLayoutManager()).orientation();
      this.pullHelper = new PullPushTouchHandler(this, orientation);
      if (orientation == 2) {
         if (this.pullNormalView != null && this.pullReleaseView != null) {
            FlexLayout.FlexLayoutParams flexParams = this.pullNormalView.getFlexParams();
            if (flexParams.heightSpec == 9221120237041090560L) {
               flexParams.heightSpec = FlexLayout.SizeSpec.parseSize("50dp");
            }

            flexParams.widthSpec = FlexLayout.SizeSpec.parseSize("100%");
            // The release view is measured with the normal view's resolved height rather than its
            // own spec, so the two views always match in size.
            int height = (int)FlexLayout.SizeSpec.resolveSize(flexParams.heightSpec, 805306368L, this.getMeasuredHeight());
            this.pullNormalView
               .measure(
                  View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), 1073741824),
                  View.MeasureSpec.makeMeasureSpec(height, 1073741824)
               );
            // The release view's height spec is still filled with a default when unset, but only
            // its width spec takes part in the measure below.
            flexParams = this.pullReleaseView.getFlexParams();
            if (flexParams.heightSpec == 9221120237041090560L) {
               flexParams.heightSpec = FlexLayout.SizeSpec.parseSize("50dp");
            }

            flexParams.widthSpec = FlexLayout.SizeSpec.parseSize("100%");
            this.pullReleaseView
               .measure(
                  View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), 1073741824),
                  View.MeasureSpec.makeMeasureSpec(height, 1073741824)
               );
            this.pullHelper.setPullViewWidth(this.pullNormalView.getMeasuredWidth());
            this.pullHelper.setPullViewHeight(this.pullNormalView.getMeasuredHeight());
            // The handler starts in pull state 0 and push state 4; setTopRefreshState and
            // setBottomRefreshState return it to those same values.
            this.pullHelper.setPullState(0);
         }

         if (this.pushNormalView != null & this.pushReleaseView != null) {
            FlexLayout.FlexLayoutParams flexParams = this.pushNormalView.getFlexParams();
            if (flexParams.heightSpec == 9221120237041090560L) {
               flexParams.heightSpec = FlexLayout.SizeSpec.parseSize("50dp");
            }

            flexParams.widthSpec = FlexLayout.SizeSpec.parseSize("100%");
            int height = (int)FlexLayout.SizeSpec.resolveSize(flexParams.heightSpec, 805306368L, this.getMeasuredHeight());
            this.pushNormalView
               .measure(
                  View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), 1073741824),
                  View.MeasureSpec.makeMeasureSpec(height, 1073741824)
               );
            flexParams = this.pushReleaseView.getFlexParams();
            if (flexParams.heightSpec == 9221120237041090560L) {
               flexParams.heightSpec = FlexLayout.SizeSpec.parseSize("50dp");
            }

            flexParams.widthSpec = FlexLayout.SizeSpec.parseSize("100%");
            this.pushReleaseView
               .measure(
                  View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), 1073741824),
                  View.MeasureSpec.makeMeasureSpec(height, 1073741824)
               );
            this.pullHelper.setPushViewWidth(this.pushNormalView.getMeasuredWidth());
            this.pullHelper.setPushViewHeight(this.pushNormalView.getMeasuredHeight());
            this.pullHelper.setPushState(4);
         }
      } else if (orientation == 1) {
         // Mirror of the branch above with the axes swapped: the width comes from the spec and
         // defaults to 50dp, and the height is this view's full measured height.
         if (this.pullNormalView != null && this.pullReleaseView != null) {
            FlexLayout.FlexLayoutParams flexParams = this.pullNormalView.getFlexParams();
            if (flexParams.widthSpec == 9221120237041090560L) {
               flexParams.widthSpec = FlexLayout.SizeSpec.parseSize("50dp");
            }

            flexParams.heightSpec = FlexLayout.SizeSpec.parseSize("100%");
            int width = (int)FlexLayout.SizeSpec.resolveSize(flexParams.widthSpec, 805306368L, this.getMeasuredWidth());
            this.pullNormalView
               .measure(
                  View.MeasureSpec.makeMeasureSpec(width, 1073741824), View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), 1073741824)
               );
            flexParams = this.pullReleaseView.getFlexParams();
            if (flexParams.widthSpec == 9221120237041090560L) {
               flexParams.widthSpec = FlexLayout.SizeSpec.parseSize("50dp");
            }

            flexParams.heightSpec = FlexLayout.SizeSpec.parseSize("100%");
            this.pullReleaseView
               .measure(
                  View.MeasureSpec.makeMeasureSpec(width, 1073741824), View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), 1073741824)
               );
            this.pullHelper.setPullViewWidth(this.pullNormalView.getMeasuredWidth());
            this.pullHelper.setPullViewHeight(this.pullNormalView.getMeasuredHeight());
            this.pullHelper.setPullState(0);
         }

         if (this.pushNormalView != null && this.pushReleaseView != null) {
            FlexLayout.FlexLayoutParams flexParams = this.pushNormalView.getFlexParams();
            if (flexParams.widthSpec == 9221120237041090560L) {
               flexParams.widthSpec = FlexLayout.SizeSpec.parseSize("50dp");
            }

            flexParams.heightSpec = FlexLayout.SizeSpec.parseSize("100%");
            int width = (int)FlexLayout.SizeSpec.resolveSize(flexParams.widthSpec, 805306368L, this.getMeasuredWidth());
            this.pushNormalView
               .measure(
                  View.MeasureSpec.makeMeasureSpec(width, 1073741824), View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), 1073741824)
               );
            flexParams = this.pushReleaseView.getFlexParams();
            if (flexParams.widthSpec == 9221120237041090560L) {
               flexParams.widthSpec = FlexLayout.SizeSpec.parseSize("50dp");
            }

            flexParams.heightSpec = FlexLayout.SizeSpec.parseSize("100%");
            this.pushReleaseView
               .measure(
                  View.MeasureSpec.makeMeasureSpec(width, 1073741824), View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), 1073741824)
               );
            this.pullHelper.setPushViewWidth(this.pushNormalView.getMeasuredWidth());
            this.pullHelper.setPushViewHeight(this.pushNormalView.getMeasuredHeight());
            this.pullHelper.setPushState(4);
         }
      }

   }

   /**
    * Every event first goes to the touch listener and the pull handler, whatever its action. Then
    * action 0 (down) records the start point and asks the parent not to intercept. Action 2 (move)
    * decides whether the parent or this view should own the drag.
    */
   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      if (this.touchEventListener != null) {
         this.touchEventListener.onTouch(event);
      }

      float y = event.getY();
      float x = event.getX();
      if (this.pullHelper != null) {
         this.pullHelper.onActionDown(event);
      }

      // The custom scroll listener is released at the start of each gesture.
      if (this.customScrollListener != null && event.getAction() == 0) {
         this.customScrollListener.release();
      }

      switch(event.getAction()) {
      case 0:
         this.lastTouchY = y;
         this.downTouchY = y;
         this.lastTouchX = x;
         this.downTouchX = x;
         ((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(true);
         break;
      // For example, with orientation 2, a down at (100,100), a previous move at (120,104), a
      // current move at (130,105) and a slop of 12: xDiff 30 > yDiff 5, xDelta 10 > yDelta 1 and
      // 30 > 12. So the parent may intercept and this view returns false.
      case 2: {
         int yDiff = (int)Math.abs(y - this.downTouchY);
         int xDiff = (int)Math.abs(x - this.downTouchX);
         int yDelta = (int)Math.abs(y - this.lastTouchY);
         int xDelta = (int)Math.abs(x - this.lastTouchX);
         int orientation = ((BaseFlexLayoutManager)this.getLayoutManager()).orientation();
         boolean canHorizontallyScroll = ((BaseFlexLayoutManager)this.getLayoutManager()).allowsHorizontalScroll();
         boolean canVerticallyScroll = ((BaseFlexLayoutManager)this.getLayoutManager()).allowsVerticalScroll();
         // Under orientation 2 a mostly sideways drag goes to the parent, while an up-and-down
         // drag past the slop is intercepted only if the manager allows vertical scrolling.
         // Orientation 1 applies the same rule with the axes swapped.
         if (orientation == 2) {
            if (xDiff > yDiff && xDelta > yDelta && xDiff > this.touchSlop) {
               ((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(false);
               return false;
            }

            if (yDiff > this.touchSlop && canVerticallyScroll) {
               return true;
            }
         } else if (orientation == 1) {
            if (yDiff > xDiff && yDelta > xDelta && yDiff > this.touchSlop) {
               ((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(false);
               return false;
            }

            if (xDiff > this.touchSlop && canHorizontallyScroll) {
               return true;
            }
         } else if (orientation == 3) {
            // Under orientation 3 the manager's scroll direction decides the case. Direction 2
            // hands sideways drags to the parent, direction 3 hands up-and-down drags to the
            // parent, and no early interception is forced.
            int scrollDirection = ((FlexLayoutManager)this.getLayoutManager()).getScrollDirectionValue();
            if (xDiff > yDiff && xDelta > yDelta && xDiff > this.touchSlop && scrollDirection == 2) {
               ((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(false);
               return false;
            }

            if (yDiff > xDiff && yDelta > xDelta && yDiff > this.touchSlop && scrollDirection == 3) {
               ((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(false);
               return false;
            }
         }

         // The last point is updated only when the drag was not handed off.
         this.lastTouchY = y;
         this.lastTouchX = x;
         break;
      }
      default:
         break;
      }

      return super.onInterceptTouchEvent(event);
   }

   public void onReset() {
   }

   /**
    * Handles a move only when there is no pull handler, an adapter exists and at least one row is
    * shown. It then lets the parent take the gesture whenever this view cannot or should not
    * scroll in the drag's direction. All other paths end in RecyclerView's own handling.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (this.customScrollListener != null && event.getAction() == 0) {
         this.customScrollListener.release();
      }

      // Lifting the finger while the drag state is 1 moves the drag controller to state 2, with -1
      // passed for both positions.
      if (this.dragDropListener != null && ((CollectionView.Controller)this.dragDropListener).getDragState() == 1 && event.getAction() == 1) {
         ((CollectionView.Controller)this.dragDropListener).setDragState(2, -1, -1);
      }

      // When a pull handler exists, it sees the event and the parent hand-off logic below is
      // skipped.
      if (this.pullHelper != null) {
         this.pullHelper.onTouchEvent(event);
      } else if (this.getAdapter() != null && this.getChildCount() > 0) {
         // In drag states 0 and 1 the event goes straight to RecyclerView, bypassing the parent
         // hand-off.
         if (this.dragDropListener != null
            && (((CollectionView.Controller)this.dragDropListener).getDragState() == 0
               || ((CollectionView.Controller)this.dragDropListener).getDragState() == 1)) {
            return super.onTouchEvent(event);
         }

         // The drag distances use the down point recorded in onInterceptTouchEvent.
         if (event.getAction() == 2 && this.getParent() != null) {
            float y = event.getY();
            float x = event.getX();
            int yDiff = (int)Math.abs(y - this.downTouchY);
            int xDiff = (int)Math.abs(x - this.downTouchX);
            int yDelta = (int)Math.abs(event.getY() - this.lastTouchY);
            int xDelta = (int)Math.abs(event.getX() - this.lastTouchX);
            int childCount = this.getChildCount();
            // With nothing to scroll, the parent may take the gesture and this view consumes
            // nothing.
            if (childCount == 0 || this.getLayoutManager() == null
               || this.getAdapter() == null
               || this.getAdapter().getItemCount() == 0) {
               if (this.getParent() != null) {
                  this.getParent().requestDisallowInterceptTouchEvent(false);
               }

               return false;
            }

            int orientation = ((BaseFlexLayoutManager)this.getLayoutManager()).orientation();
            // Orientation 2 gives the gesture up on a dominant sideways drag past the slop, or at
            // any time when vertical scrolling is not allowed. Orientation 1 mirrors this on the
            // other axis.
            if (orientation == 2) {
               boolean canVerticallyScroll = ((BaseFlexLayoutManager)this.getLayoutManager()).allowsVerticalScroll();
               if (xDiff > yDiff && xDelta > yDelta && xDiff > this.touchSlop || !canVerticallyScroll) {
                  ((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(false);
                  return false;
               }
            } else if (orientation == 1) {
               boolean canHorizontallyScroll = ((BaseFlexLayoutManager)this.getLayoutManager()).allowsHorizontalScroll();
               if (yDiff > xDiff && yDelta > xDelta && yDiff > this.touchSlop || !canHorizontallyScroll) {
                  ((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(false);
                  return false;
               }
            } else if (orientation == 3) {
               // Under orientation 3 the gesture is also handed off at an edge. With direction 2,
               // a finger moving down (direction > 0) while isAtHome, or moving up while
               // isAtFinish, lets the parent take over. Direction 3 applies the same rule
               // sideways, using isAtStart and isAtEnd.
               FlexLayoutManager manager = (FlexLayoutManager)this.getLayoutManager();
               int scrollDirection = manager.getScrollDirectionValue();
               if (scrollDirection == 2) {
                  int direction = (int)(y - this.lastTouchY);
                  if (xDiff > yDiff && xDelta > yDelta && xDiff > this.touchSlop
                     || direction > 0 && ((FlexLayoutManager)this.getLayoutManager()).isAtHome()
                     || direction < 0 && ((FlexLayoutManager)this.getLayoutManager()).isAtFinish()) {
                     ((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(false);
                     return false;
                  }
               } else if (scrollDirection == 3) {
                  int direction = (int)(x - this.lastTouchX);
                  if (yDiff > xDiff && yDelta > xDelta && yDiff > this.touchSlop
                     || direction > 0 && ((FlexLayoutManager)this.getLayoutManager()).isAtStart()
                     || direction < 0 && ((FlexLayoutManager)this.getLayoutManager()).isAtEnd()) {
                     ((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(false);
                     return false;
                  }
               } else {
                  // With any other scroll direction, the gesture is handed off only when a
                  // dominant drag past the slop on one axis pushes against an edge on that same
                  // axis.
                  int direction = (int)(x - this.lastTouchX);
                  if (xDiff > yDiff && xDelta > yDelta && xDiff > this.touchSlop && (direction > 0
                     && ((FlexLayoutManager)this.getLayoutManager()).isAtStart()
                     || direction < 0 && ((FlexLayoutManager)this.getLayoutManager()).isAtEnd())) {
                     ((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(false);
                     return false;
                  }

                  direction = (int)(y - this.lastTouchY);
                  if (yDiff > xDiff && yDelta > xDelta && yDiff > this.touchSlop && (direction > 0
                     && ((FlexLayoutManager)this.getLayoutManager()).isAtHome()
                     || direction < 0 && ((FlexLayoutManager)this.getLayoutManager()).isAtFinish())) {
                     ((ViewGroup)this.getParent()).requestDisallowInterceptTouchEvent(false);
                     return false;
                  }
               }
            }

            // The last point is updated only for moves that this view keeps.
            this.lastTouchX = event.getX();
            this.lastTouchY = event.getY();
         }
      }

      return super.onTouchEvent(event);
   }

   /**
    * Pauses the custom scroll handler; it does nothing when no handler is set.
    */
   public void notifyTopRefresh() {
      if (this.customScrollListener != null) {
         this.customScrollListener.pause();
      }

   }

   /**
    * Calls reset() on the custom scroll handler; it does nothing when no handler is set.
    */
   public void notifyBottomRefresh() {
      if (this.customScrollListener != null) {
         this.customScrollListener.reset();
      }

   }

   /**
    * States 1 and 2 choose which view the next onTopPull or pullLeft snapshots. State 3 logs the
    * refresh callback and returns the pull handler to state 0, which needs pullHelper to be
    * non-null.
    */
   public void setTopRefreshState(int refreshState) {
      switch(refreshState) {
      case 1:
         this.topRefreshView = this.pullNormalView;
         break;
      case 2:
         this.topRefreshView = this.pullReleaseView;
         break;
      case 3:
         KonyApplication.getLogger().log(0, "KonyCollectionView", " Pull to Refresh callback");
         this.pullHelper.setPullState(0);
         break;
      default:
         break;
      }

   }

   /**
    * States 5 and 6 choose which view the next pushBottom or pushRight snapshots. State 7 logs and
    * returns the push handler to state 4, which needs pullHelper to be non-null.
    */
   public void setBottomRefreshState(int refreshState) {
      switch(refreshState) {
      case 5:
         this.bottomRefreshView = this.pushNormalView;
         break;
      case 6:
         this.bottomRefreshView = this.pushReleaseView;
         break;
      case 7:
         KonyApplication.getLogger().log(0, "KonyCollectionView", " Push to Refresh callback");
         this.pullHelper.setPushState(4);
         break;
      default:
         break;
      }

   }

   /**
    * Grows topPullOffset and redraws the top indicator as a bitmap that slides down from above the
    * top edge. Zero steps are ignored, and negative steps shrink the offset. The view is laid out
    * at its measured size before it is captured, so it must already have been measured by
    * layoutPullViews.
    */
   @Override
   public void onTopPull(int pullDiff) {
      if (this.customScrollListener.isEnabled() && pullDiff != 0) {
         if (this.topRefreshView == null) {
            this.topRefreshView = this.pullNormalView;
         }

         this.topPullOffset += pullDiff;
         this.topRefreshView.layout(0, 0, this.topRefreshView.getMeasuredWidth(), this.topRefreshView.getMeasuredHeight());
         this.topRefreshView.setDrawingCacheEnabled(true);
         // A new BitmapDrawable is built from the drawing cache on every step, so the snapshot
         // shows whichever view setTopRefreshState chose last.
         Bitmap snapshot = this.topRefreshView.getDrawingCache(true);
         this.topRefreshDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), snapshot);
         int measuredHeight = this.topRefreshView.getMeasuredHeight();
         int measuredWidth = this.topRefreshView.getMeasuredWidth();
         int offset = this.topPullOffset;
         // With a view height of 150 and an offset of 60, the bounds run from -90 to 60, so 60 px
         // show. Past 150, the bounds stay fixed at 0 to 150.
         if (offset <= measuredHeight) {
            this.topRefreshDrawable.setBounds(0, offset - measuredHeight, measuredWidth, offset);
         } else {
            this.topRefreshDrawable.setBounds(0, 0, measuredWidth, measuredHeight);
         }

         this.requestLayout();
      }

   }

   /**
    * Horizontal form of onTopPull. It shares topRefreshView and topRefreshDrawable but accumulates
    * leftPullOffset, and slides the bitmap in from the left edge; for example, a width of 120 and
    * an offset of 30 give left -90 and right 30.
    */
   public void pullLeft(int pullDiff) {
      if (this.customScrollListener.isEnabled() && pullDiff != 0) {
         if (this.topRefreshView == null) {
            this.topRefreshView = this.pullNormalView;
         }

         this.leftPullOffset += pullDiff;
         this.topRefreshView.layout(0, 0, this.topRefreshView.getMeasuredWidth(), this.topRefreshView.getMeasuredHeight());
         this.topRefreshView.setDrawingCacheEnabled(true);
         Bitmap snapshot = this.topRefreshView.getDrawingCache(true);
         this.topRefreshDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), snapshot);
         int measuredHeight = this.topRefreshView.getMeasuredHeight();
         int measuredWidth = this.topRefreshView.getMeasuredWidth();
         int offset = this.leftPullOffset;
         if (offset <= measuredWidth) {
            this.topRefreshDrawable.setBounds(offset - measuredWidth, 0, offset, measuredHeight);
         } else {
            this.topRefreshDrawable.setBounds(0, 0, measuredWidth, measuredHeight);
         }

         this.requestLayout();
      }

   }

   /**
    * Grows bottomPullOffset and places the bottom indicator so that it rises from this view's
    * bottom edge. It is gated by isBusy rather than isEnabled.
    */
   public void pushBottom(int pushDiff) {
      if (this.customScrollListener.isBusy() && pushDiff != 0) {
         if (this.bottomRefreshView == null) {
            this.bottomRefreshView = this.pushNormalView;
         }

         this.bottomPullOffset += pushDiff;
         this.bottomRefreshView
            .layout(0, 0, this.bottomRefreshView.getMeasuredWidth(), this.bottomRefreshView.getMeasuredHeight());
         this.bottomRefreshView.setDrawingCacheEnabled(true);
         Bitmap snapshot = this.bottomRefreshView.getDrawingCache(true);
         this.bottomRefreshDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), snapshot);
         int measuredHeight = this.bottomRefreshView.getMeasuredHeight();
         int measuredWidth = this.bottomRefreshView.getMeasuredWidth();
         // With this view 1000 px tall, a snapshot 150 px tall and an offset of 60, the bounds run
         // from 940 to 1090. Once the offset passes 150, they stay fixed at 850 to 1000.
         if (this.bottomPullOffset <= measuredHeight) {
            this.bottomRefreshDrawable.setBounds(0, this.getMeasuredHeight() - this.bottomPullOffset, measuredWidth,
               this.getMeasuredHeight() - this.bottomPullOffset + measuredHeight);
         } else {
            this.bottomRefreshDrawable.setBounds(0, this.getMeasuredHeight() - measuredHeight, measuredWidth, this.getMeasuredHeight());
         }

         // A FlexLayoutManager gets a new layout pass. Other managers have their rows shifted up
         // by this step right away; resetBottomRefresh later undoes that shift for a
         // CollectionGridLayoutManager.
         if (this.getLayoutManager() instanceof FlexLayoutManager) {
            this.requestLayout();
         } else {
            this.offsetChildrenVertical(-pushDiff);
         }
      }

   }

   /**
    * Horizontal form of pushBottom, using rightPullOffset and rising from the right edge. For a
    * width of 1080, a snapshot 120 wide and an offset of 40, the bounds run from 1040 to 1160.
    */
   public void pushRight(int pushDiff) {
      if (this.customScrollListener.isBusy() && pushDiff != 0) {
         if (this.bottomRefreshView == null) {
            this.bottomRefreshView = this.pushNormalView;
         }

         this.rightPullOffset += pushDiff;
         this.bottomRefreshView
            .layout(0, 0, this.bottomRefreshView.getMeasuredWidth(), this.bottomRefreshView.getMeasuredHeight());
         this.bottomRefreshView.setDrawingCacheEnabled(true);
         Bitmap snapshot = this.bottomRefreshView.getDrawingCache(true);
         this.bottomRefreshDrawable = new BitmapDrawable(KonyMain.getAppContext().getResources(), snapshot);
         int measuredHeight = this.bottomRefreshView.getMeasuredHeight();
         int measuredWidth = this.bottomRefreshView.getMeasuredWidth();
         if (this.rightPullOffset <= measuredWidth) {
            this.bottomRefreshDrawable
               .setBounds(this.getMeasuredWidth() - this.rightPullOffset, 0, this.getMeasuredWidth() - this.rightPullOffset + measuredWidth, measuredHeight);
         } else {
            this.bottomRefreshDrawable
               .setBounds(this.getMeasuredWidth() - measuredWidth, 0, this.getMeasuredWidth(), measuredHeight);
         }

         if (this.getLayoutManager() instanceof FlexLayoutManager) {
            this.requestLayout();
         } else {
            this.offsetChildrenHorizontal(-pushDiff);
         }
      }

   }

   /**
    * After a configuration change, cached views and layout data are dropped so that rows are
    * created again for the new configuration. The adapter must be a SegmentRowAdapter and the
    * manager a BaseFlexLayoutManager.
    */
   @Override
   protected void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      if (this.getAdapter() != null) {
         SegmentRowAdapter adapter = (SegmentRowAdapter)this.getAdapter();
         if (adapter != null) {
            adapter.cleanAnimations();
            this.getRecycledViewPool().clear();
            ((BaseFlexLayoutManager)this.getLayoutManager()).clearCache();
         }
      }

   }

   /**
    * The four isScrollable methods forward, one to one, to BaseFlexLayoutManager queries and
    * return their results unchanged.
    */
   public boolean isScrollableStart() {
      return ((BaseFlexLayoutManager)this.getLayoutManager()).isReversed();
   }

   public boolean isScrollableEnd() {
      return ((BaseFlexLayoutManager)this.getLayoutManager()).isItemVisible();
   }

   public boolean isScrollableLeading() {
      return ((BaseFlexLayoutManager)this.getLayoutManager()).isFlexWrap();
   }

   public boolean isScrollableTrailing() {
      return ((BaseFlexLayoutManager)this.getLayoutManager()).isLayoutReady();
   }

   /**
    * Does nothing unless a top or left pull has chosen a view. When one has, both the top and left
    * offsets are cleared, and dropping the drawable stops onDraw from painting it.
    */
   public void resetTopRefresh() {
      if (this.topRefreshView != null) {
         // Laying the view out at zero size collapses it until the next pull lays it out again.
         this.topRefreshView.layout(0, 0, 0, 0);
         this.leftPullOffset = 0;
         this.topPullOffset = 0;
         this.topRefreshView = null;
         this.topRefreshDrawable = null;
         this.requestLayout();
      }

   }

   public void resetBottomRefresh() {
      // With a CollectionGridLayoutManager, the rows are shifted back by the accumulated offsets. This
      // must run before the offsets are zeroed below.
      if (this.getLayoutManager() instanceof CollectionGridLayoutManager) {
         this.offsetChildrenVertical(this.bottomPullOffset);
         this.offsetChildrenHorizontal(this.rightPullOffset);
      }

      // The offsets and drawable are cleared only when a push has chosen a view; otherwise they
      // keep their values.
      if (this.bottomRefreshView != null) {
         this.bottomRefreshView.layout(0, 0, 0, 0);
         this.rightPullOffset = 0;
         this.bottomPullOffset = 0;
         this.bottomRefreshView = null;
         this.bottomRefreshDrawable = null;
         this.requestLayout();
      }

   }

   /**
    * View.draw calls onDraw before dispatchDraw, so the rows are painted over these snapshots. The
    * snapshots show only where the pull methods have moved the content away.
    */
   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (this.topRefreshDrawable != null) {
         this.topRefreshDrawable.draw(canvas);
      }

      if (this.bottomRefreshDrawable != null) {
         this.bottomRefreshDrawable.draw(canvas);
      }

   }

   @Override
   public void setTouchEventListener(TouchListener listener) {
      this.touchEventListener = listener;
   }

   /**
    * Each call adds another scroll handler, and only the newest one is kept for reset() to remove.
    * Events go out as names: onScrollStart on the first movement after a touch-down, onScrolling
    * on every movement, and onScrollEnd when an active scroll goes idle. For example, down, then
    * dy 8, then dy 5, then idle fires onScrollStart, onScrolling, onScrolling, onScrollEnd. The
    * listener must be a CollectionView.
    */
   public void setScrollEventListener(PullRefreshRecyclerView.ScrollEventListener listener) {
      this.scrollEventListener = listener;
      RecyclerView.OnScrollListener handler = new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (PullRefreshRecyclerView.this.scrollEventListener == null) {
               return;
            }

            // Only state 0 (idle) matters here, and it ends a scroll only if one was reported as
            // running.
            switch(newState) {
            case 0:
               if (PullRefreshRecyclerView.this.scrolling) {
                  PullRefreshRecyclerView.this.scrolling = false;
                  ((CollectionView)PullRefreshRecyclerView.this.scrollEventListener).fireScrollEvent("onScrollEnd");
               }
               break;
            default:
               break;
            }
         }

         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // With a CollectionGridLayoutManager, only movement along its scroll orientation counts: dx
            // when the orientation is 1, dy otherwise. Other managers count movement on either
            // axis.
            if (PullRefreshRecyclerView.this.getLayoutManager() instanceof CollectionGridLayoutManager) {
               CollectionGridLayoutManager manager = (CollectionGridLayoutManager)PullRefreshRecyclerView.this.getLayoutManager();
               if (manager.orientation() == 1) {
                  // onScrollStart fires at most once per touch, because it clears
                  // awaitingScrollStart; movement from a fling with no new touch-down fires only
                  // onScrolling.
                  if (dx != 0
                     && PullRefreshRecyclerView.this.awaitingScrollStart
                     && !PullRefreshRecyclerView.this.scrolling) {
                     PullRefreshRecyclerView.this.awaitingScrollStart = false;
                     ((CollectionView)PullRefreshRecyclerView.this.scrollEventListener).fireScrollEvent("onScrollStart");
                  }

                  if (dx != 0) {
                     PullRefreshRecyclerView.this.scrolling = true;
                     ((CollectionView)PullRefreshRecyclerView.this.scrollEventListener).fireScrollEvent("onScrolling");
                  }
               } else {
                  if (dy != 0
                     && PullRefreshRecyclerView.this.awaitingScrollStart
                     && !PullRefreshRecyclerView.this.scrolling) {
                     PullRefreshRecyclerView.this.awaitingScrollStart = false;
                     ((CollectionView)PullRefreshRecyclerView.this.scrollEventListener).fireScrollEvent("onScrollStart");
                  }

                  if (dy != 0) {
                     PullRefreshRecyclerView.this.scrolling = true;
                     ((CollectionView)PullRefreshRecyclerView.this.scrollEventListener).fireScrollEvent("onScrolling");
                  }
               }
            } else {
               if ((dy != 0 || dx != 0)
                  && PullRefreshRecyclerView.this.awaitingScrollStart
                  && !PullRefreshRecyclerView.this.scrolling) {
                  PullRefreshRecyclerView.this.awaitingScrollStart = false;
                  ((CollectionView)PullRefreshRecyclerView.this.scrollEventListener).fireScrollEvent("onScrollStart");
               }

               if (dy != 0 || dx != 0) {
                  PullRefreshRecyclerView.this.scrolling = true;
                  ((CollectionView)PullRefreshRecyclerView.this.scrollEventListener).fireScrollEvent("onScrolling");
               }
            }

         }
      };
      // The handler is added on top of any earlier ones rather than replacing them.
      this.scrollEventsHandler = handler;
      this.addOnScrollListener(handler);
   }

   /**
    * Offers the touch to the docked header before the list. If the header consumes it, the list
    * and the scroll-event bookkeeping never see the event.
    */
   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      boolean handled;
      // The hit test uses this view's scroll position. For a header laid out at top -60 with
      // height 100 and a scroll of 0, a touch at y 20 hits it and is shifted by 60 to y 80 in the
      // header's coordinates.
      if (this.headerView != null && this.headerVisible) {
         int scrolledX = (int)event.getX() + this.getScrollX();
         int scrolledY = (int)event.getY() + this.getScrollY();
         Rect childRect = new Rect();
         this.headerView.getHitRect(childRect);
         if (childRect.contains(scrolledX, scrolledY)) {
            float offsetX = (float)(this.getScrollX() - this.headerView.getLeft());
            float offsetY = (float)(this.getScrollY() - this.headerView.getTop());
            event.offsetLocation(offsetX, offsetY);
            // The offset is reversed straight after dispatch, so a declined event reaches
            // RecyclerView with its original coordinates.
            handled = this.headerView.dispatchTouchEvent(event);
            event.offsetLocation(-offsetX, -offsetY);
            // A handled release also invalidates this view, so the header's pressed look is
            // redrawn.
            if (handled) {
               if (event.getAction() == 1) {
                  this.invalidate();
               }

               return handled;
            }
         }
      }

      // Scroll-event bookkeeping runs after the list has handled the touch: a down starts waiting
      // for movement.
      handled = super.dispatchTouchEvent(event);
      if (this.scrollEventListener == null) {
         return handled;
      } else {
         switch(event.getAction()) {
         case 0:
            this.awaitingScrollStart = true;
            break;
         case 1:
         case 3:
            // On up or cancel, onScrollTouchReleased fires only if this touch produced an
            // onScrollStart. A tap with no movement leaves awaitingScrollStart true and fires
            // nothing.
            if (this.scrollEventListener != null && !this.awaitingScrollStart) {
               ((CollectionView)this.scrollEventListener).fireScrollEvent("onScrollTouchReleased");
            }
            break;
         default:
            break;
         }

         return handled;
      }
   }

   public void setDragDropListener(CollectionView.Controller listener) {
      this.dragDropListener = listener;
   }

   @Override
   public String getWidgetName() {
      return "KonyCollectionView";
   }

   static {
      int[] states = new int[]{16842913};
      SELECTED_STATE = states;
      states = new int[1];
      states[0] = 16842908;
      ENABLED_STATE = new int[]{16842910};
      PRESSED_STATE = new int[]{16842919};
   }

   /**
    * Holds no methods; any implementation must also implement CollectionView.SectionProvider,
    * because it is cast to that type.
    */
   public interface DockingListener {
   }

   /**
    * Holds no methods; any implementation must be a CollectionView, because the scroll handlers
    * cast it to that type.
    */
   public interface ScrollEventListener {
   }
}
