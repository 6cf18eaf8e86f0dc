package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The root view of a shown form: it holds the form's flex layout and the area of the modal
 * container that is drawn above the rest (touches outside it are the modal's).
 */
public class FormView extends RelativeLayout {
    private Rect modalRect;
    private View modalView;
    private final Rect padding = new Rect();

    public FormView(Context context) {
        super(context);
    }

    /** The modal container's area and view, or nulls when none is shown. */
    public void setModal(Rect rect, View view) {
        modalRect = rect;
        modalView = view;
    }

    /** True while a modal container is shown. */
    public boolean hasModal() {
        return modalRect != null;
    }

    /** The modal container's view, or null. */
    public View getModalView() {
        return modalView;
    }

    /** The padding of the form's content area. */
    public Rect getContentPadding() {
        padding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        return padding;
    }

    /** The view the form scrolls: the form's own view (its scroll container when it scrolls). */
    public View getScrollView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** The form's flex layout (inside its scroll container when it scrolls). */
    public android.view.ViewGroup getFormLayout() {
        View view = getScrollView();
        if (view instanceof app.ui.CollapsibleScrollView && ((app.ui.CollapsibleScrollView) view).getChildCount() > 0) {
            view = ((app.ui.CollapsibleScrollView) view).getChildAt(0);
        }
        return view instanceof android.view.ViewGroup ? (android.view.ViewGroup) view : null;
    }
}
