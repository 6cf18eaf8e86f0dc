package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.FlexContainer;
import com.solvavo.api.ui.FormWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;

import app.PopupWidget;

/**
 * A popup (kony.ui.Popup): a flex container of widgets shown over the current form in a KonyPopup
 * window, centred on the form. show() opens it, dismiss() closes it, as does a touch outside it
 * or the back key unless it is modal (isModal); onHide(popup) is sent when it closes. Its skin
 * gives the window's background and border; its width and height (default 100%) are taken of the
 * screen.
 */
public class PopupController extends FlexContainer implements PopupWidget {
    public static final String ATTR_IS_MODAL = "isModal";
    public static final String EVENT_ON_HIDE = "onHide";

    /** Told when the popup's window has closed. */
    public interface DismissCallback {
        void onPopupDismissed();
    }

    private KonyPopup popup;
    private FormWidget shownOver;
    private final Closer closer = new Closer();

    /** What the window tells when it has closed. */
    private class Closer implements KonyPopup.DismissListener, DismissCallback {
        @Override
        public void onPopupDismissed() {
            closed();
        }
    }

    @Override
    public String getType() {
        return "Popup";
    }

    /** True while the popup's window is open. */
    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /** Opens the popup over the current form (on the main thread). */
    public void show() {
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KonyMain main = KonyMain.getActContext();
                if (main == null || main.getCurrentForm() == null || isShowing()) {
                    return;
                }
                if (popup == null) {
                    popup = new KonyPopup(main);
                    popup.setDismissListener(closer);
                    popup.setAnchor(5);
                    popup.addChildView(contentView(main));
                }
                popup.setSkin(getSkin());
                popup.setModal(Boolean.TRUE.equals(CommonUtil.convertToType(map.get(ATTR_IS_MODAL), CommonUtil.TYPE_BOOLEAN)));
                popup.setAnchorView(null);
                popup.show();
                shownOver = main.getCurrentForm();
                shownOver.registerPopup(PopupController.this);
            }
        });
    }

    /** Closes the popup (on the main thread); onHide follows. */
    public void dismiss() {
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    popup.dismiss();
                }
            }
        });
    }

    /** The container's view; its flex width is taken of the screen's width, its height of the screen's height. */
    private View contentView(KonyMain main) {
        View content = getWidget();
        Object height = map.get(ATTR_WIDGET_HEIGHT);
        long size = FlexLayout.SizeSpec.resolveSize(FlexLayout.SizeSpec.parseSize(height == null ? LuaNil.nil : height),
                getDefaultUnitSize(), main.getScreenHeight());
        content.setLayoutParams(new LinearLayout.LayoutParams(main.getScreenWidth(),
                size == 9221120237041090560L ? main.getScreenHeight() : (int) size));
        return content;
    }

    private void closed() {
        if (shownOver != null) {
            shownOver.unregisterPopup(this);
            shownOver = null;
        }
        if (popup != null && popup.getContentLayout() instanceof ViewGroup) {
            // the next show builds the window anew around the same content
            ((ViewGroup) popup.getContentLayout()).removeAllViews();
            popup = null;
        }
        FlexContainer.sendEvent(this, EVENT_ON_HIDE);
    }
}
