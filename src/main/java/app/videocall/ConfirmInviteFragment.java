/*
 * Shows a full-screen confirmation for one OtherUser. On confirm, it pops itself off the back
 * stack and hands that user to the activity-scoped UserEventsViewModel through selectUser. The
 * user arrives through setUser before display. Across recreation only the user's database id is
 * kept in the saved state, and onCreateView reloads it with Model.load. shouldShowMenu asks the
 * shared view model to close only while animateEnter is still set.
 */
package app.videocall;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.activeandroid.sebbia.Model;
import com.dalsavel.data.user.OtherUser;

import app.ui.binding.FragmentOpenChatBinding;

import app.feed.UserEventsViewModel;

import app.ftf.BindingFragment;

public class ConfirmInviteFragment extends BindingFragment<FragmentOpenChatBinding> {
    /**
     * Comes from the activity's ViewModelProvider, so every fragment of the same activity gets
     * this same instance.
     */
    private UserEventsViewModel inviteManager;
    private OtherUser user;

    public ConfirmInviteFragment() {
        this.ignoreInsets = true;
        this.fullBleed = true;
        this.statusBarColor = Color.TRANSPARENT;
        this.navBarColor = Color.TRANSPARENT;
        this.lightStatusBar = false;
        this.lightNavBar = false;
    }

    @Override
    public FragmentOpenChatBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentOpenChatBinding.inflate(inflater, container, false);
    }

    public void setUser(OtherUser user) {
        this.user = user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        inviteManager = new ViewModelProvider(getActivity()).get(UserEventsViewModel.class);

        // Restores only when setUser supplied nothing and an id was saved. If the row no longer
        // loads, user stays null.
        if (savedInstanceState != null && user == null && savedInstanceState.containsKey("other_user_id")) {
            OtherUser loadedUser = Model.load(OtherUser.class, savedInstanceState.getLong("other_user_id", 0));
            if (loadedUser != null) {
                loadedUser.loadMediaFromDb();
                user = loadedUser;
            }
        }

        binding.btnBack.setOnClickListener(this::onBackClick);

        return rootView;
    }

    @Override
    public void releaseResources() {

    }

    private void onConfirmClick(View view) {
        if (!isReady()) {
            return;
        }
        // shouldShowMenu calls requestClose only while animateEnter is true. Clearing it before
        // going back keeps this exit from pairing the selection with a close request.
        this.animateEnter = false;
        getActivity().onBackPressed();
        inviteManager.selectUser(user);

        setReadyState(false);
    }

    private void onBackClick(View view) {
        getActivity().onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (user != null) {
            // A null id means the user is not yet persisted. saveMedia runs first so the id read
            // next can be stored and later reloaded in onCreateView.
            if (user.getId() == null) {
                user.saveMedia();
            }
            outState.putLong("other_user_id", user.getId());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.btnConfirm.setOnClickListener(this::onConfirmClick);
    }

    /**
     * Always returns true. The close request fires only while animateEnter is set, so never after
     * onConfirmClick.
     */
    @Override
    public boolean shouldShowMenu() {
        if (this.animateEnter) {
            inviteManager.requestClose();
        }
        return true;
    }
}
