/*
 * Lays out child views at pixel frames stored in their FlexLayoutParams and sizes the container
 * from tagged size specs. SizeSpec packs each spec into the bit pattern of a double, with a unit
 * tag in two of its mantissa bits, and resolves it to pixels. onMeasure sizes the container
 * (measureSelf, or measureContent when it scrolls), rebuilds the drawing groups and runs the
 * CallbackHelper chosen by flexDirection; onLayout then places each child at its frame. In scroll
 * mode, createScrollView wraps the container in the inner ScrollContainer, which shares
 * needsMeasure, the scroll settings and the gesture detectors with it and reports scroll events.
 * Scroll requests are recorded as pending and replayed by a pre-draw hook, so they can be issued
 * before the view has a size. setFlexParams must run before the first measure, and
 * setScrollContainerMode before createScrollView.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Vector;

public class FlexLayout extends ViewGroup implements ChildSource, MarginAware, WeightedWidget, ClockSource, BooleanProbe, CameraLifecycle {

    /**
     * Unit tags kept in bits 28 and 29 of a size spec's long. UNIT_PIXEL sets both bits, so it
     * also serves as the mask that applyUnit, getUnitType and getSizeValue use. A spec with
     * neither bit set is untagged and takes the container's unit when it is resolved.
     */
    private static final int SetSpecMode_BOX = 0x10000000;
    private static final int SetSpecMode_PERCENT = 0x20000000;
    private static final int SetSpecMode_UNIT_PIXEL = 0x30000000;

    public static class SizeSpec {
        public static long PERCENT_UNIT = (long) FlexLayout.SetSpecMode_PERCENT;
        /**
         * 200 tagged as BOX, which resolveSize treats as dp and converts through Skin.dpToPx.
         */
        public static long DEFAULT_SIZE = applyUnit(Double.doubleToLongBits(200.0), (long) FlexLayout.SetSpecMode_BOX);
        public static int counter = 0;

        /**
         * Clears the two tag bits of the double's bit pattern and ORs in the tag bits of unit; any
         * other bits of unit are dropped. The tag bits lie in the low mantissa, so a whole number
         * below 2^23 has them at zero and comes back exactly from getSizeValue. A fractional
         * percentage loses whatever those two bits held.
         */
        private static long applyUnit(long size, long unit) {
            return size & (~((long) FlexLayout.SetSpecMode_UNIT_PIXEL)) | (unit & ((long) FlexLayout.SetSpecMode_UNIT_PIXEL));
        }

        /**
         * Builds a spec from a number already in script form. A Double is rounded to a whole value
         * and an Integer is used as is; both get the given unit tag. A NaN Double, or any other
         * type, leaves the unset spec.
         */
        public static long toSizeSpec(Object obj, long unit) {
            long spec = 9221120237041090560L;
            if (obj instanceof Double) {
                if (!((Double)obj).isNaN()) {
                    obj = (double) Math.round(((Double)obj).doubleValue());
                    spec = Double.doubleToLongBits(((Double) obj).doubleValue());
                    spec = applyUnit(spec, unit);
                }
            } else if (obj instanceof Integer) {
                spec = Double.doubleToLongBits(((Integer) obj).doubleValue());
                spec = applyUnit(spec, unit);
            }

            return spec;
        }

        /**
         * Parses a script size value. Undefined, null and Lua nil give the unset spec. Plain
         * numbers are stored untagged. Strings may end in "dp", "%" or "px". A string that
         * CommonUtil.convertType cannot convert also gives the unset spec.
         */
        public static long parseSize(Object obj) {
            long spec = 9221120237041090560L;
            if (obj == JSUndefined.jsUndefined || obj == JSNull.jsNull) {
                return spec;
            }

            if (obj instanceof Double) {
                // Rounding means 12.6 is stored as 13 before the spec is built.
                obj = (double) Math.round(((Double) obj).doubleValue());
                spec = Double.doubleToLongBits(((Double) obj).doubleValue());
                // Unit 0 leaves the spec untagged, so resolveSize later applies the container's
                // unit, which is percent by default.
                spec = applyUnit(spec, 0);
            } else if (obj instanceof Integer) {
                spec = Double.doubleToLongBits(((Integer) obj).doubleValue());
                spec = applyUnit(spec, 0);
            } else if (obj == LuaNil.nil) {
                return spec;
            } else {
                // Anything that is not a Double, an Integer or one of the empty markers is cast to
                // String. The suffix checks run on a lower-cased copy, so "20DP" and "20dp" parse
                // alike.
                String output = ((String) obj).toLowerCase();
                if (output.endsWith("dp")) {
                    // Strips the two-letter suffix and converts the rest; a null result keeps the
                    // unset spec. "16dp" becomes 16 tagged BOX, which resolveSize turns into
                    // pixels with Skin.dpToPx.
                    obj = CommonUtil.convertType(output.substring(0, output.length() - 2), 1);
                    if (obj != null) {
                        obj = (double) Math.round(((Double) obj).doubleValue());
                        spec = Double.doubleToLongBits(((Double) obj).doubleValue());
                        spec = applyUnit(spec, (long) FlexLayout.SetSpecMode_BOX);
                    }
                } else if (output.endsWith("%")) {
                    obj = CommonUtil.convertType(output.substring(0, output.length() - 1), 1);
                    if (obj != null) {
                        // Percentages are not rounded: "33.5%" keeps 33.5 and is tagged PERCENT.
                        obj = ((Double) obj).doubleValue();
                        spec = Double.doubleToLongBits(((Double) obj).doubleValue());
                        spec = applyUnit(spec, (long) FlexLayout.SetSpecMode_PERCENT);
                    }
                } else if (output.endsWith("px")) {
                    obj = CommonUtil.convertType(output.substring(0, output.length() - 2), 1);
                    if (obj != null) {
                        obj = (double) Math.round(((Double) obj).doubleValue());
                        spec = Double.doubleToLongBits(((Double) obj).doubleValue());
                        // A "px" value is tagged UNIT_PIXEL, and resolveSize returns it without
                        // scaling.
                        spec = applyUnit(spec, (long) FlexLayout.SetSpecMode_UNIT_PIXEL);
                    }
                } else {
                    // With no suffix, the original object, not the lower-cased copy, is converted
                    // and stored untagged like a plain number.
                    obj = CommonUtil.convertType(obj, 1);
                    if (obj != null) {
                        obj = (double) Math.round(((Double) obj).doubleValue());
                        spec = Double.doubleToLongBits(((Double) obj).doubleValue());
                        spec = applyUnit(spec, 0);
                    }
                }
            }

            return spec;
        }

        /**
         * Returns only the tag bits: 0 for an untagged spec, or one of the three SetSpecMode
         * values.
         */
        public static long getUnitType(long spec) {
            return spec & ((long) FlexLayout.SetSpecMode_UNIT_PIXEL);
        }

        /**
         * Clears the tag bits so the remaining bits are read back as the stored double.
         */
        private static long getSizeValue(long sizeSpec) {
            return sizeSpec & (~((long) FlexLayout.SetSpecMode_UNIT_PIXEL));
        }

        /**
         * Turns a spec into pixels. Two sentinel spec values return -1 and -2 before any decoding.
         * Otherwise the stored double is read and an untagged spec borrows unit. BOX values are
         * truncated to int and passed through Skin.dpToPx, PERCENT values take that share of the
         * reference size, and pixel values pass through unchanged; the result is rounded. Example:
         * a PERCENT spec of 50 with a reference of 1080 gives 50 * 1080 / 100 = 540.
         */
        public static long resolveSize(long sizeSpec, long unit, int measureSpec) {
            if (sizeSpec == 0x7fffffffL) {
                return -1;
            }

            if (sizeSpec == -2147483648L) {
                return -2;
            }

            double size = Double.longBitsToDouble(getSizeValue(sizeSpec));
            // A spec whose stored double is NaN resolves to the unset spec value rather than to a
            // pixel size.
            if (Double.isNaN(size)) {
                return 9221120237041090560L;
            }

            long unitType = getUnitType(sizeSpec);
            if (unitType == 0) {
                unitType = unit;
            }

            if (unitType == ((long)FlexLayout.SetSpecMode_BOX)) {
                size = com.solvavo.api.ui.Skin.dpToPx((int) size);
            } else if (unitType == ((long)FlexLayout.SetSpecMode_PERCENT)) {
                // MeasureSpec.getSize keeps only the low 30 bits, so the plain pixel sizes that
                // callers here pass come through as is. A reference of 0 makes every percentage 0.
                size = size * View.MeasureSpec.getSize(measureSpec) / 100.0;
            }

            return Math.round(size);
        }
    }

    /**
     * Resolved pixel geometry of one child: its position in the parent's coordinates, its margins
     * and its size. onLayout places each child at left and top with width and height, and
     * measureContent and computeGridSize sum these values.
     */
    public static class FlexFrame {
        public int left;
        public int top;
        public int marginLeft;
        public int marginTop;
        public int marginRight;
        public int marginBottom;
        public int width;
        public int height;

        /**
         * Field-by-field copy, so a copied FlexLayoutParams does not share its frame with the
         * source.
         */
        public FlexFrame(FlexFrame frame) {
            this.left = frame.left;
            this.top = frame.top;
            this.marginLeft = frame.marginLeft;
            this.marginTop = frame.marginTop;
            this.marginRight = frame.marginRight;
            this.marginBottom = frame.marginBottom;
            this.width = frame.width;
            this.height = frame.height;
        }

        public FlexFrame() {
        }
    }

    /**
     * Unresolved counterpart of FlexFrame. It holds size specs, including the min and max limits,
     * rather than pixels.
     */
    public static class FlexFrameSpec {

        public long leftSpec;
        public long topSpec;
        public long marginLeftSpec;
        public long marginTopSpec;
        public long marginRightSpec;
        public long marginBottomSpec;
        public long widthSpec;
        public long heightSpec;
        public long minWidthSpec;
        public long minHeightSpec;
        public long maxWidthSpec;
        public long maxHeightSpec;

        public FlexFrameSpec(FlexFrameSpec flexFrame) {
            this.leftSpec = flexFrame.leftSpec;
            this.topSpec = flexFrame.topSpec;
            this.marginLeftSpec = flexFrame.marginLeftSpec;
            this.marginTopSpec = flexFrame.marginTopSpec;
            this.marginRightSpec = flexFrame.marginRightSpec;
            this.marginBottomSpec = flexFrame.marginBottomSpec;
            this.widthSpec = flexFrame.widthSpec;
            this.heightSpec = flexFrame.heightSpec;
            this.minWidthSpec = flexFrame.minWidthSpec;
            this.minHeightSpec = flexFrame.minHeightSpec;
            this.maxWidthSpec = flexFrame.maxWidthSpec;
            this.maxHeightSpec = flexFrame.maxHeightSpec;
        }

        public FlexFrameSpec() {
        }
    }

    /**
     * Per-child layout input. Every spec starts as the unset value, so only the properties a
     * script sets take part in layout. A groupIndex of -1 places the child in drawing group 1 (see
     * rebuildChildIndexGroups). pivotX and pivotY default to 0.5 and are passed to
     * ViewTransformUtil.setPivot on each measure and layout.
     */
    public static class FlexLayoutParams extends LayoutParams {
        public long widthSpec = 9221120237041090560L;
        public long heightSpec = 9221120237041090560L;
        public long leftSpec = 9221120237041090560L;
        public long topSpec = 9221120237041090560L;
        public long rightSpec = 9221120237041090560L;
        public long bottomSpec = 9221120237041090560L;
        public long centerXSpec = 9221120237041090560L;
        public long centerYSpec = 9221120237041090560L;
        public long minWidthSpec = 9221120237041090560L;
        public long minHeightSpec = 9221120237041090560L;
        public int groupIndex = -1;
        public long maxWidthSpec = 9221120237041090560L;
        public long maxHeightSpec = 9221120237041090560L;
        public long contentWidthSpec = 9221120237041090560L;
        public long contentHeightSpec = 9221120237041090560L;

        public short columnStart = 0;
        public short columnEnd = 0;
        public short rowStart = 0;
        public short rowEnd = 0;

        public long gutterXSpec = 9221120237041090560L;
        public long gutterYSpec = 9221120237041090560L;
        /** Margins and paddings of the child in the container (the grid flow's offsets). */
        public long marginLeftSpec = 9221120237041090560L;
        public long marginTopSpec = 9221120237041090560L;
        public long marginRightSpec = 9221120237041090560L;
        public long marginBottomSpec = 9221120237041090560L;
        public long paddingLeftSpec = 9221120237041090560L;
        public long paddingTopSpec = 9221120237041090560L;
        public long paddingRightSpec = 9221120237041090560L;
        public long paddingBottomSpec = 9221120237041090560L;
        public float pivotX = 0.5F;
        public float pivotY = 0.5F;

        /**
         * Copies the position, size, limit and content specs, groupIndex and the pivots. frame and
         * flexFrame are deep-copied, while the layout change listener is shared. The grid columns
         * and rows, the gutters, and the margin and padding specs are not copied, so they keep
         * their defaults in the new object.
         */
        public FlexLayoutParams(FlexLayoutParams params) {
            super((LayoutParams)params);
            this.widthSpec = params.widthSpec;
            this.heightSpec = params.heightSpec;
            this.leftSpec = params.leftSpec;
            this.topSpec = params.topSpec;
            this.rightSpec = params.rightSpec;
            this.bottomSpec = params.bottomSpec;
            this.centerXSpec = params.centerXSpec;
            this.centerYSpec = params.centerYSpec;
            this.minWidthSpec = params.minWidthSpec;
            this.minHeightSpec = params.minHeightSpec;
            this.maxWidthSpec = params.maxWidthSpec;
            this.maxHeightSpec = params.maxHeightSpec;
            this.groupIndex = params.groupIndex;
            this.maxWidthSpec = params.maxWidthSpec;
            this.maxHeightSpec = params.maxHeightSpec;
            this.contentWidthSpec = params.contentWidthSpec;
            this.contentHeightSpec = params.contentHeightSpec;
            this.pivotX = params.pivotX;
            this.pivotY = params.pivotY;
            if (params.frame != null) {
                this.frame = new FlexFrame(params.frame);
            }

            if (params.flexFrame != null) {
                this.flexFrame = new FlexFrameSpec(params.flexFrame);
            }

            this.layoutChangeListener = params.layoutChangeListener;
        }

        /**
         * Width and height are the plain ViewGroup values; every spec stays unset and frame stays
         * null, and onLayout skips a child whose frame is null.
         */
        public FlexLayoutParams(int w, int h) {
            super(w, h);
        }

        /**
         * Pixel frame computed by layout. When it is null, onLayout and measureContent skip the
         * child.
         */
        public FlexFrame frame;
        public FlexFrameSpec flexFrame;
        /**
         * Notified through detachChild; measureSelf calls it for the container's own params after
         * recording its frame.
         */
        public LayoutChangeListener layoutChangeListener;

        public void setLayoutChangeListener(LayoutChangeListener layoutChangeListener) {
            this.layoutChangeListener = layoutChangeListener;
        }
    }

    /**
     * Drawing-order table: maps a group key to a list of child indices in child order.
     * rebuildChildIndexGroups builds it and getChildDrawingOrder reads it.
     */
    public SparseArray<SparseIntArray> childIndexGroups = new SparseArray();

    /**
     * Unit applied to this container's untagged specs and to its scroll offsets. It is percent
     * unless setScrollUnit changes it.
     */
    private long unit = (long)SetSpecMode_PERCENT;

    /**
     * Detectors are keyed first by the caller's id and then by an insertion key; both touch paths
     * feed every entry.
     */
    private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<SparseArray<GestureDetector>>();
    private SparseArray<SparseArray<ScaleGestureDetector>> scaleGestureDetectors = new SparseArray<SparseArray<ScaleGestureDetector>>();
    private boolean clipChildren = true;
    protected Rect contentPadding = null;
    /**
     * Selects the CallbackHelper used for measuring and for reverse layout, and the content-size
     * rule in measureContent. The value 4 switches measureContent to grid sizing.
     */
    protected int flexDirection = 1;

    protected Drawable normalDrawable;
    protected Drawable focusDrawable;

    protected FlexLayoutParams flexParams;
    protected boolean fitWidth;
    protected boolean fitHeight;
    private LayoutCallback layoutCallback;

    protected com.solvavo.api.ui.Skin normalSkin = null;

    private String accessibilityText = null;
    private boolean accessibilityHide = false;
    protected com.solvavo.api.ui.Skin focusSkin = null;
    /**
     * Set by applyBackgroundOnce, so repeated calls skip applyBackground until resetBackground
     * clears it.
     */
    boolean backgroundApplied = false;
    /**
     * The scroll settings below are pushed to the scroll view by their setters when it exists, and
     * applied by createScrollView when it is built later.
     */
    private boolean scrollContainer = false;
    private boolean scrollingEnabled = true;
    private boolean bounces = true;
    private boolean horizontalBounces = true;
    private boolean verticalBounces = true;
    private int overScrollX = 1;
    private int overScrollY = 1;

    /**
     * Set by the add and remove helpers. The next rebuildChildIndexGroups clears the drawing
     * groups and rebuilds them from the current children.
     */
    public boolean childrenChanged;

    private RippleBuilder rippleBackground;
    private Handler handler;
    private int originalLayerType;

    /**
     * Layout modes set by setReverseDirection. The two reversed modes make onLayout (or
     * ScrollContainer.onLayout) run a reverse pass first. They also make measureSelf skip
     * detachChild and make the pre-draw hook skip its default edge scroll.
     */
    private static final int Flex_LayoutMode_Linear = 0;
    private static final int Flex_LayoutMode_Linear_Rev = 1;
    private static final int Flex_LayoutMode_Lineartop = 2;
    private static final int Flex_LayoutMode_LinearTopRev = 3;
    /**
     * Starts true and is set again by forceLayout; only ScrollContainer.onMeasure clears it. While
     * it is false, a FlexLayout child of another FlexLayout reuses its LayoutParams width and
     * height in measureSelf. In that state onMeasure also skips the callback measure, unless in
     * scroll mode.
     */
    private boolean needsMeasure = true;

    private boolean scrollPositionEnabled = false;
    public com.solvavo.api.ui.BlurOverlay blurView = null;
    /**
     * When this is 1, the next dispatchDraw marks the blur view as not drawn and resets this field
     * to 0.
     */
    public int blurPending;
    /**
     * A visible, non-template modal container is registered with the form during drawing-order
     * queries. While AccessibilityFocus.modalActive is set, it is one of the few views that still
     * accept accessibility actions.
     */
    public boolean modal = false;

    private PullToRefreshView pullToRefreshView = null;
    public boolean pullToRefreshEnabled = false;

    private StateHandler customScrollListener;

    // Translated strings for pull to refresh
    private String pullToRefreshText = null;
    private String releaseToRefreshText = null;
    private String pushToRefreshText = null;
    private String loadingText = null;

    // Pull to refresh and push to refresh skins
    private com.solvavo.api.ui.Skin pullSkin = null;
    private com.solvavo.api.ui.Skin pushSkin = null;

    /**
     * Chooses how getComputedPadding reads contentPadding: as pixels when true, otherwise as
     * percentages of the container width.
     */
    private boolean inPixels = false;
    private Rect computedPadding = null;
    public boolean accessibilityChildrenHidden = false;

    boolean fromAppLevelWidget = false;

    private int layoutMode = Flex_LayoutMode_Linear;
    private ScrollContainer scrollView = null;
    /**
     * 1 is horizontal, 2 vertical and 3 both directions. setScrollingEnabled(false) writes 4,
     * which measureContent and scrollByPage handle alongside the others.
     */
    private int scrollDirection = FlexLayout.SetParam_ScrollDirection_Horizontal;
    private int savedScrollDirection = FlexLayout.SetParam_ScrollDirection_Horizontal;
    private static final int SetParam_ScrollDirection_Horizontal = 1;
    private static final int SetParam_ScrollDirection_Vertical = 2;
    private static final int SetParam_ScrollDirection_Horizontal_Both_Directions = 3;
    private boolean horizontalScrollBarEnabled = true;
    private boolean verticalScrollBarEnabled = true;
    private boolean scrollEnabled = false;

    /**
     * The last scroll request, kept so the pre-draw hook can replay it once sizes exist. 0 means
     * no request, and the hook resets it to 0 when it removes itself.
     */
    private int pendingScrollType;
    private int pendingScrollValue;
    private View pendingScrollWidget;
    private boolean fadingEdgeEnabled = true;
    private int fadingEdgeLength = com.solvavo.api.ui.Skin.dpToPx(12);
    private boolean fadingEdgeLengthSet = false;
    private static final int PendingScrollType_EdgeScroll = 1;
    private static final int PendingScrollType_PageScroll = 2;
    private static final int PendingScrollType_ToChild = 3;
    private static final int PendingScrollType_ToOffset = 4;

    /**
     * False until the pre-draw hook has run once. While it is false, scroll requests run inline
     * with a direct scrollTo. After that they are posted to the scroll view, and edge and page
     * scrolls animate.
     */
    private boolean preDrawing = false;

    private LinearLayout.LayoutParams defaultLayoutParams;
    private static final int[] NOT_ENABLED_STATE_SET = {-16842910};
    private StateListDrawable stateDrawable;
    /**
     * The last array given to setMargins, reused by ensureMinHeight.
     */
    private int[] margins;
    /**
     * Visibility as last set through applyVisibility. createScrollView copies it to the scroll
     * view, and getChildDrawingOrder reads it for its modal checks.
     */
    private int visibility = View.VISIBLE;
    private boolean firstLayout = true;
    private ColorStateList tintColors;
    InputMethodManager inputMethodManager = null;
    private boolean scrolling = false;
    private boolean touchActive = false;
    private boolean smoothScroll = false;
    private ScrollEventListener scrollListener;

    private long scrollOffsetX;
    private long scrollOffsetY;
    private StateStore stateListener;
    private TouchListener segTouchListener;
    /**
     * When not -1, it replaces the reference size for resolving the height spec in measureSelf and
     * in the scroll view's onMeasure. It also stops an EXACTLY height from overriding the result.
     */
    private int heightOverride = -1;
    private boolean userScrolling = false;

    private boolean template = false;
    private boolean fromBottomSheet = false;
    private boolean tabContent = false;
    private boolean autogrow = false;
    private boolean widthFromContent = false;
    private boolean heightFromContent = false;
    private ScrollPositionListener scrollPositionListener;
    ViewGroup rootView = null;
    /**
     * Set while a keyboard-driven position update is in progress. It blocks further registrations
     * of globalLayoutListener until a delayed run clears it.
     */
    boolean scrollPending = false;
    /**
     * lastKeyboardHeight keeps the height already reported, so the same keyboard size does not
     * trigger twice.
     */
    int keyboardHeight = 0, lastKeyboardHeight = 0;

    /**
     * Registered on rootView by ScrollContainer.scrollTo and requestChildRectangleOnScreen. Each
     * run notifies the position listener at once and again after 100 ms, then unregisters itself
     * and clears scrollPending. If the keyboard height is 0 or less, an extra 100 ms run also
     * zeroes keyboardHeight. Without a scroll view, it only unregisters.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if(FlexLayout.this.scrollPositionEnabled && FlexLayout.this.scrollPositionListener != null) {
                if(FlexLayout.this.scrollView == null) {
                    if(rootView != null && rootView.getViewTreeObserver().isAlive()) {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                    }
                    return;
                }
                FlexLayout.this.scrollPositionListener.onPositionChanged();
                keyboardHeight = getKeyboardHeight();

                if((int) (keyboardHeight) <= 0) {
                    ((FrameLayout) scrollView).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FlexLayout.this.scrollPositionListener.onPositionChanged();
                            scrollPending = false;
                            keyboardHeight = 0;
                        }
                    }, 100);
                }
                ((FrameLayout) scrollView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FlexLayout.this.scrollPositionListener.onPositionChanged();
                        if(rootView != null && rootView.getViewTreeObserver().isAlive()) {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                        }
                        scrollPending = false;
                    }
                }, 100);
            }
        }
    };

    /**
     * When this list is non-empty outside scroll mode, onTouchEvent hands every event to these
     * listeners and consumes it, skipping the default handling.
     */
    Vector<TouchListener> segListeners = null;
    public boolean accessibilityInteractive = false;

    /**
     * Constructor, pass in the context used by the activity.
     *
     * @param context - the context wherein this view is being used
     */
    public FlexLayout(Context context) {
        // The activity context must be an AppCompatActivity, because its content view becomes
        // rootView for the keyboard height checks. The pre-draw hook is installed here, so pending
        // scroll requests are replayed before the first draw. Custom drawing order is enabled so
        // that getChildDrawingOrder is consulted. The wrap-content LinearLayout params are the
        // ones createScrollView gives the scroll view.
        super(context);
        this.addPreDrawListener();
        this.setChildrenDrawingOrderEnabled(true);
        this.defaultLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        originalLayerType = this.getLayerType();
        rootView = (ViewGroup) ((AppCompatActivity) KonyMain.getActContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        inputMethodManager = (InputMethodManager) ((AppCompatActivity) KonyMain.getActContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
        blurPending = 0;
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1 && KonyMain.targetSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);// always left-to-right
        }

    }

    /**
     * Adds a pre-draw hook that applies the clipping flag and replays the pending scroll request.
     * preDrawing is held false during the replay, so the request runs inline, and is set true
     * afterwards. With no pending request and a non-reversed mode, it falls back to
     * requestEdgeScroll with the current pendingScrollValue. That value is 0 on a fresh container,
     * so scrollToEdge goes to (0, 0).
     */
    private void addPreDrawListener() {
        this.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        boolean clip = isClipChildren();
                        applyClipping(clip);

                        preDrawing = false;
                        if (pendingScrollType == PendingScrollType_EdgeScroll) {
                            requestEdgeScroll(pendingScrollValue);
                        } else if (pendingScrollType == PendingScrollType_PageScroll) {
                            requestPageScroll(pendingScrollValue);
                        } else if (pendingScrollType == PendingScrollType_ToChild) {
                            scrollToChild(pendingScrollWidget, smoothScroll);
                        } else if (pendingScrollType == PendingScrollType_ToOffset) {
                            scrollToOffset((long) scrollOffsetX, (long) scrollOffsetY, smoothScroll);
                        } else if (layoutMode != Flex_LayoutMode_Linear_Rev && layoutMode != Flex_LayoutMode_LinearTopRev) {
                            requestEdgeScroll(pendingScrollValue);
                        }
                        preDrawing = true;

                        ViewTreeObserver o = getViewTreeObserver();

                        // With KonyMain.keepPreDrawHook set the listener stays registered until the first layout has run.
                        if (KonyMain.keepPreDrawHook) {
                            // Removal also resets pendingScrollType. While the hook stays
                            // registered, a request recorded during this pass, including the
                            // fallback edge scroll, is replayed on the next draw.
                            if (!firstLayout) {
                                o.removeOnPreDrawListener(this);
                                pendingScrollType = 0;
                            }
                        } else {
                            o.removeOnPreDrawListener(this);
                            pendingScrollType = 0;
                        }

                        return true;
                    }
                });
    }

    /**
     * In scroll mode, only a false flag is applied to this view itself; the scroll view then
     * applies the flag to itself and to its parent. Otherwise the parent is adjusted first, then
     * this view.
     */
    private void applyClipping(boolean clip) {
        if (scrollContainer) {
            if (!clip) {
                this.setClipChildren(clip);
                this.setClipToPadding(clip);
            }

            ViewParent parent = this.getParent();
            if (parent instanceof ScrollContainer) {
                ScrollContainer scrollContainer = (ScrollContainer) parent;
                scrollContainer.applyClipping(clip);
            }
        } else {
            applyClippingToParent(this.getParent(), clip);
            this.setClipChildren(clip);
            this.setClipToPadding(clip);
        }
    }

    /**
     * Turning clipping off always reaches a ViewGroup parent, so children may draw outside this
     * view's bounds. Turning it on is skipped when isParentClipping or hasClippingChild reports
     * true. A parent that is not a ViewGroup is ignored.
     */
    private void applyClippingToParent(ViewParent viewParent, boolean clip) {
        if (viewParent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) viewParent;
            if (!clip) {
                viewGroup.setClipChildren(clip);
            } else {
                // if flex child of a parent has clip false, then there is no
                // need for setting this to true
                if (!isParentClipping(viewGroup) && !hasClippingChild(viewGroup)) {
                    viewGroup.setClipChildren(clip);
                }
            }
        }
    }

    /**
     * Returns true when a FlexLayout has its own clip flag off, or, on API levels above 17, when a
     * non-flex group already clips. On older levels a non-flex group gives false.
     */
    private boolean isParentClipping(ViewGroup viewGroup) {
        if (viewGroup instanceof FlexLayout) {
            FlexLayout flexParent = (FlexLayout) viewGroup;
            if (!flexParent.isClipChildren()) {
                return true;
            }
        } else if (KonyMain.sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (viewGroup.getClipChildren()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any direct child is a FlexLayout with clipping off, or, above API 17, a
     * ScrollContainer whose clipChildren is off. Other child types do not count.
     */
    private boolean hasClippingChild(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof FlexLayout) {
                FlexLayout flexChild = (FlexLayout) child;
                if (!flexChild.isClipChildren()) {
                    return true;
                }
            } else if (child instanceof ScrollContainer) {
                if (KonyMain.sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((ScrollContainer) child).getClipChildren()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sizes the container outside scroll mode. When needsMeasure is false and the parent is a
     * FlexLayout, it reuses the LayoutParams width and height that getChildBounds stored from the
     * last measure. Otherwise the size comes from the width and height specs, with theme defaults
     * for unset specs.
     */
    private void measureSelf(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup parent = (ViewGroup) this.getParent();
        if (needsMeasure || !(parent instanceof FlexLayout)) {

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int width = 0;
            int height = 0;

            // A FlexLayout parent passes the frame size with no mode bits (see getChildBounds), so
            // the spec is resolved against that size; only an EXACTLY spec is taken as is.
            if (parent instanceof FlexLayout) {
                // already handled by flex
                if (widthMode != MeasureSpec.EXACTLY) {
                    width = (int) SizeSpec.resolveSize(flexParams.widthSpec, unit, widthSize);
                } else {
                    width = widthSize;
                }
                if (heightMode != MeasureSpec.EXACTLY) {
                    height = (int) SizeSpec.resolveSize(flexParams.heightSpec, unit, heightSize);
                } else {
                    height = heightSize;
                }
            } else {
                // An unset width falls back to the theme spec from getElapsedMillis, resolved
                // against the offered width.
                if (flexParams.widthSpec == 9221120237041090560L) {
                    width = (int) SizeSpec.resolveSize(getElapsedMillis(), unit, widthSize);
                } else {
                    width = (int) SizeSpec.resolveSize(flexParams.widthSpec, unit, widthSize);
                }

                // An unset height falls back to the theme spec from getStartTime. Like other
                // non-template heights, its percentage is taken of the offered width.
                if (flexParams.heightSpec == 9221120237041090560L) {
                    height = (int) SizeSpec.resolveSize(getStartTime(), unit, widthSize);
                    if (autogrow && (fromAppLevelWidget || template || widthFromContent || heightFromContent || tabContent)) {
                        // The width is published first, so the measured width is already set when
                        // callback.measureHeight runs.
                        setMeasuredDimension(width, height);
                        CallbackHelper callback = CallbackHelper.forDirection(this.flexDirection);
                        height = callback.measureHeight(this, height);
                    }
                } else if (heightOverride != -1) {
                    // With a height override, the override is the reference size for a percent
                    // height.
                    height = (int) SizeSpec.resolveSize(flexParams.heightSpec, unit, heightOverride);
                } else if (template) {
                    if (flexParams.heightSpec != 9221120237041090560L) {
                        long mode = SizeSpec.getUnitType(flexParams.heightSpec);
                        if (mode != SetSpecMode_PERCENT && (mode != 0L || unit != SetSpecMode_PERCENT)) {
                            // Only percent specs read the reference size, so the heightOverride
                            // passed here, -1 unless set, is not used.
                            height = (int) SizeSpec.resolveSize(flexParams.heightSpec, unit, heightOverride);
                        } else {
                            // Height in percent: relative to the screen for bottom sheets, else the template height.
                            if (fromBottomSheet) {
                                height = (int) SizeSpec.resolveSize(flexParams.heightSpec, unit, KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels);
                            } else {
                                // Outside bottom sheets, a percent height is replaced by the theme
                                // template height spec resolved with a reference of 0. That spec
                                // yields a nonzero height only if it is not itself a percentage.
                                height = (int) SizeSpec.resolveSize(ThemeConfig.getSpec("SegUITemplateHeight"), unit, 0);
                            }
                        }
                    }
                } else if (widthFromContent || heightFromContent) {
                    height = (int) SizeSpec.resolveSize(flexParams.heightSpec, unit, heightSize);
                } else {
                    // Percent heights are taken of the width here: a height of 50 with the percent
                    // unit and a width of 1080 gives 540.
                    height = (int) SizeSpec.resolveSize(flexParams.heightSpec, unit, widthSize);
                }
                // Inside a ScrollContentHost, the specs are resolved again against the host's
                // measured width. fitWidth or a vertical host then stretches the width to the
                // offered size, and fitHeight takes an EXACTLY height.
                if (parent instanceof ScrollContentHost) {
                    ScrollContentHost scHost = (ScrollContentHost) parent;
                    scHost.getFooterCount();
                    int parentWidth = parent.getMeasuredWidth();

                    if (flexParams.widthSpec == 9221120237041090560L) {
                        width = (int) SizeSpec.resolveSize(getElapsedMillis(), unit, parentWidth);
                    } else {
                        width = (int) SizeSpec.resolveSize(flexParams.widthSpec, unit, parentWidth);
                    }

                    if (flexParams.heightSpec == 9221120237041090560L) {
                        height = (int) SizeSpec.resolveSize(getStartTime(), unit, parentWidth);
                    } else {
                        height = (int) SizeSpec.resolveSize(flexParams.heightSpec, unit, parentWidth);
                    }

                    if (fitWidth || (scHost.getOrientation() == LinearLayout.VERTICAL)) {
                        // Fill the parent horizontally
                        width = widthSize;
                    }
                    if (fitHeight) {
                        if (heightMode == MeasureSpec.EXACTLY) {
                            // Fill the parent vertically
                            height = heightSize;
                        }
                    }
                } else {
                    // Otherwise an EXACTLY height wins, unless a height override is set or the
                    // container is a template.
                    if (heightOverride == -1) {
                        if (!template) {
                            if (heightMode == MeasureSpec.EXACTLY) {
                                height = heightSize;
                            }
                        }
                    }
                }
                // The resolved size is stored in this container's own frame, which dispatchDraw
                // clips to and getHeaderCount falls back on.
                flexParams.frame.left = this.getLeft();
                flexParams.frame.top = this.getTop();
                flexParams.frame.height = height;
                flexParams.frame.width = width;
                // Non-reversed layouts notify the container's own layout change listener through
                // detachChild(null).
                if (!isVerticalLayout()) {
                    detachChild(null);
                }
            }

            this.setMeasuredDimension(width, height);
            if (KonyMain.sdkVersion >= 11) {
                ViewTransformUtil.setPivot(this, flexParams.pivotX, flexParams.pivotY);
            }

        } else {
            this.setMeasuredDimension(flexParams.width, flexParams.height);
            if (KonyMain.sdkVersion >= 11) {
                ViewTransformUtil.setPivot(this, flexParams.pivotX, flexParams.pivotY);
            }
        }

    }

    /**
     * Sizes the container inside its scroll view. If both explicit content width and height specs
     * are set, they are resolved against the parent's measured size and used directly. Otherwise
     * the content size is gathered from the children's frames per scroll axis, or from grid lines
     * when flexDirection is 4. In that case it is not allowed to be smaller than the parent. The
     * state listener receives the result.
     */
    private void measureContent() {

        int width = 0;
        int height = 0;

        // Both content specs must be set; if only one is, the frames decide both axes.
        if (flexParams.contentWidthSpec != 9221120237041090560L && flexParams.contentHeightSpec != 9221120237041090560L) {
            ViewGroup parent = (ViewGroup) this.getParent();

            width = (int) SizeSpec.resolveSize(flexParams.contentWidthSpec, unit, parent.getMeasuredWidth());
            height = (int) SizeSpec.resolveSize(flexParams.contentHeightSpec, unit, parent.getMeasuredHeight());

            this.setMeasuredDimension(width, height);
            if (stateListener != null) {

                // populate the measured content
                stateListener.updateState("contentMeasuredWidth", width);
                stateListener.updateState("contentMeasuredHeight", height);
            }
            return;
        }

        if (flexDirection == 4) {
            int[] dimension = computeGridSize(height, width);
            width = dimension[0];
            height = dimension[1];
        } else {
            for (int i = 0; i < this.getChildCount(); i++) {
                View v = getChildAt(i);
                FlexLayoutParams params = (FlexLayoutParams) v.getLayoutParams();
                if (params != null && params.frame != null) {
                    if (v.getVisibility() != View.GONE) {
                        FlexFrame frame = params.frame;
                        int right = frame.left + frame.width;
                        int bottom = frame.top + frame.height;

                        // Along a scrolling axis, widths are summed only for direction 2 on the
                        // horizontal axis, and heights only for direction 3 on the vertical axis.
                        // Every other case among directions 1 to 3 takes the furthest frame edge,
                        // as does the non-scrolling axis. Example: vertical scrolling, direction
                        // 3, with three children 100 high and margins of 10 top and bottom gives
                        // 360.
                        switch (scrollDirection) {
                            case FlexLayout.SetParam_ScrollDirection_Horizontal:
                                switch (flexDirection) {
                                    case 1:
                                    case 3:
                                        if (right > width) {
                                            width = right;
                                        }
                                        break;
                                    case 2: {
                                        int w = frame.marginLeft + frame.width + frame.marginRight;
                                        // Only a positive margin-box width is added.
                                        if (w > 0) {
                                            width += w;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                if (bottom > height) {
                                    height = bottom;
                                }
                                break;
                            case FlexLayout.SetParam_ScrollDirection_Vertical:
                                switch (flexDirection) {
                                    case 1:
                                    case 2:
                                        if (bottom > height) {
                                            height = bottom;
                                        }
                                        break;
                                    case 3: {
                                        int h = frame.marginTop + frame.height + frame.marginBottom;
                                        if (h > 0) {
                                            height += h;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                if (right > width) {
                                    width = right;
                                }
                                break;
                            case FlexLayout.SetParam_ScrollDirection_Horizontal_Both_Directions:
                            case 4:
                                switch (flexDirection) {
                                    case 1:
                                        if (right > width) {
                                            width = right;
                                        }
                                        if (bottom > height) {
                                            height = bottom;
                                        }
                                        break;
                                    case 2: {
                                        int w = frame.marginLeft + frame.width + frame.marginRight;
                                        if (w > 0) {
                                            width += w;
                                        }
                                        if (bottom > height) {
                                            height = bottom;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (right > width) {
                                            width = right;
                                        }
                                        int h = frame.marginTop + frame.height + frame.marginBottom;
                                        if (h > 0) {
                                            height += h;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        // Content smaller than the viewport is stretched to it: 360 high content in an 800 high
        // parent measures 800.
        View parent = (View) this.getParent();
        if (width < parent.getMeasuredWidth()) {
            width = parent.getMeasuredWidth();
        }
        if (height < parent.getMeasuredHeight()) {
            height = parent.getMeasuredHeight();
        }

        this.setMeasuredDimension(width, height);
        if (stateListener != null) {

            // populate the measured content
            stateListener.updateState("contentMeasuredWidth", width);
            stateListener.updateState("contentMeasuredHeight", height);
        }


    }

    /**
     * Sizes grid content from the lines ResponsiveGridFlow builds, starting from the values
     * measureContent passes as 0. Each line's width is the sum of its children's margin-box
     * widths, and its height is its tallest child plus gutterY, written back into the line object.
     * Horizontal scrolling keeps the widest line, vertical sums the line heights, and
     * both-directions and 4 do both; the computed padding is added last. Example: vertical, with
     * lines whose tallest children are 100 and 80 and a gutter of 10, gives 200.
     */
    private int[] computeGridSize(int height, int width) {
        ResponsiveGridFlow flow = new ResponsiveGridFlow();
        ArrayList<ResponsiveGridFlow.GridLine> responsiveGridFlowLine = (ArrayList<ResponsiveGridFlow.GridLine>) (ArrayList) flow.buildLines(this);

        int gutterY = getGutterY();

        for (ResponsiveGridFlow.GridLine hLine : responsiveGridFlowLine) {
            int y = 0;

            for (View child : hLine.children) {
                FlexLayoutParams childParams = (FlexLayoutParams) child.getLayoutParams();
                int widthC = childParams.frame.marginLeft + childParams.frame.width + childParams.frame.marginRight;
                int heightC = childParams.frame.height;

                y += widthC;
                if (hLine.height < heightC) {
                    hLine.height = heightC;
                }
            }

            hLine.height += gutterY;

            switch (scrollDirection) {
                case FlexLayout.SetParam_ScrollDirection_Horizontal:
                    if (width < y) {
                        width = y;
                    }
                    break;
                case FlexLayout.SetParam_ScrollDirection_Vertical:
                    height += hLine.height > 0 ? hLine.height : 0;
                    break;
                case FlexLayout.SetParam_ScrollDirection_Horizontal_Both_Directions:
                case 4:
                    height += hLine.height > 0 ? hLine.height : 0;
                    if (width < y) {
                        width = y;
                    }
                    break;
                default:
                    break;
            }
        }

        Rect paddings = getComputedPadding();
        if (paddings != null) {
            height += paddings.top + paddings.bottom;
            width += paddings.left + paddings.right;
        }

        return new int[] { width, height };
    }

    /**
     * Scrolls so that the widget's left and top, which are relative to its own parent, become the
     * scroll position. With automation enabled, only the axes of scrollDirection move and the
     * other axis keeps its current value; direction 4 leaves both. Smooth requests animate and
     * others jump. The pending request is cleared once it runs.
     */
    private void scrollToWidget(final CollapsibleScrollView view2d, final View widget) {
        if (widget == null) {
            return;
        }
        int scrollToX = widget.getLeft(), scrollToY = widget.getTop();

        if (KonyApplication.automationEnabled) {
            scrollToX = view2d.getScrollX();
            scrollToY = view2d.getScrollY();

            if (scrollDirection == SetParam_ScrollDirection_Vertical) {
                scrollToY = widget.getTop();
            } else if (scrollDirection == SetParam_ScrollDirection_Horizontal) {
                scrollToX = widget.getLeft();
            } else if (scrollDirection == SetParam_ScrollDirection_Horizontal_Both_Directions) {
                scrollToX = widget.getLeft();
                scrollToY = widget.getTop();
            }
        }


        if (view2d != null && scrollView != null) {
            if (preDrawing && smoothScroll) {
                view2d.animateScrollTo(scrollToX, scrollToY);
            } else {
                if (smoothScroll) {
                    view2d.animateScrollTo(scrollToX, scrollToY);
                } else {
                    view2d.scrollTo(scrollToX, scrollToY);
                }
            }
            pendingScrollType = 0;
        }

    }

    /**
     * Goes to the origin edge. In both-directions mode, direction 1 keeps the current vertical
     * position and direction 2 the horizontal one; any other case goes to (0, 0). Before the first
     * draw it jumps without clearing the pending request, so the pre-draw hook can replay it;
     * afterwards it animates and clears the request.
     */
    private void scrollToEdge(final CollapsibleScrollView view2d, final int direction) {
        int x = 0, y = 0;
        if (view2d != null && scrollView != null) {

            if (scrollDirection == SetParam_ScrollDirection_Horizontal_Both_Directions) {
                if (direction == 1) {
                    // keep the vertical position
                    y = view2d.getScrollY();
                } else if (direction == 2) {
                    // keep the horizontal position
                    x = view2d.getScrollX();
                }
            }

            if (preDrawing) {
                view2d.animateScrollTo(x, y);
                pendingScrollType = 0;
            } else {
                view2d.scrollTo(x, y);
            }
        }
    }

    /**
     * Scrolls to the content child's full measured width or height, and does nothing when the
     * viewport's far edge already equals it. Example: content 3000 wide, a viewport of 1000 and
     * scrollX 2000 sum to 3000, so the call returns early. Direction 4 acts as horizontal. Only
     * both-directions mode reads the direction argument: 1 is horizontal, 2 vertical and 3 both.
     */
    private void scrollByPage(final CollapsibleScrollView view2d, final int direction) {
        int x = 0, y = 0;
        if (view2d == null || view2d.getChildCount() == 0 || scrollView == null)
            return;
        int width = view2d.getChildAt(0).getMeasuredWidth();
        int height = view2d.getChildAt(0).getMeasuredHeight();
        int currScrolledXPos = view2d.getScrollX() + view2d.getMeasuredWidth();
        int currScrolledYPos = view2d.getScrollY() + view2d.getMeasuredHeight();

        if ((scrollDirection == SetParam_ScrollDirection_Horizontal) || (scrollDirection == 4)) {
            if (currScrolledXPos == width) return;
            x = width;
        } else if (scrollDirection == SetParam_ScrollDirection_Vertical) {
            if (currScrolledYPos == height) return;
            y = height;
        } else if (scrollDirection == SetParam_ScrollDirection_Horizontal_Both_Directions) {
            if (direction == 1) {
                if (currScrolledXPos == width) return;
                x = width;
                y = view2d.getScrollY();
            } else if (direction == 2) {
                if (currScrolledYPos == height) return;
                x = view2d.getScrollX();
                y = height;
            } else if (direction == 3) {
                if (currScrolledXPos == width && currScrolledYPos == height) return;
                x = width;
                y = height;
            }
        }
        if (preDrawing) {
            view2d.animateScrollTo(x, y);
            pendingScrollType = 0;
        } else {
            view2d.scrollTo(x, y);
        }
    }

    /**
     * Returns the content view's height minus the bottom of the window's visible frame: 2000 minus
     * 1200 gives 800. It reads rootView, which release sets to null.
     */
    private int getKeyboardHeight() {
        Rect r = new Rect();

        int screenHeight = rootView.getHeight();

        View decorView = ((AppCompatActivity) KonyMain.getActContext()).getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);

        int keyboardheight = screenHeight - r.bottom;
        return (int) (keyboardheight);
    }

    /**
     * Stores the flag and applies it at once; the pre-draw hook applies it again on its next pass
     * while it is registered.
     */
    public void setClipChildrenFlag(boolean aClipChildren) {
        this.clipChildren = aClipChildren;
        applyClipping(aClipChildren);
    }

    public boolean isClipChildren() {
        return this.clipChildren;
    }

    public void setLayoutCallback(LayoutCallback listener) {
        this.layoutCallback = listener;
    }

    /**
     * Applies a layer type; any value other than SOFTWARE or HARDWARE restores the original layer type.
     * @param layerType - HARDWARE, SOFTWARE or any other value for the original type.
     */
    public void applyLayerType(int layerType) {
        int type = originalLayerType; // layer type at construction
        if(layerType == LAYER_TYPE_SOFTWARE) {
            type = LAYER_TYPE_SOFTWARE;
        } else if(layerType == LAYER_TYPE_HARDWARE) {
            type = LAYER_TYPE_HARDWARE;
        }
        // only update when the target layer type differs from the current one
        if(type != this.getLayerType()) {
            this.setLayerType(type, null);
        }
    }

    /**
     * Direction 3 chooses between the two Linear modes, and directions 2 and 4 between the two top
     * modes; for any other direction layoutMode keeps its value. It reads flexDirection, so call
     * it after setFlexDirection.
     */
    public void setReverseDirection(boolean flexReverseLayoutDirection) {
        if (flexDirection == 3) {
            layoutMode = Flex_LayoutMode_Linear;

            if (flexReverseLayoutDirection) {
                layoutMode = Flex_LayoutMode_Linear_Rev;
            }
        } else if (flexDirection == 2 || flexDirection == 4) {
            layoutMode = Flex_LayoutMode_Lineartop;
            if (flexReverseLayoutDirection) {
                layoutMode = Flex_LayoutMode_LinearTopRev;
            }
        }
    }

    /**
     * Moves the scroll view to the start edge for the mode. Vertical scrolling in Linear_Rev
     * starts at the content's bottom (x 0, y the measured height), and horizontal scrolling in
     * LinearTopRev at its right end (the measured width, y 0). Otherwise only the scrolling axis
     * is reset to 0, and other scroll directions do nothing. In scroll mode it expects
     * createScrollView to have run.
     */
    public void applyScrollOffset() {
        if (scrollContainer) {
            View child = this;

            int pScrollX = child.getScrollX();
            int pScrollY = child.getScrollY();

            if (scrollDirection == SetParam_ScrollDirection_Vertical) {
                if (layoutMode == Flex_LayoutMode_Linear_Rev) {
                    pScrollX = 0;
                    pScrollY = child.getMeasuredHeight();
                } else {
                    pScrollY = 0;
                }
                scrollView.setScrollOffset(pScrollX, pScrollY);
            } else if (scrollDirection == SetParam_ScrollDirection_Horizontal) {
                if (layoutMode == Flex_LayoutMode_LinearTopRev) {
                    pScrollX = child.getMeasuredWidth();
                    pScrollY = 0;
                } else {
                    pScrollX = 0;
                }
                scrollView.setScrollOffset(pScrollX, pScrollY);
            }
        }
    }

    /**
     * Installs the container's own params and gives them a fresh zero frame, replacing any frame
     * they held. It must run before the first measure or draw, since measureSelf, measureContent
     * and dispatchDraw read flexParams and its frame.
     */
    public void setFlexParams(FlexLayoutParams aParams) {
        flexParams = aParams;
        flexParams.frame = new FlexFrame();
    }

    public FlexLayoutParams getFlexParams() {
        return flexParams;
    }

    /**
     * Only records the skin's drawable; nothing is shown until applyBackground runs. A
     * GradientShapeDrawable gets its clip path enabled, and that path is what dispatchDraw clips
     * children to.
     */
    @Override
    public void setNormalSkin(com.solvavo.api.ui.Skin ks) {
        this.normalSkin = ks;
        if (normalSkin != null) {
            Drawable background = normalSkin.getBackgroundDrawable();
            normalDrawable = background;
            if (background instanceof GradientShapeDrawable) {
                ((GradientShapeDrawable) background).setClipPathEnabled(true);
            }
        } else {
            normalDrawable = null;
        }
    }

    /**
     * Works like setNormalSkin, and also makes the view focusable so the focused state can select
     * this drawable.
     */
    @Override
    public void setFocusSkin(com.solvavo.api.ui.Skin ks) {
        this.focusSkin = ks;
        if (focusSkin != null) {
            Drawable background = focusSkin.getBackgroundDrawable();
            focusDrawable = background;
            if (background instanceof GradientShapeDrawable) {
                ((GradientShapeDrawable) background).setClipPathEnabled(true);
            }
            this.setFocusable(true);

        } else {
            focusDrawable = null;
        }
    }

    /**
     * Picks the background in priority order: a built ripple drawable, which stops here; a state
     * list of the focus and normal drawables; or the normal drawable alone. In scroll mode the
     * result goes on the scroll view and this view's background is cleared. The scroll view's blur
     * flag is also reset, so its next draw reconsiders blurring.
     */
    @Override
    public void applyBackground() {
        Drawable rippleImage = null;
        if (rippleBackground != null) {
            rippleImage = rippleBackground.build();
        }

        if (rippleImage != null) {
            this.setBackgroundDrawable(rippleImage);
            this.setClickable(true);
            return;
        }

        if (focusDrawable != null) {
            // StateListDrawable uses the first entry whose state set matches, so the focused and
            // pressed states are listed before the enabled and disabled fallbacks.
            stateDrawable = new StateListDrawable();
            stateDrawable.addState(FOCUSED_STATE_SET, focusDrawable);
            stateDrawable.addState(PRESSED_ENABLED_STATE_SET, focusDrawable);
            stateDrawable.addState(ENABLED_STATE_SET, normalDrawable);
            stateDrawable.addState(NOT_ENABLED_STATE_SET, normalDrawable);
            if (scrollContainer && scrollView != null) {
                this.scrollView.backgroundBlurred = false;
                this.scrollView.setBackgroundDrawable(stateDrawable);
                this.setBackgroundDrawable(null);
            } else {
                this.setBackgroundDrawable(stateDrawable);
            }
        } else {
            if (scrollContainer && scrollView != null) {
                this.scrollView.backgroundBlurred = false;
                this.scrollView.setBackgroundDrawable(normalDrawable);
                this.setBackgroundDrawable(null);
            } else {
                this.setBackgroundDrawable(normalDrawable);
            }
        }

        if ((this.normalSkin != null && this.normalSkin.hasTint()) || (this.focusSkin != null && this.focusSkin.hasTint())) {

            // states for the tint colors: enabled, focused
            int[][] colorStates = new int[][]{ENABLED_STATE_SET, FOCUSED_STATE_SET};

            // Missing skins fall back: the focused colour uses the normal colour, and the normal
            // colour is 0.
            int normalStateColor = this.normalSkin != null ? normalSkin.getTintColor() : 0;
            int focusedStateColor = this.focusSkin != null ? focusSkin.getTintColor() : normalStateColor;

            int[] colors = new int[]{normalStateColor, focusedStateColor};

            tintColors = new ColorStateList(colorStates, colors);

            // The tint mode comes only from the normal skin; without one, SRC_OVER is used.
            PorterDuff.Mode drawableTintMode = this.normalSkin != null ? normalSkin.getTintMode() : PorterDuff.Mode.SRC_OVER;

            if (scrollContainer) {
                if (scrollView != null) {
                    // Setting the color for scroll view background.
                    ViewCompat.setBackgroundTintList(scrollView, tintColors);
                    ViewCompat.setBackgroundTintMode(scrollView, drawableTintMode);
                }
            } else {
                // Setting the color as per skin.
                ViewCompat.setBackgroundTintList(this, tintColors);
                ViewCompat.setBackgroundTintMode(this, drawableTintMode);
            }
        }
    }

    /**
     * Marks the drawing groups stale; they are rebuilt on the next measure or drawing-order query.
     */
    public void removeChildView(View child) {
        super.removeView(child);
        childrenChanged = true;
    }

    /**
     * Besides marking the groups stale, a child added while accessibilityChildrenHidden is set is
     * hidden from accessibility like the existing children.
     */
    public void addChildView(View child) {
        super.addView(child);
        childrenChanged = true;
        if (accessibilityChildrenHidden) {
            updateAccessibilityImportance(child);
        }
    }

    public void addChildViewAt(View child, final int index) {
        int pos = index;
        // An index past the end appends: index 7 with 3 children inserts at 3.
        if (index > getChildCount()) pos = getChildCount();
        super.addView(child, pos);
        childrenChanged = true;
        if (accessibilityChildrenHidden) {
            updateAccessibilityImportance(child);
        }
    }

    public void addChildViewAtWithParams(View child, final int index, ViewGroup.LayoutParams params) {
        int pos = index;
        if (index > getChildCount()) pos = getChildCount();
        super.addView(child, pos, params);
        childrenChanged = true;
        if (accessibilityChildrenHidden) {
            updateAccessibilityImportance(child);
        }
    }

    public void addChildViewWithParams(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        childrenChanged = true;
        int index = getChildCount() - 1;
        if (accessibilityChildrenHidden) {
            updateAccessibilityImportance(child);
        }
    }

    public void setModal(boolean aIsModal) {
        modal = aIsModal;
    }

    /**
     * Records the visibility. In scroll mode only the scroll view changes, and the pre-draw hook
     * is added again so the pending or default edge scroll replays on the next draw. Otherwise, a
     * modal becoming visible sets the global AccessibilityFocus.modalActive and takes focus. Every
     * other change, including a non-modal view becoming visible, clears modalActive and sends
     * focus events back to the last focused view.
     */
    @Override
    public void applyVisibility(int flag) {
        visibility = flag;
        if (scrollContainer) {
            if (scrollView != null) {
                scrollView.setVisibility(flag);
                this.addPreDrawListener();
            }
        } else {

            super.setVisibility(flag);
            if (modal && (flag == VISIBLE)) {
                AccessibilityFocus.modalActive = true;
                this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            } else {
                AccessibilityFocus.modalActive = false;
                if (AccessibilityFocus.lastFocusedView != null) {
                    AccessibilityFocus.lastFocusedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    AccessibilityFocus.lastFocusedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        }
    }

    /**
     * Only acts when this view's params are LinearLayout params; otherwise the gravity is dropped.
     */
    public void setLinearGravity(int gravityIn) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = gravityIn;
            this.setLayoutParams(params);
        }
    }

    /**
     * Maps drawing position i to a child index by walking the groups in ascending key order, so
     * group 1 (groupIndex of 1 or less) draws first and higher groups draw over it. Example:
     * children 0 (-1), 1 (5) and 2 (2) give groups 1:[0], 2:[2] and 5:[1], and the draw order 0,
     * 2, 1. With no groups, the default order is used.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (childrenChanged) {
            rebuildChildIndexGroups();
        }

        if (childIndexGroups == null || childIndexGroups.size() <= 0) {
            return super.getChildDrawingOrder(childCount, i);
        }
        int c = 0;
        boolean isModalChildAvailable = false;
        com.solvavo.api.ui.FormView form = null;
        if (com.solvavo.api.ui.FormWidget.getCurrent() != null) {
            form = com.solvavo.api.ui.FormWidget.getCurrent().getFormView();
        }
        for (int k = 0; k < childIndexGroups.size(); k++) {
            int keyAt = childIndexGroups.keyAt(k);
            SparseIntArray groupIndex = childIndexGroups.get(keyAt);

            if (groupIndex == null)
                continue;

            for (int j = 0; j < groupIndex.size(); j++) {
                if (i == c) {
                    View view = getChildAt(groupIndex.get(j));
                    // While answering, a visible, non-template modal FlexLayout with some size is
                    // registered with the form, with its rectangle given relative to the form's
                    // position in the window.
                    if (form != null && view instanceof FlexLayout) {
                        FlexLayout flex = (FlexLayout) view;
                        if (flex.modal && flex.visibility == VISIBLE && !flex.template) {
                            Rect focusedChildRect = new Rect();
                            int[] viewLocationOnScreen = new int[2];
                            int[] flexLocationOnScreen = new int[2];
                            view.getLocationInWindow(viewLocationOnScreen);
                            ((RelativeLayout) form).getLocationInWindow(flexLocationOnScreen);

                            viewLocationOnScreen[0] = viewLocationOnScreen[0] - flexLocationOnScreen[0];
                            viewLocationOnScreen[1] = viewLocationOnScreen[1] - flexLocationOnScreen[1];


                            if (view.getWidth() > 0 || view.getHeight() > 0) {
                                focusedChildRect.set(viewLocationOnScreen[0], viewLocationOnScreen[1], viewLocationOnScreen[0] + view.getWidth(), viewLocationOnScreen[1] + view.getHeight());
                                form.setModal(focusedChildRect, view);
                                isModalChildAvailable = true;
                            }
                        }
                    }
                    return groupIndex.get(j);
                }
                c++;
            }
        }
        // Reached only when i is beyond the grouped children; the form's modal is cleared and
        // child 0 is returned.
        if (form != null && !isModalChildAvailable) {
            form.setModal(null, null);
        }
        return 0;
    }

    /**
     * The frame width and height are passed as measure specs with no mode bits, which MeasureSpec
     * reads as UNSPECIFIED with that size. The measured size is stored in the params' width and
     * height and returned as [width, height]; measureSelf reuses it for a FlexLayout child that
     * needs no new measure. A GONE child is not measured again and reports its last measured size.
     */
    @Override
    public int[] getChildBounds(final View child, final FlexLayoutParams aParams){
        // measure first
        if (child.getVisibility() != GONE) {
            child.measure(aParams.frame.width
                    , aParams.frame.height);
        }

        aParams.width = child.getMeasuredWidth();
        aParams.height = child.getMeasuredHeight();
        int[] bound = new int[2];
        bound[0] = aParams.width;
        bound[1] = aParams.height;
        return bound;
    }

    /**
     * Runs doLayout on the child's layout change listener, or on this container's own listener
     * when child is null. The child's params must be FlexLayoutParams.
     */
    @Override
    public void detachChild(final View child) {

        FlexLayoutParams aParams = null;
        if(child != null) {
            aParams = (FlexLayoutParams) child.getLayoutParams();
            if (aParams.layoutChangeListener != null) {
                aParams.layoutChangeListener.doLayout();
            }
        } else {
            if (flexParams.layoutChangeListener != null) {
                flexParams.layoutChangeListener.doLayout();
            }
        }
    }

    /**
     * Clears the groups only when childrenChanged is set, and fills them only when they are empty,
     * so repeated calls between child changes do nothing. A groupIndex changed on an existing
     * child therefore takes effect only after childrenChanged is set. Children with a groupIndex
     * above 1 get their own group, and all others share group 1.
     */
    protected void rebuildChildIndexGroups() {
        if (childIndexGroups != null && childrenChanged) {
            childIndexGroups.clear();
            childrenChanged = false;
        }
        if (childIndexGroups != null && childIndexGroups.size() == 0) {
            SparseIntArray defaultGroup = null;
            for (int i = 0; i < getChildCount(); i++) {
                FlexLayoutParams aParams = (FlexLayoutParams) getChildAt(i).getLayoutParams();
                if (aParams.groupIndex > 1) {
                    defaultGroup = childIndexGroups.get(aParams.groupIndex);
                    if (defaultGroup == null) {
                        defaultGroup = new SparseIntArray();
                    }

                    // Appending with the current size as the key gives keys 0, 1, 2 and so on,
                    // keeping the indices in child order.
                    defaultGroup.append(defaultGroup.size(), i);
                    childIndexGroups.put(aParams.groupIndex, defaultGroup);
                } else {
                    defaultGroup = childIndexGroups.get(1);
                    if (defaultGroup == null) {
                        defaultGroup = new SparseIntArray();
                    }

                    defaultGroup.append(defaultGroup.size(), i);
                    childIndexGroups.put(1, defaultGroup);
                }
            }
        }

    }

    /**
     * Stored for createScrollView and for measurement, and an existing scroll view is updated at
     * once. setCustomScrollListener reads it, so set the direction first.
     */
    public void setScrollDirection(int direction) {
        this.scrollDirection = direction;
        if (null != scrollView) {
            scrollView.setScrollDirection(direction);
        }
    }

    /**
     * Outside scroll mode, the container's own size is computed first, then the child frames via
     * the CallbackHelper for flexDirection. In scroll mode the scroll view sizes itself, and this
     * view's size comes from measureContent after the callback has run. Each pass also clears the
     * form's modal for non-templates, and getChildDrawingOrder registers it again while drawing.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!scrollContainer) {
            measureSelf(widthMeasureSpec, heightMeasureSpec);
        }

        rebuildChildIndexGroups();
        if (com.solvavo.api.ui.FormWidget.getCurrent() != null) {
            if (!template) {
                com.solvavo.api.ui.FormView form = com.solvavo.api.ui.FormWidget.getCurrent().getFormView();
                form.setModal(null, null);
            }
        }
        if ((!scrollContainer && needsMeasure) || scrollContainer) {
            CallbackHelper callback = CallbackHelper.forDirection(this.flexDirection);
            if (callback != null) {
                callback.measure(this);
            }
        }
        if (scrollContainer) {
            measureContent();
        }
    }

    /**
     * Outside scroll mode, this marks the container for a full measure; in scroll mode, the scroll
     * view's forceLayout does that.
     */
    @Override
    public void forceLayout() {
        if (!scrollContainer) {
            needsMeasure = true;
        }
        super.forceLayout();
    }

    /**
     * Places every non-GONE child that has a frame at its frame rectangle. BlurView children are
     * skipped here; this container's blur view is instead laid out over the whole measured area at
     * the end. Pivots are applied again on each pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!scrollContainer) {
            // only apply reversed layouts here when not inside a scroll container;
            // the scroll container does it in its own onLayout
            if (layoutMode == Flex_LayoutMode_Linear_Rev) {
                CallbackHelper callback = CallbackHelper.forDirection(this.flexDirection);
                callback.layoutReverse(this);
            } else if (layoutMode == Flex_LayoutMode_LinearTopRev) {
                CallbackHelper callback = CallbackHelper.forDirection(this.flexDirection);
                callback.layoutReverseTop(this);
            }
        }
        int count = getChildCount();
        View child = null;
        for (int i = 0; i < count; i++) {
            child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                FlexLayoutParams aParams = (FlexLayoutParams) child.getLayoutParams();
                if (aParams.frame != null) {
                    if(!(child instanceof com.solvavo.api.ui.BlurOverlay.BlurView)) {
                        child.layout(aParams.frame.left, aParams.frame.top, aParams.frame.left + aParams.frame.width, aParams.frame.top + aParams.frame.height);
                    }
                    if (KonyMain.sdkVersion >= 11) {
                        ViewTransformUtil.setPivot(child, aParams.pivotX, aParams.pivotY);
                    }
                }
            }
        }

        // The cast requires the callback given to setLayoutCallback to implement LayoutObserver as
        // well.
        if (layoutCallback != null) {
            ((LayoutObserver) layoutCallback).onLayoutComplete();
        }
        // After this, a pre-draw hook that was kept alive under KonyMain.keepPreDrawHook is allowed to remove
        // itself.
        this.firstLayout = false;
        if(blurView != null) {
            blurView.getBlurView().drawn = false;
            ((View)blurView.getBlurView()).layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        }

    }

    /**
     * Turns the drawing cache off for the group and, recursively, for every descendant except
     * BlurView leaves.
     */
    void disableDrawingCache(ViewGroup viewGroup) {
        viewGroup.setDrawingCacheEnabled(false);
        for(int i=0; i<viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if(child instanceof ViewGroup) {
                disableDrawingCache((ViewGroup)child);
            } else {
                if(!(child instanceof com.solvavo.api.ui.BlurOverlay.BlurView)) {
                    child.setDrawingCacheEnabled(false);
                }
            }
        }
    }

    /**
     * Decides by the widget type string; only the listed types get their cache turned back on
     * after a blurred draw.
     */
    boolean isCachedWidget(View child) {
        if(child instanceof TypedWidget) {
            String type =((TypedWidget)child).getWidgetType().intern();
            return type.equals("KonyButton") || type.equals("KonyLabel") || type.equals("KonyRichText") || type.equals("KonyCollapsibleWidget") || type.equals("KonyBoxLayout") || type.equals("KonyGridCalendar");
        }
        return false;
    }

    /**
     * Turns the cache back on for the group and for its direct non-group children of a listed
     * type. Nested groups are switched off instead, so caching returns only one level deep.
     */
    void enableDrawingCache(ViewGroup viewGroup) {
        if(isCachedWidget(viewGroup)) {
            viewGroup.setDrawingCacheEnabled(true);
        }

        for(int i=0; i<viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if(child instanceof ViewGroup) {
                disableDrawingCache((ViewGroup)child);
            } else {
                if(isCachedWidget(child)) {
                    child.setDrawingCacheEnabled(true);
                }
            }
        }
    }

    /**
     * Outside scroll mode with clipping on, children are clipped to the background's shape path,
     * taken from the state list's current drawable. If there is no shaped background, or clipPath
     * throws, they are clipped to the frame rectangle instead. With a blur view, drawing caches
     * stay off while the children draw and are turned back on afterwards.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isClipChildren() && !scrollContainer) {
            Drawable background = this.getBackground();
            if (background != null && background instanceof StateListDrawable) {
                background = background.getCurrent();
            }
            if (background != null && background instanceof GradientShapeDrawable) {
                Path path = ((GradientShapeDrawable) background).getPath();
                try {
                    canvas.clipPath(path);
                } catch (Exception e) {
                    FlexFrame frame = getFlexParams().frame;
                    Rect clip = new Rect(0, 0, frame.width, frame.height);
                    canvas.clipRect(clip);
                }
            } else {
                FlexFrame frame = getFlexParams().frame;
                Rect clip = new Rect(0, 0, frame.width, frame.height);
                canvas.clipRect(clip);
            }
        }
        if(blurView != null) {
            disableDrawingCache(this);
            // A pending flag of 1 forces the blur view to redraw once.
            if(blurPending == 1){
                blurView.getBlurView().drawn = false;
                blurPending = 0;
            }
        }
        super.dispatchDraw(canvas);
        if(blurView != null) {
            enableDrawingCache(this);
        }
    }

    /**
     * Returns false while InteractionGuard disables touches. A non-clickable container that is the
     * form's current modal consumes every event, so touches do not reach views behind it. When
     * segment listeners are present outside scroll mode, each listener gets the event and it is
     * consumed before the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (InteractionGuard.isTouchDisabled()) {
            return false;
        }

        com.solvavo.api.ui.FormView form = null;
        if (com.solvavo.api.ui.FormWidget.getCurrent() != null) {
            form = com.solvavo.api.ui.FormWidget.getCurrent().getFormView();
        }
        if (form != null && form.hasModal() && form.getModalView() == this && !this.isClickable()) {
            return true;
        }

        boolean performAction = true;
        int nCnt = 0;

        if (!scrollContainer && segListeners != null) {
            nCnt = segListeners.size();
            if (nCnt > 0) {
                for (int i = 0; i < nCnt; i++) {
                    TouchListener childWdgt = segListeners.elementAt(i);
                    childWdgt.onTouch(ev);
                }
                return true;
            }
        }
        performAction = super.onTouchEvent(ev);
        // No child took the touch, so only its down went through onInterceptTouchEvent: the rest
        // reaches the recognizers here, and the container keeps the touch for them.
        if (!scrollContainer && (gestureDetectors.size() > 0 || scaleGestureDetectors.size() > 0)) {
            if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
                feedGestureDetectors(ev);
            }
            performAction = true;
        }

        return performAction;
    }

    /**
     * Observes events without changing the intercept decision. The segment listener and the
     * gesture detectors see each event that passes through here, including the DOWN; onTouchEvent
     * feeds only the later events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean onIntercept = super.onInterceptTouchEvent(ev);
        int nsize = gestureDetectors.size();
        int ssize = scaleGestureDetectors.size();

        if (!scrollContainer && segTouchListener != null) {
            segTouchListener.onTouch(ev);
        }

        if (!scrollContainer && (nsize > 0 || ssize > 0)) {
            feedGestureDetectors(ev);
        }
        return onIntercept;
    }

    /**
     * Hands the event to every registered detector, plain ones before scale ones, in key order
     * within each map.
     */
    private void feedGestureDetectors(MotionEvent ev) {
        for (int i = 0; i < gestureDetectors.size(); i++) {
            SparseArray<GestureDetector> builderList = gestureDetectors.valueAt(i);
            for (int j = 0; j < builderList.size(); j++) {
                GestureDetector gesture = builderList.valueAt(j);
                gesture.onTouchEvent(ev);
            }
        }
        for (int i = 0; i < scaleGestureDetectors.size(); i++) {
            SparseArray<ScaleGestureDetector> builderList = scaleGestureDetectors.valueAt(i);
            for (int j = 0; j < builderList.size(); j++) {
                ScaleGestureDetector gesture = builderList.valueAt(j);
                gesture.onTouchEvent(ev);
            }
        }
    }

    /**
     * On API 24 and later, a runnable posted while the view is detached goes to a new Handler on
     * the calling thread's looper and runs without waiting for attachment. Otherwise the View's
     * own post is used. Each such call replaces the handler field.
     */
    @Override
    public boolean post(Runnable action) {
        if (Build.VERSION.SDK_INT >= 24 && action != null && !isAttachedToWindow()) {
            handler = new android.os.Handler(Looper.myLooper());
            return handler.post(action);
        } else {
            return super.post(action);
        }
    }

    public void setFitWidth(boolean flag) {
        fitWidth = flag;
    }

    public void setFitHeight(boolean flag) {
        fitHeight = flag;
    }

    /**
     * Acts only when this view's params are LinearLayout params. In scroll mode, the zero width
     * and the weight go into the params createScrollView gives the scroll view, and nothing is
     * re-applied here. Otherwise they go into this view's own params.
     */
    @Override
    public void setWeight(float grow) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            if (scrollContainer) {
                defaultLayoutParams.width = 0;
                defaultLayoutParams.weight = grow;
            } else {
                params.width = 0;
                ((LinearLayout.LayoutParams) params).weight = grow;
                this.setLayoutParams(params);
            }
        }
    }

    public void resetBackground() {
        this.backgroundApplied = false;
        applyBackgroundOnce();
    }

    /**
     * applyBackground runs at most once until resetBackground clears the flag.
     */
    public void applyBackgroundOnce() {
        if (backgroundApplied) {
            return;
        }
        this.applyBackground();
        backgroundApplied = true;
    }

    /**
     * Takes left, top, right and bottom in that order. In scroll mode the margins go on the scroll
     * view's params; otherwise they go on this view's own margin params, if it has them. The array
     * is kept for ensureMinHeight.
     */
    @Override
    public void setMargins(int[] padding) {
        margins = padding;
        int left = padding[0];
        int top = padding[1];
        int right = padding[2];
        int bottom = padding[3];
        if (scrollContainer) {
            defaultLayoutParams.setMargins(left, top, right, bottom);
            if (scrollView != null) {
                scrollView.setLayoutParams(defaultLayoutParams);
            }
        } else {
            ViewGroup.LayoutParams params = this.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
                this.setLayoutParams(params);
            }

        }
    }

    /**
     * Stores raw left, top, right and bottom values; getComputedPadding decides whether they are
     * pixels or percentages.
     */
    @Override
    public void setContentPadding(int[] padding) {
        contentPadding = new Rect();
        contentPadding.left = padding[0];
        contentPadding.top = padding[1];
        contentPadding.right = padding[2];
        contentPadding.bottom = padding[3];
    }

    public void setPixelUnits(boolean aUnitsPixel) {
        inPixels = aUnitsPixel;
    }

    /**
     * A scroll view placed directly in a FormView uses the form's content padding. Otherwise pixel
     * padding is returned as stored, and percentage padding is converted against the width that
     * getHeaderCount reports for the parent FlexLayout. In scroll mode, that parent is the scroll
     * wrapper's parent. All four sides use the width: 5 percent of 1080 gives 54 by integer
     * division. A child of a non-flex parent gets null, and with no content padding the last
     * computed value, or null, is returned.
     */
    public Rect getComputedPadding() {
        if (scrollView != null && scrollView.getParent() instanceof com.solvavo.api.ui.FormView) {
            return ((com.solvavo.api.ui.FormView) scrollView.getParent()).getContentPadding();
        }

        if (inPixels) {
            return contentPadding;
        }

        // Converts Percentage padding to pixels
        if (contentPadding != null) {
            int widgetWidth = 0;
            if (scrollView != null) {      /*Root Flex*/
                ViewGroup view = createScrollView();
                FlexLayout parent = (FlexLayout) view.getParent();
                widgetWidth = parent.getHeaderCount();
            } else if (this.getParent() instanceof FlexLayout) {   /*Child Flex*/
                FlexLayout parent = (FlexLayout) this.getParent();
                widgetWidth = parent.getHeaderCount();
            } else {
                return null;
            }

            computedPadding = new Rect();
            int left = contentPadding.left;
            int top = contentPadding.top;
            int right = contentPadding.right;
            int bottom = contentPadding.bottom;

            computedPadding.left = left * widgetWidth / 100;
            computedPadding.top = top * widgetWidth / 100;
            computedPadding.right = right * widgetWidth / 100;
            computedPadding.bottom = bottom * widgetWidth / 100;

        }
        return computedPadding;
    }

    /**
     * Resolved with the container's measured height as the reference, so a percent gutter is a
     * share of the height; an unset gutter gives 0. getGutterX uses the width from getHeaderCount
     * instead.
     */
    public int getGutterY() {
        int value = 0;
        if (flexParams.gutterYSpec != 9221120237041090560L) {
            value = (int) SizeSpec.resolveSize(flexParams.gutterYSpec, unit, getPosition2());
        }
        return value;
    }

    public int getGutterX() {
        int value = 0;
        if (flexParams.gutterXSpec != 9221120237041090560L) {
            value = (int) SizeSpec.resolveSize(flexParams.gutterXSpec, unit, getHeaderCount());
        }
        return value;
    }

    /**
     * Drops the drawables and the blur, unregisters globalLayoutListener from rootView, and
     * removes all views from the scroll view and from this container. Afterwards scrollView is
     * null, so scroll requests are only recorded.
     */
    @Override
    public void release() {
        if (normalDrawable != null) {
            normalDrawable.setCallback(null);
            com.solvavo.api.ui.Skin.releaseDrawable(normalDrawable);
        }
        if (focusDrawable != null) {
            focusDrawable.setCallback(null);
        }
        this.removeBlur();
        this.setBackgroundDrawable(null);

        normalDrawable = null;
        focusDrawable = null;

        if (blurView != null) {
            blurView = null;
        }
        if (scrollView != null) {
            scrollView.removeAllViews();
        }
        if (rootView != null && rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            rootView = null;
        }
        if (inputMethodManager != null) {
            inputMethodManager = null;
        }
        pendingScrollWidget = null;
        scrollView = null;
        removeAllViews();
    }


    /**
     * In scroll mode, returns the outermost wrapper, creating it on the first call; otherwise
     * returns this view.
     */
    @Override
    public View getView() {
        View view = this;
        if (scrollContainer) {
            view = this.createScrollView();
        }
        return view;
    }

    public void applySkins() {
        setNormalSkin(normalSkin);
        setFocusSkin(focusSkin);
        applyBackground();
    }

    /**
     * A disabled container consumes every touch and key event, so none reaches its children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.isEnabled())
            return super.dispatchTouchEvent(event);
        else
            return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (this.isEnabled())
            return super.dispatchKeyEvent(event);
        else
            return true;
    }

    public void setFlexDirection(int type) {
        flexDirection = type;
    }

    public int getFlexDirection(){
        return flexDirection;
    }

    public void setHorizontalScrollBar(boolean visible) {
        horizontalScrollBarEnabled = visible;
        if (scrollView != null) {
            scrollView.setHorizontalScrollBarEnabled(visible);
        }
    }

    public void setVerticalScrollBar(boolean visible) {
        verticalScrollBarEnabled = visible;
        if (scrollView != null) {
            scrollView.setVerticalScrollBarEnabled(visible);
        }
    }

    public void setScrollEnabled(boolean pEnabled) {
        scrollEnabled = pEnabled;
        if (null != scrollView) {
            scrollView.setScrollEnabled(pEnabled);
        }
    }

    /**
     * Records the request first so the pre-draw hook can replay it; without a scroll view nothing
     * else happens. Before the first draw it runs inline. Afterwards it is posted to the scroll
     * view's queue, and this view is invalidated before the scroll.
     */
    public void scrollToChild(final View widget, final boolean bSmoothScrollTo) {
        final CollapsibleScrollView view2d = scrollView;

        pendingScrollType = PendingScrollType_ToChild;
        pendingScrollWidget = widget;
        smoothScroll = bSmoothScrollTo;
        if (view2d == null) return;
        if (!preDrawing) {
            scrollToWidget(view2d, widget);
        } else {

            view2d.post(new Runnable() {
                @Override
                public void run() {
                    if (view2d != null) {
                        invalidate();
                        scrollToWidget(view2d, widget);
                    }
                }
            });
        }
    }

    /**
     * Uses the same record-then-run pattern as scrollToChild; scrollToStart calls it with
     * direction 2.
     */
    public void requestEdgeScroll(final int direction) {
        final CollapsibleScrollView view2d = scrollView;
        pendingScrollType = PendingScrollType_EdgeScroll;
        pendingScrollValue = direction;
        if (view2d == null) return;
        if (!preDrawing) {
            scrollToEdge(view2d, direction);
        } else {
            view2d.post(new Runnable() {
                @Override
                public void run() {
                    if (view2d != null) {
                        invalidate();
                        scrollToEdge(view2d, direction);
                    }
                }
            });
        }
    }

    /**
     * Uses the same record-then-run pattern as scrollToChild; scrollToEnd calls it with direction
     * 2.
     */
    public void requestPageScroll(final int direction) {
        final CollapsibleScrollView view2d = scrollView;
        pendingScrollType = PendingScrollType_PageScroll;
        pendingScrollValue = direction;
        if (view2d == null) return;
        if (!preDrawing) {
            scrollByPage(view2d, direction);
        } else {
            view2d.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    scrollByPage(view2d, direction);
                }
            });
        }
    }

    public void setFadingEdge(boolean isEnable) {
        fadingEdgeEnabled = isEnable;
        if (scrollView != null) {
            scrollView.setHorizontalFadingEdgeEnabled(isEnable);
            scrollView.setVerticalFadingEdgeEnabled(isEnable);
        }
    }

    /**
     * The length is given in dp and stored in pixels. createScrollView applies it only if it was
     * set here.
     */
    public void setFadingEdgeLength2(int length) {
        fadingEdgeLength = com.solvavo.api.ui.Skin.dpToPx(length);
        fadingEdgeLengthSet = true;
        if (scrollView != null) {
            scrollView.setFadingEdgeLength(fadingEdgeLength);
        }
    }

    /**
     * x and y are size specs, resolved against the scroll view's measured width and height with
     * the container's unit. For example, a percent x of 50 in a 1000-wide view scrolls to 500.
     * Without a scroll view, the offsets are only stored. A replay from the pre-draw hook animates
     * according to smoothScroll, not the animate argument.
     */
    public void scrollToOffset(long x, long y, boolean animate) {
        pendingScrollType = PendingScrollType_ToOffset;

        scrollOffsetX = x;
        scrollOffsetY = y;

        if (scrollView != null) {
            int scrollx = (int) SizeSpec.resolveSize(x, unit, scrollView.getMeasuredWidth());
            int scrolly = (int) SizeSpec.resolveSize(y, unit, scrollView.getMeasuredHeight());

            if (animate) {
                scrollView.animateScrollTo(scrollx, scrolly);
            } else {
                scrollView.scrollTo(scrollx, scrolly);
            }
        }
    }

    /**
     * Disabling saves the current direction and switches to 4, and enabling restores it. Repeating
     * the same value returns early, so a second disable cannot overwrite the saved direction with
     * 4.
     */
    public void setScrollingEnabled(boolean bEnableScrolling) {
        if (scrollingEnabled == bEnableScrolling) {
            return;
        }
        scrollingEnabled = bEnableScrolling;
        if (!bEnableScrolling) {
            savedScrollDirection = scrollDirection;
            // direction 4 stops scrolling
            scrollDirection = 4;
            if (scrollView != null) {
                scrollView.setScrollDirection(4);
            }
        } else {
            scrollDirection = savedScrollDirection;
            if (scrollView != null) {
                scrollView.setScrollDirection(savedScrollDirection);
            }
        }
    }

    /**
     * Each bounce and overscroll setter ignores unchanged values and forwards new ones to an
     * existing scroll view; createScrollView applies the stored values later.
     */
    public void setBounces(boolean bEnableBounces) {
        if (bounces == bEnableBounces) {
            return;
        }
        bounces = bEnableBounces;
        if (scrollView != null) {
            scrollView.setBounces(bEnableBounces);
        }
    }

    public void setHorizontalBounces(boolean bEnableHorizontalBounces) {
        if (horizontalBounces == bEnableHorizontalBounces) {
            return;
        }
        horizontalBounces = bEnableHorizontalBounces;
        if (scrollView != null) {
            scrollView.setHorizontalBounces(bEnableHorizontalBounces);
        }
    }

    public void setVerticalBounces(boolean bEnableVerticalBounces) {
        if (verticalBounces == bEnableVerticalBounces) {
            return;
        }
        verticalBounces = bEnableVerticalBounces;
        if (scrollView != null) {
            scrollView.setVerticalBounces(bEnableVerticalBounces);
        }
    }

    public void setOverScrollX(int bOverScrollX) {
        if (overScrollX == bOverScrollX) {
            return;
        }
        overScrollX = bOverScrollX;
        if (scrollView != null) {
            scrollView.setOverScrollX(bOverScrollX);
        }
    }

    public void setOverScrollY(int bOverScrollY) {
        if (overScrollY == bOverScrollY) {
            return;
        }
        overScrollY = bOverScrollY;
        if (scrollView != null) {
            scrollView.setOverScrollY(bOverScrollY);
        }
    }

    @Override
    public int getChildCount() {
        return super.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return super.getChildAt(index);
    }

    /**
     * Returns the measured height of the scroll view in scroll mode, else of this view; getGutterY
     * uses it as its reference.
     */
    @Override
    public int getPosition2() {
        if (scrollContainer && scrollView != null) {
            return scrollView.getMeasuredHeight();
        }

        return this.getMeasuredHeight();
    }

    /**
     * Returns the measured width of the scroll view in scroll mode. Otherwise, while the measured
     * width is still 0, a FlexLayoutParams frame width is used, so percentages computed early
     * still have a reference.
     */
    @Override
    public int getHeaderCount() {
        if (scrollContainer && scrollView != null) {
            return scrollView.getMeasuredWidth();
        }

        if (this.getLayoutParams() instanceof FlexLayoutParams && this.getMeasuredWidth() == 0) {    /* Do not use the above check as flex might have a non flex parent also*/
            return ((FlexLayoutParams) this.getLayoutParams()).frame.width;
        } else {
            return this.getMeasuredWidth();
        }
    }

    /**
     * Returns the measured width of this view; in scroll mode with a zero measured width, the
     * frame width is used instead.
     */
    @Override
    public int getFooterCount() {
        if (scrollContainer && scrollView != null) {
            /* Currently we are returning width size */
            if (this.getLayoutParams() instanceof FlexLayoutParams && this.getMeasuredWidth() == 0) {
                return ((FlexLayoutParams) this.getLayoutParams()).frame.width;
            } else {
                return this.getMeasuredWidth();
            }
        } else {
            return this.getMeasuredWidth();
        }
    }

    @Override
    public int getViewType() {
        return this.getMeasuredHeight();
    }

    /**
     * True for both reversed modes; measureSelf and the scroll view's onMeasure skip detachChild
     * for these.
     */
    public boolean isVerticalLayout() {
        return ((layoutMode == Flex_LayoutMode_Linear_Rev) || (layoutMode == Flex_LayoutMode_LinearTopRev)) ? true : false;
    }

    /**
     * True only for LinearTopRev.
     */
    public boolean isReverseLayout() {
        return ((layoutMode == Flex_LayoutMode_LinearTopRev)) ? true : false;
    }

    /**
     * Acts only when fitHeight is set. The requested height is adjusted through
     * LayoutUtils.applyMargins with the stored margins. It is applied as the minimum height and
     * the LinearLayout height only when it exceeds the current measured height, so the view is not
     * shrunk.
     */
    @Override
    public void ensureMinHeight(int height) {
        if (!fitHeight) {
            return; /* No Action needed */
        }
        int hh = height;
        if (margins != null) {
            hh = LayoutUtils.applyMargins(height, margins);
        }
        if (this.getMeasuredHeight() >= hh) {
            return;
        }
        setMinimumHeight(hh);
        if (this.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.getLayoutParams();
            params.height = hh;
            this.setLayoutParams(params);
        }
    }

    public void setScrollEventListener(ScrollEventListener listener) {
        this.scrollListener = listener;
    }

    public void setVerticalOffset(int offset) {
    }

    public ViewGroup getContainerView() {
        return this;
    }

    /**
     * Builds the scroll wrapper once; later calls return the existing scroll view, or the
     * pull-to-refresh view when that was enabled. Settings stored before creation are applied
     * here, the background moves to the scroll view through applyBackground, and this view becomes
     * the scroll view's child. With pull-to-refresh enabled and a single-axis direction, the
     * scroll view is wrapped in a PullToRefreshView, and the outermost view is returned.
     */
    public ViewGroup createScrollView() {
        if (scrollView != null) {
            if (pullToRefreshEnabled) {
                return pullToRefreshView;
            }
            return scrollView;
        }
        scrollView = new ScrollContainer(KonyMain.getActivityContext());
        ViewGroup superParent = scrollView;

        scrollView.setId(333);
        scrollView.setScrollContainer(true);
        scrollView.setVisibility(visibility);

        if (accessibilityText != null) {
            setAccessibilityText(accessibilityText, accessibilityHide);
        }
        // A container hidden from accessibility passes that to the scroll view, which also hides
        // its descendants when accessibilityHide is set.
        if (KonyMain.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN && this.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
            scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            if (accessibilityHide) {
                scrollView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
        // A disabled vertical scroll bar also turns the horizontal one off.
        if (horizontalScrollBarEnabled) {
            scrollView.setHorizontalScrollBarEnabled(true);
        }
        if (verticalScrollBarEnabled) {
            scrollView.setVerticalScrollBarEnabled(true);
        } else {
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setVerticalScrollBarEnabled(false);
        }

        if (fadingEdgeEnabled) {
            scrollView.setVerticalFadingEdgeEnabled(true);
            scrollView.setHorizontalFadingEdgeEnabled(true);
        } else {
            scrollView.setVerticalFadingEdgeEnabled(false);
            scrollView.setHorizontalFadingEdgeEnabled(false);
        }

        if (fadingEdgeLengthSet) {
            scrollView.setFadingEdgeLength(fadingEdgeLength);
        }

        if (!bounces) {
            scrollView.setBounces(false);
        }

        if (!horizontalBounces) {
            scrollView.setHorizontalBounces(false);
        }

        if (!verticalBounces) {
            scrollView.setVerticalBounces(false);
        }

        scrollView.setOverScrollX(overScrollX);
        scrollView.setOverScrollY(overScrollY);
        applyBackground();
        scrollView.setScrollEnabled(scrollEnabled);
        scrollView.setScrollDirection(scrollDirection);
        scrollView.setLayoutParams(defaultLayoutParams);
        scrollView.addView(this);
        if (pullToRefreshEnabled && (scrollDirection == SetParam_ScrollDirection_Vertical || scrollDirection == SetParam_ScrollDirection_Horizontal)) {
            pullToRefreshView = new PullToRefreshView(KonyMain.getActivityContext(), true, true, defaultLayoutParams);
            superParent = pullToRefreshView;
            scrollView.setOverScrollEffect(false);
            if (scrollDirection == SetParam_ScrollDirection_Horizontal) {
                pullToRefreshView.setScrollOrientation(1);
            }

            pullToRefreshView.setContentView(scrollView);

            pullToRefreshView.setScrollListener(customScrollListener);
        }
        return superParent;
    }

    public void scrollToStart() {
        requestEdgeScroll(2);
    }

    public void scrollToEnd() {
        requestPageScroll(2);
    }

    public void scrollToPosition(int x, int y) {
        if (scrollView != null) {
            scrollView.scrollTo(x, y);
        }
    }

    @Override
    public void setStateListener(StateStore listener) {
        this.stateListener = listener;
    }

    /**
     * getItemId returns this same unit.
     */
    public void setScrollUnit(long unit) {
        this.unit = unit;
    }

    @Override
    public long getItemId() {
        return unit;
    }

    /**
     * Each id keeps its detectors under keys one above the highest key in use when they were added.
     */
    public void addGestureDetector(GestureDetector konyGestureDetector, int id) {
        // For example, after keys 0, 1 and 2 with 1 removed, the next detector gets key 3.
        SparseArray<GestureDetector> builderList = null;
        if (gestureDetectors.indexOfKey(id) < 0) {
            builderList = new SparseArray<GestureDetector>();
        } else {
            builderList = gestureDetectors.get(id);
        }

        int key = builderList.size() == 0 ? 0 : builderList.keyAt(builderList.size() - 1) + 1;
        builderList.put(key, konyGestureDetector);
        gestureDetectors.put(id, builderList);
    }

    /**
     * Finds the detector by value within the id's list and removes its key. An id whose list
     * becomes empty is dropped, so the size checks in the touch paths see no detectors for it.
     */
    public void removeGestureDetector(GestureDetector konyGestureDetector, int id) {
        SparseArray<GestureDetector> builderList = gestureDetectors.get(id);
        if (builderList != null) {
            builderList.remove(builderList.keyAt(builderList.indexOfValue(konyGestureDetector)));
            if (builderList.size() == 0) {
                gestureDetectors.remove(id);
            }
        }
    }

    /**
     * Switches between direct layout and scroll mode. Measuring, touch handling, clipping and
     * background placement all branch on this flag, so set it before createScrollView and before
     * the first measure.
     */
    @Override
    public void setScrollContainerMode(boolean aIsScrollContainer) {
        scrollContainer = aIsScrollContainer;
    }

    /**
     * Uses the same keying as addGestureDetector, grouped by finger count instead of id.
     */
    public void addScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int noOfFingers) {
        SparseArray<ScaleGestureDetector> builderList = null;
        if (scaleGestureDetectors.indexOfKey(noOfFingers) < 0) {
            builderList = new SparseArray<ScaleGestureDetector>();
        } else {
            builderList = scaleGestureDetectors.get(noOfFingers);
        }

        builderList.put(builderList.size() == 0 ? 0 : builderList.keyAt(builderList.size() - 1) + 1, scaleGestureDetector);
        scaleGestureDetectors.put(noOfFingers, builderList);
    }

    public void removeScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int noOfFingers) {
        SparseArray<ScaleGestureDetector> builderList = scaleGestureDetectors.get(noOfFingers);
        if (builderList != null) {
            builderList.remove(builderList.keyAt(builderList.indexOfValue(scaleGestureDetector)));
            if (builderList.size() == 0) {
                scaleGestureDetectors.remove(noOfFingers);
            }
        }
    }

    /**
     * Returns the theme's default width spec, used when the width spec is unset; getStartTime
     * returns the height counterpart.
     */
    @Override
    public long getElapsedMillis() {
        return ThemeConfig.getSpec("FlexContainerWidth");
    }

    @Override
    public long getStartTime() {
        return ThemeConfig.getSpec("FlexContainerHeight");
    }

    public void setSegTouchListener(TouchListener eventlistener) {
        this.segTouchListener = eventlistener;
    }

    /**
     * Templates skip the form-modal reset in onMeasure, use the template height rules in
     * measureSelf, and are not registered as modal in getChildDrawingOrder.
     */
    public void setTemplate(boolean isTemplate) {
        this.template = isTemplate;
    }

    public void setFromBottomSheet(boolean isFromBottomSheet) {
        this.fromBottomSheet = isFromBottomSheet;
    }

    public void setTabContent(boolean isTabContentFlexContainer) {
        this.tabContent = isTabContentFlexContainer;
    }

    /**
     * A value of -1 restores normal height resolution.
     */
    public void setHeightOverride(int h){
        heightOverride = h;
    }

    @Override
    public boolean isEnabled2() {
        return autogrow;
    }

    /**
     * Autogrow only changes measureSelf when the height spec is unset and the container is
     * app-level, a template, content-sized or tab content.
     */
    @Override
    public void setAutogrow(boolean isAutogrow) {
        autogrow = isAutogrow;
    }

    public void setFromAppLevelWidget(boolean value) {
        this.fromAppLevelWidget = value;
    }

    public void setWidthFromContent(boolean value) {
        this.widthFromContent = value;
    }

    public void setHeightFromContent(boolean value) {
        this.heightFromContent = value;
    }

    /**
     * Stores the text and the hide flag so createScrollView can apply them again. In scroll mode
     * the settings go to the scroll view, if it exists; otherwise they go to this view. Non-null
     * text makes the view important for accessibility on API 16 and later, or focusable below
     * that. Null text makes it unimportant, also hiding descendants when hide is set; below API 16
     * it clears the description and focusability instead.
     */
    public void setAccessibilityText(String a11yText, boolean hide) {
        this.accessibilityText = a11yText;
        this.accessibilityHide = hide;
        if (KonyMain.sdkVersion > 3) {
            if (a11yText != null) {
                if (scrollContainer) {
                    if (scrollView != null) {
                        scrollView.setContentDescription(a11yText);
                    }
                } else {
                    this.setContentDescription(a11yText);
                }

                if (KonyMain.sdkVersion >= 16) {
                    if (scrollContainer) {
                        if (scrollView != null) {
                            scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        }
                    } else {
                        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                }
                if (KonyMain.sdkVersion < 16) {
                    if (scrollContainer) {
                        if (scrollView != null) {
                            scrollView.setFocusable(true);
                        }
                    } else {
                        this.setFocusable(true);
                    }
                }
            } else {
                if (KonyMain.sdkVersion >= 16) {
                    if (scrollContainer) {
                        if (scrollView != null) {
                            scrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            if (accessibilityHide) {
                                scrollView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                            }
                        }
                    } else {
                        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                        if (accessibilityHide) {
                            this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                        }
                    }
                } else {
                    if (scrollContainer) {
                        if (scrollView != null) {
                            scrollView.setContentDescription("");
                        }
                    } else {
                        this.setContentDescription("");
                    }
                }

                if (KonyMain.sdkVersion < 16) {
                    if (scrollContainer) {
                        if (scrollView != null) {
                            scrollView.setFocusable(false);
                        }
                    } else {
                        this.setFocusable(false);
                    }
                }
            }
        }
    }

    /**
     * A ripple that builds a drawable takes precedence over the skins in applyBackground.
     */
    public void setRippleBackground(RippleBuilder rippleBkgnd) {
        this.rippleBackground = rippleBkgnd;
    }

    /**
     * When enabled, the scroll view reports scroll changes and keyboard-driven moves to this
     * listener.
     */
    public void setScrollPositionListener(boolean aOnScrollWidgetPositionEnable, ScrollPositionListener listener) {
        scrollPositionEnabled = aOnScrollWidgetPositionEnable;
        this.scrollPositionListener = listener;
    }

    /**
     * Creates the overlay on first use and attaches it with the given ratio. A ScrollContainer
     * parent has its blur flag reset, so its next draw blurs its bitmap background.
     */
    public void applyBlur(float blurRatio) {
        if(blurView == null){
            blurView = new com.solvavo.api.ui.BlurOverlay();
        }
        blurView.attachToFlexLayout(this, blurRatio);
        ViewGroup parent = (ViewGroup) this.getParent();
        if(parent instanceof ScrollContainer) {
            ((ScrollContainer)parent).backgroundBlurred = false;
        }
    }

    /**
     * Detaches and drops the overlay. A ScrollContainer parent's next draw then restores the
     * background it kept before blurring.
     */
    public void removeBlur() {
        if(blurView != null) {
            blurView.detachFromFlexLayout(this);
            blurView = null;
            ViewGroup parent = (ViewGroup) this.getParent();
            if(parent instanceof ScrollContainer) {
                ((ScrollContainer)parent).backgroundBlurred = false;
            }
        }
    }

    /**
     * Only single-axis scroll directions accept the listener and enable pull-to-refresh.
     * createScrollView builds the wrapper, so call this before it and after setScrollDirection.
     */
    public void setCustomScrollListener(StateHandler aCustomScrollEventsListener) {
        if ((scrollDirection == SetParam_ScrollDirection_Vertical) || (scrollDirection == SetParam_ScrollDirection_Horizontal)) {
            this.customScrollListener = aCustomScrollEventsListener;
            pullToRefreshEnabled = true;
        }
    }

    /**
     * Looks the key up through I18nResolver and returns the string, or null when none is found.
     */
    public String getI18nText(String i18NKey) {
        String i18String = (String) I18nResolver.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{i18NKey});
        if (i18String != null && i18String.length() >= 0) {
            return i18String;
        }
        return null;
    }

    /**
     * The refresh text and skin setters act only for vertical scrolling with pull-to-refresh
     * enabled. They store the value and push it to an existing pull-to-refresh view.
     */
    public void setPullToRefreshText(String pullToRefreshI18NKey) {
        if (scrollDirection == SetParam_ScrollDirection_Vertical && pullToRefreshEnabled) {
            if (pullToRefreshI18NKey != null) {
                pullToRefreshText = getI18nText(pullToRefreshI18NKey);
            } else {
                pullToRefreshText = null;
            }
            if (pullToRefreshView != null) {
                pullToRefreshView.setPullText(pullToRefreshText);
            }
        }
    }

    public void setPushToRefreshText(String pushToRefreshI18NKey) {
        if (scrollDirection == SetParam_ScrollDirection_Vertical && pullToRefreshEnabled) {
            if (pushToRefreshI18NKey != null) {
                pushToRefreshText = getI18nText(pushToRefreshI18NKey);
            } else {
                pushToRefreshText = null;
            }
            if (pullToRefreshView != null) {
                pullToRefreshView.setPushText(pushToRefreshText);
            }
        }
    }

    public void setReleaseToRefreshText(String releaseToRefreshI18NKey) {
        if (scrollDirection == SetParam_ScrollDirection_Vertical && pullToRefreshEnabled) {
            if (releaseToRefreshI18NKey != null) {
                releaseToRefreshText = getI18nText(releaseToRefreshI18NKey);
            } else {
                releaseToRefreshText = null;
            }

            if (pullToRefreshView != null) {
                pullToRefreshView.setReleasePullText(releaseToRefreshText);
            }
        }
    }

    /**
     * The loading text goes to the pull-to-refresh view as its release-push text.
     */
    public void setLoadingText(String releaseToRefreshI18NKey) {
        if (scrollDirection == SetParam_ScrollDirection_Vertical && pullToRefreshEnabled) {
            if (releaseToRefreshI18NKey != null) {
                loadingText = getI18nText(releaseToRefreshI18NKey);
            } else {
                loadingText = null;
            }

            if (pullToRefreshEnabled && pullToRefreshView != null) {
                pullToRefreshView.setReleasePushText(loadingText);
            }
        }
    }

    public void setPullSkin(com.solvavo.api.ui.Skin pulltorefresh_skin) {
        if (scrollDirection == SetParam_ScrollDirection_Vertical && pullToRefreshEnabled) {
            pullSkin = pulltorefresh_skin;

            if (pullToRefreshEnabled && pullToRefreshView != null) {
                pullToRefreshView.setPullSkin(pulltorefresh_skin);
            }
        }
    }

    public void setPushSkin(com.solvavo.api.ui.Skin pushtorefresh_skin) {
        if (scrollDirection == SetParam_ScrollDirection_Vertical & pullToRefreshEnabled) {
            pushSkin = pushtorefresh_skin;
            if (pullToRefreshEnabled && pullToRefreshView != null) {
                pullToRefreshView.setPushSkin(pushtorefresh_skin);
            }
        }
    }


    /**
     * && binds tighter than ||. The icon applies to vertical scrolling only when neither the pull
     * nor the release text is set, and to horizontal scrolling whenever pull-to-refresh is
     * enabled.
     */
    @Override
    public void setPullEventIcon(String pullEventIcon) {
        if (scrollDirection == SetParam_ScrollDirection_Vertical && pullToRefreshEnabled && pullToRefreshText == null && releaseToRefreshText == null || scrollDirection == SetParam_ScrollDirection_Horizontal && pullToRefreshEnabled) {

            if (pullToRefreshView != null) {
                pullToRefreshView.setPullIcon(pullEventIcon);
            }
        }
    }

    /**
     * Follows the same rule as setPullEventIcon, using the push and loading texts.
     */
    public void setPushEventIcon(String pushEventIcon) {
        if (scrollDirection == SetParam_ScrollDirection_Vertical && pullToRefreshEnabled && pushToRefreshText == null && loadingText == null || scrollDirection == SetParam_ScrollDirection_Horizontal && pullToRefreshEnabled) {
            if (pullToRefreshView != null) {
                pullToRefreshView.setPushIcon(pushEventIcon);
            }
        }
    }

    public void setAnimateIcons(boolean animateIcons) {
        if (pullToRefreshView != null) {
            pullToRefreshView.setAnimateIcons(animateIcons);
        }
    }

    @Override
    public String getWidgetType(){
        return "KonyFlexLayout";
    }

    /**
     * The list is created lazily and duplicates are kept, so a listener added twice gets each
     * event twice.
     */
    @Override
    public void addSegTouchListener(TouchListener aSegChildRaiseMotionEvent) {
        if (segListeners == null) {
            segListeners = new Vector<TouchListener>();
        }
        segListeners.add(aSegChildRaiseMotionEvent);
    }

    public void removeSegTouchListener(TouchListener aSegChildRaiseMotionEvent) {
        if (segListeners == null) return;
        segListeners.remove(aSegChildRaiseMotionEvent);
    }

    public void setAccessibilityChildrenFlag(boolean flag) {
        accessibilityChildrenHidden = flag;
    }

    /**
     * Groups hide their whole subtree; plain views hide only themselves.
     */
    public void updateAccessibilityImportance(View item) {
        int importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO;
        if (item instanceof ViewGroup) importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS;
        item.setImportantForAccessibility(importantForAccessibility);

    }

    /**
     * Applies to the current children: hiding uses the same rule as updateAccessibilityImportance,
     * and showing marks every child important. The container itself stays important either way,
     * and an unchanged value returns early.
     */
    public void setAccessibilityHidden(boolean flag) {
        if (accessibilityChildrenHidden == flag) {
            return;
        }
        accessibilityChildrenHidden = flag;
        int importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES;
        int childCnt = getChildCount();
        View child = null;
        for (int i = 0; i < childCnt; i++) {
            child = getChildAt(i);
            if (accessibilityChildrenHidden) {
                if (child instanceof ViewGroup) {
                    importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS;
                } else {
                    importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO;
                }
            }
            child.setImportantForAccessibility(importantForAccessibility);
        }
        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * While a modal is active, only modal or interactive containers perform actions; others return
     * false.
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if(!AccessibilityFocus.modalActive) {
            return super.performAccessibilityAction(action, arguments);
        } else {
            if (!modal && !accessibilityInteractive) return false;
            return super.performAccessibilityAction(action, arguments);
        }
    }

    /**
     * Outside modal mode, remembers this view as the last focused one, which applyVisibility
     * focuses again when a modal closes.
     */
    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        if(!AccessibilityFocus.modalActive) {
            AccessibilityFocus.lastFocusedView = this;
        }
    }

    public void setAccessibilityInteractive(boolean flag) {
        accessibilityInteractive = flag;
    }

    /**
     * ScrollContainer reports to this listener. Scroll start, scrolling and end events come from
     * onScrollChanged, and only while a state listener is set; touch state changes are reported
     * regardless.
     */
    public interface ScrollEventListener {
        void onScrollingChanged(boolean scrolling);

        void onTouchStateChanged(boolean touchActive);

        void onScrollEvent(String event);
    }


    /**
     * Scroll view that holds a scroll-mode FlexLayout as its child at index 0. It measures itself
     * from the outer container's specs and runs the reverse layouts. It also tracks scroll start
     * and end for ScrollEventListener and the state listener, feeds the gesture detectors, and
     * applies clipping and background blur.
     */
    public class ScrollContainer extends CollapsibleScrollView implements ClockSource {

        public ScrollContainer(Context context) {
            super(context);

            // Reports an initial offset of 0, 0 when a state listener is already set.
            if (FlexLayout.this.stateListener != null) {
                contentOffset = new LuaTable();
                contentOffset.setTable("x", 0);
                contentOffset.setTable("y", 0);
                FlexLayout.this.stateListener.updateState("contentOffsetMeasured", contentOffset);
            }
        }

        /**
         * True from the first scroll change until ScrollEndHandler runs; it blocks repeated
         * onScrollStart events.
         */
        private boolean scrollStarted = false;
        /**
         * Set by onFling and cleared on the next DOWN; while it is set, every scroll change arms
         * the end timer again.
         */
        private boolean flinging = false;
        /**
         * Set once dispatchDraw has blurred or restored the background; the outer container resets
         * it so the next draw checks again.
         */
        private boolean backgroundBlurred = false;
        private Handler scrollEndHandler;
        private LuaTable contentOffset = null;

        /**
         * Walks up from the outermost wrapper to the first FlexLayout ancestor with a blur view,
         * marks that blur stale and invalidates it. The walk stops at a FormView or when the next
         * parent is not a View.
         */
        private void updateBlurTarget() {
            ViewGroup container = createScrollView();
            ViewParent parent =  container.getParent();
            while(parent != null) {
                if(parent instanceof FlexLayout) {
                    FlexLayout child = (FlexLayout) parent;
                    if(child.blurView != null) {
                        child.blurView.getBlurView().drawn = false;
                        ((View)child.blurView.getBlurView()).invalidate();
                        break;
                    }
                }
                if(parent.getParent() instanceof View && !(parent instanceof com.solvavo.api.ui.FormView)) {
                    parent = parent.getParent();
                } else {
                    break;
                }
            }
        }

        /**
         * Applies the flag to this scroll view's parent and to itself, mirroring
         * FlexLayout.applyClipping outside scroll mode.
         */
        private void applyClipping(boolean clip) {
            applyClippingToParent(this.getParent(), clip);
            this.setClipChildren(clip);
            this.setClipToPadding(clip);
        }

        @Override
        public void onFling(int velocityX, int velocityY) {
            super.onFling(velocityX, velocityY);
            flinging = true;
        }

        public final FlexLayout getFlexLayout() {
            return FlexLayout.this;
        }
        /**
         * The default measure runs only while the outer container is marked for a full measure.
         * The size then follows the same spec rules as FlexLayout.measureSelf, except that a
         * PullToRefreshView parent's offered size is used as is. On later passes, with
         * needsMeasure already false, the FlexLayout child is measured again with the same specs,
         * and under a pull-to-refresh parent it also requests a layout. needsMeasure is cleared at
         * the end.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (FlexLayout.this.needsMeasure) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            ViewGroup parent = (ViewGroup) this.getParent();

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int width = 0;
            int height = 0;
            FlexLayoutParams flexParams = FlexLayout.this.flexParams;
            long unit = FlexLayout.this.unit;
            if (parent instanceof FlexLayout) {
                // already handled by flex
                if (widthMode != MeasureSpec.EXACTLY) {
                    width = (int) SizeSpec.resolveSize(flexParams.widthSpec, unit, widthSize);
                } else {
                    width = widthSize;
                }
                if (heightMode != MeasureSpec.EXACTLY) {
                    height = (int) SizeSpec.resolveSize(flexParams.heightSpec, unit, heightSize);
                } else {
                    height = heightSize;
                }
            } else if (parent instanceof PullToRefreshView) {
                width = widthSize;
                height = heightSize;

            } else {
                if (flexParams.widthSpec == 9221120237041090560L) {
                    width = (int) SizeSpec.resolveSize(getElapsedMillis(), unit, widthSize);
                } else {
                    width = (int) SizeSpec.resolveSize(flexParams.widthSpec, unit, widthSize);
                }

                if (flexParams.heightSpec == 9221120237041090560L) {
                    height = (int) SizeSpec.resolveSize(getStartTime(), unit, widthSize);
                } else if (FlexLayout.this.heightOverride != -1) {
                    height = (int) SizeSpec.resolveSize(flexParams.heightSpec, unit, FlexLayout.this.heightOverride);
                } else {
                    height = (int) SizeSpec.resolveSize(flexParams.heightSpec, unit, widthSize);
                }
                if (parent instanceof ScrollContentHost) {
                    ScrollContentHost scHost = (ScrollContentHost) parent;
                    scHost.getFooterCount();
                    int parentWidth = parent.getMeasuredWidth();

                    if (flexParams.widthSpec == 9221120237041090560L) {
                        width = (int) SizeSpec.resolveSize(getElapsedMillis(), unit, parentWidth);
                    } else {
                        width = (int) SizeSpec.resolveSize(flexParams.widthSpec, unit, parentWidth);
                    }

                    if (flexParams.heightSpec == 9221120237041090560L) {
                        height = (int) SizeSpec.resolveSize(getStartTime(), unit, parentWidth);
                    } else {
                        height = (int) SizeSpec.resolveSize(flexParams.heightSpec, unit, parentWidth);
                    }

                    if (FlexLayout.this.fitWidth || (scHost.getOrientation() == LinearLayout.VERTICAL)) {
                        // Fill the parent horizontally
                        width = widthSize;
                    }
                    if (FlexLayout.this.fitHeight) {
                        if (heightMode == MeasureSpec.EXACTLY) {
                            // Fill the parent vertically
                            height = heightSize;
                        }
                    }
                } else {
                    if (FlexLayout.this.heightOverride == -1) {
                        if (heightMode == MeasureSpec.EXACTLY) {
                            height = heightSize;
                        }
                    }
                }
                if (KonyMain.sdkVersion >= 11) {
                    ViewTransformUtil.setPivot(this, flexParams.pivotX, flexParams.pivotY);
                }

                flexParams.frame.left = this.getLeft();
                flexParams.frame.top = this.getTop();
                flexParams.frame.height = height;
                flexParams.frame.width = width;
                if (!FlexLayout.this.isVerticalLayout()) {
                    FlexLayout.this.detachChild(null);
                }
            }
            setMeasuredDimension(width, height);

            if (!FlexLayout.this.needsMeasure && getChildCount() > 0) {
                View child = getChildAt(0);
                if (parent instanceof PullToRefreshView) {
                    child.requestLayout();
                }
                child.measure(widthMeasureSpec, heightMeasureSpec);
            }

            FlexLayout.this.needsMeasure = false;
        }

        /**
         * The reverse layout pass runs on the FlexLayout child before the default layout places
         * it.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            FlexLayout me = (FlexLayout) this.getChildAt(0);
            if (FlexLayout.this.layoutMode == Flex_LayoutMode_Linear_Rev) {
                CallbackHelper callback = CallbackHelper.forDirection(FlexLayout.this.flexDirection);
                callback.layoutReverse(me);
            } else if (FlexLayout.this.layoutMode == Flex_LayoutMode_LinearTopRev) {

                CallbackHelper callback = CallbackHelper.forDirection(FlexLayout.this.flexDirection);
                callback.layoutReverseTop(me);
            }
            super.onLayout(changed, l, t, r, b);
        }

        /**
         * Marks the outer container for a full measure.
         */
        @Override
        public void forceLayout() {
            FlexLayout.this.needsMeasure = true;
            super.forceLayout();
        }

        /**
         * With a state listener and a scroll listener set, the first change after an end fires
         * onScrollStart. Each change updates contentOffset in dp, fires onScrolling and cancels a
         * pending end message. During a fling or automatic scroll, the end message is armed again
         * at the tap timeout on every change, so onScrollEnd fires once changes stop for that
         * long; after a finger scroll it is armed on release. Position listeners and blur targets
         * are updated on every change.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if(FlexLayout.this.stateListener != null ) {
                if (scrollEndHandler != null && scrollEndHandler.hasMessages(1)) {
                    scrollEndHandler.removeMessages(1);
                }

                if (contentOffset == null){
                    contentOffset = new LuaTable();
                }

                FlexLayout me = getFlexLayout();
                if (me.scrollListener == null) {
                    return;
                }

                if (!me.scrolling && !scrollStarted) {
                    me.scrolling = true;
                    me.scrollListener.onScrollEvent("onScrollStart");
                    me.scrollListener.onScrollingChanged(me.scrolling);
                }

                contentOffset.setTable("x", CommonUtil.pxToDp(FlexLayout.this.scrollView.getScrollX()));
                contentOffset.setTable("y", CommonUtil.pxToDp(FlexLayout.this.scrollView.getScrollY()));
                FlexLayout.this.stateListener.updateState("contentOffsetMeasured", contentOffset);
                scrollStarted = true;
                me.userScrolling = true;
                me.scrollListener.onScrollEvent("onScrolling");
                if ( scrollEndHandler == null ) {
                    scrollEndHandler = new ScrollEndHandler();
                }

                if (flinging || super.autoScrolling) {
                    scrollEndHandler.sendEmptyMessageDelayed(1, ViewConfiguration.getTapTimeout());
                }
            }

            if(FlexLayout.this.scrollPositionEnabled && FlexLayout.this.scrollPositionListener != null) {
                FlexLayout.this.scrollPositionListener.onPositionChanged();
            }
            if(com.solvavo.api.ui.FlexContainer.blurOverlayCount > 0) {
                updateBlurTarget();
            }
        }

        /**
         * DOWN resets fling and user-scroll tracking and reports the touch. UP or CANCEL after a
         * user scroll reports that scrolling stopped and sends onScrollTouchReleased; it then
         * reports that the touch ended, and arms the end timer if a scroll started. The event is
         * then dispatched normally.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            FlexLayout me = getFlexLayout();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    me.touchActive = true;
                    flinging = false;
                    me.userScrolling = false;
                    if (me.scrollListener != null)
                        me.scrollListener.onTouchStateChanged(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (me.userScrolling) {
                        me.userScrolling = false;
                        if (me.scrollListener != null) {
                            me.scrollListener.onScrollingChanged(false);
                            me.scrollListener.onScrollEvent("onScrollTouchReleased");
                        }
                    }
                    me.touchActive = false;
                    if (me.scrollListener != null)
                        me.scrollListener.onTouchStateChanged(false);

                    if (scrollEndHandler != null && scrollStarted) {
                        scrollEndHandler.sendEmptyMessageDelayed(1, ViewConfiguration.getTapTimeout());
                    }
                    break;
            }

            return super.dispatchTouchEvent(ev);
        }

        /**
         * Feeds the segment listener and the detectors only in scroll mode, as the counterpart of
         * FlexLayout.onInterceptTouchEvent outside it; the intercept result is unchanged.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            boolean onIntercept = super.onInterceptTouchEvent(ev);
            int nsize = FlexLayout.this.gestureDetectors.size();
            int ssize = FlexLayout.this.scaleGestureDetectors.size();

            if (FlexLayout.this.scrollContainer && FlexLayout.this.segTouchListener != null) {
                FlexLayout.this.segTouchListener.onTouch(ev);
            }
            if (FlexLayout.this.scrollContainer && (nsize > 0 || ssize > 0)) {
                for (int i = 0; i < nsize; i++) {
                    SparseArray<GestureDetector> builderList = FlexLayout.this.gestureDetectors.valueAt(i);
                    for (int j = 0; j < builderList.size(); j++) {
                        GestureDetector gesture = builderList.valueAt(j);
                        gesture.onTouchEvent(ev);
                    }
                }
                for (int i = 0; i < ssize; i++) {
                    SparseArray<ScaleGestureDetector> builderList = FlexLayout.this.scaleGestureDetectors.valueAt(i);
                    for (int j = 0; j < builderList.size(); j++) {
                        ScaleGestureDetector gesture = builderList.valueAt(j);
                        gesture.onTouchEvent(ev);
                    }
                }
            }
            return onIntercept;
        }

        /**
         * After the default scroll handling, every detector receives the event, DOWN included; the
         * return value is the scroll view's own.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (InteractionGuard.isTouchDisabled()) {
                return false;
            }

            boolean performAction = true;
            performAction = super.onTouchEvent(ev);

            int nsize = FlexLayout.this.gestureDetectors.size();
            int ssize = FlexLayout.this.scaleGestureDetectors.size();

            for (int i = 0; i < nsize; i++) {
                SparseArray<GestureDetector> builderList = FlexLayout.this.gestureDetectors.valueAt(i);
                for (int j = 0; j < builderList.size(); j++) {
                    GestureDetector gesture = builderList.valueAt(j);
                    gesture.onTouchEvent(ev);
                }
            }
            for (int i = 0; i < ssize; i++) {
                SparseArray<ScaleGestureDetector> builderList = FlexLayout.this.scaleGestureDetectors.valueAt(i);
                for (int j = 0; j < builderList.size(); j++) {
                    ScaleGestureDetector gesture = builderList.valueAt(j);
                    gesture.onTouchEvent(ev);
                }
            }
            return performAction;
        }


        @Override
        public long getElapsedMillis() {
            return ThemeConfig.getSpec("FlexContainerWidth");
        }

        @Override
        public long getStartTime() {
            return ThemeConfig.getSpec("FlexContainerHeight");
        }

        /**
         * With clipping on and a parent other than a FormView, children are clipped to the
         * background path shifted by the scroll offset, or to the frame rectangle extended by it.
         * The blur pass runs once per reset. With a blurred child and a bitmap background, the
         * bitmap is replaced by a blurred copy and the original is kept in blurredBackground; once
         * the child's blur is gone, the original is put back.
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (FlexLayout.this.isClipChildren() && !(this.getParent() instanceof com.solvavo.api.ui.FormView)) {
                Drawable background = this.getBackground();
                if (background != null && background instanceof StateListDrawable) {
                    background = background.getCurrent();
                }
                if (background != null && background instanceof GradientShapeDrawable) {
                    Path path = ((GradientShapeDrawable) background).getScrolledPath(this.getScrollX(), this.getScrollY());
                    try {
                        canvas.clipPath(path);
                    } catch (Exception e) {
                        FlexFrame frame = FlexLayout.this.getFlexParams().frame;
                        Rect clip = new Rect(0, 0, getScrollX() + frame.width, getScrollY() + frame.height);
                        canvas.clipRect(clip);
                    }
                } else {
                    FlexFrame frame = FlexLayout.this.getFlexParams().frame;
                    Rect clip = new Rect(0, 0, getScrollX() + frame.width, getScrollY() + frame.height);
                    canvas.clipRect(clip);
                }
            }
            if(!backgroundBlurred) {
                if(((FlexLayout)getChildAt(0)).blurView != null) {
                    blurredBackground = this.getBackground();
                    if(blurredBackground instanceof BitmapDrawable) {
                        com.solvavo.api.ui.BlurOverlay.BlurView view = ((FlexLayout)getChildAt(0)).blurView.getBlurView();
                        Bitmap bmp = ((BitmapDrawable)this.getBackground()).getBitmap();
                        Bitmap out = view.blurBitmap(bmp);
                        this.setBackgroundDrawable(new BitmapDrawable(out));
                        backgroundBlurred = true;
                    }
                } else {
                    if(blurredBackground!= null) {
                        this.setBackgroundDrawable(blurredBackground);
                        blurredBackground = null;
                        backgroundBlurred = true;
                    }
                }
            }
            super.dispatchDraw(canvas);
        }

        /**
         * The original background, kept while a blurred copy is shown.
         */
        Drawable blurredBackground;

        /**
         * With position tracking on and no keyboard move pending, a keyboard taller than a third
         * of the root view and different from the last one reported triggers an immediate position
         * update. It also registers globalLayoutListener for the follow-ups. Example: with a root
         * 1800 high, a keyboard of 700 exceeds 600 and triggers once; a second 700 does not.
         */
        @Override
        public void scrollTo(int x, int y) {
            if(FlexLayout.this.scrollPositionEnabled && FlexLayout.this.scrollPositionListener != null && !FlexLayout.this.scrollPending) {
                FlexLayout.this.keyboardHeight = FlexLayout.this.getKeyboardHeight();
                if( ((int) FlexLayout.this.keyboardHeight) > FlexLayout.this.rootView.getHeight() / 3 && FlexLayout.this.lastKeyboardHeight != FlexLayout.this.keyboardHeight) {
                    FlexLayout.this.scrollPositionListener.onPositionChanged();
                    FlexLayout.this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(FlexLayout.this.globalLayoutListener);
                    FlexLayout.this.lastKeyboardHeight = FlexLayout.this.keyboardHeight;
                    FlexLayout.this.scrollPending = true;
                }
            }
            super.scrollTo(x, y);
        }

        /**
         * After the default handling, notifies the position listener and registers
         * globalLayoutListener, unless a keyboard move is already pending.
         */
        @Override
        public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
            boolean iReturnVal = super.requestChildRectangleOnScreen(child, rectangle, immediate);
            if(FlexLayout.this.scrollPositionEnabled && FlexLayout.this.scrollPositionListener != null && !FlexLayout.this.scrollPending) {
                FlexLayout.this.scrollPositionListener.onPositionChanged();
                FlexLayout.this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(FlexLayout.this.globalLayoutListener);
            }
            return iReturnVal;
        }

        /**
         * Runs on the looper of the thread that created it. Message 1 ends the scroll by clearing
         * both scroll flags, and fires onScrollEnd if a scroll listener is set.
         */
        private class ScrollEndHandler extends Handler {
            ScrollEndHandler() {
                super(Looper.myLooper());
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        scrollStarted = false;
                        FlexLayout me = getFlexLayout();

                        me.scrolling = false;
                        if (me.scrollListener == null) {
                            return;
                        }
                        me.scrollListener.onScrollEvent("onScrollEnd");
                        break;
                }
            }
        }
    }

    public interface FlexMarker {

    }
    public interface ScrollPositionListener {
        public void onPositionChanged();
    }

    /**
     * Called through detachChild, for a child or for the container itself.
     */
    public interface LayoutChangeListener {
        public void doLayout();
    }

    public interface LayoutCallback {
    }
}
