/*
 * Pager adapter with a fixed three pages, each a UserGridFragment built from its page index, and
 * with page titles read from the array passed in.
 */
package search.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.search.UserGridFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;

    public TabsPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The count is fixed at three whatever the titles length, so titles needs at least three
        // entries or getPageTitle throws.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        return UserGridFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }
}
