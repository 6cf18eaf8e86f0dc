package app.ui;

/** A view that names its widget kind ("KonyButton", "KonyLabel" ...). */
public interface TypedWidget {
    String getWidgetType();
}
