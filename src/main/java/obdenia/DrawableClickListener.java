/*
 * Turns drawable touches into clicks: subclasses get onDrawableClick only when the finger lifts.
 */
package obdenia;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public abstract class DrawableClickListener extends ObdeNiaListener {
	@Override
	protected boolean onObdeNia(View v, int drawableIndex, Rect bounds, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP) {
			onDrawableClick(v, drawableIndex);
		}

		// Returning true consumes every event over a drawable, DOWN and MOVE included.
		return true;
	}

	protected abstract void onDrawableClick(View v, int drawableIndex);
}
