package com.dalsavel.view;

import android.content.Context;
import android.util.AttributeSet;

import ui.textview.StyledTextView;

/**
 * The app's text view, used by the layouts; it takes its line height from the text appearance
 * like StyledTextView.
 */
public class BaseTextView extends StyledTextView {
    public BaseTextView(Context context) {
        // With a null attribute set, this is the same as inflating the view from a layout with no
        // attributes.
        super(context, null);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
