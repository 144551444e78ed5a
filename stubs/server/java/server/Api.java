// Replacement of the app's backend: every endpoint the app calls, each reply computed from the
// request and the in-memory state. Replies are {err_code, msg, data} on HTTP 200.
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns each parsed request into a reply map. handle resolves the session to an account, answers
 * the endpoints that need no login, then checks the account and routes the rest to one method per
 * endpoint. All state lives in the Model.State taken from the backend, and the methods read and
 * change it directly. Notifications are appended to per-account lists in st.events. A video call
 * ties together three things: a Model.Call keyed by its channel name, the channel's member set in
 * st.channels, and a videocall message in the chat.
 */
final class Api {

    /**
     * One request for handle. The caller sets the input fields. handle fills me from the session,
     * and authorize writes a newly issued session token into setSession; nothing here reads
     * setSession back.
     */
    static final class Req {
        String endpoint;
        Map<String, Object> params;
        /**
         * Session token looked up in st.sessions. When it is missing or unknown, handle falls back
         * to the parameter "s", which appConfig puts into the upload URLs.
         */
        String session;
        String setSession;
        byte[] body;
        String contentType;
        /**
         * Copied onto uploaded media as Media.secure; upload is the only place that reads it.
         */
        boolean secure;
        Model.Account me;
    }

    /**
     * Prices in credits. updateChannel and purchaseMinute debit MINUTE_PRICE for every 60 prepaid
     * seconds of a call. appConfig lists every price, and billCreatePurchase uses them for orders.
     */
    static final int MINUTE_PRICE = 30;
    static final int REMAINDER_MINUTE_PRICE = 30;
    static final int ROULETTE_PRICE = 9;
    static final int CONNECT_PRICE = 10;
    /**
     * Credits added by applyReward, at most once per epoch day.
     */
    static final int DAILY_REWARD = 10;
    /**
     * Rows of {id, price, display name}. giftPrice casts index 1 to Integer, so prices must stay
     * int literals.
     */
    static final Object[][] GIFTS = {
            {"videoline/cat", 10, "Cat"}, {"videoline/flower", 20, "Flower"},
            {"videoline/snikers", 30, "Snickers"}, {"videoline/heart", 5, "Heart"}};

    /**
     * ISO writes UTC with a numeric offset, e.g. epoch 0 becomes "1970-01-01T00:00:00+0000". DT
     * uses the host's default zone and has no offset.
     */
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter DT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
    /**
     * Source for token(), which makes session tokens, account secrets, poll keys and channel-name
     * suffixes.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final FakeBackend fb;
    private final Model.State st;
    /**
     * Volatile, so a flag switched on another thread is seen by the next request without locking.
     */
    volatile boolean maintenance;
    volatile boolean chatNeedsVip;

    /**
     * Keeps the backend for URLs, ports and deferred work, and shares its state object rather than
     * holding its own.
     */
    Api(FakeBackend fb) {
        this.fb = fb;
        this.st = fb.st;
    }

    // ---------------------------------------------------------------- envelope and parameters

    static Map<String, Object> ok(Object data) {
        // Success envelope. With null data the "data" key is left out entirely, so ok(null)
        // replies are just err_code and msg.
        Map<String, Object> m = Json.obj("err_code", 0, "msg", "");
        if (data != null) m.put("data", data);
        return m;
    }

    /**
     * Error envelope. The message appears twice: as msg and as the only entry of the errors list.
     */
    static Map<String, Object> err(int code, String msg) {
        return Json.obj("err_code", code, "msg", msg, "errors", List.of(Json.obj("msg", msg)));
    }

    /**
     * Error that still carries a body, as withStatus and the "not enough credits" replies need.
     */
    static Map<String, Object> err(int code, String msg, Object data) {
        Map<String, Object> m = err(code, msg);
        m.put("data", data);
        return m;
    }

    /**
     * Any value is read through toString, so a JSON number 5 gives "5". A missing key gives null.
     */
    static String str(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v == null ? null : v.toString();
    }

