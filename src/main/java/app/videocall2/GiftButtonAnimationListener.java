package app.videocall2;

import android.view.animation.Animation;

// Lets the gift button of the call screen rest once its wiggle has played
class GiftButtonAnimationListener implements Animation.AnimationListener {

    private final VideoCallActiveFragment fragment;

    GiftButtonAnimationListener(VideoCallActiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The wiggle can end after the view is gone, and then binding is null and there is nothing
        // to clear.
        if (fragment.binding != null) {
            fragment.binding.giftButton.clearAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
