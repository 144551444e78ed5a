/*
 * Turns a list of coin packs into card cells for a RecyclerView grid: setItems replaces the list,
 * getItemViewType picks a cell kind for each pack, onCreateViewHolder builds each card in code,
 * and onBindViewHolder fills it and routes taps to the listener. The column count set by
 * setColumnCount sizes the cells, so it has to be set before cells are created. Each card is one
 * centered vertical column holding an icon and several text lines.
 */
package adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.offers.OnPackSelectedListener;
import model.CoinPack;

// Grid of coin packs in the coin store; a tap hands the pack to the listener
public class CoinStoreAdapter extends RecyclerView.Adapter<CoinStoreAdapter.PackHolder> {

    // a regular pack, a pack whose product is still loading, the promoted pack across the row
    public static final int TYPE_PACK = 1;
    public static final int TYPE_PLACEHOLDER = 2;
    public static final int TYPE_PROMO = 3;

    private final OnPackSelectedListener listener;
    private final List<CoinPack> items = new ArrayList<>();
    /**
     * Defaults to 2 until setColumnCount is called; it is read only when a cell is created, so
     * holders made earlier keep their old height.
     */
    private int columnCount = 2;

    public CoinStoreAdapter(OnPackSelectedListener listener) {
        this.listener = listener;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Copies the packs into the adapter's own list, so later changes to the caller's list are not
     * seen until setItems is called again; the whole grid is then redrawn.
     */
    public void setItems(List<CoinPack> packs) {
        items.clear();
        items.addAll(packs);
        notifyDataSetChanged();
    }

    public CoinPack getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        CoinPack pack = items.get(position);
        // A pack without product details counts as still loading, and this is checked first, so
        // even the first pack shows as a placeholder until its details arrive.
        if (pack.productDetails == null) {
            return TYPE_PLACEHOLDER;
        }
        // Only position 0 can be a promo; a super deal or timed pack further down the list is
        // drawn as a regular cell.
        if (position == 0 && (pack.isSuperDeal || pack.showTimer)) {
            return TYPE_PROMO;
        }
        return TYPE_PACK;
    }

    @Override
    public PackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);

        CardView card = new CardView(context);
        card.setRadius(8 * density);
        card.setUseCompatPadding(true);
        // cells are about as tall as they are wide
        int width = parent.getMeasuredWidth() / Math.max(1, columnCount);
        // Math.max guards against a column count of 0. Example: a 720 px wide parent with 2
        // columns gives 360 px tall cells. Promo cells, and any cell made before the parent is
        // measured (width 0), wrap their content instead.
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                width > 0 && viewType != TYPE_PROMO ? width : ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(pad, pad, pad, pad);
        card.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        PackHolder holder = new PackHolder(card);
        holder.label = addText(column, 12);
        holder.icon = new ImageView(context);
        column.addView(holder.icon, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
        holder.coins = addText(column, 18);
        holder.price = addText(column, 14);
        holder.priceBeforeDiscount = addText(column, 12);
        // The strike-through flag is ORed into the existing paint flags, so the other flags stay
        // set.
        holder.priceBeforeDiscount.setPaintFlags(holder.priceBeforeDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.description = addText(column, 12);
        holder.timer = addText(column, 12);
        return holder;
    }

    private static TextView addText(LinearLayout parent, int sizeSp) {
        TextView text = new TextView(parent.getContext());
        text.setTextSize(sizeSp);
        text.setGravity(Gravity.CENTER);
        parent.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    @Override
    public void onBindViewHolder(PackHolder holder, int position) {
        CoinPack pack = items.get(position);
        setText(holder.label, pack.label);
        // An icon id of 0 hides the icon with INVISIBLE, which keeps its 40 dp space in the
        // column.
        if (pack.iconRes != 0) {
            holder.icon.setImageResource(pack.iconRes);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }
        // Zero or negative coin counts become null, and setText then hides the line.
        setText(holder.coins, pack.coins > 0 ? String.valueOf(pack.coins) : null);
        setText(holder.price, pack.price);
        setText(holder.priceBeforeDiscount, pack.priceBeforeDiscount);
        setText(holder.description, pack.description);
        // The timer line shows only for timed or super deal packs, the same flags that turn the
        // first pack into a promo.
        setText(holder.timer, pack.showTimer || pack.isSuperDeal ? pack.timerText : null);
        // The click listener is set again on every bind, so a recycled card reports the pack it
        // now shows.
        holder.itemView.setOnClickListener(v -> listener.onPackSelected(pack));
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view with GONE so it takes no space; a recycled view that
        // gets text again becomes visible.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public static class PackHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView icon;
        TextView coins;
        TextView price;
        TextView priceBeforeDiscount;
        TextView description;
        TextView timer;

        PackHolder(View itemView) {
            super(itemView);
        }
    }
}
