package app.ui;

/**
 * The scroll container that a script makes (kony.ui.FlexScrollContainer): a flex container in
 * FlexLayout's scroll mode, whose view is the layout's scroll view.
 */
public class FlexScrollContainer extends AppLevelContainer {

    @Override
    public String getType() {
        return "FlexScrollContainer";
    }

    @Override
    protected boolean isScrollContainer() {
        return true;
    }
}
