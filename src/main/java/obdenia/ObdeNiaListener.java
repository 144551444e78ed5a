/*
 * Touch listener for a TextView that finds which compound drawable, if any, lies under the touch
 * and passes the event to a subclass. onTouch places each drawable's bounds where the TextView
 * lays it out (left, top, right, bottom) and widens them by a slop margin. On the first hit it
 * passes a copy of the event with coordinates relative to the drawable's unwidened top-left
 * corner. Views that aren't TextViews, and touches outside every drawable, return false.
 */
package obdenia;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class ObdeNiaListener implements View.OnTouchListener {
	private final String logTag = "CmpObdeNia";

	/**
	 * Indices follow getCompoundDrawables order, 0 left, 1 top, 2 right, 3 bottom; where widened
	 * areas overlap, the first match in this order wins.
	 */
	private static final int[] drawableIndices = { 0, 1, 2, 3 };

	private final int slop;

	public ObdeNiaListener() {
		this(0);
	}

	public ObdeNiaListener(int slop) {
		this.slop = slop;
	}

	protected abstract boolean onObdeNia(View v, int drawableIndex, Rect bounds, MotionEvent e);

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (!(v instanceof TextView)) {
			return false;
		}

		TextView tv = (TextView) v;
		Drawable[] drawables = tv.getCompoundDrawables();

		int x = (int) e.getX();
		int y = (int) e.getY();

		for (int i : drawableIndices) {
			Drawable drawable = drawables[i];
			if (drawable == null) {
				continue;
			}

			Rect bounds = computeDrawableBounds(i, drawable, tv);
			Rect expandedBounds = expandBounds(bounds);

			if (expandedBounds.contains(x, y)) {
				// Example: a touch at (30, 40) over bounds starting at (8, 20) reaches the
				// subclass as (22, 20); inside the slop margin the translated values can be
				// negative.
				MotionEvent translatedEvent = MotionEvent.obtain(e.getDownTime(), e.getEventTime(), e.getAction(), e.getX() - bounds.left, e.getY() - bounds.top, e.getMetaState());
				return onObdeNia(v, i, bounds, translatedEvent);
			}
		}

		return false;
	}

	private Rect computeDrawableBounds(int drawableIndex, Drawable drawable, TextView tv) {
		Rect curBounds = drawable.getBounds();
		Rect bounds = new Rect(curBounds);

		switch (drawableIndex) {
			case 0:
				// Left drawable sits at the left padding, centred vertically; view height 100 and
				// drawable height 24 give top 38. Drawable padding is not taken into account.
				bounds.offsetTo(tv.getPaddingLeft(), tv.getHeight() / 2 - bounds.height() / 2);
				break;
			case 1:
				bounds.offsetTo(tv.getWidth() / 2 - bounds.width() / 2, tv.getPaddingTop());
				break;
			case 2:
				bounds.offsetTo(tv.getWidth() - tv.getPaddingRight() - bounds.width(), tv.getHeight() / 2 - bounds.height() / 2);
				break;
			case 3:
				bounds.offsetTo(tv.getWidth() / 2 - bounds.width() / 2, tv.getHeight() - tv.getPaddingBottom() - bounds.height());
				break;
			default:
				break;
		}

		return bounds;
	}

	private Rect expandBounds(Rect bounds) {
		Rect expanded = new Rect();

		// A slop of 10 turns bounds (8, 38, 32, 62) into (-2, 28, 42, 72).
		expanded.left = bounds.left - slop;
		expanded.right = bounds.right + slop;
		expanded.top = bounds.top - slop;
		expanded.bottom = bounds.bottom + slop;

		return expanded;
	}
}
