package imaging;

import android.graphics.Bitmap;
import android.graphics.Matrix;

// Bitmap helpers for the photos that are uploaded
public class BitmapUtils {

    // The bitmap turned clockwise by the given degrees (the same bitmap for 0)
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Any multiple of 360, negatives included, returns the input itself with no copy.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter=true smooths the turned pixels. For 90 or 270 degrees, width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
