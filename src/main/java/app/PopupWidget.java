package app;

/** A widget shown over a form in its own window (a bottom sheet, a popup); its form keeps it while shown. */
public interface PopupWidget {
}
