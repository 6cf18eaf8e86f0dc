/*
 * Wraps a Material bottom-sheet dialog so callers can set the dim level, peek height,
 * skip-collapse flag and sheet state, and get one callback per state change. setContentView must
 * be called first: it detaches the view from any old parent, installs it, and reads the
 * BottomSheetBehavior from the view's new parent. Until then the behavior-based setters do
 * nothing. Behavior state changes are routed to the registered callbacks. A hidden state dismisses
 * the dialog, which fires the dismiss callback through the listener set in the constructor. detach
 * clears every callback so later events reach no one.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

import app.ui.CameraLifecycle;

public class ConfigurableBottomSheetDialog extends BottomSheetDialog implements CameraLifecycle {

  private BottomSheetBehavior<View> behavior;
  private View contentView;
  private DismissCallback dismissCallback;
  private ExpandedCallback expandedCallback;
  private CollapsedCallback collapsedCallback;
  private SlideCallback slideCallback;
  private ShowCallback showCallback;
  private SettlingCallback settlingCallback;
  private DraggingCallback draggingCallback;

  /**
   * Default dim amount for the window behind the sheet; setBlurPercent replaces it.
   */
  private float blurAmount = 0.6f;

  public ConfigurableBottomSheetDialog(Context context) {
    super(context);
    // Field initializers run after super() and before this body, so both listener fields are
    // already set here. The listeners read the callback fields only when an event fires, so
    // callbacks may be registered after construction.
    this.setOnDismissListener(onDismissListener);
    this.setOnShowListener(onShowListener);
  }

  @SuppressWarnings("ConstantConditions")
  private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
    public void onDismiss(DialogInterface paramDialogInterface) {
      // On API levels below Jelly Bean, focus is cleared from the decor view before the dismiss
      // callback runs.
      if (KonyMain.apiLevel < Build.VERSION_CODES.JELLY_BEAN
          && ConfigurableBottomSheetDialog.this.getWindow() != null) {
        ConfigurableBottomSheetDialog.this.getWindow().getDecorView().clearFocus();
      }
      if(dismissCallback != null)
        dismissCallback.onDismissed();
    }
  };

  private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
    public void onShow(DialogInterface paramDialogInterface) {
      if(showCallback != null)
        showCallback.onShow();
    }
  };

  /**
   * A view can have only one parent, and adding a view that still has one throws
   * IllegalStateException, so it is detached first.
   */
  private void removeFromParent(View child) {
    final ViewGroup viewGroupParent = (ViewGroup) child.getParent();
    if (viewGroupParent != null) {
      KonyApplication.getLogger().log(0, "KonyBottomSheet", "The child being added already has a parent so removing it");
      viewGroupParent.removeView(child);
    }
  }

  public void setBlurPercent(int percent) {
    KonyApplication.getLogger().log(0, "KonyBottomSheet", "SetBlur = " + percent);
    // Turns a visibility percent into a dim amount: 0 gives 1.0 (fully dim), 60 gives 0.4, 100
    // gives 0. Math.abs keeps values above 100 positive, so 150 gives 0.5. With no window yet, the
    // value is only stored in the field.
    blurAmount = Math.abs(1f - (percent / 100.0f));
    if(getWindow() !=null) {
      getWindow().setDimAmount(blurAmount);
    }
  }

  public void setCollapsedListener(CollapsedCallback collapsedCallbackListener) {
    collapsedCallback = collapsedCallbackListener;
  }

  public void setExpandedListener(ExpandedCallback expandedCallbackListener) {
    expandedCallback = expandedCallbackListener;
  }

  public void setDismissListener(DismissCallback dismissCallbackListener) {
    dismissCallback = dismissCallbackListener;
  }

  public void setDraggingListener(DraggingCallback draggingCallbackListener) {
    draggingCallback = draggingCallbackListener;
  }

  public void setSettlingListener(SettlingCallback settlingCallbackListener) {
    settlingCallback = settlingCallbackListener;
  }

  public void setSlideListener(SlideCallback slideCallbackListener) {
    slideCallback = slideCallbackListener;
  }

  public void setShowListener(ShowCallback showCallbackListener) {
    showCallback = showCallbackListener;
  }

  @Override
  public void show() {
    KonyMain konyActContext = KonyMain.getActContext();
    // The dialog is shown only while the current activity exists and is not finishing; otherwise
    // show does nothing and reports nothing.
    if (konyActContext != null && !konyActContext.isFinishing()) {
      CommonUtil.prepareDialog(this);
      super.show();
    }
  }

  /**
   * Before setContentView has run, behavior is null and this call is ignored; the same holds for
   * setSkipCollapsed and setExpandedState.
   */
  public void setPeekHeight(int height) {
    if(behavior != null) {
      behavior.setPeekHeight(height);
    }
  }

  public void setSkipCollapsed(boolean skip) {
    if(behavior != null) {
      behavior.setSkipCollapsed(skip);
    }
  }

  public void setExpandedState(int state) {
    if(behavior != null) {
      // only the collapsed and expanded states are accepted
      if(state == BottomSheetBehavior.STATE_COLLAPSED || state == BottomSheetBehavior.STATE_EXPANDED) {
        behavior.setState(state);
      }
    }
  }

  @Override
  public void setContentView(View view) {
    // Removing if the view is already added as child
    removeFromParent(view);
    contentView = view;
    // After super.setContentView the view sits inside the dialog's sheet container, so the
    // behavior is read from its parent. BottomSheetBehavior.from throws if that parent has no
    // bottom-sheet behavior. Each call replaces both the behavior reference and its callback.
    super.setContentView(view);

    // Get the BottomSheetBehavior
    behavior = BottomSheetBehavior.from((View) contentView.getParent());

    // Set BottomSheetCallback
    behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

      @Override
      public void onStateChanged(@NonNull View bottomSheet, int newState) {

        switch (newState) {
          case BottomSheetBehavior.STATE_COLLAPSED:
            if (collapsedCallback != null) collapsedCallback.onCollapsed();
            break;
          case BottomSheetBehavior.STATE_EXPANDED:
            if (expandedCallback != null) expandedCallback.onExpanded();

            break;
          case BottomSheetBehavior.STATE_DRAGGING:
            if (draggingCallback != null) draggingCallback.onDraggingStarted();

            break;
          case BottomSheetBehavior.STATE_SETTLING:
            // STATE_SETTLING is reported while the sheet moves toward its target state, so this
            // fires at the start of settling.
            if (settlingCallback != null) settlingCallback.onSettled();

            break;
          case BottomSheetBehavior.STATE_HIDDEN:
            // Hiding the sheet by swipe dismisses the dialog, which runs onDismissListener and so
            // the dismiss callback.
            ConfigurableBottomSheetDialog.this.dismiss();
            break;
          default:
            break;
        }
      }

      @Override
      public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // The library reports offsets from -1 (hidden) through 0 (collapsed) to 1 (expanded).
        if(slideCallback != null)
          slideCallback.onSlide(slideOffset);
      }
    });
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  /**
   * Only the children of the content view are removed; the content view itself stays in the
   * dialog. Nothing happens if it is null or not a ViewGroup.
   */
  public void removeContentViews() {
    if(contentView instanceof ViewGroup) {
      ((ViewGroup) contentView).removeAllViews();
    }
  }

  /** Drops the callbacks, so a released dialog reports nothing more to its widget. */
  public void detach() {
    dismissCallback = null;
    expandedCallback = null;
    collapsedCallback = null;
    slideCallback = null;
    showCallback = null;
    settlingCallback = null;
    draggingCallback = null;
  }

  /**
   * Returns the last view passed to setContentView, or null before the first call.
   */
  public View getContentView() {
    return contentView;
  }

  @Override
  public String getWidgetType() {
    return "KonyBottomSheet";
  }

  public interface SlideCallback {
    void onSlide(float slideOffset);
  }

  public interface SettlingCallback {
    void onSettled();
  }

  public interface ShowCallback {
    void onShow();
  }

  public interface CollapsedCallback {
    void onCollapsed();
  }

  public interface DismissCallback {
    void onDismissed();
  }

  public interface DraggingCallback {
    void onDraggingStarted();
  }

  public interface ExpandedCallback {
    void onExpanded();
  }
}
