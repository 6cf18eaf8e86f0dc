package app.ui;

/** The list view of a segment (RefreshHandler) as its widget drives it: layout, pull/push refresh and touch. */
public interface SegmentLayoutHost {
    void restoreLayoutParams();

    void resetState();

    void setMargins(int[] margin);

    void setPaddings(int[] pads);

    void onPushStart();

    void setAutogrow(boolean isAutogrow);

    void setDynImageLoaded(boolean dynImageLoaded);

    void initScrollListener();

    String getWidgetName();

    void adjustPullMargin(int aPullNewPadding);

    void adjustPushMargin(int aPushNewPadding);

    void setPullLabelKey(String pullToRefreshI18NKey);

    void setPushLabelKey(String pushToRefreshI18NKey);

    void setReleaseLabelKey(String releaseToRefreshI18NKey);

    void setTouchListener(TouchListener eventlistener);
}
