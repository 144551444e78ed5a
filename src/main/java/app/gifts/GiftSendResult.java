package app.gifts;

import emoji.EmojiItem;

// Outcome of sending one gift: the gift and the server's error text (null when the gift went through)
public class GiftSendResult {

    public final EmojiItem gift;
    /**
     * Readers tell success from failure by testing this against null only.
     */
    public final String error;

    public GiftSendResult(EmojiItem gift, String error) {
        this.gift = gift;
        this.error = error;
    }
}
