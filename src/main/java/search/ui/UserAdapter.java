/*
 * Shows other users as RecyclerView rows with name, age, an availability label, two avatars and
 * three tap targets that report to a UserActionListener. The list is swapped through
 * filterAndSetUsers or setUsers, which both diff a copy of the old list against the new one with
 * UserDiffCallback, store the new list and then dispatch the changes, so only changed rows are
 * rebound. Each bind starts two Glide loads: a circle-cropped small avatar and a large avatar. A
 * per-holder main-thread Handler shows the progress bar only when the large load is slow. Click
 * lambdas find the row's position at tap time and fetch the user through getUser.
 */
package search.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.OtherUser;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.GlideException;

import app.chat.adapter.UserDiffCallback;
import userlist.UserActionListener;

import com.video18.dating.R;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Main-looper handler owned by this holder; it only holds the delayed progress-bar task,
         * so clearing it on rebind affects no other row.
         */
        Handler handler;

        ImageView smallAvatar;

        ImageView avatar;

        View videoCallButton;

        View reportButton;

        View likesContainer;

        TextView userAge;

        TextView userName;

        TextView onlineStatus;

        ProgressBar progressBar;

        public ViewHolder(View view) {
            super(view);

            this.userName = (TextView) view.findViewById(R.id.search_user_name);
            this.userAge = (TextView) view.findViewById(R.id.search_user_age);
            this.videoCallButton = view.findViewById(R.id.video_call_btn);
            this.reportButton = view.findViewById(R.id.report_search_user_btn);
            this.smallAvatar = (ImageView) view.findViewById(R.id.search_user_small_avatar);
            this.avatar = (ImageView) view.findViewById(R.id.search_user_avatar);
            this.likesContainer = view.findViewById(R.id.likes_item_container);
            this.onlineStatus = (TextView)view.findViewById(R.id.search_user_online);
            this.progressBar = (ProgressBar)view.findViewById(R.id.photo_loader_progress);
            this.handler =
                new Handler(Looper.getMainLooper());
        }
    }

    private ArrayList<OtherUser> users = new ArrayList<OtherUser>();

    private UserActionListener listener;

    /**
     * A position of -1 means the holder is no longer bound to an adapter item (removed or pending
     * a layout), so the tap is dropped rather than sent for the wrong user.
     */
    private void onVideoCallClick(UserAdapter.ViewHolder viewHolder, View view) {
        int position;

        position = viewHolder.getBindingAdapterPosition();

        if (position != -1) {
            this.listener.onVideoCall(position, this.getUser(position));
        }
    }

    private void onReportClick(UserAdapter.ViewHolder viewHolder, View view) {
        int position;

        position = viewHolder.getBindingAdapterPosition();

        if (position != -1) {
            this.listener.onReport(this.getUser(position));
        }
    }

    private void onItemClick(UserAdapter.ViewHolder viewHolder, View view) {
        int position;

        position = viewHolder.getBindingAdapterPosition();

        if (position != -1) {
            this.listener.onUserSelected(this.getUser(position));
        }
    }

    public UserAdapter(UserActionListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * With replace set the result holds only the new users, otherwise the current users followed
     * by the new ones; blocked users are dropped from both, so an existing user now flagged
     * blocked also leaves the list. The return value counts the incoming users before filtering:
     * with 10 shown and 5 appended of which 2 are blocked, the list becomes 13 and the method
     * returns 5.
     */
    public int filterAndSetUsers(ArrayList<OtherUser> newUsers, boolean replace) {
        ArrayList<OtherUser> filteredUsers;

        ArrayList<OtherUser> temp;
        temp = new ArrayList<>();

        if (!replace) {
            temp = new ArrayList<>(this.users);
        }

        temp.addAll(newUsers);
        filteredUsers = new ArrayList<OtherUser>();
        var iter =
            temp.iterator();
        while (iter.hasNext()) {
            OtherUser user =
                (OtherUser)iter.next();

            if (!user.blocked) {
                filteredUsers.add(user);
            }
        }

        // The old list is copied before the field is replaced, so the diff compares the previous
        // contents with the new ones; the field is set before dispatch so rows rebound by the
        // dispatch read the new list.
        var rst =
                DiffUtil.calculateDiff(
                    new UserDiffCallback(
                        new ArrayList<OtherUser>(this.users), filteredUsers));

        this.users = filteredUsers;
        rst.dispatchUpdatesTo(this);
        return newUsers.size();
    }

    /**
     * Returns null for any position at or past the end, so callers must handle a null user; a
     * negative position other than the guarded -1 still reaches get and throws.
     */
    public OtherUser getUser(int position) {
        OtherUser user = null;
        if (this.users != null) {
            if (position < this.users.size()) {
                user = this.users.get(position);
            }
        }
        return user;
    }

    /**
     * Returns the live list, so changing it directly skips the diff and leaves the RecyclerView
     * unaware.
     */
    public ArrayList<OtherUser> getUsers() {
        return this.users;
    }

    @Override
    public void onBindViewHolder(
        UserAdapter.ViewHolder viewHolder,
        int position) {

        Handler handler;
        ImageView smallAvatar;
        OtherUser user;

        user = this.getUser(position);
        if (user != null) {
            viewHolder.userName.setText(user.userName);
            // The age is prefixed with ", " so it reads as a continuation of the name, for example
            // "Anna" then ", 25".
            viewHolder.userAge.setText(((", " + user.age)));
            Drawable res = ResourcesCompat.getDrawable(
                    viewHolder.onlineStatus.getResources(), R.drawable.ic_green_point, null);
            // setCompoundDrawables draws nothing for a drawable without bounds, so an 18 by 18
            // pixel box is set here.
            res.setBounds(0, 0, 18, 18);
            viewHolder.onlineStatus.setCompoundDrawables(res, null, null, null);
            viewHolder.onlineStatus.setCompoundDrawablePadding(ChocoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.very_tiny_margin));
            viewHolder.onlineStatus.setText(R.string.str_chats_available);
            final String smallAvatarURL;

            smallAvatar =
                    viewHolder.smallAvatar;
            // An empty or null URL becomes "", otherwise "@" is swapped for "150sq", so
            // "host/a@.jpg" turns into "host/a150sq.jpg".
            smallAvatarURL = (TextUtils.isEmpty(user.avatarUrl))?"":user.avatarUrl.replace("@", "150sq");

            ((RequestBuilder)Glide.with(smallAvatar.getContext()).load(smallAvatarURL).transform(new CircleCrop())).listener(new RequestListener<Drawable>(){

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    ImageView imageView =
                            viewHolder.smallAvatar;
                    // Any sexId other than "M", null included, gets the female placeholder;
                    // returning true marks the failure as handled so Glide leaves this image
                    // alone.
                    imageView.setImageResource("M".equals(user.sexId)?R.drawable.ic_male_profile_no_photo:R.drawable.ic_female_profile_no_photo);
                    return true;
                }
            }).into(smallAvatar);

            handler =
                    viewHolder.handler;
            // A reused holder may still have the previous row's delayed loader task pending;
            // clearing it and hiding the bar stops an old timer from showing the loader over this
            // row.
            handler.removeCallbacksAndMessages(null);

            ProgressBar pb
                    = viewHolder.progressBar;
            pb.setVisibility(View.GONE);

            handler =
                    viewHolder.handler;
            // show the loader only if the large photo takes a while
            handler.postDelayed(() -> viewHolder.progressBar.setVisibility(View.VISIBLE), 1500l);

            final ImageView avatar =
                    viewHolder.avatar;
            // "@" becomes "1024". Like the small avatar, an empty or null avatar becomes "".
            final String largeAvatarURL
                    = (TextUtils.isEmpty(user.avatarUrl))?"":user.avatarUrl.replace("@", "1024");

            Glide.with(avatar.getContext()).load(largeAvatarURL).listener(new RequestListener<Drawable>(){

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Cancels the pending loader task so it cannot fire after the image has
                    // arrived; returning false lets Glide put the drawable into the view itself.
                    viewHolder.handler.removeCallbacksAndMessages(null);
                    ChocoApplication.mainHandler.post(() -> viewHolder.progressBar.setVisibility(View.GONE));
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    viewHolder.handler.removeCallbacksAndMessages(null);
                    ChocoApplication.mainHandler.post(() -> viewHolder.progressBar.setVisibility(View.GONE));
                    ImageView imageView =
                            viewHolder.avatar;
                    imageView.setImageResource("M".equals(user.sexId)?R.drawable.ic_calling_stub_man:R.drawable.ic_calling_stub_woman);
                    // fall back to the small avatar
                    ChocoApplication.mainHandler.post(() -> {
                        ImageView avatarView = viewHolder.avatar;
                        ((RequestBuilder)Glide.with(avatarView.getContext()).load(smallAvatarURL).transform(new CircleCrop())).into(avatarView);
                    });
                    return true;
                }
            }).into(avatar);

            // Listeners are reset on every bind so each lambda holds this holder, and the position
            // is read only when the tap happens.
            viewHolder.videoCallButton.setOnClickListener(view -> onVideoCallClick(viewHolder, view));

            viewHolder.reportButton.setOnClickListener(view -> onReportClick(viewHolder, view));

            viewHolder.likesContainer.setOnClickListener(view -> onItemClick(viewHolder, view));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup root, int
    viewType) {
        // The row is inflated with the application's inflater and not attached to root, because
        // the RecyclerView attaches it itself.
        LayoutInflater layoutInflater = (LayoutInflater)
                ChocoApplication.getInstance().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater
                .inflate(R.layout.view_row_search_list, root, false);
        return new UserAdapter.ViewHolder(view);
    }

    /**
     * Unlike filterAndSetUsers this keeps blocked users and stores the caller's list itself, so
     * later changes to that list bypass the diff.
     */
    public void setUsers(ArrayList<OtherUser> newUsers) {
        UserDiffCallback diffCallback
                = new UserDiffCallback(new ArrayList<OtherUser>(this.users), newUsers);
        var rst =
                DiffUtil.calculateDiff(diffCallback);
        this.users = newUsers;
        rst.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return this.users != null?this.users.size():0;
    }

    @Override
    public long getItemId(int n) {
        // The user's uid serves as the item id.
        return this.users.get(n).uid;
    }
}
