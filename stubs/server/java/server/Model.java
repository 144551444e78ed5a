// Replacement of the app's backend: the in-memory records it keeps while it runs (accounts with
// their media, contacts, messages, calls, orders and wallet entries).
package server;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Model {

    private Model() {
    }

    static final class Account {
        final long id;
        final boolean bot;
        String deviceId;
        String login;
        String secret;
        String name = "";
        String gender = "U";
        String birth;
        String city = "Springfield";
        String country = "Freedonia";
        boolean botOnline = true;
        long lastSeen;
        int credits;
        int pmEver;
        long paidTill;
        String vipSku;
        boolean banned;
        boolean deleted;
        boolean videocalls = true;
        String pushId;
        String lookFor;
        int ageFrom = 18;
        int ageTo = 79;
        int views;
        int likesIn;
        int dislikesIn;
        int authCounter;
        long lastAuthDay = -1;
        int rewardCounter;
        long lastRewardDay = -1;
        String systemLanguage = "en_US";
        final List<Media> photos = new ArrayList<>();
        final List<Media> videos = new ArrayList<>();
        long mainPhotoId;
        long mainVideoId;
        // Bot behaviour: replies to messages, answers calls ("accept", "decline" or "none"), likes back.
        boolean replies = true;
        String callAnswer = "accept";
        boolean likesBack = true;
        final List<String> replyLines = new ArrayList<>();

        Account(long id, boolean bot) {
            this.id = id;
            this.bot = bot;
        }

        int age() {
            if (birth == null) return 0;
            try {
                return Period.between(LocalDate.parse(birth), LocalDate.now()).getYears();
            } catch (RuntimeException e) {
                return 0;
            }
        }

        boolean vip() {
            return paidTill > System.currentTimeMillis();
        }

        boolean online() {
            return bot ? botOnline : System.currentTimeMillis() - lastSeen < 60_000;
        }

        boolean active() {
            return !banned && !deleted;
        }

        Media photo(long mediaId) {
            for (Media m : photos) if (m.id == mediaId) return m;
            return null;
        }

        Media video(long mediaId) {
            for (Media m : videos) if (m.id == mediaId) return m;
            return null;
        }
    }

    static final class Media {
        final long id;
        final long owner;
        final boolean video;
        byte[] bytes;
        String type;
        boolean hidden;
        // Uploaded over the HTTPS port.
        boolean secure;
        // A video's preview picture, served as an image.
        byte[] preview;

        Media(long id, long owner, boolean video) {
            this.id = id;
            this.owner = owner;
            this.video = video;
        }
    }

    static final class Message {
        final long id;
        final long from;
        final long to;
        final long created;
        String text;
        Map<String, Object> attach;

        Message(long id, long from, long to, long created) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.created = created;
        }
    }

    static final class Contact {
        final long owner;
        final long other;
        long updated;
        boolean blocked;
        long readUpTo;

        Contact(long owner, long other, long updated) {
            this.owner = owner;
            this.other = other;
            this.updated = updated;
        }
    }

    static final class Call {
        final long id;
        final String channel;
        final long from;
        final long to;
        final String type;
        final long expiration;
        // "ringing", "accepted", "declined", "canceled", "finished" or "missed".
        String status = "ringing";
        int duration;
        int prepaidSeconds;
        long messageId;

        Call(long id, String channel, long from, long to, String type, long expiration) {
            this.id = id;
            this.channel = channel;
            this.from = from;
            this.to = to;
            this.type = type;
            this.expiration = expiration;
        }

        boolean live() {
            return "ringing".equals(status) || "accepted".equals(status);
        }

        long other(long uid) {
            return uid == from ? to : from;
        }
    }

    static final class Order {
        final String id;
        final long user;
        final String category;
        final String item;
        final int price;
        final Map<String, Object> extra;
        boolean paid;

        Order(String id, long user, String category, String item, int price, Map<String, Object> extra) {
            this.id = id;
            this.user = user;
            this.category = category;
            this.item = item;
            this.price = price;
            this.extra = extra;
        }
    }

    static final class WalletEntry {
        final long id;
        final int amount;
        final int balance;
        final String reason;
        final long created;

        WalletEntry(long id, int amount, int balance, String reason, long created) {
            this.id = id;
            this.amount = amount;
            this.balance = balance;
            this.reason = reason;
            this.created = created;
        }
    }

    /** Everything the server knows; guarded by the FakeBackend's lock. */
    static final class State {
        final Map<Long, Account> accounts = new HashMap<>();
        final Map<String, Long> devices = new HashMap<>();
        final Map<String, Long> sessions = new HashMap<>();
        final Map<String, Long> pollKeys = new HashMap<>();
        final Map<Long, Media> media = new HashMap<>();
        final List<Message> messages = new ArrayList<>();
        final Map<String, Contact> contacts = new HashMap<>();
        final Map<String, Call> calls = new HashMap<>();
        final Map<String, Order> orders = new HashMap<>();
        final Map<Long, List<WalletEntry>> wallet = new HashMap<>();
        final Map<String, Set<Long>> channels = new HashMap<>();
        final Map<String, Integer> votes = new HashMap<>();
        final List<Map<String, Object>> reports = new ArrayList<>();
        final List<String> clientEvents = new ArrayList<>();
        final Set<String> paidTokens = new LinkedHashSet<>();
        final Set<String> approvedTokens = new LinkedHashSet<>();
        final Map<Long, List<Map<String, Object>>> events = new HashMap<>();
        long nextId = 1000;

        long newId() {
            return ++nextId;
        }

        Contact contact(long owner, long other) {
            return contacts.get(owner + ":" + other);
        }

        Contact ensureContact(long owner, long other, long now) {
            Contact c = contact(owner, other);
            if (c == null) {
                c = new Contact(owner, other, now);
                contacts.put(owner + ":" + other, c);
            }
            return c;
        }

        boolean blocks(long owner, long other) {
            Contact c = contact(owner, other);
            return c != null && c.blocked;
        }
    }
}
