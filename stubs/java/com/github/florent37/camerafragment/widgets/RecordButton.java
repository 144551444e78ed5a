// Stand-in for the florent37 camerafragment library (com.github.florent37.camerafragment, not served):
// the round record button. It draws a white ring around a red dot; while recording (between
// startAnimation and stopAnimation) the dot becomes a smaller square that pulses.
package com.github.florent37.camerafragment.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RecordButton extends View {
    private static final long PULSE_MS = 600;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean recording;
    private long recordingStart;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        dotPaint.setColor(Color.RED);
        setClickable(true);
    }

    public void startAnimation() {
        recording = true;
        recordingStart = System.currentTimeMillis();
        invalidate();
    }

    public void stopAnimation() {
        recording = false;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float stroke = radius * 0.12f;
        ringPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, radius - stroke / 2f, ringPaint);
        if (recording) {
            // The square grows and shrinks once per pulse period.
            float phase = ((System.currentTimeMillis() - recordingStart) % PULSE_MS) / (float) PULSE_MS;
            float half = radius * (0.35f + 0.05f * (float) Math.sin(phase * 2 * Math.PI));
            canvas.drawRoundRect(cx - half, cy - half, cx + half, cy + half, half * 0.2f, half * 0.2f, dotPaint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawCircle(cx, cy, radius * 0.7f, dotPaint);
        }
    }
}
