/*
 * Adapts a cover-flow gallery to the widget interfaces: callers push layout, skins and selection
 * into it, and row selection changes go back out through the SegEventHandler given to
 * setDataSource. One LinearLayout.LayoutParams object is built in the constructor. setWeights and
 * setHeight change it, and clearContent and setHeight apply it to the view. selectedIndex is
 * shared state: addView2, setSpacing and onRowStateChanged write it, while getSelectedRow and
 * onAttachedToWindow read it. A SegmentRowMapper must be set with setSegUtil before setSpacing or
 * setPosition can select anything. Many interface methods are intentionally empty.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;

import java.util.LinkedHashMap;

/**
 * Shows a segment (SegUI) as a cover flow.
 */
public class CoverFlowView extends CoverFlowGallery implements WidgetHandle , ClockSource, CameraLifecycle {

    /**
     * Flat index of the selected row; -1 means no selection, and getSelectedRow returns it as is.
     */
    private int selectedIndex = -1;
    private SegEventHandler eventHandler;

    /**
     * Filled by setMargins, which copies at most four values into it.
     */
    private int[] pads = new int[4];
    /**
     * Set by the first clearContent so later calls do not apply the layout params again.
     */
    private boolean layoutApplied = false;

    private com.solvavo.api.ui.Skin rowSkin;
    private com.solvavo.api.ui.Skin pressedSkin;
    private com.solvavo.api.ui.Skin focusSkin;
    private com.solvavo.api.ui.Skin altRowSkin;

    private SegmentRowMapper segUtil;

    /**
     * The single params object that setWeights and setHeight change in place and that clearContent
     * and setHeight apply.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * When true, onAttachedToWindow selects the remembered selectedIndex again.
     */
    private boolean retainSelection = true;

    /** The touchListener. */
    TouchListener touchListener;

    /**
     * Instantiates a new cover flow view.
     *
     * @param context
     *            the context
     */
    public CoverFlowView(Context context, boolean parentIsScreen) {
        super(context);

        // Inside a screen the view fills its parent. Elsewhere it gets a fixed default height from
        // Skin.dpToPx(160), used until setHeight changes it.
        if ( parentIsScreen ) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            // set default height for segment in cover flow view when height is not set
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, com.solvavo.api.ui.Skin.dpToPx(160));
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Applies the layout params once.
     */
    @Override
    public void clearContent() {
        // After the first call the view holds this same params object, and setHeight applies it
        // again whenever the height changes.
        if ( !layoutApplied ) {
            setLayoutParams(layoutParams);
            layoutApplied = true;
        }

    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {
        // Touches stop being forwarded from onInterceptTouchEvent until setListener is called
        // again.
        touchListener = null;
        clearDisappearingChildren();
    }

    @Override
    public void setSize(int visibility) {
        // The int is passed straight to View.setVisibility, so it must be VISIBLE, INVISIBLE or
        // GONE.
        setVisibility(visibility);
    }

    @Override
    public void setText(String label) {
        // Do Nothing
    }

    @Override
    public void reset() {
        // Do Nothing
    }

    @Override
    public void setWeights(int[] rateWeights) {
        // Every entry is logged, but only the first four are used, in the order left, top, right,
        // bottom; an array with fewer than four entries throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < rateWeights.length; i++) {
            KonyApplication.getLogger().log(0,  "KonySegUICoverFlow",  "PageView margin = "
                    + rateWeights[i]);
        }
        layoutParams.leftMargin = rateWeights[0];
        layoutParams.topMargin = rateWeights[1];
        layoutParams.rightMargin = rateWeights[2];
        layoutParams.bottomMargin = rateWeights[3];

    }

    public void setAdapter(BaseAdapter adapter) {
        super.setGalleryAdapter(adapter);

    }

    @Override
    public void setHeight(int h) {
        // The height is written into the shared params at once, but applying them is posted to the
        // view's message queue, so it happens later on the UI thread.
        layoutParams.height = h;
        CoverFlowView.this.post(new Runnable() {

            @Override
            public void run() {
                CoverFlowView.this.setLayoutParams(layoutParams);

            }
        });
    }

    @Override
    public void setSelectedIndex(int rowSel) {
    }

