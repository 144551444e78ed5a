package effects;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Fades the photo pages as they slide out of view
public class PageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Position 0 is the centred page and ±1 is one page width away. Alpha falls off linearly,
        // for example 0.25 at position -0.75.
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
        } else {
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
