/*
 * Script-facing bottom sheet that keeps its settings in the inherited Lua table and applies them
 * to a ConfigurableBottomSheetDialog. Until the first show or getTable, writes are queued in
 * pendingProperties. initialize then re-reads the basicConfig model property, replays the queue
 * and moves state from INIT to READY. showSheet builds the dialog lazily from the table: content
 * widget, peek height, skip-collapsed, transparency and script callbacks. Dialog events are posted
 * to the main handler with the matching callback. hideSheet resets everything back to INIT, while
 * any other dismissal only tears down the dialog.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import app.ui.FlexLayout;
import app.ui.MvcUtils;
import app.PopupWidget;

public class BottomSheetWidget extends LuaWidget implements PopupWidget {
   public static String SKIP_COLLAPSED_KEY = "skipCollapsed";
   public static String PEEK_HEIGHT_KEY = "peekHeight";
   public static String CONTENT_WIDGET_KEY = "contentWidget";
   public static String ON_COLLAPSED_KEY = "onCollapsed";
   public static String ON_EXPANDED_KEY = "onExpanded";
   public static String ON_DRAGGING_STARTED_KEY = "onDraggingStarted";
   public static String ON_SETTLED_KEY = "onSettled";
   public static String ON_DISMISS_KEY = "onDismiss";
   public static String ON_SLIDING_KEY = "onSliding";
   public static String ON_SHOW_KEY = "onShow";
   public static String BACKGROUND_TRANSPARENCY_KEY = "backgroundTransparency";
   /**
    * Only INIT, CONFIGURING and READY are assigned to state, in that order. The inherited
    * initialized field is separate: it is 1 while a dialog is built and 0 after cleanup.
    */
   static int STATE_INIT = 0;
   static int STATE_CONFIGURING = 1;
   static int STATE_NONE = 0;
   public static int STATE_ACTIVE = 1;
   static int STATE_READY = 2;
   int state;
   private LuaTable configTable;
   private Object onCollapsedCallback;
   private Object onExpandedCallback;
   private Object onDismissCallback;
   private Object onDraggingStartedCallback;
   private Object onSettledCallback;
   private Object onSlidingCallback;
   private Object onShowCallback;
   ConfigurableBottomSheetDialog sheetDialog;
   private boolean dismissRequested;
   private HashMap<Object, Object> pendingProperties;
   LuaWidget contentWidget;
   ConfigurableBottomSheetDialog.DismissCallback dismissListener;
   ConfigurableBottomSheetDialog.ExpandedCallback expandedListener;
   ConfigurableBottomSheetDialog.CollapsedCallback collapsedListener;
   ConfigurableBottomSheetDialog.DraggingCallback draggingListener;
   ConfigurableBottomSheetDialog.SettlingCallback settledListener;
   ConfigurableBottomSheetDialog.SlideCallback slidingListener;
   ConfigurableBottomSheetDialog.ShowCallback showListener;

   public BottomSheetWidget(LuaTable basicConfig) {
      // The second argument is the number of entries in basicConfig, or 0 when there is none.
      super(0, basicConfig != null ? basicConfig.map.size() : 0, 1.0F, true);
      this.state = STATE_INIT;
      this.onCollapsedCallback = null;
      this.onExpandedCallback = null;
      this.onDismissCallback = null;
      this.onDraggingStartedCallback = null;
      this.onSettledCallback = null;
      this.onSlidingCallback = null;
      this.onShowCallback = null;
      // Each listener is created once and attached to every new dialog. It forwards whatever
      // callback field holds at event time, so reassigning a callback needs no re-registration,
      // and a null callback makes the event a no-op.
      this.dismissListener = new ConfigurableBottomSheetDialog.DismissCallback() {
         public void onDismissed() {
            // The script callback is posted first; onSheetDismissed then decides between a full
            // reset and a dialog-only teardown.
            BottomSheetWidget.this.sendCallbackMessage(BottomSheetWidget.this.onDismissCallback);
            BottomSheetWidget.this.onSheetDismissed();
         }
      };
      this.expandedListener = new ConfigurableBottomSheetDialog.ExpandedCallback() {
         public void onExpanded() {
            BottomSheetWidget.this.sendCallbackMessage(BottomSheetWidget.this.onExpandedCallback);
         }
      };
      this.collapsedListener = new ConfigurableBottomSheetDialog.CollapsedCallback() {
         public void onCollapsed() {
            BottomSheetWidget.this.sendCallbackMessage(BottomSheetWidget.this.onCollapsedCallback);
         }
      };
      this.draggingListener = new ConfigurableBottomSheetDialog.DraggingCallback() {
         public void onDraggingStarted() {
            BottomSheetWidget.this.sendCallbackMessage(BottomSheetWidget.this.onDraggingStartedCallback);
         }
      };
      this.settledListener = new ConfigurableBottomSheetDialog.SettlingCallback() {
         public void onSettled() {
            BottomSheetWidget.this.sendCallbackMessage(BottomSheetWidget.this.onSettledCallback);
         }
      };
      this.slidingListener = new ConfigurableBottomSheetDialog.SlideCallback() {
         public void onSlide(float slideOffset) {
            BottomSheetWidget.this.sendSlideMessage(BottomSheetWidget.this.onSlidingCallback, slideOffset);
         }
      };
      this.showListener = new ConfigurableBottomSheetDialog.ShowCallback() {
         public void onShow() {
            BottomSheetWidget.this.sendCallbackMessage(BottomSheetWidget.this.onShowCallback);
         }
      };
      this.configTable = basicConfig;
      this.applyBasicConfig(basicConfig);
   }

   /**
    * Copies each of the eleven known keys that is present (not LuaNil) into the inherited table
    * and ignores all other keys. super.setTable is used so the writes land directly instead of
    * being queued by the override below. A null config changes nothing.
    */
   private void applyBasicConfig(LuaTable basicConfig) {
      Object config_item = null;
      if (basicConfig == null) {
         return;
      }

      if ((config_item = basicConfig.getTable(PEEK_HEIGHT_KEY)) != LuaNil.nil) {
         super.setTable(PEEK_HEIGHT_KEY, config_item);
      }

      if ((config_item = basicConfig.getTable(SKIP_COLLAPSED_KEY)) != LuaNil.nil) {
         super.setTable(SKIP_COLLAPSED_KEY, config_item);
      }

      if ((config_item = basicConfig.getTable(CONTENT_WIDGET_KEY)) != LuaNil.nil) {
         super.setTable(CONTENT_WIDGET_KEY, config_item);
      }

      if ((config_item = basicConfig.getTable(ON_COLLAPSED_KEY)) != LuaNil.nil) {
         super.setTable(ON_COLLAPSED_KEY, config_item);
      }

      if ((config_item = basicConfig.getTable(ON_DISMISS_KEY)) != LuaNil.nil) {
         super.setTable(ON_DISMISS_KEY, config_item);
      }

      if ((config_item = basicConfig.getTable(ON_DRAGGING_STARTED_KEY)) != LuaNil.nil) {
         super.setTable(ON_DRAGGING_STARTED_KEY, config_item);
      }

      if ((config_item = basicConfig.getTable(ON_EXPANDED_KEY)) != LuaNil.nil) {
         super.setTable(ON_EXPANDED_KEY, config_item);
      }

      if ((config_item = basicConfig.getTable(ON_SETTLED_KEY)) != LuaNil.nil) {
         super.setTable(ON_SETTLED_KEY, config_item);
      }

      if ((config_item = basicConfig.getTable(ON_SLIDING_KEY)) != LuaNil.nil) {
         super.setTable(ON_SLIDING_KEY, config_item);
      }

      if ((config_item = basicConfig.getTable(ON_SHOW_KEY)) != LuaNil.nil) {
         super.setTable(ON_SHOW_KEY, config_item);
      }

      if ((config_item = basicConfig.getTable(BACKGROUND_TRANSPARENCY_KEY)) != LuaNil.nil) {
         super.setTable(BACKGROUND_TRANSPARENCY_KEY, config_item);
      }

   }

   /**
    * The previous content is cleaned up and its views are removed before the new one is attached.
    * This needs sheetDialog to exist, which holds for both callers because they only run once the
    * dialog is built.
    */
   private void setContentWidget(LuaWidget luaWidget) {
      this.releaseContent();
      this.contentWidget = luaWidget;
      luaWidget.setParent(this);
      this.contentWidget.updateHeightChangeListener(this);
      View view = this.contentWidget.getWidget();
      // A FlexLayout root is marked as a template and as hosted by a bottom sheet before it
      // becomes the dialog's content view.
      if (view instanceof FlexLayout) {
         ((FlexLayout)view).setTemplate(true);
         ((FlexLayout)view).setFromBottomSheet(true);
      }

      this.sheetDialog.setContentView(view);
   }

   /**
    * Initialization runs on the caller's thread, and only the actual showing is posted.
    */
   private void ensureInitAndShow() {
      if (this.state == STATE_INIT) {
         this.initialize();
      }

      KonyMain.postToUiThread(new Runnable() {
         public void run() {
            BottomSheetWidget.this.showSheet();
         }
      });
   }

   /**
    * Replay runs after basicConfig is applied, so a queued write wins over the config for the same
    * key. HashMap order is unspecified, so queued keys are applied in no fixed order. Nulling the
    * queue makes the replay happen once per INIT cycle.
    */
   private void applyPendingProperties() {
      Object basicConfig = KonyJSVM.getModelProperty(this.getJSObject(), "basicConfig");
      // The basicConfig model property must be a LuaTable or null for this cast to succeed.
      this.applyBasicConfig((LuaTable)basicConfig);
      if (this.pendingProperties != null) {
         Set<Object> updatedPropKeys = this.pendingProperties.keySet();
         for (Object key : updatedPropKeys) {
            super.setTable(key, this.pendingProperties.get(key));
         }

         this.pendingProperties = null;
      }

   }

   private void initialize() {
      this.state = STATE_CONFIGURING;
      this.applyPendingProperties();
      this.state = STATE_READY;
   }

   private void releaseContent() {
      if (this.contentWidget != null) {
         this.contentWidget.cleanup();
      }

      if (this.sheetDialog != null) {
         this.sheetDialog.removeContentViews();
      }

   }

   /**
    * The message carries the callback as obj, the offset under "key0" (a slide offset of 0.5 is
    * sent as key0 = 0.5f) and hideProgress = true; what = 1 is the same code used for plain
    * callbacks.
    */
   private void sendSlideMessage(Object callback, float obj) {
      if (callback != null) {
         Message msg = Message.obtain();
         msg.what = 1;
         msg.obj = callback;
         Bundle message = new Bundle(2);
         message.putSerializable("key0", obj);
         message.putSerializable("hideProgress", true);
         msg.setData(message);
         KonyMain.getActContext();
         KonyMain.getMainHandler().sendMessage(msg);
      }

   }

   private void sendCallbackMessage(Object callback) {
      if (callback != null) {
         Message msg = Message.obtain();
         msg.what = 1;
         msg.obj = callback;
         Bundle message = new Bundle(1);
         message.putSerializable("hideProgress", true);
         msg.setData(message);
         KonyMain.getActContext();
         KonyMain.getMainHandler().sendMessage(msg);
      }

   }

   /**
    * Full reset: every stored property is dropped, the dialog is torn down, and state returns to
    * INIT. The next writes are then queued again, and the next show re-reads basicConfig.
    */
   private void clearPending() {
      if (this.map != null) {
         this.map.clear();
      }

      this.cleanup();
      this.state = STATE_INIT;
   }

   /**
    * Reads the table into a new dialog. A String content widget is resolved with
    * MvcUtils.findWidget, and a result that is not a LuaWidget is ignored. Numbers are converted
    * to Double and truncated, so a peekHeight of 120.7 becomes 120. Absent callback keys leave the
    * previous field values, because cleanup does not clear them. Setting initialized to 1 last
    * lets setTable forward changes only after the dialog is complete.
    */
   public void buildSheet() {
      this.sheetDialog = new ConfigurableBottomSheetDialog(KonyMain.getActContext());
      Object config_value = null;
      if ((config_value = super.getTable(CONTENT_WIDGET_KEY)) != LuaNil.nil) {
         if (config_value instanceof String) {
            config_value = MvcUtils.findWidget(config_value);
         }

         if (config_value != null && config_value instanceof LuaWidget) {
            this.setContentWidget((LuaWidget)config_value);
         }
      }

      if ((config_value = super.getTable(PEEK_HEIGHT_KEY)) != LuaNil.nil) {
         Object peekHeight = CommonUtil.convertToType(config_value, 1);
         if (peekHeight != null) {
            this.sheetDialog.setPeekHeight(((Double)peekHeight).intValue());
         }
      }

      if ((config_value = super.getTable(SKIP_COLLAPSED_KEY)) != LuaNil.nil) {
         Object skipCollapsed = CommonUtil.toBoolean(config_value);
         if (skipCollapsed != null) {
            this.sheetDialog.setSkipCollapsed(((Boolean)skipCollapsed).booleanValue() ? true : false);
         }
      }

      if ((config_value = super.getTable(BACKGROUND_TRANSPARENCY_KEY)) != LuaNil.nil) {
         Object trans = CommonUtil.convertToType(config_value, 1);
         if (trans != null) {
            this.sheetDialog.setBlurPercent(((Double)trans).intValue());
         }
      }

      if ((config_value = super.getTable(ON_COLLAPSED_KEY)) != LuaNil.nil) {
         this.onCollapsedCallback = config_value;
      }

      if ((config_value = super.getTable(ON_EXPANDED_KEY)) != LuaNil.nil) {
         this.onExpandedCallback = config_value;
      }

      if ((config_value = super.getTable(ON_DRAGGING_STARTED_KEY)) != LuaNil.nil) {
         this.onDraggingStartedCallback = config_value;
      }

      if ((config_value = super.getTable(ON_DISMISS_KEY)) != LuaNil.nil) {
         this.onDismissCallback = config_value;
      }

      if ((config_value = super.getTable(ON_SLIDING_KEY)) != LuaNil.nil) {
         this.onSlidingCallback = config_value;
      }

      if ((config_value = super.getTable(ON_SHOW_KEY)) != LuaNil.nil) {
         this.onShowCallback = config_value;
      }

      if ((config_value = super.getTable(ON_SETTLED_KEY)) != LuaNil.nil) {
         this.onSettledCallback = config_value;
      }

      this.sheetDialog.setDismissListener(this.dismissListener);
      this.sheetDialog.setExpandedListener(this.expandedListener);
      this.sheetDialog.setCollapsedListener(this.collapsedListener);
      this.sheetDialog.setDraggingListener(this.draggingListener);
      this.sheetDialog.setSettlingListener(this.settledListener);
      this.sheetDialog.setSlideListener(this.slidingListener);
      this.sheetDialog.setShowListener(this.showListener);
      this.initialized = 1;
   }

   public int getWidgetState() {
      return this.state;
   }

   /**
    * Does nothing unless a dialog was built. The content widget reference survives, but its views
    * are removed from the dialog, and sheetDialog becomes null so the next showSheet builds a
    * fresh one.
    */
   public void cleanup() {
      if (this.initialized != 0) {
         if (this.sheetDialog != null) {
            this.sheetDialog.detach();
            if (this.contentWidget != null) {
               this.contentWidget.cleanup();
            }

            if (this.sheetDialog != null) {
               this.sheetDialog.removeContentViews();
            }
         }

         this.sheetDialog = null;
         this.initialized = 0;
      }
   }

   /**
    * The sheet registers with the active FlexContainer as a popup before showing. dismissSheet is
    * the only place that unregisters it.
    */
   public void show() {
      if (FlexContainer.getActiveContainer() != null) {
         FlexContainer.getActiveContainer().registerPopup((PopupWidget)this);
      }

      // On the main thread the work is deferred with a post; on other threads it runs at once. In
      // both cases showSheet itself is posted.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         KonyMain.getMainHandler().post(new Runnable() {
            public void run() {
               BottomSheetWidget.this.ensureInitAndShow();
            }
         });
      } else {
         this.ensureInitAndShow();
      }

   }

   public void showSheet() {
      if (this.initialized == 0) {
         // Without an activity and a current form, nothing is built or shown. initialized stays 0,
         // so a later show tries again.
         if (KonyMain.getActContext() != null && KonyMain.getActContext().getCurrentForm() != null) {
            this.buildSheet();
         } else {
            return;
         }
      }

      if (this.sheetDialog != null) {
         this.sheetDialog.show();
      }

   }

   /**
    * While in INIT, writes only go into the queue, and a later write to the same key replaces an
    * earlier one. After that they go to the table, and are also forwarded as a property change
    * once the dialog exists.
    */
   public void setTable(Object key, Object value) {
      if (this.state == STATE_INIT) {
         if (this.pendingProperties == null) {
            this.pendingProperties = new HashMap<>();
         }

         this.pendingProperties.put(key, value);
      } else {
         super.setTable(key, value);
         if (this.initialized == 1) {
            this.dispatchPropertyChange(key, value);
         }
      }

   }

   /**
    * Applies one property change to the built dialog; nil clears a callback but leaves
    * non-callback settings unchanged. The listeners are re-attached on every call.
    */
   @Override
   protected void applyProperty(String key, Object value) {
      if (this.initialized != 0) {
         // Interning lets the == comparisons below match the key constants, which are string
         // literals and therefore interned.
         key = ((String)key).intern();
         if (key == CONTENT_WIDGET_KEY && value != null && value != LuaNil.nil) {
            if (value instanceof String) {
               value = MvcUtils.findWidget(value);
            }

            if (value != null && value instanceof LuaWidget) {
               this.setContentWidget((LuaWidget)value);
            }
         }

         if (key == PEEK_HEIGHT_KEY && value != null && value != LuaNil.nil) {
            Object peekHeight = CommonUtil.convertToType(value, 1);
            if (peekHeight != null) {
               this.sheetDialog.setPeekHeight(((Double)peekHeight).intValue());
            }
         }

         if (key == SKIP_COLLAPSED_KEY && value != null && value != LuaNil.nil) {
            Object paramConverted = CommonUtil.toBoolean(value);
            if (paramConverted != null) {
               this.sheetDialog.setSkipCollapsed(((Boolean)paramConverted).booleanValue());
            }
         }

         if (key == BACKGROUND_TRANSPARENCY_KEY && value != null && value != LuaNil.nil) {
            Object trans = CommonUtil.convertToType(value, 1);
            if (trans != null) {
               this.sheetDialog.setBlurPercent(((Double)trans).intValue());
            }
         }

         if (key == ON_COLLAPSED_KEY) {
            if (value != null && value != LuaNil.nil) {
               this.onCollapsedCallback = value;
            } else {
               this.onCollapsedCallback = null;
            }
         }

         if (key == ON_EXPANDED_KEY) {
            if (value != null && value != LuaNil.nil) {
               this.onExpandedCallback = value;
            } else {
               this.onExpandedCallback = null;
            }
         }

         if (key == ON_DRAGGING_STARTED_KEY) {
            if (value != null && value != LuaNil.nil) {
               this.onDraggingStartedCallback = value;
            } else {
               this.onDraggingStartedCallback = null;
            }
         }

         if (key == ON_DISMISS_KEY) {
            if (value != null && value != LuaNil.nil) {
               this.onDismissCallback = value;
            } else {
               this.onDismissCallback = null;
            }
         }

         if (key == ON_SLIDING_KEY) {
            if (value != null && value != LuaNil.nil) {
               this.onSlidingCallback = value;
            } else {
               this.onSlidingCallback = null;
            }
         }

         if (key == ON_SETTLED_KEY) {
            if (value != null && value != LuaNil.nil) {
               this.onSettledCallback = value;
            } else {
               this.onSettledCallback = null;
            }
         }

         if (key == ON_SHOW_KEY) {
            if (value != null && value != LuaNil.nil) {
               this.onShowCallback = value;
            } else {
               this.onShowCallback = null;
            }
         }

         this.sheetDialog.setDismissListener(this.dismissListener);
         this.sheetDialog.setExpandedListener(this.expandedListener);
         this.sheetDialog.setCollapsedListener(this.collapsedListener);
         this.sheetDialog.setDraggingListener(this.draggingListener);
         this.sheetDialog.setSettlingListener(this.settledListener);
         this.sheetDialog.setSlideListener(this.slidingListener);
         this.sheetDialog.setShowListener(this.showListener);
      }
   }

   /**
    * Reading any property while in INIT runs initialize, so basicConfig and queued writes are
    * applied even if the sheet was never shown.
    */
   public Object getTable(Object key) {
      if (this.state == STATE_INIT) {
         this.initialize();
      }

      Object value = super.getTable(key);
      return value;
   }

   /**
    * There is no inline view to place in a layout; content appears only through the dialog.
    */
   public View getWidget() {
      return null;
   }

   /**
    * The value is converted to a Double and truncated before being passed to setExpandedState.
    * Calls before the dialog is built are ignored.
    */
   public void setState(Object visible) {
      if (this.initialized == 1) {
         int position = ((Double)CommonUtil.convertToType(visible, 1)).intValue();
         if (this.sheetDialog != null) {
            this.sheetDialog.setExpandedState(position);
         }
      }

   }

   /**
    * The layout-related members from here through handleOrientationChange do nothing or return
    * null or 0; only getType returns a fixed name.
    */
   public void setVisibility(boolean flag) {
   }

   public void setEnabled(boolean flag) {
   }

   public void setFontColor(Object[] color) {
   }

   public void setFocus() {
   }

   public void setWeight() {
   }

   public LuaWidget getParent() {
      return null;
   }

   public int getWidth() {
      return 0;
   }

   public Object getProperty(String name) {
      return null;
   }

   public Hashtable getProperties() {
      return null;
   }

   public LuaWidget getChildWidget(String childId) {
      return null;
   }

   public ArrayList<LuaWidget> getChildWidgets() {
      return null;
   }

   public String getType() {
      return "BottomSheet";
   }

   public String getID() {
      return null;
   }

   public void setWidth(int w) {
   }

   public void setHeight(int h) {
   }

   public void handleOrientationChange(int mOrientation) {
   }

   /**
    * Only acts while the dialog is showing: it hides the keyboard, dismisses the dialog and
    * unregisters the popup.
    */
   public void dismissSheet() {
      if (this.sheetDialog != null && this.sheetDialog.isShowing()) {
         KonyMain.getActContext().hideKeyboard();
         this.sheetDialog.dismiss();
         if (FlexContainer.getActiveContainer() != null) {
            FlexContainer.getActiveContainer().unregisterPopup((PopupWidget)this);
         }
      }

   }

   /**
    * dismissRequested is set before dismissing so that onSheetDismissed does a full reset. When
    * the sheet is not showing, the reset happens here directly.
    */
   public void hideSheet() {
      if (this.sheetDialog != null && this.sheetDialog.isShowing()) {
         this.dismissRequested = true;
         this.dismissSheet();
      } else {
         this.clearPending();
      }

   }

   /**
    * Only a dismissal started by hideSheet clears the stored properties and returns to INIT. Any
    * other dismissal only tears down the dialog, so the next show rebuilds it from the same table.
    */
   public void onSheetDismissed() {
      if (this.dismissRequested) {
         this.dismissRequested = false;
         this.clearPending();
      } else {
         this.cleanup();
      }

   }
}