    @Override
    public void setMargins(int[] margins) {
        // pads has four slots, so more than four margins throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < margins.length; i++) {
            pads[i] = margins[i];
        }
    }

    public com.solvavo.api.ui.Skin getRowSkin() {
        return rowSkin;
    }

    public com.solvavo.api.ui.Skin getFocusSkin() {
        return focusSkin;
    }

    public com.solvavo.api.ui.Skin getAltRowSkin() {
        return altRowSkin;
    }

    @Override
    public void setTitle(String label) {
        // Do Nothing
    }

    @Override
    public void setItems(LinkedHashMap<Integer, Object> itms) {
        // Do Nothing
    }

    public com.solvavo.api.ui.Skin getPressedSkin() {
        return pressedSkin;
    }

    @Override
    public void requestWidgetFocus() {
        // Do Nothing
    }

    @Override
    public void finishEditing() {
        // Do Nothing
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public void refreshWidget(com.solvavo.api.ui.Skin skin) {

    }

    @Override
    public void setBorder(int thichness, int strkCol) {

    }

    public void setSegUtil(SegmentRowMapper aSegUI2Util) {
        segUtil = aSegUI2Util;
    }

    @Override
    public void setRetainSelection(boolean isEnabled) {
        this.retainSelection = isEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view that is detached and attached again shows the same row, as long as retention was
        // not turned off and a row had been selected.
        if ( retainSelection ) {
            if ( selectedIndex > -1 )
                selectIndex(selectedIndex);
        }
    }

    /**
     * Select Item at the given position.
     *
     * @param rowNo
     *            - the Index of the item to be selected.
     */
    public void selectIndex(int rowNo) {
        // The view takes focus in touch mode before it moves to the row.
        requestFocusFromTouch();
        selectPosition(rowNo, false);
    }

    @Override
    public void setDataSource(SegEventHandler callback) {
        eventHandler = callback;
    }

    /**
     * Remembers the index of the row held by the given view.
     */
    @Override
    public void addView2(View child) {
        // The child's tag must be a SegRowHolder; its absoluteIndex becomes the remembered
        // selection.
        SegRowHolder v = (SegRowHolder) child.getTag();
        selectedIndex = v.absoluteIndex;
    }

    @Override
    public void removeView2(View child) {
    }

    @Override
    public void setBounds(int index, int y) {
    }

    @Override
    public void bindWidget(com.solvavo.api.ui.Skin skin) {
        // A null skin removes the background drawable instead of keeping the old one.
        if ( skin != null ) {
            this.setBackgroundDrawable(skin.getBackgroundDrawable());
        } else {
            this.setBackgroundDrawable(null);
        }
    }

    @Override
    public void unbindWidget(com.solvavo.api.ui.Skin skin) {
        // Despite its name, this method and the three setters below only store skins, which the
        // matching getters return.
        rowSkin = skin;
    }

    @Override
    public void addWidget(com.solvavo.api.ui.Skin focusSkins) {
        focusSkin = focusSkins;
    }

    @Override
    public void removeWidget(com.solvavo.api.ui.Skin altRowSkins) {
        altRowSkin = altRowSkins;
    }

    @Override
    public void setWidget(com.solvavo.api.ui.Skin pressedSkins) {
        pressedSkin = pressedSkins;
    }

    /**
     * Selects the row at the given section and row.
     */
    @Override
    public void setSpacing(int sec, int row) {
        // Without a mapper there is no way to turn a section and row into a flat index, so any
        // selection is cleared.
        if ( segUtil == null ) {
            selectedIndex = -1;
            return;
        }
        // The mapped index is stored before the gallery moves, so getSelectedRow returns the new
        // row immediately.
        selectedIndex = segUtil.sectionRowToIndex(sec, row);
        selectPosition(selectedIndex, true);

    }

    @Override
    public void setPosition(int sec, int row) {
        setSpacing(sec, row);

    }

    @Override
    public int getSelectedRow() {
        return selectedIndex;
    }

    @Override
    public String getWidgetType() {
        return "KonySegUICoverFlow";
    }

    public void onRowStateChanged(final int sec, final int row, final int index, final boolean rowState) {
        // The index is recorded even when no handler is set.
        selectedIndex = index;
        // A non-null handler must be a SegUIController.RowSelectionHandler, or this cast fails.
        if (eventHandler != null)
            ((SegUIController.RowSelectionHandler) eventHandler).onRowSelected(sec, row, rowState);
    }

    @Override
    public long getElapsedMillis() {
        // Returns the themed SegUIWidth spec value, not a measured time.
        return ThemeConfig.getSpec("SegUIWidth");
    }

    @Override
    public long getStartTime() {
        // Returns the themed SegUIHeight spec value.
        return ThemeConfig.getSpec("SegUIHeight");
    }

    /**
     * Sets the touch listener.
     *
     * @param eventlistener
     *            the new touch listener
     */
    @Override
    public void setListener(TouchListener eventlistener) {
        touchListener = eventlistener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener only sees each event. Whether it is intercepted is still decided by the
        // superclass result.
        if (touchListener != null) {
            touchListener.onTouch(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
