// Replacement of the app's backend: an HTTP server on 127.0.0.1 for the JSON API, the long poll
// and the media files, and an HTTPS server for the photo and video uploads.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FakeBackend {

    /** Key store made by stubs/server/keystore.sh; overridden by -Dfakebackend.keystore. */
    public static final String KEYSTORE = "target/fakebackend-keystore.p12";
    public static final String KEYSTORE_PASSWORD = "fakebackend";

    final Model.State st = new Model.State();
    final Api api;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;
    private ScheduledExecutorService timer;
    volatile long botDelayMs = 1000;
    volatile long pollHoldMs = 3000;

    private FakeBackend() {
        api = new Api(this);
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. Uploads go to a second, HTTPS port. */
    public static FakeBackend start(int port) throws IOException {
        FakeBackend fb = new FakeBackend();
        fb.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fakebackend");
            t.setDaemon(true);
            return t;
        });
        fb.timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "fakebackend-timer");
            t.setDaemon(true);
            return t;
        });
        InetAddress lo = InetAddress.getLoopbackAddress();
        fb.http = HttpServer.create(new InetSocketAddress(lo, port), 64);
        fb.http.createContext("/", fb::handle);
        fb.http.setExecutor(fb.pool);
        // the next port, so the upload host the app keeps from app-config stays valid when the server restarts
        fb.https = HttpsServer.create(new InetSocketAddress(lo, port == 0 ? 0 : port + 1), 64);
        fb.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        fb.https.createContext("/", fb::handle);
        fb.https.setExecutor(fb.pool);
        synchronized (fb) {
            Bots.seed(fb);
        }
        fb.http.start();
        fb.https.start();
        fb.timer.scheduleWithFixedDelay(() -> {
            synchronized (fb) {
                fb.api.expireCalls();
                fb.notifyAll();
            }
        }, 1, 1, TimeUnit.SECONDS);
        return fb;
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("fakebackend.keystore", KEYSTORE);
        File f = new File(path);
        if (!f.isFile()) {
            throw new IOException("No key store at " + f.getAbsolutePath() + ": run stubs/server/keystore.sh first");
        }
        try (InputStream in = new FileInputStream(f)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot load key store " + path, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** The value BASE_SERVER_API_URL must have: the app appends endpoint names to it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        timer.shutdownNow();
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- hooks for tests and runs

    /** Purchase tokens the billing stand-in reports paid; only these are approved. */
    public synchronized void addPaidToken(String token) {
        st.paidTokens.add(token);
    }

    /** How a server user behaves: replies to messages, answers calls ("accept", "decline", "none"), likes back. */
    public synchronized void setBotBehaviour(long botId, boolean replies, String callAnswer, boolean likesBack) {
        Model.Account a = st.accounts.get(botId);
        if (a == null || !a.bot) throw new IllegalArgumentException("no server user " + botId);
        a.replies = replies;
        a.callAnswer = callAnswer;
        a.likesBack = likesBack;
    }

    /** Delay before a server user answers (reply, call answer, like back). */
    public void setBotDelay(long ms) {
        botDelayMs = ms;
    }

    /** How long a long-poll request is held when there is nothing to send. */
    public void setPollHold(long ms) {
        pollHoldMs = ms;
    }

    /** A server user calls an account; returns the channel name. */
    public synchronized String callUser(long botId, long userId) {
        String ch = api.botCalls(botId, userId);
        notifyAll();
        return ch;
    }

    /** Makes another user a contact of an account, as create-contact does. */
    public synchronized void addContact(long userId, long otherId) {
        st.ensureContact(userId, otherId, System.currentTimeMillis());
    }

    /** A server user writes a text to an account; it goes to the account's long poll. */
    public synchronized void botWrites(long botId, long userId, String text) {
        Model.Message m = new Model.Message(st.newId(), botId, userId, System.currentTimeMillis());
        m.text = text;
        api.deliver(m);
        notifyAll();
    }

    /** The push id an account's app sent with add-web-push, or null. */
    public synchronized String pushId(long userId) {
        return st.accounts.get(userId).pushId;
    }

    /** Bytes of the photos an account uploaded over HTTPS, oldest first. */
    public synchronized List<byte[]> uploadedPhotos(long userId) {
        List<byte[]> out = new ArrayList<>();
        for (Model.Media m : st.accounts.get(userId).photos) {
            if (m.secure) out.add(m.bytes);
        }
        return out;
    }

    /** Ids of an account's photos (or videos), oldest first. */
    public synchronized List<Long> mediaIds(long userId, boolean video) {
        List<Long> out = new ArrayList<>();
        for (Model.Media m : video ? st.accounts.get(userId).videos : st.accounts.get(userId).photos) out.add(m.id);
        return out;
    }

    /** Id of an account's main photo, as get-user names it; -1 when it has none. */
    public synchronized long mainPhoto(long userId) {
        List<Long> ids = mediaIds(userId, false);
        long main = st.accounts.get(userId).mainPhotoId;
        return ids.contains(main) ? main : ids.isEmpty() ? -1 : ids.get(0);
    }

    /** Adds a photo to an account, as an earlier upload would have; returns its id. */
    public synchronized long addPhoto(long userId) {
        Model.Account a = st.accounts.get(userId);
        return Bots.addPhoto(this, a, (a.id * 61 + a.photos.size() * 90) % 360).id;
    }

    /** Ids of the users an account reported with report-spam, oldest first. */
    public synchronized List<Long> reported(long userId) {
        List<Long> out = new ArrayList<>();
        for (Map<String, Object> r : st.reports) {
            if (((Number) r.get("from")).longValue() == userId) out.add(((Number) r.get("user_id")).longValue());
        }
        return out;
    }

    /** Whether an account blocked another (block-contact). */
    public synchronized boolean blocked(long userId, long otherId) {
        return st.blocks(userId, otherId);
    }

    /** Makes a registered account for a device, as if it had signed up; returns its id. */
    public synchronized long register(String deviceId, String name, String gender, String birth) {
        Model.Account a = api.newAccount(deviceId);
        a.name = name;
        a.gender = gender;
        a.birth = birth;
        Bots.addPhoto(this, a, a.id % 360);
        return a.id;
    }

    public synchronized Long accountByDevice(String deviceId) {
        return st.devices.get(deviceId);
    }

    /** Login and password of an account, as get-bind-password gives them. */
    public synchronized String[] credentials(long userId) {
        Model.Account a = st.accounts.get(userId);
        return new String[]{a.login, a.secret};
    }

    /** Name, gender and birth date (yyyy-mm-dd) the server holds for an account. */
    public synchronized String[] profile(long userId) {
        Model.Account a = st.accounts.get(userId);
        return new String[]{a.name, a.gender, a.birth};
    }

    /** Whether an account takes private calls, as update-settings saved it. */
    public synchronized boolean videoCalls(long userId) {
        return st.accounts.get(userId).videocalls;
    }

    /** Search age range an account saved with search-apply: from, to. */
    public synchronized int[] ageRange(long userId) {
        Model.Account a = st.accounts.get(userId);
        return new int[]{a.ageFrom, a.ageTo};
    }

    public synchronized void ban(long userId, boolean banned) {
        st.accounts.get(userId).banned = banned;
    }

    public synchronized void deleteAccount(long userId) {
        st.accounts.get(userId).deleted = true;
    }

    public synchronized void grantCredits(long userId, int credits) {
        api.credit(st.accounts.get(userId), credits, "grant");
    }

    public synchronized int credits(long userId) {
        return st.accounts.get(userId).credits;
    }

    /** Whether an account's VIP subscription is paid for now, as approve-android-purchase set it. */
    public synchronized boolean vip(long userId) {
        return st.accounts.get(userId).vip();
    }

    /** Gives an account a Play subscription paid until the time given (a past time: it lapsed). */
    public synchronized void setSubscription(long userId, String sku, long paidTill) {
        Model.Account a = st.accounts.get(userId);
        a.vipSku = sku;
        a.paidTill = paidTill;
    }

    /** Makes every API call answer err_code 1000 (maintenance) while on. */
    public void setMaintenance(boolean on) {
        api.maintenance = on;
    }

    /** Makes send-message, and create-contact for a new contact, answer 12 (VIP required) to men without VIP. */
    public void setChatNeedsVip(boolean on) {
        api.chatNeedsVip = on;
    }

    /** Names of the client-event calls received, oldest first. */
    public synchronized List<String> clientEvents() {
        return new ArrayList<>(st.clientEvents);
    }

    /** Ids in an Agora channel of the registry. */
    public synchronized List<Long> channelMembers(String channel) {
        return new ArrayList<>(st.channels.getOrDefault(channel, java.util.Collections.emptySet()));
    }

    /** Status of the call on a channel ("ringing", "accepted", "declined", ...), or null. */
    public synchronized String callStatus(String channel) {
        Model.Call c = st.calls.get(channel);
        return c == null ? null : c.status;
    }

    /** Texts of the messages between two accounts, oldest first. */
    public synchronized List<String> messages(long a, long b) {
        List<String> out = new ArrayList<>();
        for (Model.Message m : st.messages) {
            if ((m.from == a && m.to == b) || (m.from == b && m.to == a)) {
                out.add(m.text != null ? m.text : Json.write(m.attach));
            }
        }
        return out;
    }

    /** Ids of the contacts get-contacts lists for an account (blocked and deleted ones left out). */
    public synchronized List<Long> contacts(long userId) {
        List<Long> out = new ArrayList<>();
        for (Model.Contact c : st.contacts.values()) {
            if (c.owner == userId && !c.blocked && !st.accounts.get(c.other).deleted) out.add(c.other);
        }
        return out;
    }

    // ---------------------------------------------------------------- internals

    /** Runs a server user's answer after the bot delay, under the lock. */
    void later(Runnable r) {
        timer.schedule(() -> {
            synchronized (FakeBackend.this) {
                r.run();
                notifyAll();
            }
        }, botDelayMs, TimeUnit.MILLISECONDS);
    }

    String mediaBase() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean secure = ex instanceof com.sun.net.httpserver.HttpsExchange;
            if (path.startsWith("/api/")) {
                Api.Req r = request(ex, path.substring(5), secure);
                Map<String, Object> reply;
                synchronized (this) {
                    reply = api.handle(r);
                    notifyAll();
                }
                if (r.setSession != null) {
                    ex.getResponseHeaders().add("Set-Cookie", "hiplersess=" + r.setSession + "; Path=/");
                }
                send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/lp/")) {
                send(ex, 200, "application/json; charset=utf-8", poll(ex).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                byte[][] file;
                synchronized (this) {
                    file = api.mediaFile(path.substring(7));
                }
                if (file == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, new String(file[1], StandardCharsets.UTF_8), file[0]);
            } else if (path.startsWith("/pages/")) {
                String page = "<html><body><h1>" + path.substring(7) + "</h1><p>Test server page.</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json", Json.write(Json.obj("err_code", -1, "msg", "server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private Api.Req request(HttpExchange ex, String endpoint, boolean secure) throws IOException {
        Api.Req r = new Api.Req();
        r.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        r.secure = secure;
        r.params = query(ex.getRequestURI().getRawQuery());
        r.session = cookie(ex, "hiplersess");
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(bo);
        }
        r.body = bo.toByteArray();
        r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (r.body.length > 0 && !r.contentType.startsWith("multipart/")) {
            Object json = Json.tryParse(new String(r.body, StandardCharsets.UTF_8));
            if (json instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) json;
                r.params.putAll(m);
            }
        }
        return r;
    }

    static Map<String, Object> query(String raw) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String h : headers) {
            for (String part : h.split(";")) {
                String p = part.trim();
                if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
            }
        }
        return null;
    }

    /**
     * Long poll: GET /lp/get/?key=KEY. The app appends "?conf_id=..." to the key, so the key ends
     * at the first '?'. Holds the request until there are events or the hold time has passed.
     */
    private String poll(HttpExchange ex) {
        Map<String, Object> q = query(ex.getRequestURI().getRawQuery());
        String key = String.valueOf(q.getOrDefault("key", ""));
        int cut = key.indexOf('?');
        if (cut >= 0) key = key.substring(0, cut);
        String session = cookie(ex, "hiplersess");
        long deadline = System.currentTimeMillis() + pollHoldMs;
        synchronized (this) {
            Long uid = st.pollKeys.get(key);
            if (uid == null && session != null) uid = st.sessions.get(session);
            if (uid == null) return Json.write(Json.obj("err_code", 7, "msg", "Unknown long-poll key", "events", new ArrayList<>()));
            Model.Account me = st.accounts.get(uid);
            me.lastSeen = System.currentTimeMillis();
            List<Map<String, Object>> queue = st.events.computeIfAbsent(uid, k -> new ArrayList<>());
            long left;
            while (queue.isEmpty() && (left = deadline - System.currentTimeMillis()) > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            List<Map<String, Object>> events = new ArrayList<>(queue);
            queue.clear();
            return Json.write(Json.obj("err_code", 0, "msg", "", "events", events, "counters", api.counters(me)));
        }
    }

    /** Starts the server on the port given (default: any free port) and prints where it listens. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        FakeBackend fb = start(port);
        System.out.println(fb.baseUrl());
        System.out.println("uploads: https://127.0.0.1:" + fb.httpsPort() + "/api/upload-photo");
        Thread.currentThread().join();
    }
}
