package app.ui;

/** Told when the network channel of a running request changes or the request must stop. */
public interface SimStateListener {
    void onChannelChanged(int channelNumber);

    void abort();
}
