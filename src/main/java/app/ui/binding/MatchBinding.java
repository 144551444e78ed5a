/*
 * Holds the match screen's root ConstraintLayout and eighteen child views found by id, among them
 * a Lottie animation, two photo cards with overlays, and a ViewStub for a popup that is inflated
 * later. inflate builds the tree from the fragment_match layout and passes it to bind, which can
 * also be called on an existing tree. bind looks up each required id in a fixed order and throws
 * on the first one that is absent, so a constructed instance has every field set. The binding only
 * holds references: showing, animating and inflating these views is left to callers through the
 * public fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

public final class MatchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * ConstraintLayout Group: visibility set on it is applied to every view it references, so one
   * call toggles that whole set.
   */
  @NonNull
  public final Group animLaterGroup;

  @NonNull
  public final AppCompatImageView closeMatch;

  @NonNull
  public final BaseTextView matchDesc;

  /**
   * Lottie animation view. The binding only supplies the reference, and the caller drives
   * playback.
   */
  @NonNull
  public final LottieAnimationView matchHeartAnim;

  @NonNull
  public final CardView matchLeftContainer;

  /**
   * Typed as plain View, so bind accepts any view class under this id. Only View methods are
   * available without a cast.
   */
  @NonNull
  public final View matchLeftContainerOverlay;

  @NonNull
  public final BaseButton matchOpenChatBtn;

  @NonNull
  public final BaseTextView matchOpenChatBtnText;

  @NonNull
  public final AppCompatImageView matchPhotoLeft;

  @NonNull
  public final AppCompatImageView matchPhotoRight;

  @NonNull
  public final CardView matchRightContainer;

  @NonNull
  public final View matchRightContainerOverlay;

  @NonNull
  public final BaseButton matchStartCallBtn;

  /**
   * A FrameLayout container separate from the call button itself. bind requires both
   * match_start_call_btn and this id to exist.
   */
  @NonNull
  public final FrameLayout matchStartCallBtnAnim;

  @NonNull
  public final BaseTextView matchStartCallBtnText;

  @NonNull
  public final BaseTextView matchTitle;

  @NonNull
  public final AppCompatImageView onCamMatchAvatar;

  /**
   * A ViewStub removes itself from its parent when inflated, so after inflation this field refers
   * to a detached stub. The inflated view comes from the stub's inflate() return value, not from
   * this field.
   */
  @NonNull
  public final ViewStub stubVideoCallRulesPopup;

  /**
   * Only bind calls this, and its argument list must follow the parameter order exactly. Many
   * neighbouring parameters share a type (BaseTextView, AppCompatImageView, CardView, View), so a
   * swap would compile but misassign fields.
   */
  private MatchBinding(@NonNull ConstraintLayout rootView, @NonNull Group animLaterGroup,
      @NonNull AppCompatImageView closeMatch, @NonNull BaseTextView matchDesc,
      @NonNull LottieAnimationView matchHeartAnim, @NonNull CardView matchLeftContainer,
      @NonNull View matchLeftContainerOverlay, @NonNull BaseButton matchOpenChatBtn,
      @NonNull BaseTextView matchOpenChatBtnText, @NonNull AppCompatImageView matchPhotoLeft,
      @NonNull AppCompatImageView matchPhotoRight, @NonNull CardView matchRightContainer,
      @NonNull View matchRightContainerOverlay, @NonNull BaseButton matchStartCallBtn,
      @NonNull FrameLayout matchStartCallBtnAnim, @NonNull BaseTextView matchStartCallBtnText,
      @NonNull BaseTextView matchTitle, @NonNull AppCompatImageView onCamMatchAvatar,
      @NonNull ViewStub stubVideoCallRulesPopup) {
    this.rootView = rootView;
    this.animLaterGroup = animLaterGroup;
    this.closeMatch = closeMatch;
    this.matchDesc = matchDesc;
    this.matchHeartAnim = matchHeartAnim;
    this.matchLeftContainer = matchLeftContainer;
    this.matchLeftContainerOverlay = matchLeftContainerOverlay;
    this.matchOpenChatBtn = matchOpenChatBtn;
    this.matchOpenChatBtnText = matchOpenChatBtnText;
    this.matchPhotoLeft = matchPhotoLeft;
    this.matchPhotoRight = matchPhotoRight;
    this.matchRightContainer = matchRightContainer;
    this.matchRightContainerOverlay = matchRightContainerOverlay;
    this.matchStartCallBtn = matchStartCallBtn;
    this.matchStartCallBtnAnim = matchStartCallBtnAnim;
    this.matchStartCallBtnText = matchStartCallBtnText;
    this.matchTitle = matchTitle;
    this.onCamMatchAvatar = onCamMatchAvatar;
    this.stubVideoCallRulesPopup = stubVideoCallRulesPopup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MatchBinding bind(@NonNull View rootView) {
    int id;
    // Every step stores id before searching, so a break leaves id naming the first view missing in
    // this order. For example, if match_heart_anim is absent, the three lookups before it succeed
    // and the error names match_heart_anim.
    missingId: {
      id = R.id.anim_later_group;
      Group animLaterGroup = ViewBindings.findChildViewById(rootView, id);
      if (animLaterGroup == null) {
        break missingId;
      }

      id = R.id.close_match;
      AppCompatImageView closeMatch = ViewBindings.findChildViewById(rootView, id);
      if (closeMatch == null) {
        break missingId;
      }

      id = R.id.match_desc;
      BaseTextView matchDesc = ViewBindings.findChildViewById(rootView, id);
      if (matchDesc == null) {
        break missingId;
      }

      id = R.id.match_heart_anim;
      LottieAnimationView matchHeartAnim = ViewBindings.findChildViewById(rootView, id);
      if (matchHeartAnim == null) {
        break missingId;
      }

      id = R.id.match_left_container;
      CardView matchLeftContainer = ViewBindings.findChildViewById(rootView, id);
      if (matchLeftContainer == null) {
        break missingId;
      }

      id = R.id.match_left_container_overlay;
      View matchLeftContainerOverlay = ViewBindings.findChildViewById(rootView, id);
      if (matchLeftContainerOverlay == null) {
        break missingId;
      }

      id = R.id.match_open_chat_btn;
      BaseButton matchOpenChatBtn = ViewBindings.findChildViewById(rootView, id);
      if (matchOpenChatBtn == null) {
        break missingId;
      }

      id = R.id.match_open_chat_btn_text;
      BaseTextView matchOpenChatBtnText = ViewBindings.findChildViewById(rootView, id);
      if (matchOpenChatBtnText == null) {
        break missingId;
      }

      id = R.id.match_photo_left;
      AppCompatImageView matchPhotoLeft = ViewBindings.findChildViewById(rootView, id);
      if (matchPhotoLeft == null) {
        break missingId;
      }

      id = R.id.match_photo_right;
      AppCompatImageView matchPhotoRight = ViewBindings.findChildViewById(rootView, id);
      if (matchPhotoRight == null) {
        break missingId;
      }

      id = R.id.match_right_container;
      CardView matchRightContainer = ViewBindings.findChildViewById(rootView, id);
      if (matchRightContainer == null) {
        break missingId;
      }

      id = R.id.match_right_container_overlay;
      View matchRightContainerOverlay = ViewBindings.findChildViewById(rootView, id);
      if (matchRightContainerOverlay == null) {
        break missingId;
      }

      id = R.id.match_start_call_btn;
      BaseButton matchStartCallBtn = ViewBindings.findChildViewById(rootView, id);
      if (matchStartCallBtn == null) {
        break missingId;
      }

      id = R.id.match_start_call_btn_anim;
      FrameLayout matchStartCallBtnAnim = ViewBindings.findChildViewById(rootView, id);
      if (matchStartCallBtnAnim == null) {
        break missingId;
      }

      id = R.id.match_start_call_btn_text;
      BaseTextView matchStartCallBtnText = ViewBindings.findChildViewById(rootView, id);
      if (matchStartCallBtnText == null) {
        break missingId;
      }

      id = R.id.match_title;
      BaseTextView matchTitle = ViewBindings.findChildViewById(rootView, id);
      if (matchTitle == null) {
        break missingId;
      }

      id = R.id.on_cam_match_avatar;
      AppCompatImageView onCamMatchAvatar = ViewBindings.findChildViewById(rootView, id);
      if (onCamMatchAvatar == null) {
        break missingId;
      }

      // The stub must still be in the tree when bind runs. Binding a root whose stub was already
      // inflated fails at this lookup unless another view in the tree carries the same id.
      id = R.id.stub_video_call_rules_popup;
      ViewStub stubVideoCallRulesPopup = ViewBindings.findChildViewById(rootView, id);
      if (stubVideoCallRulesPopup == null) {
        break missingId;
      }

      // The root is cast only after all eighteen lookups pass, so a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new MatchBinding((ConstraintLayout) rootView, animLaterGroup, closeMatch, matchDesc,
          matchHeartAnim, matchLeftContainer, matchLeftContainerOverlay, matchOpenChatBtn,
          matchOpenChatBtnText, matchPhotoLeft, matchPhotoRight, matchRightContainer,
          matchRightContainerOverlay, matchStartCallBtn, matchStartCallBtnAnim,
          matchStartCallBtnText, matchTitle, onCamMatchAvatar, stubVideoCallRulesPopup);
    }
    // Converts the integer id left by the failed step into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static MatchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root is inflated with parent for layout params but not attached. When attachToParent is
    // true, addView attaches it afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_match, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id throws with the root already added to parent.
    return bind(root);
  }
}
