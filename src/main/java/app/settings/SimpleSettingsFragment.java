/*
 * Shows a full-bleed, transparent popup with a close button and an open-settings button, and
 * reports the choice to a UserEventsViewModel scoped to the activity. Close only goes back.
 * Confirm clears animateEnter, goes back and requests dismiss. shouldShowMenu requests close only
 * while animateEnter is still set.
 */
package app.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.feed.UserEventsViewModel;
import app.ftf.BindingFragment;
import app.ui.binding.FragmentOpenSettingsBinding;

public class SimpleSettingsFragment extends BindingFragment<FragmentOpenSettingsBinding> {

    private UserEventsViewModel viewModel;
    {
        // Draws edge to edge with transparent system bars and light icons off.
        ignoreInsets = true;
        fullBleed = true;
        statusBarColor = Color.TRANSPARENT;
        navBarColor = Color.TRANSPARENT;
        lightStatusBar = false;
        lightNavBar = false;
    }

    public SimpleSettingsFragment() {}

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Because animateEnter is cleared first, any later shouldShowMenu call skips requestClose, so
     * confirming reports only a dismiss.
     */
    private void onConfirmClick(View view) {
        if ( isReady() ) {
            animateEnter = false;
            getActivity().onBackPressed();
            viewModel.requestDismiss();
            setReadyState(false);
        }
    }

    @Override
    public FragmentOpenSettingsBinding createBinding(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container) {
        return FragmentOpenSettingsBinding.inflate(inflater, container, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Scoped to the activity, so this instance is shared with anything else that asks for the
        // same view model from that activity.
        viewModel = new ViewModelProvider(getActivity()).get(UserEventsViewModel.class);

        binding.closePopup.setOnClickListener(this::onBackClick);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.openSettingsBtn.setOnClickListener(this::onConfirmClick);
    }

    @Override
    public void releaseResources() {}

    @Override
    public boolean shouldShowMenu() {
        if ( animateEnter ) {
            viewModel.requestClose();
        }
        return true;
    }
}
