/*
 * Shows the match screen for one other user: both users' photos sit on cards that spring in from
 * opposite screen edges over a blurred backdrop of the other user's photo, followed by a staged
 * reveal of the title, the buttons, a pulse and a heart animation. The chat button hands the user
 * to the activity-scoped UserEventsViewModel. The call button first passes a rules popup until the
 * rules are accepted, and keeps the popup's open state in the static VideoCallStarter.callEnabled
 * so shouldShowMenu can close it. The other user must be set through setOtherUser before the view
 * is built, or is reloaded from the database id kept in saved state; with neither, the screen
 * closes itself.
 */
package app.ftf;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.activeandroid.sebbia.Model;
import com.bumptech.glide.Glide;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.backend.image.ImageLoaderHelper;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.ui.activity.UserHomeActivity;

import app.ui.binding.MatchBinding;
import app.ui.binding.PrivacyConsentBinding;

import app.core.AppPreferences;
import app.core.LinkClickHelper;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import app.navigation.VideoCallStarter;

import app.feed.UserEventsViewModel;

import app.billing2.BillingViewModel;

import image.BlurTransformation;

import ui.chat.ContactsFragment;

import java.util.Random;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

public class MatchFragment extends BindingFragment<MatchBinding> {
    private OtherUser otherUser;
    private UserEventsViewModel matchViewModel;
    private BillingViewModel callViewModel;

    public MatchFragment(){
        // The screen draws edge to edge under transparent bars with dark-background icons;
        // onInsetsApplied then keeps the close and chat buttons clear of the bars.
        drawBehind = true;
        fullBleed = true;
        statusBarColor = Color.TRANSPARENT;
        navBarColor = Color.TRANSPARENT;
        lightStatusBar = false;
        lightNavBar = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Both ViewModels are taken from the activity's store, so the events posted here reach
        // observers of the same activity-scoped instances elsewhere.
        matchViewModel = new ViewModelProvider(getActivity()).get(UserEventsViewModel.class);
        callViewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);

