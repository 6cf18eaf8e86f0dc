package app.ui;

/** One item of a widget's context menu: its id, title and whether it is shown. */
public class MenuItemData {
    private final String id;
    private final String title;
    private final boolean visible;

    public MenuItemData(String id, String title, boolean visible) {
        this.id = id;
        this.title = title;
        this.visible = visible;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }
}
