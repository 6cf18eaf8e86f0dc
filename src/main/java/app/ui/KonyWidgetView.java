package app.ui;

import com.solvavo.api.ui.Skin;

/** The view of a collection widget as its widget drives it: layout params, margins, skin, header and touch. */
public interface KonyWidgetView {
    void applyLayoutParams();

    void reset();

    void setMargins(int[] margin);

    void setPaddings(int[] pads);

    void setAutogrow(boolean isAutogrow);

    void attachScrollListener();

    void updateHeader(int position);

    void setSkin(Skin skin);

    void setTouchEventListener(TouchListener listener);

    String getWidgetName();
}
