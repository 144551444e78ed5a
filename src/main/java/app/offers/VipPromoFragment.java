/*
 * Embedded two-page promo carousel that scrolls itself. Each page shows an image, a title and a
 * description from parallel resource arrays indexed by page position. A row of dot TextViews is
 * rebuilt on every page change, with the current page's dot drawn white. Tapping a page moves to
 * the next page if there is one, and automatic scrolling starts 50ms after the view is created.
 */
package app.offers;

import android.app.Service;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.view.autoscrollviewpager.AutoScrollViewPager;

import app.ftf.BaseFragment;

public class VipPromoFragment extends BaseFragment {

    {
        isEmbedded = true;
    }

    private AutoScrollViewPager viewPager;
    private LinearLayout dotsLayout;
    private VipPromoPagerAdapter pagerAdapter;
    private TextView[] dotViews;

    /**
     * Fixes both the adapter count and the number of dots; each resource array must hold at least
     * this many entries.
     */
    private final int pageCount = 2;
    /**
     * When false, pages get resource 0 instead of an image.
     */
    private boolean showImages = true;

    private final int[] imageResIds = {
            R.drawable.ic_subs_swap_camera,
            R.drawable.ic_subs_chat
    };

    private final int[] titleResIds = {
            R.string.str_buy_trial_title_2,
            R.string.str_buy_trial_title
    };

    private final int[] descResIds = {
            R.string.str_buy_trial_desc_2,
            R.string.str_buy_trial_desc
    };

    @Override
    public void releaseResources() {}

    public VipPromoFragment() {

    }

    /**
     * Recreates every dot on each call instead of recolouring the existing ones. currentPage must
     * be below pageCount.
     */
    private void updateDots(int currentPage) {
        if (!isAdded()) {
            return;
        }
        dotViews = new TextView[pageCount];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(getActivity());
            dotViews[i].setText(HtmlCompat.fromHtml("&#8226;", HtmlCompat.FROM_HTML_MODE_LEGACY));
            dotViews[i].setTextSize(40);

            // Every dot starts with this dimmer colour; only the current one turns white
            // afterwards.
            dotViews[i].setTextColor(0x4dffffff);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ChocoApplication.getInstance().dpToPx(13), ViewGroup.LayoutParams.WRAP_CONTENT);
            dotViews[i].setLayoutParams(lp);

            dotsLayout.addView(dotViews[i]);
        }

        // Guards the index, because with pageCount at 0 there would be no dot to highlight.
        if (dotViews.length > 0) {
            dotViews[currentPage].setTextColor(Color.WHITE);
        }
    }
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }
    };

    public class VipPromoPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Inflates a new page each time and adds it to the container itself, then returns the view
         * as its key, which isViewFromObject matches by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) ChocoApplication.getInstance().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.view_vip_promo_page, container, false);
            container.addView(view);

            ImageView imageView = (ImageView) view.findViewById(R.id.vip_promo_img);
            imageView.setImageResource(showImages ? imageResIds[position] : 0);
            ((TextView) view.findViewById(R.id.vip_promo_title)).setText(titleResIds[position]);
            ((TextView) view.findViewById(R.id.vip_promo_desc)).setText(descResIds[position]);

            view.setOnClickListener(this::onPageClicked);

            return view;
        }

        /**
         * Moves one page forward from the current one. With two pages, a tap on page 0 goes to
         * page 1, and a tap on page 1 computes 2, which is not below pageCount, so nothing
         * happens.
         */
        private void onPageClicked(View view) {
            int nextPosition = getAbsolutePositionOf(1);
            if (nextPosition < pageCount) {
                viewPager.setCurrentItem(nextPosition);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Adds the offset to the pager's current item, so 1 means the page after the current one.
     */
    private int getAbsolutePositionOf(int adapterPosition) {
        return viewPager.getCurrentItem() + adapterPosition;
    }

    private void startAutoScroll() {
        viewPager.startAutoScroll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates without a parent.
        rootView = inflater.inflate(R.layout.fragment_vip_promo, null);

        viewPager = rootView.findViewById(R.id.view_pager);
        dotsLayout = rootView.findViewById(R.id.layoutDots);
        // Draws the dots before the adapter is attached, so page 0 is already marked when the
        // carousel first shows.
        updateDots(0);

        pagerAdapter = new VipPromoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(pageChangeListener);
        // A limit of 2 keeps both pages alive, so swiping back and forth does not inflate them
        // again.
        viewPager.setOffscreenPageLimit(2);

        // Auto-scroll starts after a short delay on the main handler instead of directly inside
        // onCreateView.
        ChocoApplication.mainHandler.postDelayed(this::startAutoScroll, 50);

        return rootView;
    }
}
