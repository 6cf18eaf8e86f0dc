package com.solvavo.api.ui;

import android.view.View;

import app.ui.WeightedWidget;

/**
 * View-side contract of a tab pane (SkinnedTabWidget, CollapsibleWidget; TabContainer drives it),
 * under a bottom sheet's member names: setBounds/getLocation select and give the selected tabs,
 * setCallbacks the tab skins, setTextAndGravity a tab's name, setPeekHeight and setContentText
 * remove a tab (by index, by id), setSlideOffset is the weight.
 */
public interface BottomSheetView extends WeightedWidget {
   void setMargin(int[] margin);

   void setPadding2(int[] padding);

   void setBackgroundTransparency(int transparency);

   View getContentView();

   void setBounds(int[] bounds);

   int[] getLocation();

   void setSlideOffset(float offset);

   void hide();

   void setPeekHeight(int peekHeight);

   void setContentText(String text);

   void setSkipCollapsed(boolean skipCollapsed);

   void setCallbacks(Skin first, Skin second, Skin third);

   void collapse();

   void expand();

   void setCancelable(boolean cancelable);

   void setHeight(int height);

   void refresh();

   void reset();

   void setTextAndGravity(String text, int gravity);

   void setDraggable(boolean draggable);

   void destroy();

   /** Where the selection changes, the store gets "activeTabs" (the selected indices). */
   void setStateListener(app.ui.StateStore listener);

   /** The weight is the share of the parent's free space (setSlideOffset). */
   default void setWeight(float weight) {
      setSlideOffset(weight);
   }

   /** The tab header height (dp); only the tab view has one. */
   default void setHeaderHeight(int height) {
   }

   /** The image of unselected tabs; only the collapsible view shows one. */
   default void setUnselectedImage(Object image) {
   }

   /** The icon's side of the header (0 left, 1 right); only the collapsible view has one. */
   default void setImagePosition(int position) {
   }

   /** Whether several tabs may be open; only the collapsible view opens several. */
   default void setMultiSelect(boolean multiSelect) {
   }

   /**
    * Marker interfaces with no members: the tab content factory, the tab init (or content) listener
    * and the tab click listener that the model hands to the views.
    */
   public interface SheetFlagA {
   }

   public interface SheetFlagB {
   }

   public interface SheetFlagC {
   }
}
