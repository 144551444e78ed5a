/*
 * Keeps the HTTP cookie store persistent across process restarts. Every response passes through
 * put, which stores its cookies and then writes the whole store to the "Cookie" preference. Every
 * request passes through get, which first reloads that preference into the store under the API
 * URL. Cookies are saved as bracketed "[key: value]" fields with one ";"-ended segment per cookie,
 * and parseCookies reads that layout back. While saving, the session cookie's value is tracked in
 * sessionToken and previousSessionToken.
 */
package app.core;

import static android.content.Context.MODE_PRIVATE;

import android.text.TextUtils;

import com.dalsavel.app.ChocoApplication;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersistentCookieManager extends CookieManager {

    private static PersistentCookieManager instance = null;

    /**
     * The preference is cleared before the store is emptied, so a later get has nothing to reload.
     */
    public synchronized void clearSession() {
        ChocoApplication.getInstance().getDataManager().clearCaches();
        ChocoApplication.getInstance().getSharedPreferences("Cookie", MODE_PRIVATE).edit().clear().apply();
        getCookieStore().removeAll();
        tokenTime = 0;
        sessionToken = null;
    }

    /**
     * Time in milliseconds when sessionToken last changed; 0 means no change since start or since
     * clearSession.
     */
    private long tokenTime;
    private PersistentCookieManager(){

    }

    /**
     * Lazily creates the one shared instance; the lock keeps two threads from each building one.
     */
    public static synchronized PersistentCookieManager getInstance() {
        if (instance == null) {
            instance = new PersistentCookieManager();
            return instance;
        } else {
            return instance;
        }
    }

    public String previousSessionToken = null;
    public String sessionToken = null;

    /**
     * Returns the first stored cookie with this name, whatever its domain or path; a null key or a
     * store failure is caught and gives null.
     */
    public HttpCookie findCookie(String key){
        try{
            for (HttpCookie cookie : getCookieStore().getCookies()) {
                if (key.equals(cookie.getName()))
                    return cookie;
            }
        }catch (Exception e){

        }
        return null;
    }

    /**
     * For the segment "[version: 0][name: a][value: b][path: /][max-age: 3600]" the regex yields
     * four key/value pairs split at the first ": ", giving cookie a=b with path "/" and max-age
     * 3600. Segments without a name field are dropped, and null input gives an empty list.
     */
    public ArrayList<HttpCookie> parseCookies(String cookiesString){
        ArrayList<HttpCookie> cookies = new ArrayList<>();
        if (cookiesString != null) {

            String[] parts = TextUtils.split(cookiesString, ";");
            for (int i = 0; i < parts.length; i++) {
                Pattern p = Pattern.compile("\\[(.*?)\\]");

                Matcher m = p.matcher(parts[i]);
                HashMap<String, String> hashMap = new HashMap<String, String>(6);
                while(m.find()) {
                    String[] hashpart = m.group(1).split(": ", 2);
                    hashMap.put(hashpart[0],hashpart[1]);
                }
                if (hashMap.get("name") != null){
                    HttpCookie cookie = new HttpCookie(hashMap.get("name"), hashMap.get("value"));

                    if (hashMap.get("version") != null) {
                        cookie.setVersion(Integer.parseInt(hashMap.get("version")));
                    }
                    if (hashMap.get("domain") != null) {
                        cookie.setDomain(hashMap.get("domain"));
                    }
                    if (hashMap.get("path") != null) {
                        cookie.setPath(hashMap.get("path"));
                    }
                    // A literal "null" leaves HttpCookie's default max-age; other non-numeric text
                    // falls back to 6*24*60*60 = 518400 seconds, six days.
                    if (hashMap.get("max-age") != null && !hashMap.get("max-age").equals("null")) {
                        long maxAge;
                        try {
                            maxAge = Long.parseLong(hashMap.get("max-age"));
                        } catch (NumberFormatException e) {
                            maxAge = 6 * 24 * 60 * 60;
                        }
                        cookie.setMaxAge(maxAge);
                    }
                    cookies.add(cookie);
                }

            }
        }
        return cookies;
    }

    /**
     * Rebuilds one string from every cookie in the store and replaces the whole preference with it
     * each time.
     */
    public synchronized void saveCookies() {
        String cookiesString = "";

        for (HttpCookie cookie : getCookieStore().getCookies()) {
            if (cookie.getName().equals("hiplersess"))
            {
                // When the session cookie holds the previous token again and the current one was
                // first seen within 600000 ms (ten minutes), the method returns before writing
                // anything at all, so the saved preferences keep the newer token.
                if (tokenTime != 0 && cookie.getValue().equals(previousSessionToken)
                        && tokenTime+600000 > System.currentTimeMillis()) {

                    return;
                }
                else if (!cookie.getValue().equals(sessionToken)){
                    previousSessionToken = sessionToken;
                    tokenTime = System.currentTimeMillis();
                    sessionToken = cookie.getValue();
                }
            }

            cookiesString = cookiesString + "[version: " + cookie.getVersion() +
                    "][name: " + cookie.getName() +
                    "][value: " + cookie.getValue() +
                    "][domain: " + cookie.getDomain() +
                    "][path: " + cookie.getPath() +
                    "][max-age: " + cookie.getMaxAge() +
                    "];";
        }

        ChocoApplication.getInstance().getSharedPreferences("Cookie", MODE_PRIVATE).edit().putString("Cookie", cookiesString).apply();
    }

    /**
     * Every saved cookie is added under the API URL. If building the URI or parsing throws,
     * nothing is added and the store keeps what it had.
     */
    public synchronized void loadCookies() {
        String cookiesString =  ChocoApplication.getInstance().getSharedPreferences("Cookie", MODE_PRIVATE).getString("Cookie", null);
        if (cookiesString == null) return;
        URI uri;
        try {
            uri = new URI(ChocoApplication.apiUrl);
           for (HttpCookie cookie : parseCookies(cookiesString))
               getCookieStore().add(uri, cookie);
        }
        catch (Exception e){
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri,
                                         Map<String, List<String>> headers)
            throws IOException {
        // Reloading first means cookies saved by an earlier process are in the store before
        // super.get builds the request headers.
        loadCookies();
        return super.get(uri, headers);
    }

    @Override
    public synchronized void put(URI uri,
                                 Map<String, List<String>> headers)
            throws IOException {
        // The store takes the response's cookies first so that saveCookies persists the ones just
        // received.
        super.put(uri, headers);
        saveCookies();
    }

}
