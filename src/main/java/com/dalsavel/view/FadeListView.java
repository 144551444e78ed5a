package com.dalsavel.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Chat list drawn over the call video; its top edge fades out.
 */
public class FadeListView extends RecyclerView {
    public FadeListView(Context context) {
        // Every constructor chains to the three-argument one, so the fading edge is always
        // enabled.
        this(context, null);
    }

    public FadeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This is needed for the top fade; the strength override below removes the bottom one.
        setVerticalFadingEdgeEnabled(true);
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        // Only the top edge fades; the newest messages at the bottom stay sharp.
        return 0f;
    }
}
