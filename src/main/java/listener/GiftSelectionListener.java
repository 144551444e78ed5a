package listener;

import emoji.EmojiItem;

// A gift was tapped in the gift list
public interface GiftSelectionListener {

    /**
     * Called with the tapped gift, whose price is in coins.
     */
    void onGiftSelected(EmojiItem gift);
}