    /**
     * Numbers are used directly. Text is parsed as a double and truncated toward zero, so " 12.9 "
     * gives 12 and "-3.5" gives -3. A missing key or unparseable text gives def.
     */
    static long num(Map<String, Object> p, String k, long def) {
        Object v = p.get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v == null) return def;
        try {
            return (long) Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Number 2 is true, but the text "2" or "yes" is false. Only "true" in any case and "1" count
     * as true text.
     */
    static boolean truthy(Object v) {
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        return v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    /** A nested parameter: an object or array as sent in a JSON body, or JSON text in a query. */
    static Object nested(Map<String, Object> p, String k) {
        Object v = p.get(k);
        if (v instanceof String) {
            Object parsed = Json.tryParse((String) v);
            if (parsed != null) return parsed;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, Object> p, String k) {
        // A value that is not a map gives a fresh empty map. Callers may read from it and even put
        // into it (billCreatePurchase does) without null checks.
        Object v = nested(p, k);
        return v instanceof Map ? (Map<String, Object>) v : new java.util.LinkedHashMap<>();
    }

    static String iso(long ms) {
        return ISO.format(Instant.ofEpochMilli(ms));
    }

    static String dt(long ms) {
        return DT.format(Instant.ofEpochMilli(ms));
    }

    /**
     * Lowercase hex, two digits per byte, 32 characters in all. The & 0xff keeps a negative byte
     * such as -1 as "ff" rather than sign-extended. The checked lookup exception is rethrown
     * unchecked.
     */
    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String token(int len) {
        // 32 symbols: a to z without l and o, plus 2 to 9, so each character carries 5 bits and
        // token(24) carries 120.
        String abc = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < len; k++) b.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return b.toString();
    }

    /**
     * Epoch day in the JVM's default zone. The auth and reward streaks compare it with the stored
     * day and the day before.
     */
    static long today() {
        return LocalDate.now().toEpochDay();
    }

    // ---------------------------------------------------------------- dispatch

    Map<String, Object> handle(Req r) {
        // Checked before any lookup, so even authorize and logout answer 1000 while the flag is
        // on.
        if (maintenance) return err(1000, "Technical works on the server");
        Long uid = r.session == null ? null : st.sessions.get(r.session);
        // The cookie session wins. A parameter "s" is consulted only when the cookie is absent or
        // unknown.
        if (uid == null && r.params.get("s") != null) uid = st.sessions.get(str(r.params, "s"));
        r.me = uid == null ? null : st.accounts.get(uid);
        // Every request with a valid session refreshes lastSeen, including the dictionary
        // endpoints.
        if (r.me != null) r.me.lastSeen = System.currentTimeMillis();
        // Endpoints in this switch need no login, and they run before the deleted and banned
        // checks below.
        switch (r.endpoint) {
            case "authorize": return authorize(r);
            case "logout":
                // Only the cookie session is dropped. A session that came in as parameter "s"
                // stays valid.
                if (r.session != null) st.sessions.remove(r.session);
                return ok(null);
            case "client-event":
                // String.valueOf records a missing name as the text "null" rather than skipping
                // it.
                st.clientEvents.add(String.valueOf(str(r.params, "name")));
                return Json.obj("err_code", 0);
            case "get-app-config": return withStatus(r, appConfig(r));
            case "get-profile-config": return withStatus(r, profileConfig());
            case "get-gifts": return withStatus(r, giftsConfig());
            case "agora-join": return agoraJoin(r);
            case "agora-leave": return agoraLeave(r);
            case "agora-channel": return agoraChannel(str(r.params, "channel"));
            default:
        }
        // Order of refusals: no session gives 7, a deleted account gives 15, a banned one gives
        // 11. A deleted and banned account therefore sees 15.
        if (r.me == null) return err(7, "Session expired, please log in again");
        if (r.me.deleted) return err(15, "This account has been deleted");
        if (r.me.banned) return err(11, "This account has been blocked");
        Model.Account me = r.me;
        Map<String, Object> p = r.params;
        switch (r.endpoint) {
            case "get-user": return getUser(me, p);
            case "update-profile": return updateProfile(me, p);
            case "search-apply": return searchApply(me, p);
            case "get-settings": return ok(Json.obj("settings", settings(me)));
            case "update-settings":
                Map<String, Object> s = map(p, "settings");
                // Only use_videocalls is applied. Other keys are ignored, and the reply always
                // echoes the full settings.
                if (s.containsKey("use_videocalls")) me.videocalls = truthy(s.get("use_videocalls"));
                return ok(Json.obj("settings", settings(me)));
            case "get-bind-password": return ok(Json.obj("user_id", me.login, "secret", me.secret));
            case "add-web-push":
                me.pushId = str(p, "push_id");
                return ok(null);
            case "delete-profile":
                me.deleted = true;
                // The device mapping is removed only while it still points at this account, so a
                // device since bound to another login keeps its binding.
                if (Long.valueOf(me.id).equals(st.devices.get(me.deviceId))) st.devices.remove(me.deviceId);
                return ok(null);
            case "report-spam": return reportSpam(me, p);
            case "vote": return vote(me, p);
            case "get-next": return feed(me, p, false);
            case "get-available-for-calls": return feed(me, p, true);
            case "get-contacts": return contacts(me, p);
            case "create-contact": return createContact(me, p);
            case "get-contact": return getContact(me, p);
            case "block-contact": return block(me, p, true);
            case "unblock-contact": return block(me, p, false);
            case "get-messages": return messages(me, p);
            case "send-message":
            case "send-photo":
            case "send-video": return sendMessage(me, r.endpoint, p);
            case "update-last-activity-contact": return markRead(me, p);
            case "send-video-call": return sendVideoCall(me, p);
            case "update-channel-params": return updateChannel(me, p);
            case "purchase-call-minute": return purchaseMinute(me);
            case "bill-create-purchase": return billCreatePurchase(me, p);
            case "apply-credits-reward": return applyReward(me);
            case "get-wallet-log": return walletLog(me);
            case "bill-get-info": return billInfo(me);
            case "approve-android-purchase": return approvePurchase(me, p);
            case "upload-photo": return upload(r, false);
            case "upload-video": return upload(r, true);
            default: return err(404, "Unknown method " + r.endpoint);
        }
    }

    /** Dictionaries still carry their body to a banned account, with code 11. */
    private Map<String, Object> withStatus(Req r, Map<String, Object> body) {
        // A banned account gets code 11 together with the full body, not a bare error.
        if (r.me != null && r.me.banned) return err(11, "This account has been blocked", body);
        return ok(body);
    }

    // ---------------------------------------------------------------- accounts and session

    Model.Account newAccount(String deviceId) {
        // The login is derived from the new id, e.g. id 42 gives "user42". The device mapping is
        // overwritten even if it pointed at another account.
        Model.Account a = new Model.Account(st.newId(), false);
        a.deviceId = deviceId;
        a.login = "user" + a.id;
        a.secret = token(8);
        a.lastSeen = System.currentTimeMillis();
        st.accounts.put(a.id, a);
        st.devices.put(deviceId, a.id);
        return a;
    }

    /**
     * Checks the signature, finds or creates the account, updates the daily streak and issues a
     * new session. Earlier sessions of the account stay in st.sessions.
     */
    private Map<String, Object> authorize(Req r) {
        Map<String, Object> p = r.params;
        String device = str(p, "android_id");
        // A null ANDROID_ID drops the parameter, but the signature was made over "null".
        if (device == null || device.isEmpty()) device = "null";
        String login = str(p, "user_id");
        String secret = str(p, "secret");
        boolean creds = login != null && secret != null;
        // The signature is md5 over the device, then login+secret only when both are sent, then a
        // fixed salt. For example, device "abc" without credentials hashes "abc" followed by the
        // salt. The sig must match as lowercase hex.
        String expected = md5(device + (creds ? login + secret : "") + "YOUR_AUTH_SALT");
        if (!expected.equals(str(p, "sig"))) return err(2, "Bad request signature");
        Model.Account a = null;
        if (creds) {
            // Bots are skipped. If several humans share a login, the last one met in the map's
            // iteration order wins.
            for (Model.Account x : st.accounts.values()) {
                if (!x.bot && login.equals(x.login)) a = x;
            }
            if (a == null || !secret.equals(a.secret)) return err(3, "Wrong login or password");
            if (a.deleted) return err(15, "This account has been deleted");
            // Logging in with credentials moves the device to this account, so a later authorize
            // without credentials on the same device lands here.
            st.devices.put(device, a.id);
        } else {
            Long id = st.devices.get(device);
            a = id == null ? null : st.accounts.get(id);
            // An unknown device, or one bound to a deleted account, gets a brand-new account.
            if (a == null || a.deleted) a = newAccount(device);
        }
        long day = today();
        // Streak rules: a second auth on the same day changes nothing, a day right after the last
        // one adds 1, and any gap restarts at 1. For example, last day 100 with counter 3 gives 4
        // on day 101 but 1 on day 103.
        if (a.lastAuthDay != day) a.authCounter = a.lastAuthDay == day - 1 ? a.authCounter + 1 : 1;
        a.lastAuthDay = day;
        a.lastSeen = System.currentTimeMillis();
        // A new session on every authorize; the caller gets it through setSession.
        r.setSession = token(24);
        st.sessions.put(r.setSession, a.id);
        return ok(Json.obj("id", a.id));
    }

    private Map<String, Object> getUser(Model.Account me, Map<String, Object> p) {
        long other = num(p, "user_id", -1);
        // A missing user_id reads as -1, so it returns the caller's own profile, as does the
        // caller's own id. Viewing someone else raises their view count each time.
        if (other >= 0 && other != me.id) {
            Model.Account a = st.accounts.get(other);
            if (a == null || a.deleted) return err(9, "User not found", Json.obj("error", "User not found"));
            a.views++;
            return ok(Json.obj("user", otherUser(me, a)));
        }
        // Only the own profile carries counters and rating.
        return ok(Json.obj("user", ownUser(me), "counters", counters(me), "rating", rating(me)));
    }

    Map<String, Object> counters(Model.Account a) {
        // Unread messages are summed over the owner's unblocked contacts only.
        int unread = 0;
        for (Model.Contact c : st.contacts.values()) {
            if (c.owner == a.id && !c.blocked) unread += unread(a.id, c);
        }
        // The reward flag is true until applyReward runs on today's epoch day. The two wallets are
        // always 0.
        return Json.obj("views", a.views, "new_message_counter", unread,
                "consistent_auth_counter", a.authCounter, "consistent_reward_counter", a.rewardCounter,
                "consistent_credits_reward_available", a.lastRewardDay != today(),
                "compatibility_wallet", 0, "deblur_wallet", 0);
    }

    private Map<String, Object> rating(Model.Account a) {
        return Json.obj("likes_in", a.likesIn, "dislikes_in", a.dislikesIn, "smile_rating_in", 0);
    }

    private Map<String, Object> baseUser(Model.Account a) {
        // Location fields are fixed: lat and lng 0, country and city ids 1. Age and presence come
        // from the account's own methods.
        Map<String, Object> u = Json.obj("id", a.id, "user_id", a.id, "name", a.name, "gender", a.gender,
                "age", a.age(), "birth", a.birth == null ? "" : a.birth, "is_vip", a.vip(), "online", a.online(),
                "lat", 0, "lng", 0, "city_name", a.city, "country_name", a.country, "country_id", 1, "city_id", 1,
                "videocalls", a.videocalls, "system_language", a.systemLanguage);
        // The main photo falls back to the first photo when the main id names none. The main video
        // does the same below.
        Model.Media main = mainPhoto(a);
        u.put("photo_new", main == null ? null : photo(main));
        List<Object> photos = new ArrayList<>();
        for (Model.Media m : a.photos) photos.add(photo(m));
        u.put("photos_new", photos);
        Model.Media mainVideo = a.video(a.mainVideoId);
        if (mainVideo == null && !a.videos.isEmpty()) mainVideo = a.videos.get(0);
        u.put("video_main", mainVideo == null ? null : video(mainVideo));
        List<Object> videos = new ArrayList<>();
        for (Model.Media m : a.videos) videos.add(video(m));
        u.put("videos", videos);
        u.put("about", Json.obj("lookfor", "", "party_about", ""));
        String lookFor = lookFor(a);
        // look_for is "" when there is no explicit choice and the gender is neither M nor F.
        u.put("user_search", Json.obj("look_for", lookFor == null ? "" : lookFor,
                "age_from", a.ageFrom, "age_to", a.ageTo, "max_distance", 70));
        return u;
    }

    Map<String, Object> ownUser(Model.Account a) {
        Map<String, Object> u = baseUser(a);
        u.put("credits", a.credits);
        // Empty text when the account never paid; otherwise local date-time of the paid-till
        // instant.
        u.put("paid_till_ts", a.paidTill > 0 ? dt(a.paidTill) : "");
        u.put("pm_ever", a.pmEver);
        u.put("splits", "");
        // The app merges this list into its photos by mark and sweep, so it names every own photo (all moderated here)
        u.put("photos_moderation_new", u.get("photos_new"));
        return u;
    }

    Map<String, Object> otherUser(Model.Account viewer, Model.Account a) {
        // Everything here is relative to the viewer: the contact, their vote, unread count and
        // last message in this pair.
        Map<String, Object> u = baseUser(a);
        Model.Contact c = st.contact(viewer.id, a.id);
        // Votes are keyed "viewerId:targetId" and hold 1 for like, 0 otherwise. No vote is sent as
        // the text "false", a vote as "1" or "0".
        Integer vote = st.votes.get(viewer.id + ":" + a.id);
        u.put("not_active", !a.active());
        u.put("hidden_photo_status", 0);
        u.put("is_favorite", false);
        u.put("in_messenger", c != null);
        u.put("voted", vote == null ? "false" : String.valueOf(vote));
        // Derived from the pair alone, e.g. ids 7 and 12 give 50 + 19 = 69. With non-negative ids
        // it ranges from 50 to 99, and it is the same from both sides.
        u.put("compatibility", 50 + (int) ((viewer.id + a.id) % 50));
        u.put("gifts_available", true);
        u.put("videocall_dialogs", true);
        u.put("new_messages", c == null ? 0 : unread(viewer.id, c));
        Model.Message last = lastMessage(viewer.id, a.id);
        // The last message is nested as JSON text, and the text "null" when the pair has none.
        u.put("last_message", last == null ? "null" : Json.write(message(viewer.id, last)));
        // Present only when a contact exists from the viewer's side.
        if (c != null) u.put("updated", dt(c.updated));
        return u;
    }

    private Model.Media mainPhoto(Model.Account a) {
        Model.Media m = a.photo(a.mainPhotoId);
        return m != null ? m : a.photos.isEmpty() ? null : a.photos.get(0);
    }

    private Map<String, Object> photo(Model.Media m) {
        // The "@" in the file name is a size placeholder. event replaces it with "500sq", and
        // mediaFile ignores everything after the digits, so any size yields the same bytes.
        String url = fb.mediaBase() + "media/p/" + m.id + "_@.jpg";
        return Json.obj("id", m.id, "url", url, "hidden_url", url, "hidden", m.hidden,
                "is_moderated", true, "is_live", false);
    }

    private Map<String, Object> video(Model.Media m) {
        return Json.obj("id", m.id, "url", fb.mediaBase() + "media/v/" + m.id + ".mp4",
                "preview_url", fb.mediaBase() + "media/vp/" + m.id + ".jpg");
    }

    private Map<String, Object> settings(Model.Account a) {
        // Push counts as enabled once add-web-push has stored a non-null push id.
        return Json.obj("use_videocalls", a.videocalls, "push_enabled", a.pushId != null);
    }

    private static String lookFor(Model.Account a) {
        if (a.lookFor != null) return a.lookFor;
        // Without an explicit choice, men see women and women see men. Any other gender gives
        // null, which means no gender filter in feed.
        return "M".equals(a.gender) ? "F" : "F".equals(a.gender) ? "M" : null;
    }

    /**
     * Every field is validated before any is written, so an error reply leaves the account
     * unchanged.
     */
    private Map<String, Object> updateProfile(Model.Account me, Map<String, Object> p) {
        String name = str(p, "name");
        if (name != null) {
            name = name.trim();
            // One letter followed by 1 to 29 letters, spaces, apostrophes or hyphens, i.e. 2 to 30
            // characters after trimming. "Jo" passes, while "J" and "-Ann" fail.
            if (!name.matches("[\\p{L}][\\p{L} '\\-]{1,29}")) {
                return err(9, "The name must be 2 to 30 letters", Json.obj("error", "Invalid name"));
            }
        }
        String birth = null;
        Object b = nested(p, "birth");
        if (b != null) {
            try {
                LocalDate d;
                if (b instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> bm = (Map<String, Object>) b;
                    // The app sends a 0-based month.
                    d = LocalDate.of((int) num(bm, "year", 0), (int) num(bm, "month", -1) + 1, (int) num(bm, "day", 0));
                } else {
                    d = LocalDate.parse(b.toString());
                }
                // On the 18th birthday itself the check passes. For example, birth 2000-01-15 plus
                // 18 years is 2018-01-15, which is not after that day.
                if (d.plusYears(18).isAfter(LocalDate.now())) return err(10, "You must be at least 18 years old");
                birth = d.toString();
            } catch (RuntimeException e) {
                return err(10, "Invalid birth date");
            }
        }
        // "gender" wins over "sex". Only the first letter after upper-casing counts, so "female"
        // gives F, "Male" gives M and "x" is refused.
        String gender = str(p, "gender") != null ? str(p, "gender") : str(p, "sex");
        if (gender != null) {
            gender = gender.trim().toUpperCase();
            if (gender.startsWith("F")) gender = "F";
            else if (gender.startsWith("M")) gender = "M";
            else return err(1, "Unknown gender");
        }
        List<Model.Media> dropPhotos = mediaList(me, nested(p, "photo_delete"), false);
        List<Model.Media> dropVideos = mediaList(me, nested(p, "video_delete"), true);
        // One unknown id in either delete list refuses the whole update.
        if (dropPhotos == null || dropVideos == null) return err(1, "Media not found");
        Model.Media mainPhoto = null;
        Model.Media mainVideo = null;
        // The lookup is assigned inside the condition. A photo_main key whose value names no own
        // photo is refused, including a value that does not parse (it reads as -1).
        if (p.containsKey("photo_main") && (mainPhoto = me.photo(num(p, "photo_main", -1))) == null) return err(1, "Photo not found");
        if (p.containsKey("video_main") && (mainVideo = me.video(num(p, "video_main", -1))) == null) return err(1, "Video not found");
        if (name != null) me.name = name;
        if (birth != null) me.birth = birth;
        if (gender != null) me.gender = gender;
        me.photos.removeAll(dropPhotos);
        me.videos.removeAll(dropVideos);
        if (mainPhoto != null) me.mainPhotoId = mainPhoto.id;
        if (mainVideo != null) me.mainVideoId = mainVideo.id;
        return ok(Json.obj("user", ownUser(me)));
    }

    /** Own media named by a list of ids; null when one of them is not found. */
    private static List<Model.Media> mediaList(Model.Account me, Object ids, boolean video) {
        List<Model.Media> out = new ArrayList<>();
        if (ids == null) return out;
        List<?> list = ids instanceof List ? (List<?>) ids : List.of(ids);
        for (Object id : list) {
            long mid;
            try {
                mid = (long) Double.parseDouble(String.valueOf(id));
            } catch (NumberFormatException e) {
                return null;
            }
            Model.Media m = video ? me.video(mid) : me.photo(mid);
            if (m == null) return null;
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> searchApply(Model.Account me, Map<String, Object> p) {
        String sex = str(p, "sex_type");
        if (sex != null && !sex.equals("M") && !sex.equals("F")) return err(1, "Unknown sex_type");
        Object age = nested(p, "age");
        int from = me.ageFrom;
        int to = me.ageTo;
        // Only a two-element list changes the range; other shapes keep the stored one. Bounds are
        // 18 to 99 with from at most to, e.g. [25, 20] is refused.
        if (age instanceof List && ((List<?>) age).size() == 2) {
            from = (int) Double.parseDouble(String.valueOf(((List<?>) age).get(0)));
            to = (int) Double.parseDouble(String.valueOf(((List<?>) age).get(1)));
            if (from < 18 || to > 99 || from > to) return err(1, "Wrong age range");
        }
        // The sex filter and the range are written only after every check has passed.
        if (sex != null) me.lookFor = sex;
        me.ageFrom = from;
        me.ageTo = to;
        return ok(Json.obj("user", ownUser(me)));
    }

    // ---------------------------------------------------------------- dictionaries

    private Map<String, Object> appConfig(Req r) {
        // Host and port only, with no scheme, and a path that ends in the endpoint name.
        String base = "127.0.0.1:" + fb.httpsPort() + "/api/";
        // The app adds "&album_id=.." and "&hidden=1", so the value carries a query already; the
        // session rides along in case the upload request has no cookie.
        String query = r.me != null && r.session != null ? "?s=" + r.session : "?x=1";
        // One poll key per account is reused. The map is scanned and the last matching key wins;
        // otherwise a new 20-character key is stored. A request without an account gets "".
        String key = "";
        if (r.me != null) {
            for (Map.Entry<String, Long> e : st.pollKeys.entrySet()) {
                if (e.getValue() == r.me.id) key = e.getKey();
            }
            if (key.isEmpty()) {
                key = token(20);
                st.pollKeys.put(key, r.me.id);
            }
        }
        String pages = fb.mediaBase() + "pages/";
        // The prices repeat the constants that debit charges, so the app shows what it will
        // actually pay.
        Map<String, Object> billing = Json.obj(
                "call_time", Json.obj("default_aggregator", "coins", "aggregators", List.of(Json.obj("id", "coins",
                        "options", List.of(Json.obj("id", "video_call_minute", "price", MINUTE_PRICE),
                                Json.obj("id", "video_call_remainder_minute", "price", REMAINDER_MINUTE_PRICE),
                                Json.obj("id", "video_call_roulette", "price", ROULETTE_PRICE))))),
                "video_call_connect", Json.obj("default_aggregator", "coins", "aggregators", List.of(Json.obj("id", "coins",
                        "options", List.of(Json.obj("id", "video_call_connect", "price", CONNECT_PRICE))))));
        return Json.obj("photo_write_server", base + "upload-photo" + query,
                "video_write_server", base + "upload-video" + query,
                "use_trial", true, "terms_url", pages + "terms", "privacy_url", pages + "privacy",
                "support_url", pages + "support", "foto_url", pages + "photo-rules",
                "billing", billing,
                "long_polling_url", fb.mediaBase() + "lp/", "long_polling_key", key);
    }

    private static Map<String, Object> profileConfig() {
        List<Object> heights = new ArrayList<>();
        // Ids step with the centimetres: 150 cm is id 13, 155 is 18, and 200 is 63, eleven entries
        // in all.
        for (int cm = 150, id = 13; cm <= 200; cm += 5, id += 5) heights.add(Json.obj("id", id, "text", cm + " cm"));
        return Json.obj("hheight", heights,
                "marital", List.of(Json.obj("id", 1, "text", "Single"), Json.obj("id", 2, "text", "Divorced")),
                "search_type", List.of(Json.obj("id", 1, "text", "Chat"), Json.obj("id", 2, "text", "Dating")),
                "spoken_language", List.of(Json.obj("id", 1, "text", "English"), Json.obj("id", 2, "text", "Spanish")));
    }

    private static Map<String, Object> giftsConfig() {
        List<Object> gifts = new ArrayList<>();
        for (Object[] g : GIFTS) gifts.add(Json.obj("id", g[0], "price", g[1], "name", g[2]));
        return Json.obj("gifts", gifts);
    }

    private static int giftPrice(String id) {
        for (Object[] g : GIFTS) if (g[0].equals(id)) return (Integer) g[1];
        // -1 marks an unknown gift; billCreatePurchase turns any negative price into "Unknown
        // purchase item".
        return -1;
    }

    // ---------------------------------------------------------------- browse, vote, report

    private Map<String, Object> feed(Model.Account me, Map<String, Object> p, boolean callsOnly) {
        // A negative offset becomes 0 and a limit below 1 becomes 1. An offset past the end gives
        // an empty page.
        int offset = (int) Math.max(0, num(p, "offset", 0));
        int limit = (int) Math.max(1, num(p, "limit", 20));
        String sort = str(p, "sort");
        String lookFor = lookFor(me);
        List<Model.Account> found = new ArrayList<>();
        for (Model.Account a : st.accounts.values()) {
            // Skips the caller, inactive accounts and gender "U".
            if (a.id == me.id || !a.active() || "U".equals(a.gender)) continue;
            // A block in either direction hides the account.
            if (st.blocks(me.id, a.id) || st.blocks(a.id, me.id)) continue;
            if (lookFor != null && !lookFor.equals(a.gender)) continue;
            // Accounts whose age() is 0 or less skip the age filter entirely.
            if (a.age() > 0 && (a.age() < me.ageFrom || a.age() > me.ageTo)) continue;
            if (callsOnly && !a.videocalls) continue;
            // Only the "online" sort filters. The other sorts only order the results.
            if ("online".equals(sort) && !a.online()) continue;
            found.add(a);
        }
        Comparator<Model.Account> byId = Comparator.comparingLong(a -> a.id);
        // "popular" orders by most likes in, "all" by id, and anything else (including "online" or
        // no sort) puts online accounts first. Ids break every tie, so paging stays stable.
        if ("popular".equals(sort)) found.sort(Comparator.comparingInt((Model.Account a) -> -a.likesIn).thenComparing(byId));
        else if ("all".equals(sort)) found.sort(byId);
        else found.sort(Comparator.comparing((Model.Account a) -> !a.online()).thenComparing(byId));
        List<Object> page = new ArrayList<>();
        for (int k = offset; k < found.size() && page.size() < limit; k++) page.add(otherUser(me, found.get(k)));
        return ok(page);
    }

    private Model.Account target(Map<String, Object> p, String key) {
        // A missing key looks up -1. A deleted account counts as absent.
        Model.Account a = st.accounts.get(num(p, key, -1));
        return a == null || a.deleted ? null : a;
    }

    private static Map<String, Object> notFound() {
        return err(9, "User not found", Json.obj("error", "User not found"));
    }

    private Map<String, Object> vote(Model.Account me, Map<String, Object> p) {
        Model.Account to = target(p, "to_id");
        if (to == null || to.id == me.id) return notFound();
        // Any value that is not truthy counts as a dislike (0).
        int v = truthy(p.get("vote")) ? 1 : 0;
        Integer before = st.votes.put(me.id + ":" + to.id, v);
        // Counters move only on a new or changed vote, so repeating a like adds nothing. Switching
        // from like to dislike adds a dislike and keeps the earlier like counted.
        if (before == null || before != v) {
            if (v == 1) to.likesIn++;
            else to.dislikesIn++;
        }
        // Mutual only when the target has already liked the caller.
        boolean mutual = v == 1 && Integer.valueOf(1).equals(st.votes.get(to.id + ":" + me.id));
        // Every like to a human queues a "like" event, repeats included.
        if (v == 1 && !to.bot) push(to.id, event("2", "like", me, to, me.name + " likes you"));
        if (mutual) {
            match(me, to);
        } else if (v == 1 && to.bot && to.likesBack) {
            fb.later(() -> {
                st.votes.put(to.id + ":" + me.id, 1);
                me.likesIn++;
                match(me, to);
            });
        }
        return ok(Json.obj("vote", v, "mutual", mutual));
    }

    private void match(Model.Account a, Model.Account b) {
        // Each human side gets a type-8 event whose sender is the other side; bots get nothing.
        if (!a.bot) push(a.id, event("8", "match", b, a, "It's a match with " + b.name + "!"));
        if (!b.bot) push(b.id, event("8", "match", a, b, "It's a match with " + a.name + "!"));
    }

    private Map<String, Object> reportSpam(Model.Account me, Map<String, Object> p) {
        Model.Account a = target(p, "user_id");
        if (a == null) return notFound();
        // The reason is stored as sent, nested JSON included; no other check is made.
        st.reports.add(Json.obj("from", me.id, "user_id", a.id, "reason", nested(p, "reason")));
        return ok(null);
    }

    // ---------------------------------------------------------------- contacts and messages

    private int unread(long owner, Model.Contact c) {
        int n = 0;
        // A message counts as unread when its id is above readUpTo, so ids are taken to grow with
        // time.
        for (Model.Message m : st.messages) if (m.to == owner && m.from == c.other && m.id > c.readUpTo) n++;
        return n;
    }

    private Model.Message lastMessage(long a, long b) {
        Model.Message last = null;
        for (Model.Message m : st.messages) {
            // The last match in list order wins, which is the newest as messages are appended.
            if ((m.from == a && m.to == b) || (m.from == b && m.to == a)) last = m;
        }
        return last;
    }

    /** A message as one side sees it: "out" when that side sent it. */
    static Map<String, Object> message(long viewer, Model.Message m) {
        // Text is HTML-escaped, e.g. "a<b" becomes "a&lt;b". Attachments travel as "__object:"
        // followed by their JSON.
        String text = m.text != null ? escape(m.text) : "__object:" + Json.write(m.attach);
        return Json.obj("id", m.id, "type", m.from == viewer ? "out" : "in", "message", text,
                "created", iso(m.created), "user_id_from", m.from, "user_id_to", m.to);
    }

    private static String escape(String s) {
        // & is replaced first. Otherwise the "&lt;" produced for "<" would become "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Map<String, Object> contacts(Model.Account me, Map<String, Object> p) {
        int offset = (int) Math.max(0, num(p, "offset", 0));
        int limit = (int) Math.max(1, num(p, "limit", 20));
        List<Model.Contact> list = new ArrayList<>();
        for (Model.Contact c : st.contacts.values()) {
            Model.Account a = st.accounts.get(c.other);
            // Own, unblocked contacts whose account still exists and is not deleted.
            if (c.owner == me.id && !c.blocked && a != null && !a.deleted) list.add(c);
        }
        // Most recently updated first, with ties broken by the other side's id.
        list.sort(Comparator.comparingLong((Model.Contact c) -> -c.updated).thenComparingLong(c -> c.other));
        List<Object> page = new ArrayList<>();
        for (int k = offset; k < list.size() && page.size() < limit; k++) {
            page.add(otherUser(me, st.accounts.get(list.get(k).other)));
        }
        return ok(page);
    }

    private Map<String, Object> createContact(Model.Account me, Map<String, Object> p) {
        Model.Account a = target(p, "user_id_to");
        if (a == null || a.id == me.id) return notFound();
        // Refused with 16 when the target blocks the caller or is banned.
        if (st.blocks(a.id, me.id) || a.banned) return err(16, "This user can't receive messages");
        // an existing contact stays open; a new one needs VIP
        if (needsVip(me) && st.contact(me.id, a.id) == null) return err(12, "VIP status is required");
        Model.Contact c = st.ensureContact(me.id, a.id, System.currentTimeMillis());
        // Creating a contact also lifts a block the caller had set on it.
        c.blocked = false;
        return ok(Json.obj("user", otherUser(me, a)));
    }

    private boolean needsVip(Model.Account me) {
        // Only while the switch is on, and then only for men without VIP.
        return chatNeedsVip && "M".equals(me.gender) && !me.vip();
    }

    private Map<String, Object> getContact(Model.Account me, Map<String, Object> p) {
        Model.Account a = target(p, "user_id_to");
        if (a == null || a.id == me.id) return notFound();
        Map<String, Object> d = otherUser(me, a);
        // 2 means allowed and 1 not. Outgoing needs the other side active, accepting calls and not
        // blocking the caller; incoming depends on the caller's own setting.
        boolean callable = a.active() && a.videocalls && !st.blocks(a.id, me.id);
        d.put("videocall_permission_status_out", callable ? 2 : 1);
        d.put("videocall_permission_status_in", me.videocalls ? 2 : 1);
        Model.Call last = null;
        for (Model.Call c : st.calls.values()) {
            if ((c.from == me.id && c.to == a.id) || (c.from == a.id && c.to == me.id)) {
                // The newest call of the pair in either direction, by the highest id.
                if (last == null || c.id > last.id) last = c;
            }
        }
        if (last != null) {
            d.put("videocall", Json.obj("channel", last.channel, "status", last.status,
                    "duration", last.duration, "expiration_ts", last.expiration, "outgoing", last.from == me.id));
        }
        // The profile is sent twice: flattened into the reply and again nested under "user".
        d.put("user", otherUser(me, a));
        return ok(d);
    }

    private Map<String, Object> block(Model.Account me, Map<String, Object> p, boolean blocked) {
        Model.Account a = target(p, "user_id_to");
        if (a == null || a.id == me.id) return notFound();
        // The contact is created if needed, so a user can be blocked before any chat exists.
        st.ensureContact(me.id, a.id, System.currentTimeMillis()).blocked = blocked;
        return ok(null);
    }

    private Map<String, Object> messages(Model.Account me, Map<String, Object> p) {
        Model.Account a = target(p, "user_id_to");
        if (a == null) return notFound();
        int offset = (int) Math.max(0, num(p, "offset", 0));
        int limit = (int) Math.max(1, num(p, "limit", 50));
        List<Model.Message> all = new ArrayList<>();
        for (Model.Message m : st.messages) {
            if ((m.from == me.id && m.to == a.id) || (m.from == a.id && m.to == me.id)) all.add(m);
        }
        // The newest page first; each page oldest to newest.
        int end = Math.max(0, all.size() - offset);
        int start = Math.max(0, end - limit);
        List<Object> page = new ArrayList<>();
        for (Model.Message m : all.subList(start, end)) page.add(message(me.id, m));
        return ok(Json.obj("messages", page, "has_more", start > 0,
                "hidden_photo_status_in", 0, "hidden_photo_status_out", 0));
    }

    private Map<String, Object> sendMessage(Model.Account me, String kind, Map<String, Object> p) {
        Model.Account a = target(p, "user_id_to");
        if (a == null || a.id == me.id) return notFound();
        // Refusals come in order: unknown or self 9, banned or blocking 16, VIP 12. The same VIP
        // rule applies to photos and videos.
        if (a.banned || st.blocks(a.id, me.id)) return err(16, "This user can't receive messages");
        if (needsVip(me)) return err(12, "VIP status is required");
        Model.Message m = new Model.Message(st.newId(), me.id, a.id, System.currentTimeMillis());
        if ("send-photo".equals(kind)) {
            Model.Media ph = me.photo(num(p, "photo_id", -1));
            if (ph == null) return err(1, "Photo not found");
            // The URL keeps its "@" size placeholder; is_hidden copies the photo's flag.
            m.attach = Json.obj("obj_type", "photo", "template_url", photo(ph).get("url"), "photo_id", ph.id, "is_hidden", ph.hidden);
        } else if ("send-video".equals(kind)) {
            Model.Media v = me.video(num(p, "video_id", -1));
            if (v == null) return err(1, "Video not found");
            Map<String, Object> vo = video(v);
            m.attach = Json.obj("obj_type", "video", "preview_url", vo.get("preview_url"), "url", vo.get("url"), "video_id", v.id);
        } else {
            Object text = p.get("message");
            // Missing or whitespace-only text is refused.
            if (text == null || text.toString().trim().isEmpty()) return err(1, "Empty message");
            // A text that was itself JSON arrives as an object; it is kept as its JSON text.
            m.text = text instanceof String ? (String) text : Json.write(text);
        }
        deliver(m);
        return ok(message(me.id, m));
    }

    /** Stores a message, files it under both sides' contacts and sends it to the other side's poll. */
    void deliver(Model.Message m) {
        st.messages.add(m);
        Model.Account from = st.accounts.get(m.from);
        Model.Account to = st.accounts.get(m.to);
        st.ensureContact(m.from, m.to, m.created).updated = m.created;
        Model.Contact back = st.ensureContact(m.to, m.from, m.created);
        back.updated = m.created;
        st.contact(m.from, m.to).readUpTo = m.id;
        // Humans who blocked the sender still get the message stored but no event.
        if (!to.bot && !back.blocked) {
            String msg = m.text != null ? m.text : from.name + " sent you " + m.attach.get("obj_type");
            Map<String, Object> ev = event("1", "message", from, to, msg);
            ev.put("pid", String.valueOf(m.id));
            ev.put("message", message(to.id, m));
            push(to.id, ev);
        }
        // Bots answer only text, later through fb.later; photos, videos and gifts get no reply.
        if (to.bot && to.replies && m.text != null) {
            fb.later(() -> Bots.reply(fb, to, from, m.text));
        }
    }

    private Map<String, Object> markRead(Model.Account me, Map<String, Object> p) {
        Model.Account a = target(p, "user_id_to");
        if (a == null) return notFound();
        Model.Contact c = st.contact(me.id, a.id);
        if (c != null) {
            // Read up to the newest incoming id of the pair. Without a contact nothing is
            // recorded, though the reply is still ok.
            for (Model.Message m : st.messages) if (m.from == a.id && m.to == me.id) c.readUpTo = Math.max(c.readUpTo, m.id);
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- events for the long poll

    /** An event in the shape of the app's push data (type, sender, msg, ...) plus the sender's profile. */
    Map<String, Object> event(String type, String name, Model.Account from, Model.Account to, String msg) {
        Model.Media ava = mainPhoto(from);
        // ava_url swaps the "@" placeholder for "500sq". The nested user is the sender as the
        // receiver sees it.
        return Json.obj("type", type, "event", name, "sender", String.valueOf(from.id), "msg", msg,
                "ava_url", ava == null ? "" : String.valueOf(photo(ava).get("url")).replace("@", "500sq"),
                "sound", "1", "user", otherUser(to, from));
    }

    void push(long uid, Map<String, Object> ev) {
        Model.Account a = st.accounts.get(uid);
        // Events for unknown accounts or bots are dropped.
        if (a == null || a.bot) return;
        st.events.computeIfAbsent(uid, k -> new ArrayList<>()).add(ev);
    }

    // ---------------------------------------------------------------- video calls

    private Model.Call newCall(Model.Account from, Model.Account to, String type) {
        // A live call of the same pair is canceled first, with the caller as "by", so only the
        // other side hears of it.
        long now = System.currentTimeMillis();
        for (Model.Call c : st.calls.values()) {
            boolean samePair = (c.from == from.id && c.to == to.id) || (c.from == to.id && c.to == from.id);
            if (samePair && c.live()) endCall(c, "canceled", from.id);
        }
        // Names look like "ch12x34x" plus six token characters, e.g. "ch12x34xab3k9z". The call
        // rings until 120 seconds after now, counted in epoch seconds.
        String channel = "ch" + from.id + "x" + to.id + "x" + token(6);
        Model.Call c = new Model.Call(st.newId(), channel, from.id, to.id, type, now / 1000 + 120);
        st.calls.put(channel, c);
        Model.Message m = new Model.Message(st.newId(), from.id, to.id, now);
        m.attach = Json.obj("obj_type", "videocall", "channel", channel, "expiration_ts", c.expiration,
                "duration", 0, "canceled", false);
        // The call remembers its chat message so endCall and callEvent can update and resend it.
        c.messageId = m.id;
        st.messages.add(m);
        st.ensureContact(from.id, to.id, now).updated = now;
        st.ensureContact(to.id, from.id, now).updated = now;
        Map<String, Object> ev = event("17", "videocall", from, to, from.name + " is calling you");
        ev.put("channel", channel);
        ev.put("expiration_ts", String.valueOf(c.expiration));
        ev.put("pid", String.valueOf(m.id));
        ev.put("message", message(to.id, m));
        push(to.id, ev);
        return c;
    }

    private Model.Message callMessage(Model.Call c) {
        for (Model.Message m : st.messages) if (m.id == c.messageId) return m;
        return null;
    }

    /** Ends a call: server users leave its channel and the other side hears of it. */
    void endCall(Model.Call c, String status, long by) {
        // Ending twice is a no-op, since only live calls get past this line.
        if (!c.live()) return;
        c.status = status;
        Set<Long> members = st.channels.get(c.channel);
        if (members != null) {
            for (Model.Account a : List.of(st.accounts.get(c.from), st.accounts.get(c.to))) {
                // Only bots are taken out of the channel; humans leave through agoraLeave.
                if (a.bot) members.remove(a.id);
            }
        }
        Model.Message m = callMessage(c);
        if (m != null) {
            m.attach.put("duration", c.duration);
            // Every status but "finished" marks the message canceled, declined and missed
            // included.
            m.attach.put("canceled", !"finished".equals(status));
            m.attach.put("finished", "finished".equals(status));
        }
        for (long uid : new long[]{c.from, c.to}) {
            // The side that ended the call gets no event. expireCalls passes 0, so both sides hear
            // of a missed call.
            if (uid != by) callEvent(c, uid, status);
        }
    }

    private void callEvent(Model.Call c, long uid, String status) {
        Model.Account other = st.accounts.get(c.other(uid));
        // The event's sender is the other side of the call, seen by the receiver.
        Map<String, Object> ev = event("17", "videocall_update", other, st.accounts.get(uid), other.name + ": call " + status);
        ev.put("channel", c.channel);
        ev.put("status", status);
        ev.put("duration", String.valueOf(c.duration));
        Model.Message m = callMessage(c);
        if (m != null) ev.put("message", message(uid, m));
        push(uid, ev);
    }

    private Map<String, Object> sendVideoCall(Model.Account me, Map<String, Object> p) {
        Model.Account a = target(p, "user_id_to");
        if (a == null || a.id == me.id) return notFound();
        if (a.banned || st.blocks(a.id, me.id)) return err(16, "This user can't be called", Json.obj("error", "This user can't be called"));
        Model.Call c = newCall(me, a, String.valueOf(str(p, "type")));
        if (a.bot) {
            // A bot answers later through fb.later, only if the call is still live by then.
            // "accept" puts it in the channel, "decline" ends the call, and any other answer lets
            // it ring until expiry.
            fb.later(() -> {
                if (!c.live()) return;
                if ("accept".equals(a.callAnswer)) {
                    st.channels.computeIfAbsent(c.channel, k -> new LinkedHashSet<>()).add(a.id);
                    c.status = "accepted";
                    callEvent(c, me.id, "accepted");
                } else if ("decline".equals(a.callAnswer)) {
                    endCall(c, "declined", a.id);
                }
            });
        }
        return ok(message(me.id, callMessage(c)));
    }

    /** A server user calls an account and waits in the channel. */
    String botCalls(long botId, long userId) {
        Model.Account bot = st.accounts.get(botId);
        Model.Account user = st.accounts.get(userId);
        // The bot is the caller, so the human gets the ringing event.
        Model.Call c = newCall(bot, user, "bot");
        // The bot is already in the channel, so a human joining through agoraJoin sees it in the
        // user list.
        st.channels.computeIfAbsent(c.channel, k -> new LinkedHashSet<>()).add(bot.id);
        return c.channel;
    }

    /** Ringing calls past their expiration become missed. */
    void expireCalls() {
        long now = System.currentTimeMillis() / 1000;
        for (Model.Call c : st.calls.values()) {
            // Expiration is in seconds, so the millisecond clock is divided first.
            if ("ringing".equals(c.status) && now > c.expiration) endCall(c, "missed", 0);
        }
    }

    private boolean payer(Model.Account me, Model.Call c) {
        // Only a male, non-VIP caller pays; the callee never does.
        return c.from == me.id && "M".equals(me.gender) && !me.vip();
    }

    private Map<String, Object> updateChannel(Model.Account me, Map<String, Object> p) {
        Model.Call c = st.calls.get(str(p, "channel"));
        if (c == null || (c.from != me.id && c.to != me.id)) return err(1, "Unknown call channel");
        Map<String, Object> u = map(p, "update");
        // Duration never goes down, so a late, smaller report changes nothing.
        c.duration = Math.max(c.duration, (int) num(u, "duration", 0));
        if (c.live() && payer(me, c)) {
            // Each 60 prepaid seconds costs MINUTE_PRICE. For example, prepaid 0 and duration 130
            // debits three times, 90 credits, leaving 180 prepaid. If credits run out the call
            // ends as finished with code 30, and debits made earlier in the loop stay.
            while (c.duration > c.prepaidSeconds) {
                if (!debit(me, MINUTE_PRICE, "video call minute")) {
                    endCall(c, "finished", me.id);
                    return err(30, "Not enough credits", Json.obj("balance", me.credits));
                }
                c.prepaidSeconds += 60;
            }
        }
        if (truthy(u.get("canceled"))) {
            // A cancel after acceptance finishes the call; before it, the callee declines and the
            // caller cancels.
            endCall(c, "accepted".equals(c.status) ? "finished" : me.id == c.to ? "declined" : "canceled", me.id);
        } else if (truthy(u.get("finished"))) {
            endCall(c, "finished", me.id);
        }
        Model.Message m = callMessage(c);
        if (m != null) m.attach.put("duration", c.duration);
        return ok(Json.obj("channel", c.channel, "status", c.status, "duration", c.duration,
                "balance", me.credits, "credits", me.credits));
    }

    private Model.Call activeCall(Model.Account me, String channel) {
        // A known channel name is returned as is, even if the call is over or belongs to others.
        // Otherwise the newest live call this account placed is used.
        if (channel != null && st.calls.containsKey(channel)) return st.calls.get(channel);
        Model.Call found = null;
        for (Model.Call c : st.calls.values()) {
            if (c.from == me.id && c.live() && (found == null || c.id > found.id)) found = c;
        }
        return found;
    }

    private Map<String, Object> purchaseMinute(Model.Account me) {
        // The minute is charged even when no live call can take the prepaid seconds.
        if (!debit(me, MINUTE_PRICE, "video call minute")) return err(30, "Not enough credits", Json.obj("balance", me.credits));
        Model.Call c = activeCall(me, null);
        if (c != null) c.prepaidSeconds += 60;
        return ok(Json.obj("balance", me.credits, "credits", me.credits));
    }

    // ---------------------------------------------------------------- the Agora channel registry

    private long agoraUid(Req r) {
        // Order of sources: uid, then user_id, then the session's account. A request with none of
        // them gets 900000 plus a new id.
        long uid = num(r.params, "uid", 0);
        if (uid == 0) uid = num(r.params, "user_id", 0);
        if (uid == 0 && r.me != null) uid = r.me.id;
        if (uid == 0) uid = 900_000 + st.newId();
        return uid;
    }

    private Map<String, Object> agoraJoin(Req r) {
        String channel = str(r.params, "channel");
        if (channel == null || channel.isEmpty()) return err(1, "No channel");
        long uid = agoraUid(r);
        st.channels.computeIfAbsent(channel, k -> new LinkedHashSet<>()).add(uid);
        Model.Call c = st.calls.get(channel);
        // The callee joining a ringing call accepts it, and the caller gets the "accepted" event.
        if (c != null && "ringing".equals(c.status) && uid == c.to) {
            c.status = "accepted";
            callEvent(c, c.from, "accepted");
        }
        Map<String, Object> d = agoraChannel(channel);
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) d.get("data");
        // This relies on agoraChannel always answering ok with a map under "data".
        data.put("uid", uid);
        return d;
    }

    private Map<String, Object> agoraLeave(Req r) {
        String channel = str(r.params, "channel");
        long uid = agoraUid(r);
        Set<Long> members = st.channels.get(channel);
        if (members != null) members.remove(uid);
        Model.Call c = st.calls.get(channel);
        // Either side leaving ends a live call: finished after acceptance, declined by the callee,
        // canceled by the caller.
        if (c != null && c.live() && (uid == c.from || uid == c.to)) {
            endCall(c, "accepted".equals(c.status) ? "finished" : uid == c.to ? "declined" : "canceled", uid);
        }
        return agoraChannel(channel);
    }

    private Map<String, Object> agoraChannel(String channel) {
        Model.Call c = channel == null ? null : st.calls.get(channel);
        // The member list is a copy taken now; status is "" for a channel with no call record.
        return ok(Json.obj("channel", channel,
                "users", new ArrayList<>(st.channels.getOrDefault(channel, new LinkedHashSet<>())),
                "status", c == null ? "" : c.status));
    }

    // ---------------------------------------------------------------- wallet and billing

    void credit(Model.Account a, int amount, String reason) {
        // Each change is logged with the balance after it. debit reuses this with a negative
        // amount.
        a.credits += amount;
        st.wallet.computeIfAbsent(a.id, k -> new ArrayList<>())
                .add(new Model.WalletEntry(st.newId(), amount, a.credits, reason, System.currentTimeMillis()));
    }

    private boolean debit(Model.Account a, int amount, String reason) {
        // All or nothing: a short balance leaves credits and the log untouched.
        if (a.credits < amount) return false;
        credit(a, -amount, reason);
        return true;
    }

    private Map<String, Object> walletLog(Model.Account me) {
        List<Object> log = new ArrayList<>();
        for (Model.WalletEntry e : st.wallet.getOrDefault(me.id, List.of())) {
            log.add(Json.obj("id", e.id, "amount", e.amount, "balance", e.balance, "reason", e.reason, "created", dt(e.created)));
        }
        return ok(Json.obj("balance", me.credits, "credits", me.credits, "log", log));
    }

    private Map<String, Object> applyReward(Model.Account me) {
        long day = today();
        if (me.lastRewardDay == day) return err(1, "Today's reward has been taken already");
        // Same streak rule as authorize: consecutive days add 1 and a gap restarts at 1.
        me.rewardCounter = me.lastRewardDay == day - 1 ? me.rewardCounter + 1 : 1;
        me.lastRewardDay = day;
        credit(me, DAILY_REWARD, "daily reward");
        return ok(Json.obj("reward", DAILY_REWARD, "balance", me.credits, "credits", me.credits, "counters", counters(me)));
    }

    private Map<String, Object> billCreatePurchase(Model.Account me, Map<String, Object> p) {
        // Always a map, possibly empty, and it is written into below.
        Map<String, Object> extra = map(p, "extra");
        String orderId = str(p, "order_id");
        // Two phases. Without order_id an order is created and priced but nothing is debited; with
        // order_id the stored order is paid and applied.
        if (orderId != null) {
            Model.Order o = st.orders.get(orderId);
            if (o == null || o.user != me.id) return err(1, "Unknown order");
            if (o.paid) return err(1, "The order is paid already");
            if (!debit(me, o.price, o.item)) return err(30, "Not enough credits", Json.obj("balance", me.credits));
            o.paid = true;
            Map<String, Object> d = Json.obj("order_id", o.id, "paid", true, "balance", me.credits, "credits", me.credits);
            if ("gift".equals(o.category)) {
                // The recipient comes from this request's extra, then from the order's extra. Gift
                // messages go through deliver, so the VIP and block checks of send-message do not
                // apply.
                Model.Account to = st.accounts.get(num(extra, "to_user_id", num(o.extra, "to_user_id", -1)));
                if (to != null) {
                    Model.Message m = new Model.Message(st.newId(), me.id, to.id, System.currentTimeMillis());
                    m.attach = Json.obj("obj_type", "gift", "gift_id", o.item);
                    deliver(m);
                    d.put("message", message(me.id, m));
                }
            } else if (!"video_call_connect".equals(o.item)) {
                String channel = str(o.extra, "channel_id") != null ? str(o.extra, "channel_id") : str(p, "channel_id");
                Model.Call c = activeCall(me, channel);
                if (c != null) c.prepaidSeconds += 60;
            }
            return ok(d);
        }
        // A missing category becomes the text "null", so the order takes the non-gift branch.
        String category = String.valueOf(str(p, "category"));
        String item;
        int price;
        if ("gift".equals(category)) {
            item = String.valueOf(str(extra, "gift_id"));
            price = giftPrice(item);
        } else {
            item = String.valueOf(str(p, "purchase_item_id"));
            price = "video_call_minute".equals(item) ? MINUTE_PRICE
                    : "video_call_remainder_minute".equals(item) ? REMAINDER_MINUTE_PRICE
                    : "video_call_roulette".equals(item) ? ROULETTE_PRICE
                    : "video_call_connect".equals(item) ? CONNECT_PRICE : -1;
        }
        if (price < 0) return err(1, "Unknown purchase item " + item);
        // The balance is checked here but debited only when the order is paid, and paying checks
        // it again.
        if (me.credits < price) return err(30, "Not enough credits", Json.obj("balance", me.credits, "price", price));
        // Stores the request's channel_id, possibly null, unless extra already has one; paying
        // reads it back.
        extra.putIfAbsent("channel_id", str(p, "channel_id"));
        Model.Order o = new Model.Order("o" + st.newId(), me.id, category, item, price, extra);
        st.orders.put(o.id, o);
        return ok(Json.obj("order_id", o.id, "price", price, "balance", me.credits));
    }

    private Map<String, Object> billInfo(Model.Account me) {
        Map<String, Object> d = Json.obj("balance", me.credits, "is_vip", me.vip(),
                "paid_till_ts", me.paidTill > 0 ? dt(me.paidTill) : "");
        if (me.vipSku != null) {
            // paymentState is 1 only while paidTill is still ahead, as vip() decides.
            d.put("vip_subscription", Json.obj("googleplay", Json.obj("sku", me.vipSku,
                    "paymentState", me.vip() ? 1 : 0, "expiryTimeMillis", me.paidTill)));
        }
        return ok(d);
    }

    /**
     * Approves a Play purchase only when it is paid: its token was registered by the billing
     * stand-in (addPaidToken). Anything else answers 24.
     */
    private Map<String, Object> approvePurchase(Model.Account me, Map<String, Object> p) {
        String sku = str(p, "sku");
        String token = str(p, "token");
        if (sku == null || token == null || !st.paidTokens.contains(token)) {
            return err(24, "The purchase is not paid");
        }
        if (!st.approvedTokens.add(token + "|" + sku)) return ok(purchaseState(me, sku));
        String s = sku.toLowerCase();
        // "credits_" followed by digits grants that many credits, e.g. "pack_credits_500_promo"
        // gives 500, and "promo" also sets pmEver to 1.
        java.util.regex.Matcher credits = java.util.regex.Pattern.compile("credits_(\\d+)").matcher(s);
        if (credits.find()) {
            credit(me, Integer.parseInt(credits.group(1)), "purchase " + sku);
            if (s.contains("promo")) me.pmEver = 1;
        } else if (s.contains("vip") || s.contains("subs")) {
            // "6_month" is tested before "month", which it contains. 182, 30 or 7 days are added
            // to the later of now and the current paid-till.
            int days = s.contains("6_month") ? 182 : s.contains("month") ? 30 : 7;
            // The long literal keeps the product in long arithmetic; 30 days is 2,592,000,000 ms,
            // past int range.
            me.paidTill = Math.max(me.paidTill, System.currentTimeMillis()) + days * 86_400_000L;
            me.vipSku = sku;
        } else {
            // An unknown product releases its approval, so the same token and sku can be tried
            // again.
            st.approvedTokens.remove(token + "|" + sku);
            return err(24, "Unknown product " + sku);
        }
        return ok(purchaseState(me, sku));
    }

    private Map<String, Object> purchaseState(Model.Account me, String sku) {
        return Json.obj("valid", true, "sku", sku, "balance", me.credits, "credits", me.credits,
                "is_vip", me.vip(), "paid_till_ts", me.paidTill > 0 ? dt(me.paidTill) : "");
    }

    // ---------------------------------------------------------------- uploads and media files

    private Map<String, Object> upload(Req r, boolean video) {
        // The multipart part must be named "file"; a missing or empty part gives 7.
        byte[] file = Multipart.file(r.body, r.contentType, "file");
        if (file == null || file.length == 0) return err(7, "Bad image data");
        Model.Account me = r.me;
        Model.Media m = new Model.Media(st.newId(), me.id, video);
        m.bytes = file;
        m.secure = r.secure;
        if (video) {
            m.type = "video/mp4";
            // Videos get a generated preview; their bytes are not inspected.
            m.preview = Bots.picture(me.id * 37 % 360, 320);
            me.videos.add(m);
        } else {
            String type = Multipart.imageType(file);
            if (type == null) return err(8, "Bad image data");
            int[] size = Multipart.imageSize(file);
            // An image whose size cannot be read passes; a known size under 16 on either side is
            // refused with 21.
            if (size != null && (size[0] < 16 || size[1] < 16)) return err(21, "The image is too small");
            m.type = type;
            m.hidden = "1".equals(str(r.params, "hidden"));
            me.photos.add(m);
        }
        // Registering the media here is what lets mediaFile serve it.
        st.media.put(m.id, m);
        Map<String, Object> d = Json.obj("user", ownUser(me));
        d.put(video ? "video" : "photo", video ? video(m) : photo(m));
        return ok(d);
    }

    /** Bytes and content type of /media/p/ID_SIZE.jpg, /media/v/ID.mp4 or /media/vp/ID.jpg. */
    byte[][] mediaFile(String path) {
        // The path is relative, e.g. "p/12_500sq.jpg" splits into "p" and "12_500sq.jpg", and the
        // id keeps only the leading digits, "12".
        String[] parts = path.split("/");
        if (parts.length != 2) return null;
        String id = parts[1].replaceAll("[^0-9].*$", "");
        if (id.isEmpty()) return null;
        Model.Media m = st.media.get(Long.parseLong(id));
        if (m == null) return null;
        // The kind must match the media: a photo id under v or vp gives null. The second array
        // holds the content type as UTF-8 bytes.
        if ("p".equals(parts[0]) && !m.video) return new byte[][]{m.bytes, m.type.getBytes(StandardCharsets.UTF_8)};
        if ("v".equals(parts[0]) && m.video) return new byte[][]{m.bytes, m.type.getBytes(StandardCharsets.UTF_8)};
        if ("vp".equals(parts[0]) && m.video) return new byte[][]{m.preview, "image/jpeg".getBytes(StandardCharsets.UTF_8)};
        return null;
    }
}
