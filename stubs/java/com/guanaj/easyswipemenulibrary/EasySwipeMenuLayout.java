// Stand-in for guanaj's EasySwipeMenuLayout (com.guanaj.easyswipemenulibrary, JitPack only, not
// served): a row whose content slides sideways to uncover menu views. The first child that fills
// the width is the content; a child before it is the left menu, one after it the right menu. A
// horizontal drag opens the menu on that side when pulled past half its width; resetStatus
// closes it.
package com.guanaj.easyswipemenulibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Reads none of the library's XML attributes, such as the content and menu view ids or the swipe
 * switches, so the roles of the children come only from their order and width.
 */
public class EasySwipeMenuLayout extends ViewGroup {
    private final int touchSlop;
    private final Scroller scroller;
    private View leftMenu;
    private View content;
    private View rightMenu;
    private float downX;
    private float lastX;
    private boolean dragging;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    /** Closes an open menu at once. */
    public void resetStatus() {
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    private void findChildren() {
        leftMenu = null;
        content = null;
        rightMenu = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With no full-width child, each child in turn overwrites leftMenu and the first child
            // also becomes content: two wrap_content children give content = child 0 and leftMenu
            // = child 1.
            if (content == null && child.getLayoutParams().width == LayoutParams.MATCH_PARENT) {
                content = child;
            } else if (content == null) {
                leftMenu = child;
            } else if (rightMenu == null) {
                rightMenu = child;
            }
        }
        if (content == null && getChildCount() > 0) {
            content = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findChildren();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (content != null) {
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        int heightSpec = height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : heightMeasureSpec;
        for (View menu : new View[]{leftMenu, rightMenu}) {
            if (menu != null) {
                measureChild(menu, widthMeasureSpec, heightSpec);
                height = Math.max(height, menu.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (leftMenu != null) {
            leftMenu.layout(-leftMenu.getMeasuredWidth(), 0, 0, height);
        }
        if (rightMenu != null) {
            rightMenu.layout(width, 0, width + rightMenu.getMeasuredWidth(), height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (lastX - event.getX());
                lastX = event.getX();
                scrollTo(clamp(getScrollX() + dx), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int x = getScrollX();
                if (rightMenu != null && x > rightMenu.getWidth() / 2) {
                    smoothScrollTo(rightMenu.getWidth());
                } else if (leftMenu != null && x < -leftMenu.getWidth() / 2) {
                    smoothScrollTo(-leftMenu.getWidth());
                } else {
                    smoothScrollTo(0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int clamp(int x) {
        int max = rightMenu != null ? rightMenu.getWidth() : 0;
        int min = leftMenu != null ? -leftMenu.getWidth() : 0;
        return Math.max(min, Math.min(max, x));
    }

    private void smoothScrollTo(int x) {
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }
}
