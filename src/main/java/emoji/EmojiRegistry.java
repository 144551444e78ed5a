/*
 * Parses the server's gift list into a map keyed by id and gives each gift a local drawable. It
 * publishes the result through volatile static fields. A new map is built in full and then swapped
 * in, so readers see either the old map or the whole new one.
 */
package emoji;

import com.dalsavel.app.ChocoApplication;
import com.video18.dating.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

// The gifts dictionary (get-gifts), by gift id in the server's order
public class EmojiRegistry {

    /**
     * Written after items is replaced, so a reader that sees true also sees the new map.
     */
    public static volatile boolean loaded;
    public static volatile Map<String, EmojiItem> items = Collections.emptyMap();

    // Reads {"gifts": [{"id": "videoline/cat", "price": 10}, ...]}
    public static void loadFromJson(JSONObject json) {
        // Null input or a missing gifts array leaves the previous map and flag as they were.
        if (json == null) {
            return;
        }
        JSONArray gifts = json.optJSONArray("gifts");
        if (gifts == null) {
            return;
        }
        Map<String, EmojiItem> map = new LinkedHashMap<>();
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject gift = gifts.optJSONObject(i);
            // Entries that are not objects or have an empty id are skipped. A repeated id replaces
            // the earlier item but keeps the first position in the LinkedHashMap.
            if (gift == null || gift.optString("id").isEmpty()) {
                continue;
            }
            EmojiItem item = new EmojiItem();
            item.id = gift.optString("id");
            // A missing price becomes 0.
            item.price = gift.optInt("price");
            item.imageRes = pictureOf(item.id);
            item.iconRes = item.imageRes;
            map.put(item.id, item);
        }
        items = Collections.unmodifiableMap(map);
        loaded = true;
    }

    // The pictures are local: drawable gift_<last part of the id>, else the plain gift picture
    private static int pictureOf(String id) {
        // Uses the text after the last slash, lowercased, with other characters turned into
        // underscores. For example, "videoline/cat" gives "gift_cat" and "x/Big-Cat" gives
        // "gift_big_cat". An id with no slash is used whole.
        String name = "gift_" + id.substring(id.lastIndexOf('/') + 1).toLowerCase().replaceAll("[^a-z0-9_]", "_");
        ChocoApplication app = ChocoApplication.getInstance();
        // getIdentifier returns 0 when no drawable has that name. When no application instance
        // exists, 0 is used as well, which selects the fallback picture.
        int res = app == null ? 0 : app.getResources().getIdentifier(name, "drawable", app.getPackageName());
        return res != 0 ? res : R.drawable.i_1_gift;
    }
}
