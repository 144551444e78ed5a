/*
 * AppCompatButton subclass whose three constructors pass straight to the superclass, so it behaves
 * exactly like AppCompatButton wherever layouts inflate it.
 */
package com.dalsavel.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button, used by the layouts.
 */
public class BaseButton extends AppCompatButton {
    public BaseButton(Context context) {
        super(context);
    }

    /**
     * The inflater uses this constructor for tags in layout XML.
     */
    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
