// Stand-in for MackHartley's RoundedProgressBar (com.mackhartley.roundedprogressbar, JitPack only,
// not served): a horizontal bar with round ends that fills to a percentage, animated or at once.
package com.mackhartley.roundedprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Reads none of the library's XML attributes: the colours are fixed and no percentage text is
 * drawn.
 */
public class RoundedProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long animationLength = 500L;
    private double progress;
    private ValueAnimator animator;

    public RoundedProgressBar(Context context) {
        this(context, null);
    }

    public RoundedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.rgb(0xff, 0x40, 0x81));
    }

    /** Duration of an animated change, in milliseconds. */
    public void setAnimationLength(long animationLength) {
        this.animationLength = animationLength;
    }

    /** Sets the filled part, 0 to 100 percent, animated over the animation length or at once. */
    public void setProgressPercentage(double percentage, boolean shouldAnimate) {
        double target = Math.max(0.0, Math.min(100.0, percentage));
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!shouldAnimate) {
            progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat((float) progress, (float) target);
        animator.setDuration(animationLength);
        animator.addUpdateListener(animation -> {
            progress = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        canvas.drawRoundRect(0f, 0f, w, h, r, r, trackPaint);
        float filled = (float) (w * progress / 100.0);
        if (filled > 0f) {
            // A fill narrower than the height is widened to the height: at width 300, height 20
            // and 2 percent, 6 becomes 20.
            canvas.drawRoundRect(0f, 0f, Math.max(filled, h), h, r, r, progressPaint);
        }
    }
}
