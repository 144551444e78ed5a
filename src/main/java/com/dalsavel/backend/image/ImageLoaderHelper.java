/*
 * Glide module and shared helper that loads photos and avatars into ImageViews with cookies,
 * placeholders, retries and shape transformations. The first instance created preloads placeholder
 * bitmaps, the VIP color and a snapshot of stored cookies, and it becomes the singleton that
 * transformations call back into. Every load ends in loadImageInternal, which builds a Glide
 * request with a Cookie header, an optional transformed placeholder thumbnail, cache and fade
 * options, and a listener that retries failures after 500 ms. User loads first build a circled
 * placeholder cached under a summed size key, while createCircleBitmap and applyMask do the pixel
 * work, the latter run from MaskedBitmapTransformation.
 */
package com.dalsavel.backend.image;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Registry;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.AbstractUser;

import app.core.PersistentCookieManager;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import image.ImageLoadingListener;
import image.CircledBitmapTransformation;

import com.bumptech.glide.module.GlideModule;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.target.Target;

public class ImageLoaderHelper implements GlideModule {
    /**
     * Set by getInstance or by the first constructor call, whichever runs first; that instance is
     * the one holding placeholders and cookies.
     */
    private static ImageLoaderHelper instance;
    /**
     * VIP stroke color read from resources in the first constructor; it stays 0 until then.
     */
    public static int vipColor;
    /**
     * Copy of the cookie store taken at construction, so cookies stored later are not sent with
     * image requests.
     */
    private final List<HttpCookie> cookies = new ArrayList<>();

    /**
     * Placeholder drawables keyed by resource id and held weakly, so the garbage collector may
     * drop them and they are then reloaded.
     */
    private HashMap<Integer, WeakReference<Drawable>> drawableCache = new HashMap<>();
    /**
     * Circled placeholder drawables keyed by width + height + placeholder resource id, as computed
     * in loadUserImageInternal.
     */
    private HashMap<Integer, WeakReference<BitmapDrawable>> bitmapCache = new HashMap<>();

    public Bitmap maleBitmap;
    public Bitmap femaleBitmap;
    public Bitmap defaultBitmap;

    private Drawable maleDrawable;
    private Drawable femaleDrawable;
    private Drawable defaultDrawable;

    /**
     * Decodes raster resources directly and rasterizes vector ones; any other drawable type yields
     * null.
     */
    private static Bitmap loadBitmap(Context context, int drawableId) {
        Bitmap bm = null;
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        if (drawable instanceof BitmapDrawable) {

            bm = BitmapFactory.decodeResource(context.getResources(), drawableId);
        } else if (drawable instanceof VectorDrawable) {
            bm = vectorToBitmap((VectorDrawable) drawable);
        }

        return bm;
    }

