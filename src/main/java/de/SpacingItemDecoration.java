/*
 * Gives each media cell of a two-column grid side insets, leaves the header at adapter position 0
 * without any, and keeps the cell's own top and bottom padding as vertical offsets.
 */
package de;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * декоратор боковых отступов для сетки в две колонки, первый элемент (хэдер) без отступов
 */

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int columns = 2;
    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // позиция без учёта хэдера
        int pos = parent.getChildAdapterPosition(view) - 1;
        if (pos == RecyclerView.NO_POSITION || pos < 0) return;

        // With spacing 16, left cells get 16 left and 8 right, right cells 8 left and 16 right, so
        // edges and middle gap are each 16.
        boolean isLeft = pos % columns == 0;
        if (isLeft) outRect.set(spacing, view.getPaddingTop(), spacing/2, view.getPaddingBottom());
        else outRect.set(spacing/2, view.getPaddingTop(), spacing, view.getPaddingBottom());
    }
}
