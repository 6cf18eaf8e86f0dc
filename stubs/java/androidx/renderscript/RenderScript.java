// Stand-in for androidx.renderscript (the RenderScript support library is no Maven artifact and
// its native runtime can't run here): a context object; the scripts run in plain Java on the
// calling thread.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
