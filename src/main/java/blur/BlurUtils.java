package blur;

import android.graphics.Bitmap;

// Blurs a bitmap in Java (repeated box blur across rows, then columns)
public class BlurUtils {

    private static final int PASSES = 2;

    // Returns the blurred bitmap: the given one when it may be reused and is mutable, else a copy
    public static Bitmap stackBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && source.isMutable()
                ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[Math.max(w, h)];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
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
        long a = 0, r = 0, g = 0, b = 0;
        int count = 0;
        for (int i = -radius; i <= radius; i++) {
            if (i >= 0 && i < length) {
                int p = pixels[start + i * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
                count++;
            }
        }
        for (int i = 0; i < length; i++) {
            buffer[i] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
            int out = i - radius;
            if (out >= 0) {
                int p = pixels[start + out * step];
                a -= p >>> 24;
                r -= (p >> 16) & 0xff;
                g -= (p >> 8) & 0xff;
                b -= p & 0xff;
                count--;
            }
            int in = i + radius + 1;
            if (in < length) {
                int p = pixels[start + in * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
                count++;
            }
        }
        for (int i = 0; i < length; i++) {
            pixels[start + i * step] = buffer[i];
        }
    }
}
