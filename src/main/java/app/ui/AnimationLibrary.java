package app.ui;

/** The widget methods of kony.ui.FlexContainer (KonyFlexContainerLib): each goes to the widget model's invokeApi. */
public class AnimationLibrary extends WidgetApiLibrary {
}
