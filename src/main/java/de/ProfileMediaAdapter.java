/*
 * Displays a profile as a vertical list whose position 0 is a header row and whose other positions
 * are photo and video cells taken from the collection given to updateItems. updateItems puts a
 * placeholder item in front so the header keeps index 0, diffs the old list against the new one
 * with MatchDiffCallback and dispatches the changes. getItemViewType picks the header kind from
 * whether the user is an OtherUser, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills each row from the item or from the shared user field and wires clicks to
 * private handlers, which forward the action to the MatchActionViewModel or the BillingViewModel,
 * some logging an analytics event first.
 */
package de;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.backend.image.ImageLoaderHelper;
import com.dalsavel.data.Photo;
import com.dalsavel.data.user.AbstractUser;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import app.core.RemoteConfigManager;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.ShopAnalytics;

import model.MediaItem;

import java.util.ArrayList;
import java.util.Collection;

import app.match.viewmodel.MatchActionViewModel;
import app.match.viewmodel.MatchDiffCallback;

import com.bumptech.glide.load.engine.GlideException;

import app.billing2.BillingViewModel;

/**
 * Адаптер, показывающий список фото и видео профиля
 */
public class ProfileMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Profile being shown; its runtime type decides the header layout, and the own-profile header
     * casts it to User, so any user that is not an OtherUser must be a User.
     */
    private AbstractUser user;
    /**
     * Rows backing the adapter: index 0 is a placeholder that only stands for the header, so media
     * item k of the last updateItems call sits at index k+1.
     */
    private ArrayList<MediaItem> items = new ArrayList();

    /**
     * Листнер для действий на кнопках профиля
     */
    private MatchActionViewModel profileListener;
    /**
     * Receives the shop, subscription and daily-reward requests coming from the own-profile header
     * buttons.
     */
    private BillingViewModel navigator;

    public ProfileMediaAdapter(AbstractUser user, MatchActionViewModel profileListener, BillingViewModel navigator) {
        this.user = user;
        this.profileListener = profileListener;
        this.navigator = navigator;
    }

    /**
     * Posts the media index without the header offset, e.g. the cell at adapter position 3 posts
     * 2, its place in the collection passed to updateItems; the analytics event is logged only
     * when viewing an OtherUser.
     */
    private void onMediaClick(MediaViewHolder holder, View v) {
        if (user instanceof OtherUser) AnalyticsTracker.logEventFrom(AnalyticsEvent.FULLSCR_PHOTO_STRANGER_OPEN, "photo");
        profileListener.postInteger(holder.getAdapterPosition()-1);
    }

    /**
     * Posts 0, the same value a tap on the first media cell posts, and logs the event whatever the
     * user type.
     */
    private void onAvatarClick(View v) {
        profileListener.postInteger(0);
        AnalyticsTracker.logEventFrom(AnalyticsEvent.FULLSCR_PHOTO_STRANGER_OPEN, "avatar");
    }
    /**
     * Both call handlers cast user to OtherUser; they are attached only in the other-user header,
     * which is created only when user is an OtherUser, so the cast holds there.
     */
    private void onChatClick(View v) {
        profileListener.postUser(((OtherUser) user));
    }
    private void onVideoCallClick(View v) {
        profileListener.postUserSelect(((OtherUser) user));
    }
    private void onAddPhotoClick(View v) {
        profileListener.postTrue();
    }
    /**
     * An item count of 1 means only the header placeholder is present, so with no media the avatar
     * tap acts like the add-photo button; otherwise it posts 0 like a tap on the first media cell.
     */
    private void onPhotoHeaderClick(View v) {
        if (getItemCount() == 1) profileListener.postTrue();
        else profileListener.postInteger(0);
    }
    private void onBuyCoinsClick(View v) {
        ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_OPEN, "my_profile", ShopAnalytics.shopType, null);
        navigator.postInsufficientBalance("my_profile");
    }
    /**
     * active is the star status captured when the header was bound; when it was true the tap does
     * nothing.
     */
    private void onSubscribeClick(boolean active, View v) {
        if (active) return;
        navigator.postSubscriptionOpen("my_profile");
    }
    private void onDailyRewardClick(View v) {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.DAILY_REWARD_OPEN, "my_profile");
        navigator.postSubscriptionResult("my_profile", true);
    }

    /**
     * Обновляет список всех фото пользователя
     * @return количество переданных фото
     */
    public int updateItems(Collection<? extends MediaItem> items) {
        // A fresh list is built instead of changing the current one, because DiffUtil needs both
        // the old and the new list intact while it computes; the field is swapped before
        // dispatchUpdatesTo so the binds it triggers read the new rows.
        synchronized (this.items) {
            ArrayList<MediaItem> newItems = new ArrayList<>();
            newItems.add(new Photo()); //чтобы хэдер обновить
            newItems.addAll(items);
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MatchDiffCallback(this.items, newItems));
            this.items = newItems;
            diffResult.dispatchUpdatesTo( this);
        }
        // items here is the parameter, not the field, so the count excludes the header
        // placeholder: passing 4 media returns 4 while getItemCount becomes 5.
        return items.size();
    }

    public MediaItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the other-user header, 1 the own-profile header and 2 every media cell;
        // onCreateViewHolder relies on these exact values.
        return position == 0 ? user instanceof OtherUser ? 0 : 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MediaViewHolder) {
            MediaViewHolder vh = (MediaViewHolder) viewHolder;
            MediaItem item = getItem(position);
            if (item != null) {
                String imageUrl = item.getImageUrl();
                ImageLoaderHelper.getInstance().loadImage(imageUrl, vh.preview, 0, true, 0, null, null, 5);
                vh.preview.setOnClickListener(v -> onMediaClick(vh, v));
                // Attachment type 1 gets the photo icon; any other value gets the video icon.
                vh.typeIcon.setImageResource(item.getAttachmentType() == 1 ? R.drawable.ic_profile_media_photo : R.drawable.ic_profile_media_video);
            }
        } else if (viewHolder instanceof OtherUserHeaderViewHolder) {
            OtherUserHeaderViewHolder vh = (OtherUserHeaderViewHolder) viewHolder;
            // An empty or null small avatar URL falls back to a placeholder chosen by sexId, where
            // any value other than "M", null included, gives the female drawable.
            if (!TextUtils.isEmpty(user.getSmallAvatarUrl())) {
                Glide.with(vh.avatar.getContext())
                        .load(user.getSmallAvatarUrl())
                        .transform(new CircleCrop())
                        .into(vh.avatar);
            } else {
                vh.avatar.setImageResource(!"M".equals(user.sexId) ? R.drawable.ic_female_profile_no_photo : R.drawable.ic_male_profile_no_photo);
            }
            vh.avatar.setOnClickListener(v -> onAvatarClick(v));
            // Age is appended only from 18 up, e.g. age 25 gives userName followed by ", 25" while
            // age 0 leaves userName alone.
            vh.name.setText(user.userName + (user.age >= 18 ? ", " + user.age : ""));
            // The shadow animation on the video-call button is loaded again and restarted on every
            // bind.
            Animation anim = AnimationUtils.loadAnimation(vh.videoCallAnimation.getContext(), R.anim.video_call_btn_shadow_anim);
            vh.videoCallAnimation.startAnimation(anim);
            vh.chatButton.setOnClickListener(v -> onChatClick(v));
            vh.videoCallButton.setOnClickListener(v -> onVideoCallClick(v));
        } else if (viewHolder instanceof UserHeaderViewHolder) {
            UserHeaderViewHolder vh = (UserHeaderViewHolder) viewHolder;
            // The spinner starts hidden on each bind so a recycled header does not keep the state
            // of an earlier load.
            vh.photoLoaderProgress.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(user.getSmallAvatarUrl())) {
                // A new main-thread Handler per bind makes the spinner appear only if the avatar
                // has not finished loading within 1500 ms; the Glide listener clears this
                // handler's pending callbacks when loading ends, so loads that finish sooner never
                // show it.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> showLoader(vh), 1500);

                Glide.with(vh.avatar.getContext())
                        .load(user.getSmallAvatarUrl())
                        .transform(new CircleCrop())
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                handler.removeCallbacksAndMessages(null);
                                ChocoApplication.mainHandler.post(() -> hideLoader(vh));
                                // Returning true tells Glide the failure is handled, so the
                                // target's own failure handling is skipped.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                handler.removeCallbacksAndMessages(null);
                                ChocoApplication.mainHandler.post(() -> hideLoaderDelayed(vh));
                                // Returning false lets Glide still deliver the drawable to the
                                // avatar view.
                                return false;
                            }
                        })
                        .into(vh.avatar);
            } else {
                vh.avatar.setImageResource(!"M".equals(user.sexId) ? R.drawable.ic_female_profile_no_photo : R.drawable.ic_male_profile_no_photo);
            }
            vh.name.setText(user.userName + (user.age >= 18 ? ", " + user.age : ""));
            // This branch is reached only for a user that is not an OtherUser, and the cast
            // requires that user to be a User.
            User myself = (User) user;
            vh.buyCoinsButton.setText(String.valueOf(myself.balance));
            vh.addPhotoButton.setOnClickListener(v -> onAddPhotoClick(v));
            boolean isStarred = user.isStar;
            // A starred user sees the active label, a dimmed button and no compound drawables; the
            // captured isStarred also turns the subscribe overlay tap into a no-op.
            vh.subscribeButton.setText(isStarred ? R.string.str_settings_subscribe_active : R.string.str_settings_subscribe);
            vh.subscribeButton.setAlpha(isStarred ? 0.6f : 1.0f);
            if (isStarred) vh.subscribeButton.setCompoundDrawables(null, null, null, null);
            vh.avatar.setOnClickListener(v -> onPhotoHeaderClick(v));
            vh.buyCoinsOverlay.setOnClickListener(v -> onBuyCoinsClick(v));
            vh.subscribeOverlay.setOnClickListener(v -> onSubscribeClick(isStarred, v));

            // без ежедневных бонусов прячем их блок и перестраиваем плашку монет
            if (!RemoteConfigManager.isDailyRewardTest()) {
                vh.dailyGroup.setVisibility(View.GONE);
                ((ConstraintLayout.LayoutParams) vh.buyCoinBack.getLayoutParams()).dimensionRatio = "328:156";
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) vh.cupIcon.getLayoutParams();
                // Clearing bottomToTop before bottomToBottom re-anchors the icon to
                // buy_coin_back.
                lp.bottomToTop = -1;
                lp.bottomToBottom = R.id.buy_coin_back;
            }
            vh.dailyRewardOverlay.setOnClickListener(v -> onDailyRewardClick(v));

            // This block runs after the daily-reward one, so when both apply the aspect ratio ends
            // as 296:50; here the coin icon, not the cup, is anchored to the bottom of
            // buy_coin_back.
            if ("F".equals(user.sexId)) {
                vh.subscribeGroup.setVisibility(View.GONE);
                ((ConstraintLayout.LayoutParams) vh.buyCoinBack.getLayoutParams()).dimensionRatio = "296:50";
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) vh.coinIcon.getLayoutParams();
                // -1 is ConstraintLayout's UNSET value, which drops the bottom-to-top constraint.
                lp.bottomToTop = -1;
                lp.bottomToBottom = R.id.buy_coin_back;
            }
        }
    }

    private static void showLoader(UserHeaderViewHolder vh) {
        vh.photoLoaderProgress.setVisibility(View.VISIBLE);
    }
    private static void hideLoader(UserHeaderViewHolder vh) {
        vh.photoLoaderProgress.setVisibility(View.GONE);
    }
    private static void hideLoaderDelayed(UserHeaderViewHolder vh) {
        vh.photoLoaderProgress.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Maps the types from getItemViewType back to layouts; any type other than 2 or 0 gets the
        // own-profile header.
        if (viewType == 2) {
            View view = vi.inflate(R.layout.view_row_profile_media_item, parent, false);
            return new MediaViewHolder(view);
        } else if (viewType == 0) {
            View view = vi.inflate(R.layout.view_row_profile_media_header_other_user, parent, false);
            return new OtherUserHeaderViewHolder(view);
        } else {
            View view = vi.inflate(R.layout.view_row_profile_media_header_user, parent, false);
            return new UserHeaderViewHolder(view);
        }
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView preview, typeIcon;

        public MediaViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.media_item_preview);
            typeIcon = itemView.findViewById(R.id.media_item_type_icon);
        }
    }

    /**
     * View references are looked up once here so onBindViewHolder does not search the view tree on
     * each bind.
     */
    public class UserHeaderViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView avatar;
        TextView name;
        AppCompatImageButton addPhotoButton;
        TextView buyCoinsButton, subscribeButton;
        View buyCoinsOverlay, subscribeOverlay, dailyRewardOverlay;
        View buyCoinBack;
        ProgressBar photoLoaderProgress;
        Group subscribeGroup, dailyGroup;
        ImageView coinIcon, cupIcon;

        public UserHeaderViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.profile_user_avatar);
            name = itemView.findViewById(R.id.profile_user_name);
            addPhotoButton = itemView.findViewById(R.id.add_photo_btn);
            buyCoinsButton = itemView.findViewById(R.id.buy_coins_btn);
            buyCoinsOverlay = itemView.findViewById(R.id.buy_coins_btn_overlay);
            subscribeButton = itemView.findViewById(R.id.subscribe_btn);
            subscribeOverlay = itemView.findViewById(R.id.subscribe_btn_overlay);
            dailyRewardOverlay = itemView.findViewById(R.id.daily_reward_btn_overlay);
            subscribeGroup = itemView.findViewById(R.id.subscribe_group);
            dailyGroup = itemView.findViewById(R.id.daily_group);
            photoLoaderProgress = itemView.findViewById(R.id.photo_loader_progress);
            buyCoinBack = itemView.findViewById(R.id.buy_coin_back);
            coinIcon = itemView.findViewById(R.id.coin);
            cupIcon = itemView.findViewById(R.id.cup);
        }
    }

    public class OtherUserHeaderViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView avatar;
        TextView name;
        AppCompatImageButton chatButton;
        Button videoCallButton;
        View videoCallAnimation;

        public OtherUserHeaderViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.profile_user_avatar);
            name = itemView.findViewById(R.id.profile_user_name);
            chatButton = itemView.findViewById(R.id.btn_open_chat);
            videoCallButton = itemView.findViewById(R.id.btn_start_video_call);
            videoCallAnimation = itemView.findViewById(R.id.btn_start_video_call_anim);
        }
    }
}
