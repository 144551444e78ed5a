package touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

// Turns a touch that goes down and up in place into a tap
public abstract class TapTouchListener implements View.OnTouchListener {

    private float downX;
    private float downY;

    protected abstract void onTap(View view, int action);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    onTap(view, event.getActionMasked());
                }
                return true;
            default:
                return true;
        }
    }
}
