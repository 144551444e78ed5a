package com.dalsavel.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * View pager that, once started, moves one page ahead at a fixed interval and goes back to the
 * first page after the last one.
 */
public class AutoScrollViewPager extends ViewPager {
    private static final long INTERVAL = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is used, so removeCallbacks matches the task that was posted.
     */
    private final Runnable scrollTask = this::scrollOnce;
    private boolean autoScroll = false;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Pending posts are removed first, so repeated starts keep a single timer instead of
        // speeding up the scrolling.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, INTERVAL);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // Returning here also stops rescheduling, so scrolling only resumes on another
        // startAutoScroll call.
        if (!autoScroll || adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // With 3 pages, moving on from index 2 gives 3, which wraps around to page 0.
        setCurrentItem(next < adapter.getCount() ? next : 0, true);
        handler.postDelayed(scrollTask, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached pager stops scrolling so the handler keeps no reference to it.
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