        // A user set through setOtherUser takes precedence; the saved id is only used when no user
        // was handed in, for example after process recreation.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_USER)
                && otherUser == null) {
            // If the key is somehow read without a value, the id defaults to 0; a null result
            // leaves otherUser unset, and onViewCreated then backs out.
            OtherUser user = Model.load(OtherUser.class, savedInstanceState.getLong(KEY_USER, 0));
            if (user != null) {
                user.loadMediaFromDb();
                otherUser = user;
            }
        }

        // Setting a click listener makes the root clickable, so taps are consumed here and never
        // reach views underneath; onCardClick itself does nothing.
        rootView.setOnClickListener(v -> onCardClick(v));
        UserHomeActivity.getInstance().getSupportActionBar().hide();
        AnalyticsTracker.logEvent(AnalyticsEvent.MATCH_SHOWN);
        return rootView;
    }

    @Override
    public MatchBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return MatchBinding.inflate(inflater, container, false);
    }

    private static final String KEY_USER = "other_user_id";
    public void setOtherUser(OtherUser user) {
        otherUser = user;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the database id is saved, and onCreateView rebuilds the user from it. A user with
        // no id yet gets saveMedia before the id is read.
        if (otherUser != null) {
            if (otherUser.getId() == null) {
                otherUser.saveMedia();
            }
            outState.putLong(KEY_USER, otherUser.getId());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Nothing below can run without a user, so the screen pops itself and returns before
        // touching the binding.
        if (otherUser == null) {
            getActivity().onBackPressed();
            return;
        }
        // Images
        ImageLoaderHelper.getInstance().loadImage(
                ChocoApplication.getInstance().getDataManager().getCurrentUser() != null
                        && ChocoApplication.getInstance().getDataManager().getCurrentUser().mainPhoto != null ?
                        ChocoApplication.getInstance().getDataManager().getCurrentUser().mainPhoto.getUrl() : "",
                binding.matchPhotoLeft, ChocoApplication.getInstance().getDataManager().getCurrentUser() != null
                        && "M".equals(ChocoApplication.getInstance().getDataManager().getCurrentUser().sexId) ?
                        R.drawable.ic_calling_stub_man : R.drawable.ic_calling_stub_woman, true, 0, null, null, 5);
        // The call above fills the left card with the current user's photo; this one fills the
        // right card with the other user's. Each falls back to an empty URL and picks the male
        // stub when sexId is "M", otherwise the female stub.
        ImageLoaderHelper.getInstance().loadImage(otherUser.mainPhoto != null ?
                        otherUser.mainPhoto.getUrl() : "",
                binding.matchPhotoRight, "M".equals(otherUser.sexId) ?
                        R.drawable.ic_calling_stub_man : R.drawable.ic_calling_stub_woman, true, 0, null, null, 5);
        // The backdrop is decoded at one sixth of the screen size, e.g. 180x320 on a 1080x1920
        // display, and then blurred; fade_out_match_anim below fades it.
        Glide.with(this).load(otherUser.mainPhoto != null ?
                        otherUser.mainPhoto.getUrl() : "")
                .transform(new BlurTransformation(3))
                .override(ChocoApplication.displayMetrics.widthPixels / 6, ChocoApplication.displayMetrics.heightPixels / 6)
                .into(binding.onCamMatchAvatar);

        binding.closeMatch.setOnClickListener(v -> onBackClick(v));
        binding.matchDesc.setText(getString(R.string.str_match_desc, otherUser.userName));

        // The cards start one and a half screen widths off-screen, e.g. 1620 px on a 1080 px wide
        // display, so they are fully hidden before springing to 0.
        float translateX = ChocoApplication.displayMetrics.widthPixels * 1.5f;
        binding.onCamMatchAvatar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_match_anim));
        // Only the left card's spring gets the end listener, so the reveal sequence runs once,
        // when that spring settles, rather than once per card.
        DynamicAnimation.OnAnimationEndListener endListener =  (animation, canceled, value, velocity) -> startMatchAnimation(animation, canceled, value, velocity);
        springCardTranslate(binding.matchLeftContainer, -translateX, endListener);
        springCardTranslate(binding.matchLeftContainerOverlay, -translateX, null);
        springCardTranslate(binding.matchRightContainer, translateX, null);
        springCardTranslate(binding.matchRightContainerOverlay, translateX, null);

        // The call button goes through showVideoCallRules, which calls this listener right away
        // once the rules were accepted, or later from the popup's agree button.
        View.OnClickListener listener = v -> onVideoCallClick(v);
        binding.matchStartCallBtn.setOnClickListener(v -> showVideoCallRules(listener, v));
        binding.matchOpenChatBtn.setOnClickListener(v -> onLikeClick(v));
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        ViewGroup.MarginLayoutParams topParams =
                (ViewGroup.MarginLayoutParams) binding.closeMatch.getLayoutParams();
        // topInset and bottomInset hold the system bar sizes: the close button sits 12 dp below
        // the status bar, and the chat button 24 dp above the navigation bar.
        topParams.topMargin = topInset + ChocoApplication.getInstance().dpToPx(12);

        ViewGroup.MarginLayoutParams bottomParams =
                (ViewGroup.MarginLayoutParams) binding.matchOpenChatBtn.getLayoutParams();
        bottomParams.bottomMargin = bottomInset + ChocoApplication.getInstance().dpToPx(24);
    }

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    /**
     * The ready gate plus setReadyState(false) makes repeated taps select the user only once.
     * Clearing animateEnter makes shouldShowMenu skip the MATCH_CLOSE event when leaving by this
     * route.
     */
    private void onLikeClick(View v) {
        if (isReady()) {
            animateEnter = false;
            ContactsFragment.shopSource = "match";
            matchViewModel.selectUser(otherUser);
            setReadyState(false);
        }
    }
    /**
     * Three outcomes: if the current user has video calls switched off, only a refresh is
     * requested; if the other user has them off, the user is highlighted with the
     * "match_videocall_disabled" source; otherwise the user is opened.
     */
    private void onVideoCallClick(View v) {
        animateEnter = false;
        if (!ChocoApplication.getInstance().getDataManager().getCurrentUser().isVideoCallEnabledFlag) {
            AnalyticsTracker.logEvent(AnalyticsEvent.UNVLBL_FOR_VC_SETTING_SHOWN);
            matchViewModel.requestRefresh();
            return;
        }
        if (!ChocoApplication.getInstance().getDataManager().getCurrentUser().isVideoCallEnabledFlag
                || !otherUser.videoCallsEnabled) {
            ContactsFragment.shopSource = "match_videocall_disabled";
            matchViewModel.highlightUser(otherUser);
        } else {
            matchViewModel.openUser(otherUser);
        }
    }

    private void startPulseAnimation() {
        // Delayed callbacks can fire after the view is gone, so they check both the binding and
        // isAdded() before touching views.
        if (binding != null && isAdded()) {
            Animation animation = AnimationUtils.loadAnimation(ChocoApplication.getInstance(), R.anim.call_btn_anim);
            binding.matchStartCallBtnAnim.startAnimation(animation);
        }
    }

    /**
     * nextInt(100) gives 0 to 99, so 51 to 99 (49 of 100 cases) play heart_blow and 0 to 50 (51
     * cases) play heart_blow_pink.
     */
    private void playHeartAnimation() {
        if (binding != null && isAdded()) {
            int r = new Random().nextInt(100);
            binding.matchHeartAnim.setAnimation(r > 50 ? R.raw.heart_blow : R.raw.heart_blow_pink);
            binding.matchHeartAnim.playAnimation();
        }
    }

    /**
     * The spring end values are ignored. The hidden group is shown, the title scales up, and each
     * button, label and the description gets its own Animation instance. The pulse follows after
     * 1100 ms and the heart after 200 ms.
     */
    private void startMatchAnimation(DynamicAnimation springAnimation, boolean canceled, float value, float velocity) {
        if (binding != null && isAdded()) {
            binding.animLaterGroup.setVisibility(View.VISIBLE);
            ChocoApplication.mainHandler.postDelayed(() -> startPulseAnimation(), 1100);

            Animation animation = AnimationUtils.loadAnimation(ChocoApplication.getInstance(), R.anim.scale_up);
            binding.matchTitle.startAnimation(animation);

            animation = AnimationUtils.loadAnimation(ChocoApplication.getInstance(), R.anim.anim_match_buttons);
            binding.matchStartCallBtn.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(ChocoApplication.getInstance(), R.anim.anim_match_buttons);
            binding.matchStartCallBtnText.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(ChocoApplication.getInstance(), R.anim.anim_match_buttons);
            binding.matchOpenChatBtn.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(ChocoApplication.getInstance(), R.anim.anim_match_buttons);
            binding.matchOpenChatBtnText.startAnimation(animation);
            animation = AnimationUtils.loadAnimation(ChocoApplication.getInstance(), R.anim.anim_match_buttons);
            binding.matchDesc.startAnimation(animation);
            ChocoApplication.mainHandler.postDelayed(() -> playHeartAnimation(), 200);
        }
    }

    /**
     * The spring moves TRANSLATION_X from the given offset to 0. Low stiffness (50) makes the
     * motion slow, and a damping ratio of 0.5 is below 1, so the card overshoots and bounces
     * before it settles.
     */
    private void springCardTranslate(View target, float translateX, DynamicAnimation.OnAnimationEndListener endListener) {
        SpringAnimation spring = new SpringAnimation(target, DynamicAnimation.TRANSLATION_X, 0);
        spring.setStartValue(translateX);
        spring.getSpring().setStiffness(50f);
        spring.getSpring().setDampingRatio(0.5f);

        if (endListener != null) {
            spring.addEndListener(endListener);
        }
        spring.start();
    }

    private static final String PARAM_MATCH = "match_scr";
    private void showVideoCallRules(View.OnClickListener callListener, View v) {
        // The tap is logged as a call attempt before it is known whether the rules popup or the
        // call itself follows; the ready state is not restored in this method.
        if (!isReady()) return;
        setReadyState(false);

        Bundle bundle = new Bundle();
        bundle.putInt("ftf", FtfFragment.profileViewCount);
        bundle.putString("from", PARAM_MATCH);
        AnalyticsTracker.logEventToAll(AnalyticsEvent.VIDEOCALL_OUT_TRY, bundle);

        if (AppPreferences.isRulesShown()) {
            callListener.onClick(v);
        } else {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_SHOWN, "ftf");
            // The flag marks the popup as open; shouldShowMenu reads it to close the popup instead
            // of leaving the screen.
            VideoCallStarter.callEnabled = true;
            // A ViewStub has a parent only until its first inflate, so listeners are bound once.
            // Later calls use setVisibility on the stub, which Android forwards to the inflated
            // layout.
            if (binding.stubVideoCallRulesPopup.getParent() != null) {
                PrivacyConsentBinding popupBinding = PrivacyConsentBinding.bind(binding.stubVideoCallRulesPopup.inflate());
                LinkClickHelper.bindLinkClick("terms_url", popupBinding.showTerms, PARAM_MATCH);
                LinkClickHelper.bindLinkClick("privacy_url", popupBinding.showPrivacy, PARAM_MATCH);

                // The popup background's no-op listener consumes taps so they do not fall through
                // to the match screen.
                popupBinding.container.setOnClickListener(v1 -> onDeclineClick(v1));
                popupBinding.btnAgree.setOnClickListener(v1 -> onRulesAgreeClick(popupBinding, callListener, v, v1));
                popupBinding.btnReject.setOnClickListener(v1 -> onRulesCloseClick(popupBinding, v1));
            } else {
                binding.stubVideoCallRulesPopup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * While the rules popup is open, this hides it, clears the flag and returns false. Otherwise
     * it returns true, logging MATCH_CLOSE only if neither the chat nor the call path has cleared
     * animateEnter.
     */
    @Override
    public boolean shouldShowMenu() {
        if (animateEnter) {
            if (VideoCallStarter.callEnabled) {
                AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_CLOSE);
                binding.stubVideoCallRulesPopup.setVisibility(View.GONE);
                VideoCallStarter.callEnabled = false;
                return false;
            }
            AnalyticsTracker.logEvent(AnalyticsEvent.MATCH_CLOSE);
        }
        return true;
    }

    private static void onCardClick(View v) { }
    private static void onDeclineClick(View v) { }

    /**
     * Persisting the flag makes later call taps skip the popup. The call then runs with the
     * original button view v, not the agree button v1.
     */
    private static void onRulesAgreeClick(PrivacyConsentBinding popupBinding, View.OnClickListener callListener, View v, View v1) {
        VideoCallStarter.callEnabled = false;
        AppPreferences.setRulesShown(true);
        popupBinding.container.setVisibility(View.GONE);
        callListener.onClick(v);
        AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_AGREE);
    }
    /**
     * Rejecting does not persist anything, so the next call tap shows the popup again through the
     * setVisibility branch.
     */
    private static void onRulesCloseClick(PrivacyConsentBinding popupBinding, View v) {
        VideoCallStarter.callEnabled = false;
        popupBinding.container.setVisibility(View.GONE);
        AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_CLOSE);
    }

}
