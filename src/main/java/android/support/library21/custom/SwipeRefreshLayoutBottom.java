package android.support.library21.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh container of the chat list, which loads older messages.
 */
public class SwipeRefreshLayoutBottom extends SwipeRefreshLayout {
    public SwipeRefreshLayoutBottom(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the view is inflated from an XML layout.
     */
    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
