/*
 * AppCompatEditText subclass whose three constructors pass straight to the superclass, so it
 * behaves exactly like AppCompatEditText wherever layouts inflate it.
 */
package com.dalsavel.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text input, used by the layouts.
 */
public class BaseEditText extends AppCompatEditText {
    public BaseEditText(Context context) {
        super(context);
    }

    /**
     * The inflater uses this constructor for tags in layout XML.
     */
    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
