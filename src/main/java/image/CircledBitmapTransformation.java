package image;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.backend.image.ImageLoaderHelper;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Cuts the source into a circle via ImageLoaderHelper, with optional border, stroke, fixed size
 * and placeholder.
 */
public class CircledBitmapTransformation extends BitmapTransformation {
    private Bitmap placeholder;
    private int borderColor;
    /**
     * -1 (any value of zero or below) means use the size Glide requests.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Nullable and passed as is to createCircleBitmap.
     */
    private Integer strokeColor;

    private static final byte[] CACHE_KEY_BYTES = "com.dalsavel.backend.image.CircledBitmapGlideTransformation"
            .getBytes(Charset.forName("UTF-8"));

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest
                .update(CACHE_KEY_BYTES);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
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
        // Every instance compares equal regardless of its settings, so caches treat all of them as
        // one transformation.
        return o instanceof CircledBitmapTransformation;
    }

    @Override
    public int hashCode() {
        return -1923352380;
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
