package app.ui;

/**
 * Lets the engine reset, select, enable and query a widget's view states, on top of BaseCallback.
 */
public interface ViewStateCallback extends BaseCallback {

    /**
     * Reset View State, Engine will ask to call this method to cancel the active
     * state.
     */
    void reset();

    /**
     * Set default View State index specified due to change in properties of widget.
     *
     * @param activeStateIndex index of the View State
     */
    void setIndex(int activeStateIndex);

    /**
     * Set whether ViewState is enabled or disabled.
     *
     * @param isEnabled - flag determining whether ViewState is enabled or disabled.
     */
    void setEnabled2(boolean isEnabled);

    /**
     * Retrieve active status of ViewState
     *
     * @return boolean - flag determining whether ViewState is active or not.
     */
    boolean isActive();
}
