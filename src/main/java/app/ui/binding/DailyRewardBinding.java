/*
 * Holds direct references to the views with ids in the daily reward layout, so callers reach them
 * without repeated lookups. An instance comes either from inflate, which builds
 * R.layout.fragment_daily_reward and passes the result to bind, or from bind alone on a view tree
 * that already exists. bind looks up forty-nine required ids in a fixed order. Only when each one
 * is found does it call the private constructor, which stores them in public final fields. The
 * first absent id stops the lookup with a NullPointerException that names that resource. getRoot
 * returns the outer FrameLayout that the views were found under.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;
import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances never change after construction: every field is final and set once in the private
 * constructor, and bind is the only code shown that calls that constructor, so a caller never sees
 * a half-filled binding.
 */
public final class DailyRewardBinding implements ViewBinding {
    /**
     * The exact view passed to bind, narrowed to FrameLayout by the cast in bind; it is kept
     * private and reached only through getRoot.
     */
    private final FrameLayout rootView;

    /**
     * Typed as plain View, so the layout may use any view class for this id without breaking the
     * lookup in bind.
     */
    public final View centerRibbonVerticalGuide;

    /**
     * Fields typed as a specific class such as CardView require the view with that id to be of
     * that class or a subclass. Otherwise the assignment in bind throws ClassCastException instead
     * of the missing-view error.
     */
    public final CardView claimedRewardBack;

    public final BaseTextView claimedRewardDesc;

    public final AppCompatImageView claimedRewardIcon;

    public final BaseTextView claimedRewardTitle;

    public final AppCompatImageView closeBtn;

    public final View dailyPinsBase;

    public final BaseButton dailyRewardClaimBtn;

    /**
     * A separate FrameLayout found inside the tree; it is not the same object as rootView unless
     * the layout gives the root this id.
     */
    public final FrameLayout dailyRewardClaimBtnContainer;

    public final ConstraintLayout dailyRewardClaimedRoot;

    public final BaseTextView dailyRewardDesc;

    public final BaseTextView dailyRewardDesc1;

    public final BaseTextView dailyRewardDesc2;

    public final BaseTextView dailyRewardDesc3;

    public final BaseTextView dailyRewardDesc4;

    public final BaseTextView dailyRewardDesc5;

    public final BaseTextView dailyRewardDesc6;

    public final BaseTextView dailyRewardDesc7;

    public final BaseTextView dailyRewardDesc8;

    /**
     * Eight numbered pin views. By name they line up with dailyRewardPinTodayN and
     * dailyRewardDescN of the same number, but nothing in this class links the three sets; any
     * pairing by index lives in the code that uses these fields.
     */
    public final AppCompatImageView dailyRewardPin1;

    public final AppCompatImageView dailyRewardPin2;

    public final AppCompatImageView dailyRewardPin3;

    public final AppCompatImageView dailyRewardPin4;

    public final AppCompatImageView dailyRewardPin5;

    public final AppCompatImageView dailyRewardPin6;

    public final AppCompatImageView dailyRewardPin7;

    public final AppCompatImageView dailyRewardPin8;

    public final AppCompatImageView dailyRewardPinToday1;

    public final AppCompatImageView dailyRewardPinToday2;

    public final AppCompatImageView dailyRewardPinToday3;

    public final AppCompatImageView dailyRewardPinToday4;

    public final AppCompatImageView dailyRewardPinToday5;

    public final AppCompatImageView dailyRewardPinToday6;

    public final AppCompatImageView dailyRewardPinToday7;

    public final AppCompatImageView dailyRewardPinToday8;

    /**
     * The binding only holds references to the two LottieAnimationView fields; it does not set,
     * start or stop any animation.
     */
    public final LottieAnimationView dailyRewardRayAnim;

    public final AppCompatImageView dailyRewardRibbonCenter;

    public final BaseTextView dailyRewardRibbonCenterTitle;

    public final AppCompatImageView dailyRewardRibbonLeftSide;

    public final AppCompatImageView dailyRewardRibbonRightSide;

    /**
     * A ConstraintLayout child found under rootView, distinct from the FrameLayout returned by
     * getRoot.
     */
    public final ConstraintLayout dailyRewardRoot;

    public final LottieAnimationView dailyRewardStarsAnim;

    public final AppCompatImageView dailyRewardTopDecor;

    public final BaseTextView nextRewardCountdown;

