package com.dalsavel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the full-screen photos. A touch that the pager cannot handle (as happens while a page
 * zooms) is dropped instead of crashing.
 */
public class LPViewPager extends ViewPager {
    public LPViewPager(Context context) {
        super(context);
    }

    public LPViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Returning false leaves the event to the child pages, such as the one being zoomed.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Returning false marks the failed event as not handled by the pager.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
