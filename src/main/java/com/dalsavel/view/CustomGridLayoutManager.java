/*
 * Grid layout manager whose vertical scrolling can be switched off from outside, leaving
 * GridLayoutManager's layout unchanged.
 */
package com.dalsavel.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager whose vertical scrolling can be switched off.
 */
public class CustomGridLayoutManager extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold: a disabled grid blocks drags and flings, and a horizontal
        // grid still reports false.
        return scrollEnabled && super.canScrollVertically();
    }
}