    /**
     * Renders the vector at its intrinsic pixel size into a new ARGB_8888 bitmap.
     */
    private static Bitmap vectorToBitmap(VectorDrawable drawable) {
        final Bitmap bm = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bm);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bm;
    }

    private Drawable getCachedDrawable(int resId) {
        Drawable drawable = null;
        // An entry whose referent was collected gives null here and falls through to a reload.
        if (drawableCache.containsKey(resId))
            drawable = drawableCache.get(resId).get();

        if (drawable == null) {
            try {
                drawable = ChocoApplication.getInstance().getResources().getDrawable(resId);
                drawableCache.put(resId, new WeakReference<>(drawable));
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }

        return drawable;
    }

    /**
     * Looks up without creating and returns null when the key is absent or the weak referent is
     * gone. Example: sizes 96 and 96 with placeholder id P give the key 192 + P.
     */
    private BitmapDrawable getCachedBitmapDrawable(int w, int h, int ph) {
        int i = w + h + ph;
        BitmapDrawable bitmap = null;
        if (bitmapCache.containsKey(i))
            bitmap = bitmapCache.get(i).get();

        return bitmap;
    }

    /**
     * Synchronized lazy accessor; creating the instance here also runs the constructor's one-time
     * loading.
     */
    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
        }

        return instance;
    }

    public ImageLoaderHelper() {
        // Only the first instance loads resources; any later instance keeps null bitmaps and an
        // empty cookie list.
        if (instance == null) {
            instance = this;

            maleBitmap = loadBitmap(ChocoApplication.getInstance(), R.drawable.ic_male_profile_no_photo);
            femaleBitmap = loadBitmap(ChocoApplication.getInstance(), R.drawable.ic_female_profile_no_photo);
            // Loaded from the female placeholder resource as well, so unrecognised ids fall back
            // to the female image.
            defaultBitmap = loadBitmap(ChocoApplication.getInstance(), R.drawable.ic_female_profile_no_photo);

            maleDrawable = new BitmapDrawable(ChocoApplication.getInstance().getResources(), maleBitmap);
            femaleDrawable = new BitmapDrawable(ChocoApplication.getInstance().getResources(), femaleBitmap);
            defaultDrawable = new BitmapDrawable(ChocoApplication.getInstance().getResources(), defaultBitmap);

            vipColor = ChocoApplication.getInstance().getResources().getColor(R.color.vip_color);

            for (HttpCookie cookie : PersistentCookieManager.getInstance().getCookieStore().getCookies()) {
                cookies.add(cookie);
            }
        }
    }

    /**
     * Builds a Cookie header value from name=value; pairs for every snapshot cookie whose domain
     * matches the URL host, skipping secure cookies on non-https URLs. Example: matching cookies
     * a=1 and b=2 give a=1;b=2;. A URL without a host gives an empty string.
     */
    private String cookieHeaderFor(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        StringBuilder header = new StringBuilder();
        if (host == null) {
            return header.toString();
        }
        boolean https = "https".equalsIgnoreCase(uri.getScheme());
        for (HttpCookie cookie : cookies) {
            String domain = cookie.getDomain();
            if (domain == null || !HttpCookie.domainMatches(domain, host)) {
                continue;
            }
            if (cookie.getSecure() && !https) {
                continue;
            }
            header.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
        }
        return header.toString();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Sizes the memory cache for two screens of pixels and takes the bitmap pool size from the
        // same calculator.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .setMemoryCacheScreens(2.0F)
                .build();
        // The default RGB_565 format uses 2 bytes per pixel instead of 4, halving decoded size at
        // the cost of alpha.
        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()))
                .setBitmapPool(new LruBitmapPool(calculator.getBitmapPoolSize()))
                .setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }

    /**
     * Returns a blurred ARGB_8888 copy and leaves the input unchanged; null input gives null.
     * RenderScript's intrinsic blur accepts radii in (0, 25], and every native allocation and the
     * context are destroyed before returning.
     */
    public Bitmap blurBitmap(Bitmap bitmap, float rad) {
        if (bitmap == null)
            return null;
        Bitmap outputBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(ChocoApplication.getInstance());
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createFromBitmap(rs, outputBitmap);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(rad);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(outputBitmap);
        script.destroy();
        input.destroy();
        output.destroy();
        rs.destroy();

        return outputBitmap;
    }

    /**
     * Any id other than the two gender placeholders, including the upload-photo one, maps to
     * defaultBitmap.
     */
    public Bitmap getPlaceholderBitmap(int phId) {
        if (phId == R.drawable.ic_male_profile_no_photo)
            return maleBitmap;
        else if (phId == R.drawable.ic_female_profile_no_photo)
            return femaleBitmap;
        else
            return defaultBitmap;
    }

    /**
     * A null user or sex U gives the upload-photo id, M gives the male placeholder, and any other
     * value gives the female one.
     */
    public int getPlaceholderResId(AbstractUser user) {
        int phId;
        if (user != null && !"U".equals(user.sexId))
            phId = "M".equals(user.sexId) ? R.drawable.ic_male_profile_no_photo : R.drawable.ic_female_profile_no_photo;
        else
            phId = R.drawable.ic_upload_photo;
        return phId;
    }

    public Target<Drawable> loadImage(final String photoUrl, final ImageView imageView,
                                      final int placeholderResId,
                                      final boolean useMemoryCache,
                                      final int fadeTime,
                                      Transformation clipTransform,
                                      final ImageLoadingListener listener,
                                      final int maxRetries) {
        // Zero width and height mean no size override.
        return loadImageWithSize(photoUrl, imageView, placeholderResId, useMemoryCache, fadeTime, clipTransform, listener, maxRetries, 0, 0);
    }

    public Target<Drawable> loadImageWithSize(final String photoUrl, final ImageView imageView,
                                              final int placeholderResId,
                                              final boolean useMemoryCache,
                                              final int fadeTime,
                                              Transformation clipTransform,
                                              final ImageLoadingListener listener,
                                              final int maxRetries, int width, int height) {
        // A placeholder id of 0 means no placeholder.
        return loadImageInternal(photoUrl, imageView, placeholderResId != 0 ? getCachedDrawable(placeholderResId) : null, useMemoryCache, fadeTime, clipTransform, listener, maxRetries, width, height);
    }

    /**
     * Returns null when imageView is null or the URL is null or empty. In the empty case, the
     * placeholder, possibly null, is set on the view directly without Glide.
     */
    public Target<Drawable> loadImageInternal(final String photoUrl, final ImageView imageView,
                                              final Drawable placeholderDrawable,
                                              final boolean useMemoryCache,
                                              final int fadeTime,
                                              Transformation clipTransform,
                                              final ImageLoadingListener listener,
                                              final int maxRetries, int width, int height) {
        if (imageView == null) {
            return null;
        }

        if (photoUrl != null && !photoUrl.isEmpty()) {
            // The header is computed per request from the cookie snapshot, so each image request
            // carries the cookies matching its own host.
            final GlideUrl glideUrl = new GlideUrl(photoUrl, new LazyHeaders.Builder().addHeader("Cookie", cookieHeaderFor(photoUrl)).build());

            RequestBuilder requestBuilder = Glide.with(ChocoApplication.getInstance())
                    .load(glideUrl);
            // The placeholder is loaded as a thumbnail request with the same clip transform, so it
            // shows in the final shape until the real image arrives.
            if (placeholderDrawable != null) {
                RequestBuilder<Drawable> placeHolderRequestBuilder = Glide.with(ChocoApplication.getInstance()).load(placeholderDrawable);
                if (clipTransform != null) {
                    placeHolderRequestBuilder.apply(new RequestOptions().transform(clipTransform));
                }
                requestBuilder.thumbnail(placeHolderRequestBuilder);
            }

            // Both dimensions must be nonzero; if either is zero, Glide sizes the image itself.
            if (width != 0 && height != 0)
                requestBuilder.override(width, height);

            // When useMemoryCache is false, Glide's memory cache is bypassed, while the disk cache
            // still stores both source and result.
            requestBuilder.skipMemoryCache(!useMemoryCache);
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);

            if (fadeTime > 0) {
                requestBuilder.transition(new DrawableTransitionOptions().crossFade(fadeTime));
            } else {
                requestBuilder.dontAnimate();
            }
            // Shared by every retry, since each retry reuses this same builder and listener.
            final AtomicInteger retriesLeft = new AtomicInteger(maxRetries);

            requestBuilder.listener(new RequestListener<Drawable>() {
                // Reissues the same request with its listener, so each new failure decrements the
                // same counter.
                private void retry() {
                    requestBuilder.into(imageView);
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                            boolean isFirstResource) {
                    // The counter is decremented before the check, so maxRetries counts total
                    // attempts: 5 gives the first load plus 4 retries, and 0 or 1 gives no retry.
                    retriesLeft.set(retriesLeft.get() - 1);

                    // Retry the load after a short delay while attempts remain
                    if (retriesLeft.get() > 0) {
                        ChocoApplication.mainHandler.postDelayed(this::retry, 500);

                        // Returning true marks the failure as handled, so the target does not get
                        // its failure callback for this attempt.
                        return true;
                    }
                    if (listener != null)
                        listener.onLoadingCancelled(photoUrl, imageView);

                    // With no attempts left, the listener is told the load was cancelled, and
                    // returning false lets Glide report the failure to the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    if (listener != null)
                        listener.onLoadingComplete(photoUrl, imageView, resource);

                    return false;
                }
            });
            // The main image gets the same clip transform as the thumbnail.
            if (clipTransform != null) {
                requestBuilder.apply(new RequestOptions().transform(clipTransform));
            }
            if (listener != null)
                listener.onLoadingStarted(photoUrl, imageView);

            return requestBuilder.into(imageView);
        } else {
            imageView.setImageDrawable(placeholderDrawable);
        }

        return null;
    }

    /**
     * Wraps the mask, target size and blur flag in a MaskedBitmapTransformation. The size goes to
     * the transformation rather than to a request override, and the load is fixed at 5 total
     * attempts.
     */
    public Target<Drawable> loadMaskedImage(final String photoUrl, final ImageView imageView,
                                            final int placeholderResId,
                                            final boolean useMemoryCache,
                                            int width,
                                            int height,
                                            Bitmap mask,
                                            int fadeTime,
                                            final ImageLoadingListener listener,
                                            boolean blurBackground) {
        MaskedBitmapTransformation maskedBitmapGlideTransformation = new MaskedBitmapTransformation();
        maskedBitmapGlideTransformation.setMask(mask);
        maskedBitmapGlideTransformation.setWidth(width);
        maskedBitmapGlideTransformation.setHeight(height);
        maskedBitmapGlideTransformation.setBlurBackground(blurBackground);

        return loadImageWithSize(photoUrl, imageView, placeholderResId, useMemoryCache, fadeTime, maskedBitmapGlideTransformation, listener, 5, 0, 0);
    }


    /**
     * Scales the bitmap to cover w by h and optionally overlays a crown at the top-left. It then
     * draws the image as a centered disk, with an optional colored ring, into a pooled or new
     * bitmap. Null or recycled input gives null.
     */
    public Bitmap createCircleBitmap(Bitmap bitmap, int strokeWidth,
                                     Integer strokeColor,
                                     int w, int h, Bitmap crown,
                                     BitmapPool bitmapPool) {
        if (bitmap == null || bitmap.isRecycled())
            return null;

        try {
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();

            if (w > 0 && h > 0) {
                float sc;
                // Landscape images are scaled to height h and others to width w. Example: 400x200
                // with w = h = 100 gives sc = 0.5, a 200x100 bitmap, and a 100x100 output.
                if (imageWidth > imageHeight) {
                    sc = h * 100f / imageHeight / 100f;
                } else {
                    sc = w * 100f / imageWidth / 100f;
                }
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * sc), (int) (bitmap.getHeight() * sc), true);
                imageWidth = w;
                imageHeight = h;
                bitmap = scaledBitmap;
            }

            // The crown is scaled to width w and drawn over a copy of the image at its top-left
            // corner, so the later circular clip applies to both.
            if (crown != null) {
                Bitmap copyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                Canvas canvas = new Canvas(copyBitmap);
                float sc = w * 100f / crown.getWidth() / 100f;

                crown = Bitmap.createScaledBitmap(crown, (int) (crown.getWidth() * sc), (int) (crown.getHeight() * sc), true);

                canvas.drawBitmap(bitmap, new Matrix(), null);
                canvas.drawBitmap(crown, new Matrix(), null);
                bitmap = copyBitmap;
            }

            Bitmap result = null;
            if (bitmapPool != null)
                result = bitmapPool.get(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            if (result == null)
                result = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

            Paint paint = new Paint();

            if (strokeWidth > 0)
                paint.setStrokeWidth(strokeWidth);
            if (strokeColor != null)
                paint.setColor(strokeColor);

            paint.setAntiAlias(true);

            Canvas canvas = new Canvas(result);

            // Paint's default fill style makes this a full disk, and the image disk drawn later is
            // strokeWidth smaller, leaving a ring. Example: width 100 and stroke 4 give a ring
            // disk of radius 50 under an image disk of radius 46.
            if (strokeWidth > 0 && strokeColor != null) {
                canvas.drawCircle(imageWidth / 2, imageHeight / 2, imageWidth / 2, paint);
            }

            Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Centers the scaled bitmap in the output: 200x100 drawn into 100x100 shifts by -50,
            // 0, cropping the sides.
            matrix.setTranslate((imageWidth - bitmap.getWidth()) / 2, (imageHeight - bitmap.getHeight()) / 2);
            shader.setLocalMatrix(matrix);
            Paint paintImage = new Paint();
            paintImage.setAntiAlias(true);
            paintImage.setShader(shader);
            canvas.drawCircle(imageWidth / 2, imageHeight / 2, imageWidth / 2 - strokeWidth, paintImage);
            return result;

        } catch (OutOfMemoryError e) {
            // On out-of-memory the scaled or crowned bitmap is returned without the circle.
            System.gc();

            return bitmap;
        }
    }

    /**
     * Produces a w by h bitmap: it optionally blurs the source, scales it up if it is smaller than
     * the target, draws it centered, then keeps only the pixels under the mask's alpha. bitmapPool
     * must be non-null, since it is used without a check.
     */
    protected Bitmap applyMask(final Bitmap inputBitmap, int w, int h,
                               Bitmap mask,
                               boolean blurBackground,
                               BitmapPool bitmapPool) {

        if (inputBitmap == null || inputBitmap.isRecycled())
            return null;

        Bitmap sourceBitmap = inputBitmap;
        try {
            if (blurBackground) {
                try {
                    // Downscaling by 4 before blurring makes the blur cheaper and wider relative
                    // to the image: a 200x200 target gives a 50x50 copy.
                    int scaleSize = 4;
                    Bitmap bitmap0 = Bitmap.createScaledBitmap(sourceBitmap, w / scaleSize, h / scaleSize, true);
                    Bitmap bitmap1 = Bitmap.createBitmap(bitmap0.getWidth(), bitmap0.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap1);
                    canvas.drawBitmap(bitmap0, 0f, 0f, null);
                    sourceBitmap = blurBitmap(bitmap1, 25);
                } catch (OutOfMemoryError e) {
                }

                // Blurs again at radius 25, the RenderScript maximum; if the downscale ran out of
                // memory, this blurs the original source instead.
                sourceBitmap = blurBitmap(sourceBitmap, 25f);
            }
            int inW = sourceBitmap.getWidth();
            int inH = sourceBitmap.getHeight();

            // Only upscales; a source at least as large as the target is drawn centered and
            // cropped. Portrait sources are scaled to width w and others to height h. Example: a
            // 50x50 blur into 200x200 gives sc = 4.
            if (w > 0 && h > 0 && (w > inW || h > inH)) {
                float sc;
                if (inH > inW) {
                    sc = w * 100f / inW / 100f;
                } else {
                    sc = h * 100f / inH / 100f;
                }

                // With filtering off, the upscaled pixels are sampled without smoothing.
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() * sc), (int) (sourceBitmap.getHeight() * sc), false);
            }

            Bitmap result;

            result = bitmapPool.get(w, h, Bitmap.Config.ARGB_8888);
            if (result == null)
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the already drawn image only where the mask has alpha; without a mask
            // the centered image is returned as drawn.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(sourceBitmap, (w - sourceBitmap.getWidth()) / 2, (h - sourceBitmap.getHeight()) / 2, null);
            if (mask != null)
                canvas.drawBitmap(mask, 0, 0, paint);

            return result;
        } catch (OutOfMemoryError e) {
            System.gc();

            // On out-of-memory the partly processed source is returned instead of a w by h result.
            return sourceBitmap;
        }
    }

    /**
     * Entry point to loadUserImageInternal with the admin flag off.
     */
    public Target<Drawable> loadUserImage(final AbstractUser user, final ImageView imageView,
                                          boolean useMemoryCache,
                                          final int maxWidth,
                                          final int maxHeight,
                                          Bitmap crown,
                                          boolean showVip,
                                          final int fadeTime,
                                          String customPhotoUrl,
                                          final ImageLoadingListener listener,
                                          boolean userHires) {
        return loadUserImageInternal(user, imageView, useMemoryCache, maxWidth, maxHeight, crown, showVip, fadeTime, customPhotoUrl, listener, userHires, false);
    }

    public Target<Drawable> loadUserImageInternal(final AbstractUser user, final ImageView imageView,
                                                  boolean useMemoryCache,
                                                  final int maxWidth,
                                                  final int maxHeight,
                                                  Bitmap crown,
                                                  boolean showVip,
                                                  final int fadeTime,
                                                  String customPhotoUrl,
                                                  final ImageLoadingListener listener,
                                                  boolean userHires, boolean isAdmin) {
        // && binds tighter than ||, so isAdmin alone enables the padding and VIP color even when
        // showVip is false.
        int padding = (showVip && user != null && (user.isStar) || isAdmin) ? ChocoApplication.getInstance().getSmallPaddingPx() : 0;
        Integer color = (showVip && user != null && (user.isStar) || isAdmin) ? vipColor : null;

        CircledBitmapTransformation imageOptions = new CircledBitmapTransformation();
        // The transformation only receives the color and padding when showVip is true, whereas the
        // cached placeholder below always uses them.
        if (showVip) {
            imageOptions.setStrokeColor(color);
            imageOptions.setBorderColor(padding);
        }

        imageOptions.setPlaceholder(crown);
        imageOptions.setWidth(maxWidth);
        imageOptions.setHeight(maxHeight);

        BitmapDrawable cachedDrawable = null;
        // With userHires, a circled placeholder per size and gender is built once and kept weakly
        // in bitmapCache; without it, no placeholder is passed on.
        if (userHires) {
            cachedDrawable = getCachedBitmapDrawable(maxWidth, maxHeight, getPlaceholderResId(user));
            if (cachedDrawable == null) {
                // Must equal the sum computed in getCachedBitmapDrawable for the lookup above to
                // hit.
                int i = maxWidth + maxHeight + getPlaceholderResId(user);
                cachedDrawable = new BitmapDrawable(ChocoApplication.getInstance().getResources(),
                        createCircleBitmap(getPlaceholderBitmap(getPlaceholderResId(user)), padding, color, maxWidth, maxHeight, crown, Glide.get(ChocoApplication.getInstance()).getBitmapPool()));
                bitmapCache.put(i, new WeakReference(cachedDrawable));
            }
        }

        String finalPhotoUrl;
        // A custom URL takes precedence over the user's small avatar; with neither, the URL is
        // null and only the placeholder is shown.
        if (user != null) {
            finalPhotoUrl = customPhotoUrl == null ? user.getSmallAvatarUrl() : customPhotoUrl;
        } else {
            finalPhotoUrl = customPhotoUrl == null ? null : customPhotoUrl;
        }

        // User images get 5 total attempts and no size override.
        return loadImageInternal(finalPhotoUrl, imageView, userHires ? cachedDrawable : null, useMemoryCache, fadeTime, imageOptions, listener, 5, 0, 0);
    }
}