    public final View pathGuideBottomRight;

    public final View pathGuideTopLeft;

    /**
     * ConstraintLayout's Group is itself a View subclass, which is why it can be found by id like
     * the others. Which views it covers is set by the layout, not here.
     */
    public final Group pinsGroup;

    public final AppCompatImageView pinsPath;

    public final View rewardBack;

    /**
     * Parameters follow the field order and are assigned one to one. Many of them share a type:
     * thirty-one parameters are AppCompatImageView or BaseTextView. Swapping two of them in the
     * call from bind would still compile and would silently wire the wrong views.
     */
    private DailyRewardBinding(FrameLayout rootView, View centerRibbonVerticalGuide,
            CardView claimedRewardBack, BaseTextView claimedRewardDesc,
            AppCompatImageView claimedRewardIcon, BaseTextView claimedRewardTitle,
            AppCompatImageView closeBtn, View dailyPinsBase, BaseButton dailyRewardClaimBtn,
            FrameLayout dailyRewardClaimBtnContainer, ConstraintLayout dailyRewardClaimedRoot,
            BaseTextView dailyRewardDesc, BaseTextView dailyRewardDesc1,
            BaseTextView dailyRewardDesc2, BaseTextView dailyRewardDesc3,
            BaseTextView dailyRewardDesc4, BaseTextView dailyRewardDesc5,
            BaseTextView dailyRewardDesc6, BaseTextView dailyRewardDesc7,
            BaseTextView dailyRewardDesc8, AppCompatImageView dailyRewardPin1,
            AppCompatImageView dailyRewardPin2, AppCompatImageView dailyRewardPin3,
            AppCompatImageView dailyRewardPin4, AppCompatImageView dailyRewardPin5,
            AppCompatImageView dailyRewardPin6, AppCompatImageView dailyRewardPin7,
            AppCompatImageView dailyRewardPin8, AppCompatImageView dailyRewardPinToday1,
            AppCompatImageView dailyRewardPinToday2, AppCompatImageView dailyRewardPinToday3,
            AppCompatImageView dailyRewardPinToday4, AppCompatImageView dailyRewardPinToday5,
            AppCompatImageView dailyRewardPinToday6, AppCompatImageView dailyRewardPinToday7,
            AppCompatImageView dailyRewardPinToday8, LottieAnimationView dailyRewardRayAnim,
            AppCompatImageView dailyRewardRibbonCenter, BaseTextView dailyRewardRibbonCenterTitle,
            AppCompatImageView dailyRewardRibbonLeftSide,
            AppCompatImageView dailyRewardRibbonRightSide, ConstraintLayout dailyRewardRoot,
            LottieAnimationView dailyRewardStarsAnim, AppCompatImageView dailyRewardTopDecor,
            BaseTextView nextRewardCountdown, View pathGuideBottomRight, View pathGuideTopLeft,
            Group pinsGroup, AppCompatImageView pinsPath, View rewardBack) {
        this.rootView = rootView;
        this.centerRibbonVerticalGuide = centerRibbonVerticalGuide;
        this.claimedRewardBack = claimedRewardBack;
        this.claimedRewardDesc = claimedRewardDesc;
        this.claimedRewardIcon = claimedRewardIcon;
        this.claimedRewardTitle = claimedRewardTitle;
        this.closeBtn = closeBtn;
        this.dailyPinsBase = dailyPinsBase;
        this.dailyRewardClaimBtn = dailyRewardClaimBtn;
        this.dailyRewardClaimBtnContainer = dailyRewardClaimBtnContainer;
        this.dailyRewardClaimedRoot = dailyRewardClaimedRoot;
        this.dailyRewardDesc = dailyRewardDesc;
        this.dailyRewardDesc1 = dailyRewardDesc1;
        this.dailyRewardDesc2 = dailyRewardDesc2;
        this.dailyRewardDesc3 = dailyRewardDesc3;
        this.dailyRewardDesc4 = dailyRewardDesc4;
        this.dailyRewardDesc5 = dailyRewardDesc5;
        this.dailyRewardDesc6 = dailyRewardDesc6;
        this.dailyRewardDesc7 = dailyRewardDesc7;
        this.dailyRewardDesc8 = dailyRewardDesc8;
        this.dailyRewardPin1 = dailyRewardPin1;
        this.dailyRewardPin2 = dailyRewardPin2;
        this.dailyRewardPin3 = dailyRewardPin3;
        this.dailyRewardPin4 = dailyRewardPin4;
        this.dailyRewardPin5 = dailyRewardPin5;
        this.dailyRewardPin6 = dailyRewardPin6;
        this.dailyRewardPin7 = dailyRewardPin7;
        this.dailyRewardPin8 = dailyRewardPin8;
        this.dailyRewardPinToday1 = dailyRewardPinToday1;
        this.dailyRewardPinToday2 = dailyRewardPinToday2;
        this.dailyRewardPinToday3 = dailyRewardPinToday3;
        this.dailyRewardPinToday4 = dailyRewardPinToday4;
        this.dailyRewardPinToday5 = dailyRewardPinToday5;
        this.dailyRewardPinToday6 = dailyRewardPinToday6;
        this.dailyRewardPinToday7 = dailyRewardPinToday7;
        this.dailyRewardPinToday8 = dailyRewardPinToday8;
        this.dailyRewardRayAnim = dailyRewardRayAnim;
        this.dailyRewardRibbonCenter = dailyRewardRibbonCenter;
        this.dailyRewardRibbonCenterTitle = dailyRewardRibbonCenterTitle;
        this.dailyRewardRibbonLeftSide = dailyRewardRibbonLeftSide;
        this.dailyRewardRibbonRightSide = dailyRewardRibbonRightSide;
        this.dailyRewardRoot = dailyRewardRoot;
        this.dailyRewardStarsAnim = dailyRewardStarsAnim;
        this.dailyRewardTopDecor = dailyRewardTopDecor;
        this.nextRewardCountdown = nextRewardCountdown;
        this.pathGuideBottomRight = pathGuideBottomRight;
        this.pathGuideTopLeft = pathGuideTopLeft;
        this.pinsGroup = pinsGroup;
        this.pinsPath = pinsPath;
        this.rewardBack = rewardBack;
    }

