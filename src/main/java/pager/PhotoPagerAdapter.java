package pager;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.viewpager.widget.PagerAdapter;

import com.dalsavel.backend.image.ImageLoaderHelper;
import com.dalsavel.data.Video;

import java.util.ArrayList;

import model.MediaItem;

/**
 * Pages of the full-screen media viewer: a photo, or a video preview whose video plays while its
 * page is the active one. ownerMode is 0 for the user's own media and 1 for another user's.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final int ownerMode;
    /**
     * The given list is kept, not copied, so callers must call notifyDataSetChanged after changing
     * it.
     */
    private ArrayList<MediaItem> items = new ArrayList<>();
    /**
     * Pages currently attached to the pager, found again by their position tag.
     */
    private final ArrayList<View> pages = new ArrayList<>();
    /**
     * At most one player, belonging to the active page.
     */
    private ExoPlayer player;
    /**
     * -1 means no page is active, so no video starts until setActivePosition is called.
     */
    private int activePosition = -1;

    public PhotoPagerAdapter(int ownerMode) {
        this.ownerMode = ownerMode;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    public MediaItem getItemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Pages are rebuilt on every notifyDataSetChanged, since items can be deleted or reordered.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MediaItem item = items.get(position);
        FrameLayout page = new FrameLayout(container.getContext());
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A video shows its preview until its page becomes active
        String url = item instanceof Video ? item.getPreviewUrl() : item.getImageUrl();
        ImageLoaderHelper.getInstance().loadImage(url, image, 0, true, 0, null, null, 5);
        // The position tag lets setActivePosition find this page later.
        page.setTag(position);
        container.addView(page);
        pages.add(page);
        // A page built after it was made active starts its video here, for example page 0 when the
        // pager lays out after setActivePosition(0).
        if (position == activePosition) {
            startVideo(page, item);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        // Leaving the active page releases its player. activePosition is kept, so the video starts
        // again if that page is rebuilt.
        if (position == activePosition) {
            releasePlayer();
        }
        pages.remove(page);
        container.removeView(page);
    }

    /**
     * Makes the page at position the active one: a video there starts playing, and the video of
     * the previous active page stops.
     */
    public void setActivePosition(int position) {
        // Releasing first keeps a single player alive, and the previous page falls back to its
        // preview.
        releasePlayer();
        activePosition = position;
        MediaItem item = getItemAt(position);
        // An out-of-range position still stops the old video.
        if (item == null) {
            return;
        }
        for (View page : pages) {
            if (Integer.valueOf(position).equals(page.getTag())) {
                startVideo(page, item);
            }
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    private void startVideo(View page, MediaItem item) {
        // Photos, and videos without a stream, keep showing only their preview.
        if (!(item instanceof Video) || ((Video) item).streamUrl == null) {
            return;
        }
        try {
            // The video view is added after the image, so it covers the preview while it plays.
            PlayerView videoView = new PlayerView(page.getContext());
            videoView.setUseController(false);
            ((FrameLayout) page).addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            player = new ExoPlayer.Builder(page.getContext()).build();
            player.setMediaItem(androidx.media3.common.MediaItem.fromUri(Uri.parse(((Video) item).streamUrl)));
            // Loops until the player is released.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            videoView.setPlayer(player);
            player.prepare();
            player.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releasePlayer() {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        // The player view is the last child of the active page; the preview stays under it
        for (View page : pages) {
            ViewGroup group = (ViewGroup) page;
            // A page without a player has only its image, so it is left alone.
            if (group.getChildCount() > 1) {
                group.removeViewAt(group.getChildCount() - 1);
            }
        }
    }
}
