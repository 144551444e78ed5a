/*
 * Gives each grid cell left and right insets so that the gap between neighbouring cells is the
 * same in every column and the outer edges get none. Every row except the first also gets a top
 * gap. Column and row come from the position by plain division, or from the span lookup when the
 * layout manager is a GridLayoutManager, so cells that span several columns are placed correctly.
 */
package adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Even gaps between the cells of a grid
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int spanCount;

    public GridSpacingItemDecoration(int horizontalSpacing, int verticalSpacing, int spanCount) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed or not yet bound has no adapter position and gets no offsets from
        // here.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        int columnEnd = column + 1;
        int row = position / spanCount;
        // cells that span several columns (GridLayoutManager's span lookup)
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup();
            column = lookup.getSpanIndex(position, spanCount);
            columnEnd = column + Math.max(1, Math.min(spanCount, lookup.getSpanSize(position)));
            row = lookup.getSpanGroupIndex(position, spanCount);
        }
        // Example: spacing 12 over 3 spans gives column 0 left 0 and right 8, column 1 left 4 and
        // right 4, column 2 left 8 and right 0. Each cell loses 8 px of width, and neighbouring
        // insets always add up to 12.
        outRect.left = column * horizontalSpacing / spanCount;
        outRect.right = horizontalSpacing - columnEnd * horizontalSpacing / spanCount;
        if (row > 0) {
            outRect.top = verticalSpacing;
        }
    }
}
