// Stand-in for androidx.renderscript.ScriptIntrinsicBlur: a Gaussian blur of an allocation, done
// in Java (one horizontal and one vertical pass).
package androidx.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element is ignored here; RenderScript rejects every element other than U8 and U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** The radius must be above 0 and at most 25, as in RenderScript. */
    public void setRadius(float radius) {
        if (radius <= 0f || radius > 25f) {
            // Throws IllegalArgumentException here; RenderScript throws
            // RSIllegalArgumentException.
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        float[] kernel = kernel(radius);
        int w = input.width;
        int h = input.height;
        int[] temp = new int[w * h];
        pass(input.pixels, temp, w, h, kernel, true);
        pass(temp, output.pixels, w, h, kernel, false);
    }

    private static float[] kernel(float radius) {
        int r = (int) Math.ceil(radius);
        // Sigma is radius / 2 here; RenderScript's native blur uses 0.4 × radius + 0.6, so the
        // results differ.
        float sigma = radius / 2f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0f;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    // Blurs along rows (horizontal) or columns; edge pixels are repeated.
    private static void pass(int[] src, int[] dst, int w, int h, float[] kernel, boolean horizontal) {
        int r = kernel.length / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0f, red = 0f, green = 0f, blue = 0f;
                for (int k = -r; k <= r; k++) {
                    int sx = horizontal ? Math.min(w - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + k));
                    int c = src[sy * w + sx];
                    float f = kernel[k + r];
                    a += f * (c >>> 24);
                    red += f * ((c >> 16) & 0xff);
                    green += f * ((c >> 8) & 0xff);
                    blue += f * (c & 0xff);
                }
                dst[y * w + x] = (Math.round(a) << 24) | (Math.round(red) << 16)
                        | (Math.round(green) << 8) | Math.round(blue);
            }
        }
    }

    /** Held in Java memory here: nothing to free. */
    public void destroy() {
    }
}
