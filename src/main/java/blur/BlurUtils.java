package blur;

import android.graphics.Bitmap;

// Blurs a bitmap in Java (repeated box blur across rows, then columns)
public class BlurUtils {

    private static final int PASSES = 2;

    // Returns the blurred bitmap: the given one when it may be reused and is mutable, else a copy
    public static Bitmap stackBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && source.isMutable()
                ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        // A radius under 1 returns the bitmap without blurring it. A copy that failed is null and
        // is returned as it is.
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // One buffer serves both rows and columns, so it is as long as the longer side.
        int[] buffer = new int[Math.max(w, h)];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Two box passes give a smoother falloff than one wide box.
        for (int pass = 0; pass < PASSES; pass++) {
            for (int y = 0; y < h; y++) {
                blurLine(pixels, y * w, 1, w, radius, buffer);
            }
            for (int x = 0; x < w; x++) {
                blurLine(pixels, x, w, h, radius, buffer);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Averages each pixel of one row or column with its neighbours within radius
    private static void blurLine(int[] pixels, int start, int step, int length, int radius, int[] buffer) {
        // running sums of alpha, red, green and blue, then how many pixels they hold
        long[] sums = new long[5];
        // The window starts as pixels 0..radius, so edge pixels average fewer neighbours: with
        // radius 2, the first pixel averages 3 pixels.
        for (int i = 0; i <= radius && i < length; i++) {
            add(sums, pixels[start + i * step], 1);
        }
        for (int i = 0; i < length; i++) {
            long count = sums[4];
            // The window always holds pixel i, so count is at least 1 and the division is safe.
            buffer[i] = (int) (sums[0] / count) << 24 | (int) (sums[1] / count) << 16 | (int) (sums[2] / count) << 8 | (int) (sums[3] / count);
            int out = i - radius;
            if (out >= 0) {
                add(sums, pixels[start + out * step], -1);
            }
            int in = i + radius + 1;
            if (in < length) {
                add(sums, pixels[start + in * step], 1);
            }
        }
        // Results wait in the buffer until the line is done, so that sums subtract the same
        // unblurred values they added.
        for (int i = 0; i < length; i++) {
            pixels[start + i * step] = buffer[i];
        }
    }

    private static void add(long[] sums, int pixel, int sign) {
        // The >>> shift keeps alpha in 0..255; with >>, an opaque pixel would give a negative
        // alpha.
        sums[0] += sign * (pixel >>> 24);
        sums[1] += sign * ((pixel >> 16) & 0xff);
        sums[2] += sign * ((pixel >> 8) & 0xff);
        sums[3] += sign * (pixel & 0xff);
        sums[4] += sign;
    }
}
