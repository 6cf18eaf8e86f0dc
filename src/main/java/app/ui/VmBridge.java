package app.ui;

/** The type under which KonyMain holds the script VM. */
public interface VmBridge {
}
