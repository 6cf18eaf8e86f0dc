package com.solvavo.api.ui;

import android.view.View;

import app.ui.WeightedWidget;

/**
 * View-side contract of a bottom sheet: geometry, peek height, collapse and expand, drag and
 * cancel behaviour, and teardown through destroy.
 */
public interface BottomSheetView extends WeightedWidget {
   void setMargin(int[] margin);

   void setContentPadding(int[] padding);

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

   /**
    * Marker interfaces with no members.
    */
   public interface Listener {
   }

   public interface Callback {
   }

   public interface Observer {
   }
}
