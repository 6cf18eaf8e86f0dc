/*
 * One shared instance holds the settings that configure and setContentText store. show and dismiss
 * flip showing under the lock and post the dialog work to the main thread. Each show rebuilds the
 * dialog from the fields as they stand when the posted task runs, after dismissing any previous
 * dialog. The build is skipped when no activity is available or dismiss came first.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaNil;

/**
 * The loading screen (kony.application.showLoadingScreen): a dialog with a progress indicator and
 * a text, over the window. configure takes the script's arguments: skin, text, position (1 center,
 * 2 top, 3 bottom), isBlocked (touches stay with the dialog) and showProgressIndicator.
 */
public class LoadingScreen {
    private static LoadingScreen instance;
    /**
     * Read and written only inside the runnables posted to the main thread.
     */
    private Dialog dialog;
    private String text = "";
    private Skin skin;
    private int gravity = Gravity.CENTER;
    private boolean blocked = true;
    private boolean showIndicator = true;
    /**
     * Set right away by show and dismiss, before their posted tasks run, so the show task can tell
     * whether a dismiss came in between.
     */
    private boolean showing;

    public static synchronized LoadingScreen getInstance() {
        if (instance == null) {
            instance = new LoadingScreen();
        }
        return instance;
    }

    public synchronized void configure(Object[] params) {
        // Each call resets every setting, so any missing argument restores its default: no skin,
        // empty text, centre, blocked and indicator shown.
        skin = params.length > 0 ? SkinConverter.toSkin(params[0]) : null;
        text = params.length > 1 && params[1] != LuaNil.nil && params[1] != null ? params[1].toString() : "";
        Object position = params.length > 2 ? com.solvavo.api.util.CommonUtil.convertType(params[2], 1) : null;
        // The position is truncated, so 2.9 becomes 2 and places the dialog at the top. A value of
        // 3 places it at the bottom; 1, any other number, a non-number or no argument centres it.
        int p = position instanceof Double ? ((Double) position).intValue() : 1;
        gravity = p == 2 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : p == 3 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
        // Only an explicit Boolean false unblocks; nil or any other value keeps touches with the
        // dialog. The indicator flag below follows the same rule.
        blocked = !(params.length > 3 && Boolean.FALSE.equals(params[3]));
        showIndicator = !(params.length > 4 && Boolean.FALSE.equals(params[4]));
    }

    public synchronized void setContentText(String content) {
        text = content;
    }

    public synchronized boolean isShowing() {
        return showing;
    }

    public synchronized String getContentText() {
        return text;
    }

    public synchronized void show() {
        showing = true;
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The previous dialog is dismissed first, so repeated show calls do not stack
                // dialogs.
                if (dialog != null) {
                    dialog.dismiss();
                }
                KonyMain activity = KonyMain.getActContext();
                // showing is checked again on the main thread: if dismiss ran after show but
                // before this task, nothing is built.
                if (activity == null || !isShowing()) {
                    return;
                }
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setGravity(Gravity.CENTER);
                int pad = Skin.dpToPx(16);
                content.setPadding(pad, pad, pad, pad);
                if (showIndicator) {
                    content.addView(new ProgressBar(activity));
                }
                TextView label = new TextView(activity);
                label.setText(getContentText());
                label.setGravity(Gravity.CENTER);
                content.addView(label);
                // A skin styles both the container and the label; without one, the container gets
                // a plain white background.
                if (skin != null) {
                    skin.applyTo(content);
                    skin.applyToTextView(label);
                } else {
                    content.setBackgroundColor(Color.WHITE);
                }
                dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(content);
                // Not cancelable, so the back key leaves it open and only dismiss closes it.
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setGravity(gravity);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window
                    // behind, and FLAG_NOT_FOCUSABLE leaves input focus there. When blocked,
                    // neither flag is set.
                    if (!blocked) {
                        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                }
                dialog.show();
            }
        });
    }

    public synchronized void dismiss() {
        showing = false;
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    // Cleared so a later show finds no dialog to dismiss.
                    dialog = null;
                }
            }
        });
    }
}
