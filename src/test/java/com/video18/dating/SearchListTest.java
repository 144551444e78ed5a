package com.video18.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.navigation2.FragmentNavigator;
import app.search.SearchFragment;

/**
 * The search tab in its one-list form (SearchFragment): the server's default order from get-next,
 * the second page asked for ahead of the end, and a woman's call button leading to the chat instead of a call.
 * One test only: the app's navigation state is static and a second launch in the same process would see it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchListTest {

    @Rule
    public final AppDriver app = new AppDriver();

    /** The row at a position, once the list is scrolled to it. */
    private View row(RecyclerView list, int position) {
        // Idling the main looper lets the list lay out the scrolled-to row; without it
        // findViewByPosition returns null for a row that was off-screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void searchListPagesAndCallButtonOpensChatForWomen() throws Exception {
        // the console puts this user in the search-tab experiment only
        AppDriver.remoteConfig("search_experiment_group", "test");
        // Set before registration and launch, so the experiment group is already in place when the
        // app starts.
        app.backend.register(AppDriver.DEVICE, "Eva", "F", "1995-03-02");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity home = app.launch();
        // the rating prompt shown at start is closed first
        app.click(home, R.id.close_btn);
        app.click(home, R.id.action_search);
        assertTrue(app.describe(), FragmentNavigator.getTopFragment() instanceof SearchFragment);
        RecyclerView list = FragmentNavigator.getTopFragment().requireView().findViewById(R.id.search_list);

        // the men online first; 16 rows ahead of the end, the second page is already asked for
        List<String> names = new ArrayList<>();
        // The first seven rows, in the order the server sent them.
        for (int i = 0; i < 7; i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.search_user_name)).getText().toString());
        }
        assertEquals(List.of("John", "Ben", "Fred", "Jack", "Nick", "Sam", "Alex"), names);
        // Index 21 lies past the first page, so a name there proves the second page arrived.
        TextView last = row(list, 21).findViewById(R.id.search_user_name);
        assertEquals("Will", last.getText().toString());

        // a woman's call button opens the chat invitation instead of a call
        row(list, 0).findViewById(R.id.video_call_btn).performClick();
        // Eva is a woman and row 0 is John; the settle gives the chat invitation time to open.
        app.settle(5000);
        assertTrue(app.describe(), app.describe().contains("fragment: app.videocall.ConfirmInviteFragment"));
    }
}
