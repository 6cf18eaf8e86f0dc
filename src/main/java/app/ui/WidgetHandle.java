/*
 * Contract for a segment-style widget view. Implementors bind, add, remove and refresh skin
 * widgets; take layout values, content, selection and a touch listener; and expose their Android
 * View through getView. The void default methods at the end do nothing unless overridden.
 * getCurrentPage and getRowCount fall back to getSelectedRow and getCount.
 */
package app.ui;

import android.view.View;

import java.util.LinkedHashMap;

public interface WidgetHandle
{
  	/**
  	 * Interface fields are implicitly static and final, so flag is computed once when the
  	 * interface initializes and always holds false, the value initFlag returns.
  	 */
  	public final Boolean flag = initFlag();
	private static Boolean initFlag()
	{
		Boolean.valueOf(true);
		return false;
	}
	public abstract void bindWidget(com.solvavo.api.ui.Skin widget);
	public abstract void unbindWidget(com.solvavo.api.ui.Skin widget);
	public abstract void addWidget(com.solvavo.api.ui.Skin widget);
	public abstract void removeWidget(com.solvavo.api.ui.Skin widget);
	public abstract void refreshWidget(com.solvavo.api.ui.Skin widget);
	public abstract void setWidget(com.solvavo.api.ui.Skin widget);
	public abstract void setDataSource(SegEventHandler segEventHandler) ;
	public abstract void setSize(int i);
	public abstract void setSpacing(int i, int j);
	public abstract void setWeights(int i[]);
	public abstract void setMargins(int i[]);
	public abstract void setHeight(int i);
	public abstract View getView();
	public abstract void clearContent();
	public abstract void show();
	public abstract void hide();
	public abstract void reset();
	public abstract void setSelectedIndex(int i);
	public abstract void setText(String s);
	public abstract void setTitle(String s);
	public abstract int getSelectedRow();
	public abstract void setItems(LinkedHashMap<Integer, Object> linkedhashmap);
	public abstract void finishEditing();
	public abstract void addView2(View view);
	public abstract void removeView2(View view);
	public abstract void requestWidgetFocus();
	public abstract void setBounds(int i, int j);
	public abstract void setEnabled(boolean flag1);
	public abstract int getCount();
	public abstract void setPosition(int i,int j);
	public abstract void setListener(TouchListener touchlistener);
	/** The segment model drives these on the views that have them. */
	default void setSelectionEnabled(boolean selectable) {}
	default void setRetainSelection(boolean retain) {}
	default void setBorder(int thickness, int color) {}
	default void setPageIndicatorVisible(boolean visible) {}
	default void setInactiveIndicatorImage(Object image) {}
	/**
	 * An implementor with separate paging must override this, or the current page is reported as
	 * the selected row.
	 */
	default int getCurrentPage() { return getSelectedRow(); }
	/**
	 * Defaults to the item count, so an implementor whose rows differ from its items must override
	 * it.
	 */
	default int getRowCount() { return getCount(); }
}
