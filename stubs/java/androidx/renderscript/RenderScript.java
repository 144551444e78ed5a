// Stand-in for androidx.renderscript.RenderScript (support RenderScript, no Maven artifact and
// native only): a plain context object; the scripts run in Java.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Held in Java memory here: nothing to free. */
    public void destroy() {
    }
}
