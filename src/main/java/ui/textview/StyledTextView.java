/*
 * A text view that applies the line height defined in its text appearance, read through Material's
 * text appearance attributes, on creation and on each setTextAppearance call. The context is
 * wrapped with a Material theme overlay before the superclass sees it. During construction the
 * appearance's line height is applied only when two things hold. The theme's
 * textAppearanceLineHeightEnabled flag must resolve true, which it does when unset. The view's own
 * attributes or style must also set no line height.
 */
package ui.textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class StyledTextView extends AppCompatTextView {
    public StyledTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    public StyledTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);

        applyThemeAttributes(attrs, defStyleAttr, 0);
    }

    private void applyLineHeight(Resources.Theme t, int textAppearance) {
        TypedArray attrs = t.obtainStyledAttributes(textAppearance, R.styleable.MaterialTextAppearance);

        int lineHeight = firstValidAttribute(getContext(), attrs, R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);

        attrs.recycle();

        // A negative result means neither attribute was set, so the current line height is kept.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    private static boolean isLineHeightEnabled(Context context) {
        return com.google.android.material.resources.MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    /**
     * Returns the textAppearance resource id from the view's attributes or default style, or -1
     * when none is given.
     */
    private static int readTextAppearanceId(Resources.Theme theme, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyle, defStyleRes);
        int ap = a.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
        a.recycle();

        return ap;
    }

    private void applyThemeAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();

        if (isLineHeightEnabled(context)) {
            Resources.Theme theme = context.getTheme();

            // A line height set on the view itself wins over the one from its text appearance
            if (!hasLineHeightAttribute(context, theme, attrs, defStyleAttr, defStyleRes)) {
                int appearance = readTextAppearanceId(theme, attrs, defStyleAttr, defStyleRes);
                if (appearance != -1) {
                    applyLineHeight(theme, appearance);
                }
            }
        }
    }

    /**
     * Tries the attribute ids in order and stops at the first that yields a non-negative pixel
     * size, returning -1 when none does. Example: with android:lineHeight unset and lineHeight set
     * to 20dp, the second id supplies 20dp in pixels.
     */
    private static int firstValidAttribute(Context context, TypedArray a, int... attributeIds) {
        int value = -1;
        for (int i = 0; i < attributeIds.length && value < 0; ++i) {
            value = com.google.android.material.resources.MaterialResources.getDimensionPixelSize(context, a, attributeIds[i], -1);
        }
        return value;
    }

    private static boolean hasLineHeightAttribute(Context context, Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int lineHeight = firstValidAttribute(context, a, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
        a.recycle();

        return lineHeight != -1;
    }

    /**
     * Unlike the constructor, this applies the appearance's line height even when the view set its
     * own, as long as the theme flag is on.
     */
    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        if (isLineHeightEnabled(context)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }
}
