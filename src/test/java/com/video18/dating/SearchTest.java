package com.video18.dating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalsavel.ui.activity.UserHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.navigation2.FragmentNavigator;
import app.search.MoreListsSearchFragment;
import app.search.UserGridFragment;

/**
 * The search tab in its three-list form (online, popular, all): each sort from get-next, the next
 * page on scroll, and the age filter from the settings narrowing what the server returns.
 * One test only: the app's navigation state is static and a second launch in the same process would see it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final AppDriver app = new AppDriver();

    private MoreListsSearchFragment search;

    /** The grid of one page of the search tab's pager. */
    private RecyclerView grid(int page) {
        ViewPager pager = search.requireView().findViewById(R.id.search_tab_list);
        // "android:switcher:<pager id>:<page>" is the tag a FragmentPagerAdapter gives its pages;
        // a page the pager has not created yet is not found, and f is then null.
        UserGridFragment f = (UserGridFragment) search.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
        return f.requireView().findViewById(R.id.search_list);
    }

    /** The name and age of each row, at most max rows, as the list shows them when scrolled to it. */
    private List<String> shown(RecyclerView list, int max) {
        List<String> rows = new ArrayList<>();
        // Stops at the adapter's count or at max rows; a row without a name view, like the loading
        // row, is skipped, so fewer rows than the count can come back.
        for (int i = 0; i < list.getAdapter().getItemCount() && rows.size() < max; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getLayoutManager().findViewByPosition(i);
            TextView name = row == null ? null : row.findViewById(R.id.search_user_name);
            if (name != null) {
                // The age text is expected to begin with ", " before the number; both names() and
                // the age check at the end cut the row there.
                rows.add(name.getText() + "" + ((TextView) row.findViewById(R.id.search_user_age)).getText());
            }
        }
        return rows;
    }

    private static List<String> names(List<String> rows) {
        List<String> names = new ArrayList<>();
        for (String row : rows) {
            // Throws when the row holds no comma.
            names.add(row.substring(0, row.indexOf(',')));
        }
        return names;
    }

    /**
     * Taps the title of a page in the tab strip. The lists that the pager builds again are drawn once more
     * while their first page loads, so that each scroll helper looks whether to ask for a page.
     */
    private void openPage(Activity a, int page) {
        // The strip's first child holds one tab per page, in the pager's order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.pager_title_strip)).getChildAt(0);
        tabs.getChildAt(page).performClick();
        // Only fragments that have a view are redrawn; the others have no list yet.
        for (Fragment f : search.getChildFragmentManager().getFragments()) {
            if (f.getView() != null) {
                ((RecyclerView) f.getView().findViewById(R.id.search_list)).getAdapter().notifyDataSetChanged();
            }
        }
        app.settle(5000);
    }

    /** Drags a finger across a view in ten steps. */
    private static void drag(View v, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // Down at t, a move every 20 ms along a straight line ending exactly on the target, then
        // up at t + 250 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void searchSortsPagingAndAgeFilter() throws Exception {
        // the console puts this user in the search-tab and more-lists experiments
        AppDriver.remoteConfig("search_experiment_group", "test");
        // Both groups are set before registration and launch, so the app reads them at start.
        AppDriver.remoteConfig("more_lists_on_search", "test");
        long me = app.backend.register(AppDriver.DEVICE, "Eva", "F", "1980-03-02");
        Activity home = app.launch();
        assertEquals(UserHomeActivity.class, home.getClass());
        // the rating prompt shown at start is closed first
        app.click(home, R.id.close_btn);
        app.click(home, R.id.action_search);
        assertTrue(app.describe(), FragmentNavigator.getTopFragment() instanceof MoreListsSearchFragment);
        search = (MoreListsSearchFragment) FragmentNavigator.getTopFragment();

        // online: the men online now, in one page
        assertEquals(List.of("John", "Ben", "Fred", "Jack", "Nick", "Sam"), names(shown(grid(0), 100)));
        // popular: the most liked first
        openPage(home, 1);
        assertEquals(List.of("John", "Tim", "Paul"), names(shown(grid(1), 3)));
        // all: in the server's order, a page of 20 and the loading row; scrolled to its end, the next page follows
        openPage(home, 2);
        RecyclerView all = grid(2);
        // 21 items: a page of 20 users plus the loading row.
        assertEquals(21, all.getAdapter().getItemCount());
        // Position 19 is the last user of the first page; reaching it asks for the next page.
        all.scrollToPosition(19);
        app.settle(5000);
        List<String> rows = names(shown(all, 100));
        // 20 + 2 named rows; the loading row has no name and is not counted.
        assertEquals(22, rows.size());
        assertEquals(List.of("John", "Alex", "Ben"), rows.subList(0, 3));
        assertEquals(List.of("Victor", "Will"), rows.subList(20, 22));

        // the age filter in the settings: the upper bound dragged to 32, then the lower one to 25
        app.click(home, R.id.action_my_profile);
        app.click(home, R.id.open_settings_btn);
        app.click(home, R.id.filters_btn);
        ViewGroup pickers = home.findViewById(R.id.agee_pickers_layout);
        View bar = pickers.getChildAt(pickers.getChildCount() - 1);
        // Half the thumb's width: a thumb's centre never comes closer than this to either end of
        // the bar.
        float pad = BitmapFactory.decodeResource(home.getResources(), R.drawable.rangebar_thumb).getWidth() / 2f;
        // One step per year of age: 7 steps from the left give 25 and 14 give 32, so the left end
        // stands for 18.
        float step = (bar.getWidth() - 2 * pad) / 61f, y = bar.getHeight() / 2f;
        // Each drag starts where a thumb sits, so this touch catches the upper thumb at the right
        // end.
        drag(bar, bar.getWidth() - pad, y, pad + 14 * step, y);
        // The lower thumb still sits at the left end, left of the upper one, now at 32.
        drag(bar, pad, y, pad + 7 * step, y);
        assertEquals("From 25 to 32", ((TextView) home.findViewById(R.id.txt_age_value)).getText().toString());
        app.click(home, R.id.save_btn);
        // Saving sends both bounds to the server.
        assertArrayEquals(new int[]{25, 32}, app.backend.ageRange(me));

        // back on the search tab the lists load again: the server now sends only men of 25 to 32, each once
        app.click(home, R.id.action_search);
        // The "all" grid is read before any page switch, so it must already hold the list loaded
        // again with the new range.
        assertTrue(names(shown(grid(2), 100)).contains("Owen"));
        for (int page = 0; page < 3; page++) {
            openPage(home, page);
            rows = shown(grid(page), 100);
            assertFalse(rows.isEmpty());
            // A row holds name and age, so only a repeat of both counts as a duplicate.
            assertEquals(rows.toString(), new HashSet<>(rows).size(), rows.size());
            for (String row : rows) {
                // The number after ", " is the shown age.
                int age = Integer.parseInt(row.substring(row.indexOf(", ") + 2));
                assertTrue(row, age >= 25 && age <= 32);
            }
        }
    }
}
