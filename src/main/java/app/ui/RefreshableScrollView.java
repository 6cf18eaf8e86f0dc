package app.ui;

/** A list that a pull/push gesture (PullPushTouchHandler) moves: the pulled offsets it keeps. */
public interface RefreshableScrollView {
    void onTopPull(int pullDiff);

    int getRightPullOffset();
}
