package emoji;

// One gift of the gifts dictionary: its id, its price in coins and its pictures
public class EmojiItem {

    /**
     * Also the key in EmojiRegistry.items.
     */
    public String id;
    /**
     * Stays 0 when the server sends no price.
     */
    public int price;
    // picture shown in the gift list and the gift animation
    public int imageRes;
    // small picture shown in a chat message
    public int iconRes;
}
