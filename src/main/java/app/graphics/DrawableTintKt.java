/*
 * Kotlin-style extension helper that tints a Drawable with a colour through DrawableCompat, after
 * rejecting a null receiver with Intrinsics.
 */
package app.graphics;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import kotlin.jvm.internal.Intrinsics;

public
final class DrawableTintKt {
  public static final void setDrawableTint(Drawable $this$setDrawableTint, int color) {
    Intrinsics.checkParameterIsNotNull($this$setDrawableTint, "$this$setDrawableTint");
    DrawableCompat.setTint(
        DrawableCompat.wrap($this$setDrawableTint), color);
  }
}
