/*
 * Draws a slider with two thumbs and turns touches into a selected minimum and maximum. The
 * selection is kept as two fractions of the range, with normalizedMin never above normalizedMax.
 * toScreenX and toNormalized map a fraction to a pixel x and back, and valueOf turns a fraction
 * into the caller's number type. A down touch picks the nearer thumb, each move drags it up to the
 * other thumb but not past it, and the listener is told only when a converted value changes.
 */
package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

// A slider with two thumbs that picks a range between min and max
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Called only from trackTouch, with both values already converted to T; the setters never call
     * it.
     */
    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private final T absoluteMin;
    private final T absoluteMax;
    private final Bitmap thumb;
    private final Bitmap thumbPressed;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // selected values as fractions of the range, 0..1
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    // 0 none, 1 the min thumb, 2 the max thumb
    private int pressedThumb;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context, int thumbRes, int thumbPressedRes) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        this.thumb = BitmapFactory.decodeResource(getResources(), thumbRes);
        this.thumbPressed = BitmapFactory.decodeResource(getResources(), thumbPressedRes);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the current max so the thumbs never cross: with the max at 0.4, a value at
        // 0.7 puts both thumbs at 0.4.
        normalizedMin = Math.min(normalize(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(normalize(value), normalizedMin);
        invalidate();
    }

    /**
     * Example: with min 18 and max 99, the value 30 gives 12 / 81, about 0.148. Values outside the
     * range clamp to 0 or 1, and equal ends give 0 rather than dividing by zero.
     */
    private double normalize(T value) {
        double min = absoluteMin.doubleValue();
        double max = absoluteMax.doubleValue();
        if (max == min) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / (max - min)));
    }

    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        // The result type follows absoluteMin's runtime class, and any other class yields a
        // Double. Example: 18 + 0.5 * 81 = 58.5, which Math.round makes the Integer 59.
        double value = absoluteMin.doubleValue() + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private float thumbHalfWidth() {
        return thumb == null ? 0f : thumb.getWidth() / 2f;
    }

    /**
     * Insets the track by half a thumb at each end so a thumb at 0 or 1 is drawn whole; with a
     * width of 300 and a 40 px thumb, x runs from 20 to 280.
     */
    private float toScreenX(double normalized) {
        float pad = thumbHalfWidth();
        return (float) (pad + normalized * (getWidth() - 2 * pad));
    }

    private double toNormalized(float x) {
        float pad = thumbHalfWidth();
        float width = getWidth() - 2 * pad;
        // Before layout, or when the view is narrower than a thumb, the width is zero or negative,
        // and every touch then maps to 0.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - pad) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Wraps to the thumb's height unless the parent sets an exact height; the width always
        // takes the spec's size.
        int height = Math.max(getSuggestedMinimumHeight(), thumb == null ? 0 : thumb.getHeight());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float lineHeight = getResources().getDisplayMetrics().density * 2;
        paint.setColor(Color.LTGRAY);
        // The grey track is drawn first, then the red part between the thumbs, then the thumbs on
        // top. The line is 2 dp thick in pixels.
        canvas.drawRect(thumbHalfWidth(), centerY - lineHeight / 2, getWidth() - thumbHalfWidth(), centerY + lineHeight / 2, paint);
        paint.setColor(0xFFF95F5F);
        canvas.drawRect(toScreenX(normalizedMin), centerY - lineHeight / 2, toScreenX(normalizedMax), centerY + lineHeight / 2, paint);
        drawThumb(canvas, toScreenX(normalizedMin), pressedThumb == 1, centerY);
        drawThumb(canvas, toScreenX(normalizedMax), pressedThumb == 2, centerY);
    }

    private void drawThumb(Canvas canvas, float x, boolean pressed, float centerY) {
        // Falls back to the normal thumb if the pressed bitmap failed to decode.
        Bitmap bitmap = pressed && thumbPressed != null ? thumbPressed : thumb;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, centerY - bitmap.getHeight() / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // On a tie, or when the thumbs overlap away from the right end, the max thumb is
                // taken.
                pressedThumb = Math.abs(x - toScreenX(normalizedMin)) < Math.abs(x - toScreenX(normalizedMax)) ? 1 : 2;
                // both thumbs at the right end: move the lower one
                if (normalizedMin == normalizedMax && normalizedMax >= 1d) {
                    pressedThumb = 1;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // pressedThumb is 0 after an up or cancel, so moves arriving without a down are
                // ignored.
                if (pressedThumb != 0) {
                    trackTouch(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void trackTouch(MotionEvent event) {
        double normalized = toNormalized(event.getX());
        // The old values are taken in T, so a drag that stays within one rounded Integer step
        // sends nothing to the listener.
        T oldMin = valueOf(normalizedMin);
        T oldMax = valueOf(normalizedMax);
        if (pressedThumb == 1) {
            normalizedMin = Math.min(normalized, normalizedMax);
        } else {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        invalidate();
        T newMin = valueOf(normalizedMin);
        T newMax = valueOf(normalizedMax);
        if (listener != null && (!newMin.equals(oldMin) || !newMax.equals(oldMax))) {
            listener.onRangeSeekBarValuesChanged(this, newMin, newMax);
        }
    }
}
