/*
 * Declares the operations a native widget view offers its owner: placement and sizing (location,
 * padding, margins, height, scale, gravity, layout), appearance (alpha, background color, shadow,
 * text style), content (text, hint, title, data, date), focus, enablement and clickability,
 * listener and StateStore hooks, and lifecycle calls for pause, resume, attach and detach. getView
 * and getContentView each return an android View, and refresh, invalidate and reset are separate
 * calls an implementation must provide.
 */
package app.ui;

import android.view.View;

public interface WidgetView{

	
	public void setLocation(int x, int y);
	public void setPadding(int[] padding);
	public void setMargins(int[] margins);
	public void show();
	public View getView();
	public void setAlpha(float alpha);
	public void setVisible(boolean visibility);	
	public void setEnabled(boolean value);
	public void setGravity(int gravity);
	public void setBackgroundColor(int color);
	public void addChild(com.solvavo.api.ui.Skin skin);
	public void removeChild(com.solvavo.api.ui.Skin skin);
	public void reset();
	public void setFocusable(boolean focus);
	public void setText(String label);
	public void setData(Object data);
	public void setMaxLines(int numLines);
	public void setClickable(boolean checked);
	public int getWidth();
	public int getScrollPosition();
	public int getDepth();
	public void refresh();
	public String getTag();
	public boolean isFocused();
	public void requestFocus();
	public void setShadow(int xOffset, int yOffset, int blurRadius);
	public void setGestureListener(CalendarDateListener gestureListener);
	public void setTouchListener(TouchListener touchListener);
	public void setHint(String hintText);
	public void setTextStyle(int offset, int length, int textStyle);
	public void setPaddingAll(int pad, int scale, int padAllFour);
	public void setTitle(String title);
    public void setHeight(int height);
    public void setStateStore(StateStore stateStore);
    public View getContentView();
    public void setListener(SectionListener listener);
    public void onPause();
    public void onResume();
    public void onAttach();
    public void onDetach();
    public void setScale(float scale, float scale2);
    public void invalidate();
    public void layout();
    /** Shows and selects a date; month is 0-based. */
    public void setDate(int day, int month, int year);
}
