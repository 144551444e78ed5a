// Stand-in for androidx.renderscript.Element: the pixel format of an allocation (only 8-bit RGBA here).
package androidx.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
