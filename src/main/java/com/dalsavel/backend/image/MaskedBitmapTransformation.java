/*
 * Glide bitmap transformation that hands each decoded bitmap to the shared
 * ImageLoaderHelper.applyMask, with the configured mask, blur flag and size. All instances share
 * one cache identity.
 */
package com.dalsavel.backend.image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class MaskedBitmapTransformation extends BitmapTransformation {
    /**
     * Fed into the disk cache key digest; the mask, size and blur flag are not part of it.
     */
    private static final byte[] idBytes = "com.dalsavel.backend.image.MaskedBitmapGlideTransformation".getBytes(Charset.forName("UTF-8"));

    /**
     * -1 means unset, in which case transform passes Glide's outWidth or outHeight instead.
     */
    private int width = -1, height = -1;
    private Bitmap mask;
    private boolean blurBackground = false;

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap sourceBitmap, int outWidth, int outHeight) {
        return ImageLoaderHelper.getInstance()
                .applyMask(sourceBitmap, width > 0 ? width : outWidth, height > 0 ? height : outHeight, mask, blurBackground, pool);
    }

    public void setBlurBackground(boolean blurBackground) {
        this.blurBackground = blurBackground;
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
    }

    /**
     * Any two instances compare equal and share a constant hash, regardless of mask, size or blur
     * setting.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MaskedBitmapTransformation;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int hashCode() {
        return -646284453;
    }
}
