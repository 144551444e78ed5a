// Stand-in for io.agora.utils.YUVUtils, a helper from Agora's sample code (not part of the SDK):
// turns I420 frames into bitmaps and blurs a bitmap, in plain Java.
package io.agora.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import java.nio.ByteBuffer;

public class YUVUtils {

    /** Copies the three planes into one packed I420 array (Y, then U, then V, no row padding). */
    public static byte[] toWrappedI420(ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV,
                                       int width, int height, int strideY, int strideU, int strideV) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        byte[] out = new byte[width * height + 2 * chromaWidth * chromaHeight];
        int pos = copyPlane(bufferY, strideY, width, height, out, 0);
        pos = copyPlane(bufferU, strideU, chromaWidth, chromaHeight, out, pos);
        copyPlane(bufferV, strideV, chromaWidth, chromaHeight, out, pos);
        return out;
    }

    private static int copyPlane(ByteBuffer plane, int stride, int width, int height, byte[] out, int pos) {
        for (int row = 0; row < height; row++) {
            int start = row * stride;
            for (int col = 0; col < width; col++) {
                out[pos++] = plane.get(start + col);
            }
        }
        return pos;
    }

    /**
     * Converts packed I420 data (as toWrappedI420 returns it) to an ARGB bitmap, rotated by the
     * given degrees. The data is packed, so rows are read at the frame width; the source strides
     * are not needed.
     */
    public static Bitmap i420ToBitmap(int width, int height, int rotation, int bufferLength, byte[] buffer,
                                      int yStride, int uStride, int vStride) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        int uStart = width * height;
        int vStart = uStart + chromaWidth * chromaHeight;
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = buffer[row * width + col] & 0xff;
                int chroma = (row / 2) * chromaWidth + col / 2;
                int u = (buffer[uStart + chroma] & 0xff) - 128;
                int v = (buffer[vStart + chroma] & 0xff) - 128;
                int r = clamp(y + (int) (1.402f * v));
                int g = clamp(y - (int) (0.344f * u + 0.714f * v));
                int b = clamp(y + (int) (1.772f * u));
                pixels[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        bitmap.recycle();
        return rotated;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }

    /** Returns a blurred copy of the bitmap; radii above 25 blur as 25. */
    public static Bitmap blur(Context context, Bitmap image, float radius) {
        Bitmap output = image.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, image);
        Allocation result = Allocation.createFromBitmap(rs, output);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(Math.min(radius, 25f));
        script.setInput(input);
        script.forEach(result);
        result.copyTo(output);
        return output;
    }
}
