package app.ui;

/** The slider's view as its model drives it: value range, labels, thumb, layout and enabled state. */
public interface SliderContract {
    void setFocusThumbImage(Object src);

    /** Rebuilds the track and shows or hides the min and max labels. */
    void updateLabels();

    void setMargins(int[] margins);

    void setSliderPadding(int[] padding);

    void setDefaultValue(int defaultPosition);

    /** Moves the thumb to the default value (rounded to the step). */
    void applyDefaultValue();

    /** Puts the slider and its label row into its container (once). */
    void addToContainer();

    void refreshThumb();

    void releaseDrawables();

    void setWeight(float weight);

    void setContainerGravity(int gravity);

    void setMaxLabel(String text);

    void setMinLabel(String text);

    void setContainerHeight(int height);

    void setSliderEnabled(boolean enabled);

    void setAccessibilityHint(String text);

    void setTouchListener(SectionListener listener);

    String getTypeName();

    /** The slider's container: its default size. */
    interface Container {
        long getDefaultWidth();

        long getDefaultHeight();
    }
}
