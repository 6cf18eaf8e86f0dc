/*
 * Builds and shows an Android AlertDialog from values collected through setters, then reports the
 * user's choice as a boolean to a ResultListener. The constructor creates the builder, using a
 * themed style when both the target and device SDK are at least 22, plus three shared listeners:
 * positive gives true, negative gives false, and cancel gives false for type 2 and true otherwise.
 * Callers set title, type, labels, icon, gravity and message, then call showDialog or
 * showMessageDialog. Most setters only store values, but setMessage builds the message view on the
 * builder at once. The created dialog stays in the public dialog field for dismissDialog.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

public class AlertDialogHelper {
   private LinearLayout contentLayout;
   private TextView titleView;
   private ImageView iconView;
   /**
    * Title order used by arrangeTitleViews: 2 puts the title before the icon, and any other value
    * puts the icon first.
    */
   private int iconAlign;
   private Context context;
   private String title;
   AlertDialog.Builder builder;
   /**
    * Type 2 gets Yes/No buttons and makes cancel report false; types 0, 1 and 2 each pick a
    * built-in fallback icon, and other types get none.
    */
   int dialogType;
   String positiveLabel;
   String negativeLabel;
   private String neutralLabel;
   AlertDialogHelper.ResultListener resultListener;
   public AlertDialog dialog;
   private Object iconLocation;
   private OnClickListener positiveClickListener;
   private OnClickListener negativeClickListener;
   private OnCancelListener cancelListener;
   /**
    * Together with iconAlign 1, the default value 19 selects the builder's own title and icon in
    * both show methods; any other value uses the custom title instead.
    */
   int gravity;

   public AlertDialogHelper(Context context) {
      this.iconAlign = 1;
      this.dialogType = 0;
      this.positiveLabel = "Yes";
      this.negativeLabel = "No";
      this.neutralLabel = "OK";
      this.iconLocation = null;
      this.positiveClickListener = new OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (AlertDialogHelper.this.resultListener != null) {
               AlertDialogHelper.this.resultListener.onResult(true);
            }

         }
      };
      this.negativeClickListener = new OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (AlertDialogHelper.this.resultListener != null) {
               AlertDialogHelper.this.resultListener.onResult(false);
            }

         }
      };
      this.cancelListener = new OnCancelListener() {
         public void onCancel(DialogInterface dialog) {
            if (AlertDialogHelper.this.resultListener != null) {
               if (AlertDialogHelper.this.dialogType == 2) {
                  AlertDialogHelper.this.resultListener.onResult(false);
               } else {
                  AlertDialogHelper.this.resultListener.onResult(true);
               }
            }

         }
      };
      this.gravity = 19;
      this.context = context;
      int resID = 0;
      // getIdentifier returns 0 when the style is missing, so the plain builder is the fallback on
      // older SDKs and when the style is absent.
      if (KonyMain.targetSdkVersion >= 22 && VERSION.SDK_INT >= 22) {
         resID = context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style", context.getPackageName());
      }

      if (resID != 0) {
         this.builder = new android.app.AlertDialog.Builder(context, resID);
      } else {
         this.builder = new android.app.AlertDialog.Builder(context);
      }

   }

   /**
    * A String location is looked up by name and any other object by Skin.getDrawable. When nothing
    * resolves, the builder gets the fallback icon for dialogType.
    */
   private void applyDialogIcon() {
      Drawable d = null;
      if (this.iconLocation != null) {
         if (this.iconLocation instanceof String) {
            d = Skin.getDrawableByName((String)this.iconLocation);
         } else {
            d = Skin.getDrawable(this.iconLocation);
         }

         if (d != null) {
            if (VERSION.SDK_INT == 21) {
               this.builder.setIcon(-1).setIcon(d);
            } else {
               this.builder.setIcon(d);
            }
         }
      }

      if (d == null) {
         switch(this.dialogType) {
         case 0:
            this.builder.setIcon(17301543);
            break;
         case 1:
            this.builder.setIcon(17301533);
            break;
         case 2:
            this.builder.setIcon(17301568);
         }
      }

   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setMessage(String message) {
      this.buildMessageView(message, this.gravity);
   }

   public void setMessageWithGravity(String message, int gravity) {
      this.buildMessageView(message, gravity);
   }

   /**
    * Puts the icon and the optional title side by side in a new padded LinearLayout. Each call
    * builds fresh views, so a second call replaces the custom title instead of adding to it.
    */
   public void buildCustomTitle() {
      this.contentLayout = new LinearLayout(this.context);
      LayoutParams linearParams = new LayoutParams(-1, -2);
      this.contentLayout.setLayoutParams(linearParams);
      this.contentLayout.setPadding(Skin.dpToPx(10), Skin.dpToPx(10), Skin.dpToPx(10), Skin.dpToPx(10));
      this.iconView = new ImageView(this.context);
      LayoutParams imageParams = new LayoutParams(-2, -2);
      imageParams.leftMargin = Skin.dpToPx(5);
      imageParams.rightMargin = Skin.dpToPx(5);
      this.iconView.setLayoutParams(imageParams);
      Drawable d = null;
      if (this.iconLocation != null) {
         if (this.iconLocation instanceof String) {
            d = Skin.getDrawableByName((String)this.iconLocation);
         } else {
            d = Skin.getDrawable(this.iconLocation);
         }
      }

      if (d != null) {
         this.iconView.setImageDrawable(d);
      } else {
         switch(this.dialogType) {
         case 0:
            this.iconView.setImageResource(17301543);
            break;
         case 1:
            this.iconView.setImageResource(17301533);
            break;
         case 2:
            this.iconView.setImageResource(17301568);
         }
      }

      // showMessageDialog only calls this with a non-empty title, so the icon-only branch is
      // reached only when this method is called directly.
      if (this.title != null) {
         this.titleView = new TextView(this.context);
         LayoutParams textParams = new LayoutParams(-2, -2);
         textParams.leftMargin = Skin.dpToPx(5);
         textParams.rightMargin = Skin.dpToPx(5);
         this.titleView.setLayoutParams(textParams);
         this.titleView.setText(this.title);
         this.titleView.setTextSize(23.0F);
         this.titleView.setTextColor(Color.WHITE);
         this.arrangeTitleViews(this.iconAlign);
      } else {
         this.contentLayout.addView(this.iconView);
      }

      this.contentLayout.setGravity(this.gravity);
      this.builder.setCustomTitle(this.contentLayout);
   }

   public void setIconAlign(int i) {
      this.iconAlign = i;
   }

   /**
    * Needs contentLayout, iconView and titleView from buildCustomTitle. Because Android refuses to
    * add a view that already has a parent, calling this twice on the same layout throws.
    */
   public void arrangeTitleViews(int iconAlign) {
      switch(iconAlign) {
      case 1:
         this.contentLayout.addView(this.iconView);
         this.contentLayout.addView(this.titleView);
         break;
      case 2:
         this.contentLayout.addView(this.titleView);
         this.contentLayout.addView(this.iconView);
         break;
      default:
         this.contentLayout.addView(this.iconView);
         this.contentLayout.addView(this.titleView);
      }

   }

   /**
    * The gravity is read at call time, so setGravity must come before setMessage to affect the
    * text. The builder holds one view, so a later message replaces the earlier one.
    */
   public void buildMessageView(String message, int gravity) {
      // The text is wrapped in a scroll view so a long message scrolls inside the dialog;
      // NoFocusScrollView changes how it handles child focus requests.
      ScrollView scroll = new AlertDialogHelper.NoFocusScrollView(this.context);
      TextView alertMsgTV = new TextView(this.context);
      alertMsgTV.setGravity(gravity);
      if (KonyApplication.isWearDevice) {
         alertMsgTV.setTextColor(-16777216);
      } else {
         alertMsgTV.setTextColor(-1);
      }

      alertMsgTV.setPadding(20, 5, 10, 10);
      alertMsgTV.setTextSize(18.0F);
      alertMsgTV.setText(message);
      scroll.addView(alertMsgTV);
      this.builder.setView(scroll);
   }

   public void setYesLabel(String yes) {
      this.positiveLabel = yes;
   }

   public void setNoLabel(String no) {
      this.negativeLabel = no;
   }

   public void setResultListener(AlertDialogHelper.ResultListener listener) {
      this.resultListener = listener;
   }

   public void setType(int dialogType) {
      this.dialogType = dialogType;
   }

   /**
    * Shows a single-button dialog whose button uses neutralLabel (default "OK") and reports true.
    * Back and outside taps are disabled, so only that button closes it.
    */
   public void showDialog() {
      if (this.iconAlign == 1 && this.gravity == 19) {
         this.applyDialogIcon();
      }

      this.builder.setTitle(this.title);
      this.builder.setPositiveButton(this.neutralLabel, this.positiveClickListener);
      this.builder.setCancelable(false);
      this.dialog = this.builder.create();
      this.dialog.setCanceledOnTouchOutside(false);
      CommonUtil.applyDialogStyle(this.dialog);
      this.dialog.show();
   }

   public void setIconLocation(Object iconLocation) {
      this.iconLocation = iconLocation;
   }

   public void setNeutralLabel(String confirm) {
      this.neutralLabel = confirm;
   }

   /**
    * With the default icon alignment and gravity, the builder's own title and icon are used;
    * otherwise a custom title is built, and an empty or null title shows no title at all. Cancel
    * is not disabled here, so a cancel reaches cancelListener and reports false for type 2 and
    * true for other types.
    */
   public void showMessageDialog() {
      if (this.iconAlign == 1 && this.gravity == 19) {
         this.builder.setTitle(this.title);
         this.applyDialogIcon();
      } else if (this.title != null && this.title.length() > 0) {
         this.buildCustomTitle();
      }

      this.builder.setOnCancelListener(this.cancelListener);
      if (this.dialogType == 2) {
         this.builder.setPositiveButton(this.positiveLabel, this.positiveClickListener);
         this.builder.setNegativeButton(this.negativeLabel, this.negativeClickListener);
         this.dialog = this.builder.create();
         this.dialog.setCanceledOnTouchOutside(false);
         CommonUtil.applyDialogStyle(this.dialog);
         this.dialog.show();
      } else {
         // Non-confirm types get one neutral button that reuses the positive listener, so pressing
         // it reports true.
         this.builder.setNeutralButton(this.neutralLabel, this.positiveClickListener);
         this.dialog = this.builder.show();
         CommonUtil.applyDialogStyle(this.dialog);
      }

   }

   public void setGravity(int gravity) {
      this.gravity = gravity;
   }

   /**
    * dismiss() does not fire the cancel listener, so when notify is true it is called directly
    * and the result listener still receives the cancel result.
    */
   public void dismissDialog(boolean notify) {
      if (this.dialog != null) {
         if (this.dialog.isShowing()) {
            this.dialog.dismiss();
         }

         if (notify) {
            this.cancelListener.onCancel(this.dialog);
         }
      }

   }

   public AlertDialog getDialog() {
      return this.dialog;
   }

   public int getType() {
      return this.dialogType;
   }

   /**
    * On API level 25 and above, a focus request with no focused view is dropped; all other
    * requests go to ScrollView as usual.
    */
   private class NoFocusScrollView extends ScrollView {
      public NoFocusScrollView(Context context) {
         super(context);
      }

      @Override
      public void requestChildFocus(View child, View focused) {
         // Ignore focus requests without a focused view on newer API levels
         if (KonyMain.apiLevel >= 25 && focused == null) {
            return;
         }

         super.requestChildFocus(child, focused);
      }
   }

   /**
    * Receives true for the positive or neutral button and for a cancel on types other than 2, and
    * false for the negative button and for a cancel on type 2.
    */
   public interface ResultListener {
      void onResult(boolean confirmed);
   }
}
