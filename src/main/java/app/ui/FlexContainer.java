package app.ui;

/** A running request that the activity can cancel (network calls register with KonyMain). */
public interface FlexContainer {
    void cancel();

    /** Moves the request to another channel; requests that use no channels ignore it. */
    default void setChannel(int channel) {
    }
}
