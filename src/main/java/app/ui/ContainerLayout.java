package app.ui;

import android.content.Context;
import android.widget.RelativeLayout;

/** The plain container view of a widget whose content the app's own code adds (a native container). */
public class ContainerLayout extends RelativeLayout implements com.solvavo.api.ui.KonyContainerView {
    public ContainerLayout(Context context) {
        super(context);
    }
}