    /**
     * Creates the layout and binds it in one step. When attachToParent is true, parent must be
     * non-null, because it is then used directly in addView.
     */
    public static DailyRewardBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false lets LayoutInflater build layout params from the
        // parent while still returning the inflated root itself. With true it would return the
        // parent, and bind would then search the wrong tree.
        View root = inflater.inflate(R.layout.fragment_daily_reward, parent, false);
        // Attaching is done by hand after inflation, so the same root view is both added to parent
        // and handed to bind.
        if (attachToParent) {
            parent.addView(root);
        }
        // Any missing id thrown from bind surfaces here. If attachToParent was true, the root has
        // already been added to parent by then.
        return bind(root);
    }

    /**
     * Requires rootView to be a FrameLayout containing all forty-nine ids below it. For example, a
     * tree missing only claimed_reward_back passes the first lookup, fails the second, and throws
     * without checking the rest.
     */
    public static DailyRewardBinding bind(View rootView) {
        // Declared outside the labeled block, so after a break it still holds the id of the failed
        // lookup for the error message.
        int id;
        // Leaves the block with the id of the first view that was not found.
        missingId: {
            id = R.id.center_ribbon_vertical_guide;
            // findChildViewById is generic, so the result type is taken from the variable it is
            // assigned to. Here that is View, so no cast can fail.
            View centerRibbonVerticalGuide = ViewBindings.findChildViewById(rootView, id);
            if (centerRibbonVerticalGuide == null) {
                break missingId;
            }

            id = R.id.claimed_reward_back;
            // The compiler inserts a cast to CardView at this assignment. A view of another class
            // under this id fails here with ClassCastException rather than reaching the
            // missing-view path.
            CardView claimedRewardBack = ViewBindings.findChildViewById(rootView, id);
            if (claimedRewardBack == null) {
                break missingId;
            }

            id = R.id.claimed_reward_desc;
            BaseTextView claimedRewardDesc = ViewBindings.findChildViewById(rootView, id);
            if (claimedRewardDesc == null) {
                break missingId;
            }

            id = R.id.claimed_reward_icon;
            AppCompatImageView claimedRewardIcon = ViewBindings.findChildViewById(rootView, id);
            if (claimedRewardIcon == null) {
                break missingId;
            }

            id = R.id.claimed_reward_title;
            BaseTextView claimedRewardTitle = ViewBindings.findChildViewById(rootView, id);
            if (claimedRewardTitle == null) {
                break missingId;
            }

            id = R.id.close_btn;
            AppCompatImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
            if (closeBtn == null) {
                break missingId;
            }

            id = R.id.daily_pins_base;
            View dailyPinsBase = ViewBindings.findChildViewById(rootView, id);
            if (dailyPinsBase == null) {
                break missingId;
            }

            id = R.id.daily_reward_claim_btn;
            BaseButton dailyRewardClaimBtn = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardClaimBtn == null) {
                break missingId;
            }

            id = R.id.daily_reward_claim_btn_container;
            // The claim button and its container are looked up on their own. Nothing here checks
            // that the button is actually inside the container.
            FrameLayout dailyRewardClaimBtnContainer = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardClaimBtnContainer == null) {
                break missingId;
            }

            id = R.id.daily_reward_claimed_root;
            ConstraintLayout dailyRewardClaimedRoot = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardClaimedRoot == null) {
                break missingId;
            }

            id = R.id.daily_reward_desc;
            BaseTextView dailyRewardDesc = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardDesc == null) {
                break missingId;
            }

            id = R.id.daily_reward_desc_1;
            BaseTextView dailyRewardDesc1 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardDesc1 == null) {
                break missingId;
            }

            id = R.id.daily_reward_desc_2;
            BaseTextView dailyRewardDesc2 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardDesc2 == null) {
                break missingId;
            }

            id = R.id.daily_reward_desc_3;
            BaseTextView dailyRewardDesc3 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardDesc3 == null) {
                break missingId;
            }

            id = R.id.daily_reward_desc_4;
            BaseTextView dailyRewardDesc4 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardDesc4 == null) {
                break missingId;
            }

            id = R.id.daily_reward_desc_5;
            BaseTextView dailyRewardDesc5 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardDesc5 == null) {
                break missingId;
            }

            id = R.id.daily_reward_desc_6;
            BaseTextView dailyRewardDesc6 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardDesc6 == null) {
                break missingId;
            }

            id = R.id.daily_reward_desc_7;
            BaseTextView dailyRewardDesc7 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardDesc7 == null) {
                break missingId;
            }

            id = R.id.daily_reward_desc_8;
            BaseTextView dailyRewardDesc8 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardDesc8 == null) {
                break missingId;
            }

            // The eight pin lookups run in numeric order. If pin_3 is the first one absent, pins 1
            // and 2 are found and discarded, and the error names daily_reward_pin_3.
            id = R.id.daily_reward_pin_1;
            AppCompatImageView dailyRewardPin1 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPin1 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_2;
            AppCompatImageView dailyRewardPin2 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPin2 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_3;
            AppCompatImageView dailyRewardPin3 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPin3 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_4;
            AppCompatImageView dailyRewardPin4 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPin4 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_5;
            AppCompatImageView dailyRewardPin5 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPin5 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_6;
            AppCompatImageView dailyRewardPin6 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPin6 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_7;
            AppCompatImageView dailyRewardPin7 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPin7 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_8;
            AppCompatImageView dailyRewardPin8 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPin8 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_today_1;
            AppCompatImageView dailyRewardPinToday1 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPinToday1 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_today_2;
            AppCompatImageView dailyRewardPinToday2 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPinToday2 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_today_3;
            AppCompatImageView dailyRewardPinToday3 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPinToday3 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_today_4;
            AppCompatImageView dailyRewardPinToday4 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPinToday4 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_today_5;
            AppCompatImageView dailyRewardPinToday5 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPinToday5 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_today_6;
            AppCompatImageView dailyRewardPinToday6 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPinToday6 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_today_7;
            AppCompatImageView dailyRewardPinToday7 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPinToday7 == null) {
                break missingId;
            }

            id = R.id.daily_reward_pin_today_8;
            AppCompatImageView dailyRewardPinToday8 = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardPinToday8 == null) {
                break missingId;
            }

            id = R.id.daily_reward_ray_anim;
            LottieAnimationView dailyRewardRayAnim = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardRayAnim == null) {
                break missingId;
            }

            id = R.id.daily_reward_ribbon_center;
            AppCompatImageView dailyRewardRibbonCenter = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardRibbonCenter == null) {
                break missingId;
            }

            id = R.id.daily_reward_ribbon_center_title;
            BaseTextView dailyRewardRibbonCenterTitle = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardRibbonCenterTitle == null) {
                break missingId;
            }

            id = R.id.daily_reward_ribbon_left_side;
            AppCompatImageView dailyRewardRibbonLeftSide = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardRibbonLeftSide == null) {
                break missingId;
            }

            id = R.id.daily_reward_ribbon_right_side;
            AppCompatImageView dailyRewardRibbonRightSide = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardRibbonRightSide == null) {
                break missingId;
            }

            id = R.id.daily_reward_root;
            // Looked up under rootView like every other id, so this inner ConstraintLayout must be
            // a descendant of the FrameLayout passed in.
            ConstraintLayout dailyRewardRoot = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardRoot == null) {
                break missingId;
            }

            id = R.id.daily_reward_stars_anim;
            LottieAnimationView dailyRewardStarsAnim = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardStarsAnim == null) {
                break missingId;
            }

            id = R.id.daily_reward_top_decor;
            AppCompatImageView dailyRewardTopDecor = ViewBindings.findChildViewById(rootView, id);
            if (dailyRewardTopDecor == null) {
                break missingId;
            }

            id = R.id.next_reward_countdown;
            BaseTextView nextRewardCountdown = ViewBindings.findChildViewById(rootView, id);
            if (nextRewardCountdown == null) {
                break missingId;
            }

            id = R.id.path_guide_bottom_right;
            View pathGuideBottomRight = ViewBindings.findChildViewById(rootView, id);
            if (pathGuideBottomRight == null) {
                break missingId;
            }

            id = R.id.path_guide_top_left;
            View pathGuideTopLeft = ViewBindings.findChildViewById(rootView, id);
            if (pathGuideTopLeft == null) {
                break missingId;
            }

            id = R.id.pins_group;
            // Group extends View, so the same generic lookup and null check apply; a Group present
            // in the layout is found even though it draws nothing itself.
            Group pinsGroup = ViewBindings.findChildViewById(rootView, id);
            if (pinsGroup == null) {
                break missingId;
            }

            id = R.id.pins_path;
            AppCompatImageView pinsPath = ViewBindings.findChildViewById(rootView, id);
            if (pinsPath == null) {
                break missingId;
            }

            id = R.id.reward_back;
            // Last of the forty-nine checks. Reaching the code after this block means every
            // earlier lookup returned non-null.
            View rewardBack = ViewBindings.findChildViewById(rootView, id);
            if (rewardBack == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after all lookups succeed. A root of another class
            // that has all the ids still fails here with ClassCastException.
            return new DailyRewardBinding((FrameLayout) rootView, centerRibbonVerticalGuide,
                    claimedRewardBack, claimedRewardDesc, claimedRewardIcon, claimedRewardTitle,
                    closeBtn, dailyPinsBase, dailyRewardClaimBtn, dailyRewardClaimBtnContainer,
                    dailyRewardClaimedRoot, dailyRewardDesc, dailyRewardDesc1, dailyRewardDesc2,
                    dailyRewardDesc3, dailyRewardDesc4, dailyRewardDesc5, dailyRewardDesc6,
                    dailyRewardDesc7, dailyRewardDesc8, dailyRewardPin1, dailyRewardPin2,
                    dailyRewardPin3, dailyRewardPin4, dailyRewardPin5, dailyRewardPin6,
                    dailyRewardPin7, dailyRewardPin8, dailyRewardPinToday1, dailyRewardPinToday2,
                    dailyRewardPinToday3, dailyRewardPinToday4, dailyRewardPinToday5,
                    dailyRewardPinToday6, dailyRewardPinToday7, dailyRewardPinToday8,
                    dailyRewardRayAnim, dailyRewardRibbonCenter, dailyRewardRibbonCenterTitle,
                    dailyRewardRibbonLeftSide, dailyRewardRibbonRightSide, dailyRewardRoot,
                    dailyRewardStarsAnim, dailyRewardTopDecor, nextRewardCountdown,
                    pathGuideBottomRight, pathGuideTopLeft, pinsGroup, pinsPath, rewardBack);
        }
        // Reached only through a break, so id holds the first missing view's id. getResourceName
        // turns it into the full package:type/entry name, such as one ending in
        // id/daily_reward_pin_3, for a readable message.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is reported as a NullPointerException, so callers that catch by type must
        // catch that class. No partial binding is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public FrameLayout getRoot() {
        // Narrows ViewBinding's View return type to FrameLayout and returns the same object given
        // to bind.
        return rootView;
    }
}
