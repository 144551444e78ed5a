/*
 * Glide transformation that turns a bitmap into a circle through
 * ImageLoaderHelper.createCircleBitmap, with a border color, an optional stroke color, an optional
 * fixed size and a placeholder. Setters configure an instance before Glide uses it. Border, stroke
 * and size feed the disk cache key, equals and hashCode, but the placeholder does not, so
 * instances that differ only in placeholder count as equal and share cached results.
 */
package image;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.backend.image.ImageLoaderHelper;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class CircledBitmapTransformation extends BitmapTransformation {
    private Bitmap placeholder;
    private int borderColor;
    /**
     * Width and height stay at -1 unless set; any value not above zero makes transform use the
     * size Glide requests instead.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Nullable: null means no stroke, and the cache key keeps it apart from a stroke color of 0
     * with a separate presence flag.
     */
    private Integer strokeColor;

    private static final byte[] CACHE_KEY_BYTES = "com.dalsavel.backend.image.CircledBitmapGlideTransformation"
            .getBytes(Charset.forName("UTF-8"));

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest
                .update(CACHE_KEY_BYTES);
        // Five ints of four bytes each fill the 20-byte buffer: border, stroke presence (0 or 1),
        // stroke color or 0, width, height.
        messageDigest.update(ByteBuffer.allocate(20)
                .putInt(borderColor)
                .putInt(strokeColor == null ? 0 : 1)
                .putInt(strokeColor == null ? 0 : strokeColor)
                .putInt(width)
                .putInt(height)
                .array());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // Recycles through the bitmap pool of the application's Glide instance rather than the
        // pool argument.
        return ImageLoaderHelper.getInstance()
                .createCircleBitmap(source,
                        borderColor,
                        strokeColor,
                        width > 0 ? width : outWidth,
                        height > 0 ? height : outHeight,
                        placeholder,
                        Glide.get(ChocoApplication.getInstance()).getBitmapPool());
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    public boolean equals(Object o) {
        // Instances compare equal when their border, stroke and size settings match.
        if (!(o instanceof CircledBitmapTransformation)) {
            return false;
        }
        CircledBitmapTransformation other = (CircledBitmapTransformation) o;
        return borderColor == other.borderColor
                && width == other.width
                && height == other.height
                && (strokeColor == null ? other.strokeColor == null : strokeColor.equals(other.strokeColor));
    }

    @Override
    public int hashCode() {
        // A 31-multiplier hash over the same fields equals compares, so equal instances hash
        // alike; a null stroke contributes 0.
        int result = -1923352380;
        result = 31 * result + borderColor;
        result = 31 * result + (strokeColor == null ? 0 : strokeColor.hashCode());
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    public void setPlaceholder(Bitmap placeholder) {
        this.placeholder = placeholder;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
