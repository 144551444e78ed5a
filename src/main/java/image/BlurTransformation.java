/*
 * Glide bitmap transformation that shrinks a bitmap by an integer sampling factor and then
 * stack-blurs it. transform draws the source onto a pooled ARGB_8888 bitmap of width/sampling by
 * height/sampling, scaled by 1/sampling with bitmap filtering, and hands the result to
 * BlurUtils.stackBlur. Radius and sampling together identify an instance: they feed the disk cache
 * key, equals and hashCode, so Glide treats two instances with the same pair as the same
 * transformation.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import blur.BlurUtils;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    private static final byte[] CACHE_KEY_BYTES = "ru.loveplanet.core.image.BlurGlideTransformation".getBytes(Charset.forName("UTF-8"));

    private static int DEFAULT_RADIUS = 25;

    private static int DEFAULT_SAMPLING = 1;

    private int radius;

    private int sampling;

    public BlurTransformation() {
        this(DEFAULT_RADIUS, DEFAULT_SAMPLING);
    }

    public BlurTransformation(int radius) {
        this(radius, DEFAULT_SAMPLING);
    }

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key text is the fixed string followed directly by radius and then sampling, e.g.
        // radius 25 and sampling 1 append "251".
        messageDigest
                .update(("ru.loveplanet.core.image.BlurGlideTransformation" + radius + sampling)
                        .getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(
            BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Integer division truncates, e.g. a 100x75 source with sampling 2 gives a 50x37 target; a
        // sampling of 0 throws ArithmeticException here.
        int scaledWidth = width / sampling;
        int scaledHeight = height / sampling;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        copyDensity(toTransform, bitmap);

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling lets the full-size source, drawn at the origin, exactly
        // fill the smaller target.
        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        // Filtering smooths the downscaled pixels rather than picking the nearest ones.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return BlurUtils.stackBlur(bitmap, radius, true);
    }

    void copyDensity(Bitmap source, Bitmap result) {
        result.setDensity(source.getDensity());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BlurTransformation) {
            BlurTransformation other = (BlurTransformation) o;
            return (other.radius == radius) && (other.sampling == sampling);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Mixes both fields into a fixed base, e.g. radius 25 and sampling 1 add 25010 to it.
        return -1566316322 + radius * 1000 + sampling * 10;
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
