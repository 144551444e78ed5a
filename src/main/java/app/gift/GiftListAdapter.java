/*
 * Shows gift items in a RecyclerView, one row per EmojiItem with its image and price, and reports
 * a tapped gift to the GiftSelectionListener given to the constructor. Each bind installs a click
 * handler that captures that row's item, so a tap forwards exactly the gift the row shows.
 */
package app.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video18.dating.R;

import listener.GiftSelectionListener;
import emoji.EmojiItem;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.GiftViewHolder> {
    /**
     * Kept as passed, not copied; its size and order define the rows.
     */
    private List<EmojiItem> gifts;
    private GiftSelectionListener listener;

    public GiftListAdapter(ArrayList<EmojiItem> gifts, GiftSelectionListener listener) {
        this.gifts = gifts;
        this.listener = listener;
    }

    private void onGiftClicked(EmojiItem emojiItem, View view) {
        this.listener.onGiftSelected(emojiItem);
    }

    @Override
    public void onBindViewHolder(GiftViewHolder giftViewHolder, int position) {
        // The position indexes the list directly, so position 0 binds the first gift.
        EmojiItem emojiItem = this.gifts.get(position);
        giftViewHolder.image.setImageResource(emojiItem.imageRes);
        // String.valueOf adds no formatting, so a price of 50 shows as "50". The click handler set
        // next goes on the image's parent view, not on itemRoot, and is replaced on every bind so
        // a recycled row never reports the gift it showed before.
        giftViewHolder.price.setText(String.valueOf(emojiItem.price));
        ((View) giftViewHolder.image.getParent()).setOnClickListener(view -> onGiftClicked(emojiItem, view));
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new GiftViewHolder(((LayoutInflater) viewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.view_gift_list_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.gifts.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it follows the slot and not the gift in it.
        return (long) position;
    }

    /**
     * Holds the views looked up once per inflated row, so binding does not search the layout
     * again.
     */
    public class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View itemRoot;
        ImageView image;
        TextView price;

        public GiftViewHolder(View view) {
            super(view);
            this.itemRoot = view.findViewById(R.id.gift_item_root);
            this.image = (ImageView) view.findViewById(R.id.gift_image);
            this.price = (TextView) view.findViewById(R.id.gift_price);
        }

        public void onClick(View view) {
        }
    }
}
