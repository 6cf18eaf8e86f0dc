package testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep tabs in a list of their own (no TabWidget, no
 * content factory); in their place these let the platform's TabHost run as on a device.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
