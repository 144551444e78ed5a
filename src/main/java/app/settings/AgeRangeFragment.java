/*
 * Lets the user pick the age range used for searching on a RangeSeekBar spanning 18 to 79, keeping
 * the bounds at least five years apart, and saves it to the server. onCreateView caches the
 * current user. onViewCreated seeds minAge and maxAge from that user, widens a too-narrow gap, and
 * wires the bar's listener to keep both fields and the label in step. The save button calls
 * sendAgeRange, which builds request parameters and runs saveAgeRange on the executor. On success
 * the current user is updated from the response and the screen goes back; on failure a toast is
 * shown.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import app.ftf.BindingFragment;
import app.navigation2.FragmentNavigator;
import app.ui.binding.ActionBarCommonBinding;
import app.ui.binding.FragmentSearchSettingsBinding;

import widget.RangeSeekBar;

import java.util.ArrayList;

import api.ApiResult;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class AgeRangeFragment extends BindingFragment<FragmentSearchSettingsBinding> {

    /**
     * Set in onCreateView and read by onViewCreated and sendAgeRange, so both rely on onCreateView
     * having run first.
     */
    private User user;
    /**
     * The selected bounds. They are changed only by onViewCreated and the seek bar listener, and
     * they are the values sent on save.
     */
    private int minAge;
    private int maxAge;

    {
        fullBleed = false;
        statusBarColor = 0x7c000000;
        navBarColor = 0xfffafafa;
        lightStatusBar = false;
        lightNavBar = true;
    }

    public AgeRangeFragment() {
    }

    private void onConfirmClick(View view) {
        sendAgeRange(view);
    }

    /**
     * Posted from the executor, so the fragment may already be detached when this runs; hence the
     * null check.
     */
    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private static void enableView(View v) {
        v.setEnabled(true);
    }

    /**
     * Runs on the executor thread. After a successful applySearch, any exception from updating the
     * user or from saveMedia is swallowed, so the screen still closes. On failure, the clicked
     * view is re-enabled through the main handler.
     */
    private void saveAgeRange(ArrayList<NameValuePair> params, View view) {
        ApiResult res = ChocoApplication.getInstance().getDataManager().applySearch(params);

        if (res.success) {
            try {
                ChocoApplication.getInstance().getDataManager().getCurrentUser()
                        .updateFromJson(res.json);
                user.saveMedia();
            } catch (Exception ignore) {
            }
            ChocoApplication.mainHandler.post(this::finishActivity);
        } else {
            ChocoApplication.getInstance().showToastWithDuration(res.message.toString(), Toast.LENGTH_LONG);
            ChocoApplication.mainHandler.post(() -> enableView(view));
        }
    }

    private void onBackClick(View v) {
        if ( isReady() ) {
            UserHomeActivity.getInstance().onBackPressed();
            setReadyState(false);
        }
    }

    /**
     * sex_type is "F" when the user's sexId is "M"; any other value, null included, sends "M". The
     * bounds go out as JSON array text, e.g. 25 and 35 become "[25,35]".
     */
    private void sendAgeRange(View v) {

        ArrayList<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("sex_type", "M".equals(user.sexId) ? "F" : "M"));

        JSONArray ageArray = new JSONArray();
        try {
            ageArray.put(minAge);
            ageArray.put(maxAge);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        params.add(new BasicNameValuePair("age", ageArray.toString()));
        Application.executorService.execute(() -> saveAgeRange(params, v));
    }

    @Override
    public FragmentSearchSettingsBinding createBinding(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container) {
        return FragmentSearchSettingsBinding.inflate(inflater, container, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Fetched here because onViewCreated, which runs after this, reads the user's saved
        // bounds.
        user = ChocoApplication.getInstance().getDataManager().getCurrentUser();

        return rootView;
    }

    @Override
    public void applyInsetPadding() {
        showActionBar();
    }

    /**
     * Same guards as the other settings screens: no home activity, or another fragment on top,
     * leaves the bar unchanged.
     */
    public void showActionBar() {
        if ( UserHomeActivity.getInstance() == null ) {
            return;
        }

        final Fragment currentFrg = FragmentNavigator.getTopFragment();

        if ( !(currentFrg instanceof AgeRangeFragment) ) {
            return;
        }

        final ActionBarCommonBinding view = ActionBarCommonBinding.inflate(getLayoutInflater(), null, false);

        final ActionBar ab = UserHomeActivity.getInstance().getSupportActionBar();
        ab.show();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(view.getRoot());

        view.centerTitle.setText(R.string.str_settings_filters_title);
        view.leftActionIcon.setImageResource(R.drawable.ic_arrow_back);

        ((View) view.leftActionIcon.getParent()).setOnClickListener(this::onBackClick);
        ((View) view.leftActionIcon.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        showActionBar();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bar spans 18 to 79 inclusive, and both thumbs use the same drawable.
        final RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<>(18, 79, getActivity(), R.drawable.rangebar_thumb, R.drawable.rangebar_thumb);

        minAge = user.meetingsSearchForAgeFrom;
        maxAge = user.meetingsSearchForAgeTo;

        // keep at least five years between the two bounds
        if ( maxAge - minAge < 5 ) {
            // A minimum up to 74 moves the maximum up, and 74 + 5 = 79 stays on the bar: 30/32
            // becomes 30/35. A higher minimum pulls the minimum down instead: 76/77 becomes 72/77.
            // A maximum below 23 with a minimum above 74 leaves both unchanged.
            if ( minAge <= 144 - 70 ) {
                maxAge = minAge + 5;
            } else if (maxAge >= 18 + 5 ) {
                minAge = maxAge - 5;
            }
        }

        rangeSeekBar.setMinimumHeight(ChocoApplication.getInstance().dpToPx(25));

        rangeSeekBar.setSelectedMinValue(minAge);
        rangeSeekBar.setSelectedMaxValue(maxAge);

        // If the gap falls under five, the thumb that moved is pushed back, using the stored value
        // of the other bound. With 30/40 stored, dragging the minimum to 37 gives minAge 35;
        // dragging the maximum to 32 (fromValue equals minAge) gives maxAge 35. The bar is then
        // reset to the corrected pair.
        rangeSeekBar.setOnRangeSeekBarChangeListener((bar, fromValue, toValue) -> {
            if (toValue - fromValue < 5) {
                if (minAge != fromValue) {
                    minAge = maxAge - 5;
                } else {
                    maxAge = minAge + 5;
                }

                rangeSeekBar.setSelectedMinValue(minAge);
                rangeSeekBar.setSelectedMaxValue(maxAge);
            } else {
                minAge = fromValue;
                maxAge = toValue;
            }

            binding.txtAgeValue.setText(ChocoApplication.getInstance().getString(R.string.str_edit_my_profile_age_range, String.valueOf(minAge), String.valueOf(maxAge)));
        });

        // Sets the initial label; later updates come from the listener above.
        binding.txtAgeValue.setText(ChocoApplication.getInstance().getString(R.string.str_edit_my_profile_age_range, String.valueOf(minAge), String.valueOf(maxAge)));

        // The bar is built in code and added to the container from the layout.
        binding.ageePickersLayout.addView(rangeSeekBar);
        binding.saveBtn.setOnClickListener(this::onConfirmClick);
    }

    /**
     * Only the action bar height is used here; the status bar inset is not added.
     */
    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        ((ViewGroup.MarginLayoutParams) binding.searchSettingContainer.getLayoutParams()).topMargin = ChocoApplication.getInstance().getActionBarSize();
    }

    @Override
    public void releaseResources() {

    }
}
