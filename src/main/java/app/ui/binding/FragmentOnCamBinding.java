/*
 * Binds the on-cam screen's layout to typed fields. inflate builds R.layout.fragment_on_cam,
 * attaches it to parent when asked, and hands its root to bind. bind looks up twenty-nine child
 * views by id in a fixed order and throws a NullPointerException naming the first one it cannot
 * find, so a binding object exists only when every view was found. The root view serves twice, as
 * getRoot's result and as the onCamRootLayout field, and it is cast to RelativeLayout for both.
 * Every field is final and is set once, in the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

public final class FragmentOnCamBinding implements ViewBinding {
  /**
   * Root of the inflated tree. The same object is also stored in onCamRootLayout, so either
   * reference reaches the whole layout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView backToStartBtn;

  /**
   * A CameraX PreviewView. Camera frames appear in it only after a Preview use case is given this
   * view's surface provider.
   */
  @NonNull
  public final PreviewView cameraSurface;

  @NonNull
  public final BaseTextView coinsAmount;

  @NonNull
  public final BaseButton enableNotificationBtn;

  @NonNull
  public final BaseTextView enableNotificationDesc;

  @NonNull
  public final BaseTextView likeStatus;

  @NonNull
  public final AppCompatImageView onCamBackAvatar;

  @NonNull
  public final FrameLayout onCamBottomView;

  @NonNull
  public final ConstraintLayout onCamContainer;

  @NonNull
  public final CardView onCamLeftContainer;

  @NonNull
  public final ProgressBar onCamLoaderProgressCenter;

  @NonNull
  public final LinearLayoutCompat onCamLoaderProgressLeft;

  @NonNull
  public final LottieAnimationView onCamLoadingHeart;

  @NonNull
  public final RelativeLayout onCamLoadingStubContainer;

  @NonNull
  public final AppCompatImageView onCamMatchHeart;

  @NonNull
  public final LottieAnimationView onCamMatchHeartAnimLeft;

  @NonNull
  public final LottieAnimationView onCamMatchHeartAnimRight;

  @NonNull
  public final AppCompatImageView onCamPhotoLeft;

  @NonNull
  public final CardView onCamRightContainer;

  /**
   * Not found by id: bind stores the root view itself here, so this is the same object that
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout onCamRootLayout;

  @NonNull
  public final LinearLayoutCompat onCamStartContainer;

  @NonNull
  public final AppCompatImageView reportOnCamUser;

  @NonNull
  public final BaseTextView skipUserBtn;

  @NonNull
  public final AppCompatImageView startLeftIcon;

  @NonNull
  public final BaseButton startOnCamBtn;

  @NonNull
  public final AppCompatImageView startRightIcon;

  /**
   * Declared as a plain View, so callers get only View methods, such as layout params or scale,
   * without a cast.
   */
  @NonNull
  public final View timeBar;

  @NonNull
  public final FrameLayout timeBarContainer;

  @NonNull
  public final BaseTextView userName;

  @NonNull
  public final BaseTextView userOnlineStatus;

  /**
   * Private, so instances come only from bind, which has already checked every view for null; the
   * constructor just stores its arguments. The parameter order must match the call in bind,
   * because neighbouring parameters share types (for example onCamMatchHeartAnimLeft and
   * onCamMatchHeartAnimRight), and a swap would still compile but bind the wrong views.
   */
  private FragmentOnCamBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView backToStartBtn, @NonNull PreviewView cameraSurface,
      @NonNull BaseTextView coinsAmount, @NonNull BaseButton enableNotificationBtn,
      @NonNull BaseTextView enableNotificationDesc, @NonNull BaseTextView likeStatus,
      @NonNull AppCompatImageView onCamBackAvatar, @NonNull FrameLayout onCamBottomView,
      @NonNull ConstraintLayout onCamContainer, @NonNull CardView onCamLeftContainer,
      @NonNull ProgressBar onCamLoaderProgressCenter,
      @NonNull LinearLayoutCompat onCamLoaderProgressLeft,
      @NonNull LottieAnimationView onCamLoadingHeart,
      @NonNull RelativeLayout onCamLoadingStubContainer, @NonNull AppCompatImageView onCamMatchHeart,
      @NonNull LottieAnimationView onCamMatchHeartAnimLeft,
      @NonNull LottieAnimationView onCamMatchHeartAnimRight,
      @NonNull AppCompatImageView onCamPhotoLeft, @NonNull CardView onCamRightContainer,
      @NonNull RelativeLayout onCamRootLayout,
      @NonNull LinearLayoutCompat onCamStartContainer, @NonNull AppCompatImageView reportOnCamUser,
      @NonNull BaseTextView skipUserBtn, @NonNull AppCompatImageView startLeftIcon,
      @NonNull BaseButton startOnCamBtn, @NonNull AppCompatImageView startRightIcon,
      @NonNull View timeBar, @NonNull FrameLayout timeBarContainer, @NonNull BaseTextView userName,
      @NonNull BaseTextView userOnlineStatus) {
    this.rootView = rootView;
    this.backToStartBtn = backToStartBtn;
    this.cameraSurface = cameraSurface;
    this.coinsAmount = coinsAmount;
    this.enableNotificationBtn = enableNotificationBtn;
    this.enableNotificationDesc = enableNotificationDesc;
    this.likeStatus = likeStatus;
    this.onCamBackAvatar = onCamBackAvatar;
    this.onCamBottomView = onCamBottomView;
    this.onCamContainer = onCamContainer;
    this.onCamLeftContainer = onCamLeftContainer;
    this.onCamLoaderProgressCenter = onCamLoaderProgressCenter;
    this.onCamLoaderProgressLeft = onCamLoaderProgressLeft;
    this.onCamLoadingHeart = onCamLoadingHeart;
    this.onCamLoadingStubContainer = onCamLoadingStubContainer;
    this.onCamMatchHeart = onCamMatchHeart;
    this.onCamMatchHeartAnimLeft = onCamMatchHeartAnimLeft;
    this.onCamMatchHeartAnimRight = onCamMatchHeartAnimRight;
    this.onCamPhotoLeft = onCamPhotoLeft;
    this.onCamRightContainer = onCamRightContainer;
    this.onCamRootLayout = onCamRootLayout;
    this.onCamStartContainer = onCamStartContainer;
    this.reportOnCamUser = reportOnCamUser;
    this.skipUserBtn = skipUserBtn;
    this.startLeftIcon = startLeftIcon;
    this.startOnCamBtn = startOnCamBtn;
    this.startRightIcon = startRightIcon;
    this.timeBar = timeBar;
    this.timeBarContainer = timeBarContainer;
    this.userName = userName;
    this.userOnlineStatus = userOnlineStatus;
  }

  /**
   * The covariant RelativeLayout return type lets callers use RelativeLayout methods on the root
   * without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates against parent without attaching it, then attaches by hand only when attachToParent
   * is true. parent must be non-null in that case, because addView is called on it. The result
   * goes through bind, so a layout that lacks any required id fails here with the same exception.
   */
  @NonNull
  public static FragmentOnCamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent supply the root's LayoutParams. It also
    // makes inflate return the layout's own root rather than parent, which is what bind must
    // receive.
    View root = inflater.inflate(R.layout.fragment_on_cam, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup either succeeds or breaks out of the labelled block, skipping the rest, and the
   * constructor is reached only when all are found. Example: if every id up to user_name is
   * present but user_online_status is not, id becomes R.id.user_online_status, that lookup returns
   * null, and the thrown message ends with its resource name. rootView must also be a
   * RelativeLayout, or the cast near the end throws ClassCastException.
   */
  @NonNull
  public static FragmentOnCamBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so the error names the one that is missing.
    int id;
    // The labelled block gives every failed lookup one exit: break jumps past the return to the
    // error code below, so that code runs only on failure.
    missingId: {
      id = R.id.back_to_start_btn;
      // findChildViewById searches within rootView and returns null rather than throwing when the
      // id is absent. Its generic result is cast to the declared type, so a view of another class
      // under this id fails with ClassCastException, not with the missing-view error.
      AppCompatImageView backToStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (backToStartBtn == null) {
        break missingId;
      }

      id = R.id.camera_surface;
      PreviewView cameraSurface = ViewBindings.findChildViewById(rootView, id);
      if (cameraSurface == null) {
        break missingId;
      }

      id = R.id.coins_amount;
      BaseTextView coinsAmount = ViewBindings.findChildViewById(rootView, id);
      if (coinsAmount == null) {
        break missingId;
      }

      id = R.id.enable_notification_btn;
      BaseButton enableNotificationBtn = ViewBindings.findChildViewById(rootView, id);
      if (enableNotificationBtn == null) {
        break missingId;
      }

      id = R.id.enable_notification_desc;
      BaseTextView enableNotificationDesc = ViewBindings.findChildViewById(rootView, id);
      if (enableNotificationDesc == null) {
        break missingId;
      }

      id = R.id.like_status;
      BaseTextView likeStatus = ViewBindings.findChildViewById(rootView, id);
      if (likeStatus == null) {
        break missingId;
      }

      id = R.id.on_cam_back_avatar;
      AppCompatImageView onCamBackAvatar = ViewBindings.findChildViewById(rootView, id);
      if (onCamBackAvatar == null) {
        break missingId;
      }

      id = R.id.on_cam_bottom_view;
      FrameLayout onCamBottomView = ViewBindings.findChildViewById(rootView, id);
      if (onCamBottomView == null) {
        break missingId;
      }

      id = R.id.on_cam_container;
      ConstraintLayout onCamContainer = ViewBindings.findChildViewById(rootView, id);
      if (onCamContainer == null) {
        break missingId;
      }

      id = R.id.on_cam_left_container;
      CardView onCamLeftContainer = ViewBindings.findChildViewById(rootView, id);
      if (onCamLeftContainer == null) {
        break missingId;
      }

      id = R.id.on_cam_loader_progress_center;
      ProgressBar onCamLoaderProgressCenter = ViewBindings.findChildViewById(rootView, id);
      if (onCamLoaderProgressCenter == null) {
        break missingId;
      }

      id = R.id.on_cam_loader_progress_left;
      LinearLayoutCompat onCamLoaderProgressLeft = ViewBindings.findChildViewById(rootView, id);
      if (onCamLoaderProgressLeft == null) {
        break missingId;
      }

      id = R.id.on_cam_loading_heart;
      LottieAnimationView onCamLoadingHeart = ViewBindings.findChildViewById(rootView, id);
      if (onCamLoadingHeart == null) {
        break missingId;
      }

      id = R.id.on_cam_loading_stub_container;
      RelativeLayout onCamLoadingStubContainer = ViewBindings.findChildViewById(rootView, id);
      if (onCamLoadingStubContainer == null) {
        break missingId;
      }

      id = R.id.on_cam_match_heart;
      AppCompatImageView onCamMatchHeart = ViewBindings.findChildViewById(rootView, id);
      if (onCamMatchHeart == null) {
        break missingId;
      }

      id = R.id.on_cam_match_heart_anim_left;
      LottieAnimationView onCamMatchHeartAnimLeft = ViewBindings.findChildViewById(rootView, id);
      if (onCamMatchHeartAnimLeft == null) {
        break missingId;
      }

      id = R.id.on_cam_match_heart_anim_right;
      LottieAnimationView onCamMatchHeartAnimRight = ViewBindings.findChildViewById(rootView, id);
      if (onCamMatchHeartAnimRight == null) {
        break missingId;
      }

      id = R.id.on_cam_photo_left;
      AppCompatImageView onCamPhotoLeft = ViewBindings.findChildViewById(rootView, id);
      if (onCamPhotoLeft == null) {
        break missingId;
      }

      id = R.id.on_cam_right_container;
      CardView onCamRightContainer = ViewBindings.findChildViewById(rootView, id);
      if (onCamRightContainer == null) {
        break missingId;
      }

      // No lookup and no change to id here. A failing cast throws ClassCastException instead of
      // the missing-view message.
      RelativeLayout onCamRootLayout = (RelativeLayout) rootView;

      id = R.id.on_cam_start_container;
      LinearLayoutCompat onCamStartContainer = ViewBindings.findChildViewById(rootView, id);
      if (onCamStartContainer == null) {
        break missingId;
      }

      id = R.id.report_on_cam_user;
      AppCompatImageView reportOnCamUser = ViewBindings.findChildViewById(rootView, id);
      if (reportOnCamUser == null) {
        break missingId;
      }

      id = R.id.skip_user_btn;
      BaseTextView skipUserBtn = ViewBindings.findChildViewById(rootView, id);
      if (skipUserBtn == null) {
        break missingId;
      }

      id = R.id.start_left_icon;
      AppCompatImageView startLeftIcon = ViewBindings.findChildViewById(rootView, id);
      if (startLeftIcon == null) {
        break missingId;
      }

      id = R.id.start_on_cam_btn;
      BaseButton startOnCamBtn = ViewBindings.findChildViewById(rootView, id);
      if (startOnCamBtn == null) {
        break missingId;
      }

      id = R.id.start_right_icon;
      AppCompatImageView startRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (startRightIcon == null) {
        break missingId;
      }

      id = R.id.time_bar;
      View timeBar = ViewBindings.findChildViewById(rootView, id);
      if (timeBar == null) {
        break missingId;
      }

      id = R.id.time_bar_container;
      FrameLayout timeBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (timeBarContainer == null) {
        break missingId;
      }

      id = R.id.user_name;
      BaseTextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_online_status;
      BaseTextView userOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (userOnlineStatus == null) {
        break missingId;
      }

      // The root is passed twice, first as rootView behind getRoot and again as onCamRootLayout;
      // the arguments follow the constructor's parameter order.
      return new FragmentOnCamBinding((RelativeLayout) rootView, backToStartBtn, cameraSurface,
          coinsAmount, enableNotificationBtn, enableNotificationDesc, likeStatus, onCamBackAvatar,
          onCamBottomView, onCamContainer, onCamLeftContainer, onCamLoaderProgressCenter,
          onCamLoaderProgressLeft, onCamLoadingHeart, onCamLoadingStubContainer, onCamMatchHeart,
          onCamMatchHeartAnimLeft, onCamMatchHeartAnimRight, onCamPhotoLeft, onCamRightContainer,
          onCamRootLayout, onCamStartContainer, reportOnCamUser, skipUserBtn, startLeftIcon,
          startOnCamBtn, startRightIcon, timeBar, timeBarContainer, userName, userOnlineStatus);
    }
    // Reached only after a break. getResourceName turns the numeric id into its package:type/name
    // form so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown rather than null returned, since callers receive a @NonNull binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
