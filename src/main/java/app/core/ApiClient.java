/*
 * Sends form or JSON requests through the app's shared HTTP client and turns the server's JSON
 * envelope into ApiResult objects, reporting connection loss, server maintenance, authorization
 * failures and server actions to an ApiListener. The requestWith* wrappers resolve an error string
 * resource and go through requestSafely, which calls executeRequest and turns any thrown exception
 * into an empty ApiResult. executeRequest builds the URL, headers and optional JSON body, then
 * retries with doubling sleeps, waiting for connectivity through NetworkMonitor before each
 * attempt. upload posts a multipart file with the same envelope parsing but fewer attempts and no
 * waiting for the network. Both request paths block on synchronous calls and Thread.sleep, so they
 * run on the caller's thread.
 */
package app.core;

import android.net.Uri;
import android.util.Log;

import app.api.ServerApi;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import media.MediaBodyWrapper;
import media.MediaSettings;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiResult;

public class ApiClient {

    /**
     * Content type of the POST body that executeRequest sends when isJson is true.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * Created in the constructor from the application instance and checked at the start of every
     * attempt in executeRequest and upload.
     */
    private NetworkMonitor networkMonitor;

    /**
     * May be null; onNoConnection and onServerWorking are only called when it is set, but the
     * other callbacks are called without that check.
     */
    private final ApiListener listener;

    public ApiClient(ApiListener listener) {
        this.listener = listener;
        this.networkMonitor = new NetworkMonitor(ChocoApplication.getInstance());
    }

    /**
     * Looks up errorResId in the application resources and passes the text on as the fallback
     * message. A requestType of "get" or "lp" makes executeRequest return the raw body without
     * parsing it.
     */
    public ApiResult requestWithStringRes(
            String url,
            ArrayList<NameValuePair> nameValuePairs,
            int httpResponseError,
            int errorResId,
            String requestType, boolean isJson) {

        String errStr = ChocoApplication.getInstance().getResources().getString(errorResId);
        return requestSafely(url, nameValuePairs, httpResponseError, errStr, requestType, isJson);
    }

    /**
     * Uses the fixed request type "HTTP". That is neither "get" nor "lp", so the response is
     * always parsed as a JSON envelope.
     */
    public ApiResult requestWithStringResHttp(
            String url,
            ArrayList<NameValuePair> nameValuePairs,
            int httpResponseError,
            int errorResId, boolean isJson) {

        String errStr = ChocoApplication.getInstance().getResources().getString(errorResId);
        return requestSafely(url, nameValuePairs, httpResponseError, errStr, "HTTP", isJson);
    }

    /**
     * If executeRequest throws, the exception is printed and the default-constructed ApiResult
     * from the first line is returned instead.
     */
    public ApiResult requestSafely(
            String url,
            ArrayList<NameValuePair> nameValuePairs,
            int httpResponseError,
            String errorStr,
            String requestType,
            boolean isJson) {
        ApiResult response = new ApiResult();
        try {
            long t = System.currentTimeMillis();
            response = executeRequest(url, nameValuePairs, httpResponseError, errorStr, requestType, isJson);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Passes -1 as the default error code, which executeRequest uses whenever the response JSON
     * has no err_code field.
     */
    public ApiResult requestWithErrorCode(
            String url, ArrayList<NameValuePair> nameValuePairs,
            int errorStringResId, boolean isJson) {
        return requestWithStringResHttp(url, nameValuePairs, -1, errorStringResId, isJson);
    }

    public ApiResult requestWithDefaultError(
            String url,
            ArrayList<NameValuePair> nameValuePairs,
            boolean isJson) {
        // err_internet_failed becomes the fallback message when the response has no msg.
        int t = R.string.err_internet_failed;
        return requestWithErrorCode(url, nameValuePairs, t, isJson);
    }

    /**
     * Also used by executeRequest's one-second polling loop while it waits for the network to
     * return.
     */
    public boolean isOnline() {
        return networkMonitor.isNetworkOnline();
    }

    /**
     * The url must not already contain a query, because conf_id is attached with a literal '?'. In
     * JSON mode the pairs form the POST body; otherwise they are appended to the query and the
     * request stays a GET. The method returns the first parsed successful response, code 100 after
     * waiting out a disconnect, or -1 after all attempts fail.
     */
    public ApiResult executeRequest(
            String url,
            ArrayList<NameValuePair> nameValuePairs,
            int defaultErrorCode,
            String errorStr,
            String requestType,
            boolean isJson) {


        Uri.Builder builder = Uri.parse(url + "?conf_id=android_videoline").buildUpon();

        FormBody.Builder ead = new FormBody.Builder();

        // Collects the JSON body; it is sent only when isJson is true.
        JSONObject params = new JSONObject();
        //request params
        if (nameValuePairs != null) {
            for (int i = 0; i < nameValuePairs.size(); i++) {

                // In JSON mode each value is tried first as an object, then as an array, and
                // otherwise kept as a string. For example, "{\"a\":1}" becomes a nested object,
                // "[1,2]" fails the object parse and becomes a JSONArray, and "abc" stays a
                // string. In form mode the pair goes into the URL query instead.
                if (isJson) {
                    try {
                        String value = nameValuePairs.get(i).getValue();

                        Object paramValue = null;
                        JSONArray jsonArray = null;
                        try {
                            // A value containing either marker skips the object parse without
                            // throwing, so the array parse is not tried either. It ends up as a
                            // string with the markers turned into brackets, e.g. "x§LSB§0§RSB§" is
                            // sent as the string "x[0]".
                            if (!value.contains("§LSB§") && !value.contains("§RSB§")) {
                                paramValue = new JSONObject(value);
                                jsonArray = null;
                            }
                        } catch (Exception je) {
                            try {
                                jsonArray = new JSONArray(value);
                                paramValue = null;
                            } catch (Exception e) {
                                paramValue = null;
                                jsonArray = null;
                            }
                        }
                        String n = nameValuePairs.get(i).getName();

                        if (paramValue == null && jsonArray != null) {
                            paramValue = jsonArray;
                        }
                        if (paramValue == null) {
                            paramValue = value.replace("§LSB§", "[").replace("§RSB§", "]");
                        }
                        // Any exception for this pair, such as a null value failing on contains,
                        // leaves the pair out of the body and moves on to the next one.
                        params.put(n, paramValue);
                    } catch (Exception e) {

                    }
                } else
                    builder.appendQueryParameter(nameValuePairs.get(i).getName(), nameValuePairs.get(i).getValue());
            }
        }

        boolean isLongPolling = "lp".equals(requestType);

        String queryStr = builder.build().toString();

        // Header text comes from string resources plus the current locale's language. An empty
        // language is sent when ChocoApplication.locale is null.
        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Referer", ChocoApplication.getInstance().getResources().getString(R.string.REFERRER))
                .addHeader("User-Agent", ChocoApplication.getInstance().getResources().getString(R.string.USER_AGENT) + "1.8.6")
                .addHeader("Content-Language", (ChocoApplication.locale != null ? ChocoApplication.locale.getLanguage() : ""))
                .addHeader("Accept-Language", (ChocoApplication.locale != null ? ChocoApplication.locale.getLanguage() : ""));
        // If setting the URL throws NoClassDefFoundError, the URL and the error are sent to
        // Crashlytics and building continues.
        try {
            requestBuilder.url(queryStr);
        } catch (NoClassDefFoundError e) {
            FirebaseCrashlytics.getInstance().log("Bad URL:" + queryStr);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Only JSON mode attaches a body, which turns the request into a POST.
        if (isJson) {
            requestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, params.toString()));
        }
        Request request = requestBuilder.build();

        PersistentCookieManager.getInstance().findCookie("ext_session");
        // Allows up to 10 attempts. After each failed attempt the loop sleeps retryInSecond
        // seconds and then doubles it (1, 2, 4 … 512), so the sleeps can add up to 1023 seconds. A
        // disconnect that recovers does not use up an attempt.
        int retryCount = 10;
        int retryInSecond = 1;
        long tStart;
        while (retryCount > 0) {
            tStart = System.currentTimeMillis();

            // A new Call is made on every pass, because an OkHttp Call can be executed only once.
            Call httpResp = ChocoApplication.getHttpClient().newCall(request);

            if (httpResp.isCanceled()) {
                return new ApiResult();
            }

            // When offline, the listener is told (only if the application status is at least 2),
            // and the loop then polls every second. When online, the else branch resets
            // ServerApi.noConnectionShown.
            if (!networkMonitor.isNetworkOnline()) {
                Log.w("TEST", "device is not online");
                // The no-connection callback fires only when getApplicationStatus() is at least
                // 2.
                if (ChocoApplication.getInstance().getApplicationStatus() >= 2) {
                    if (listener != null)
                        listener.onNoConnection();
                }

                // About 100 one-second polls, so the wait lasts roughly 100 seconds at most.
                int waitInSeconds = 100;
                while (waitInSeconds-- > 0) {
                    if (isOnline()) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // If the network is still down, returns code 100 with err_no_internet. Otherwise
                // the attempt restarts with retryCount unchanged.
                if (!isOnline())
                    return new ApiResult(100, ChocoApplication.getInstance().getResources().getString(R.string.err_no_internet), null);
                else {
                    continue;
                }
            } else
                ServerApi.noConnectionShown = false;

            try {
                tStart = System.currentTimeMillis();

                Response bd = httpResp.execute();
                // Only successful HTTP statuses are parsed; any other status drops to the backoff
                // and retry below.
                if (bd.isSuccessful()) {

                    try {
                        String responseBodyStr;
                        try {
                            responseBodyStr = bd.body().string();
                        } catch (OutOfMemoryError oom) {
                            System.gc();
                            retryCount--;
                            continue;
                        }

                        // For "get" and "lp" the raw body comes back with code 0, with no JSON
                        // parsing and no listener callbacks.
                        if ("get".equals(requestType) || "lp".equals(requestType)) {
                            return new ApiResult(0, "", responseBodyStr, null, null);
                        }

                        JSONObject json = new JSONObject(responseBodyStr);
                        JSONObject datapack = json.optJSONObject("data");
                        JSONObject actions = json.optJSONObject("actions");
                        // err_code falls back to defaultErrorCode. msg is read only for a nonzero
                        // code, with errorStr as its fallback, so code 0 yields an empty message.
                        int errCode = json.optInt("err_code", defaultErrorCode);
                        String errStr = errCode == 0 ? "" : json.optString("msg", errorStr);

                        // A JSON array under errors replaces the message, even when errCode is 0.
                        // Entry msg values are joined with a backslash followed by n (two
                        // characters, not a newline): [{"msg":"A"},{"msg":"B"}] gives A\nB.
                        // Entries that are not objects are skipped.
                        if (json.has("errors")) {

                            JSONArray errors = json.optJSONArray("errors");

                            if (errors != null) {
                                errStr = "";
                                for (int j = 0; j < errors.length(); j++) {
                                    JSONObject jj = errors.optJSONObject(j);
                                    if (jj != null) {
                                        errStr += jj.optString("msg", "");
                                        errStr += j < (errors.length() - 1) ? "\\n" : "";
                                    }
                                }
                            }
                        }

                        // When data is an object, err_code and msg are copied into it and it
                        // becomes the result's JSON. Otherwise the whole envelope is returned.
                        if (datapack != null) {
                            datapack.put("err_code", errCode);
                            datapack.put("msg", errStr);
                            json = datapack;
                        }

                        // Code 1000 notifies onServerWorking and returns only the
                        // err_works_on_server_stub message, with no body or JSON.
                        if (errCode == 1000) {
                            Log.w("TEST", "work on server");
                            if (listener != null)
                                listener.onServerWorking();
                            return new ApiResult(1000, ChocoApplication.getInstance().getResources().getString(R.string.err_works_on_server_stub), null);

                        } else {
                            // Code 7 is handled here only when getApplicationStatus() is at least
                            // 2. Otherwise it falls through to the general branch, and
                            // onActionsReceived is called.
                            if (errCode == 7) {
                                if (ChocoApplication.getInstance().getApplicationStatus() >= 2) {
                                    // Cancels every queued and running call on the shared client,
                                    // including other callers' requests, before asking the
                                    // listener for its fallback.
                                    ChocoApplication.getHttpClient().dispatcher().cancelAll();
                                    listener.getFallbackResponse();
                                    return new ApiResult(errCode, errStr, responseBodyStr, json, actions);
                                }
                            }
                            // Codes 15 and 11 call onUnauthorized and skip onActionsReceived.
                            if (errCode == 15 || errCode == 11) {
                                listener.onUnauthorized();
                                return new ApiResult(errCode, errStr, responseBodyStr, json, actions);
                            } else {

                                // Every remaining code, including 0 and code 7 when the status is
                                // below 2, passes actions to the listener; actions is null when
                                // the envelope has none.
                                listener.onActionsReceived(actions);

                                return new ApiResult(errCode, errStr, responseBodyStr, json, actions);
                            }
                        }
                    } catch (Exception e) {
                        // A body that is not JSON, or an exception thrown by a listener callback,
                        // ends up here and leads to a retry.
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Reached after an exception or an unsuccessful status; counts the attempt and then
            // waits with the doubled delay.
            retryCount--;
            try {
                Thread.sleep(retryInSecond * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            retryInSecond *= 2;
        }

        // Returned once all 10 attempts have failed.
        return new ApiResult(-1, ChocoApplication.getInstance().getResources().getString(R.string.err_internet_failed), null);

    }

    /**
     * paramsObj holds alternating keys and values. A File value becomes the uploaded file, and the
     * last File wins if there are several; paramsObj must hold at least one File, because
     * file.getName() is called on it. Other values become name/value pairs. Allows 3 attempts with
     * sleeps of 1, 2 and 4 seconds, and returns at once if the device is offline.
     */
    public ApiResult upload(String url, Object[] paramsObj, MediaSettings mediaSettings) {

        // conf_id is inserted as the first query parameter whether or not a query exists: "x?a=1"
        // becomes "x?conf_id=android_videoline&a=1" and "x" becomes "x?conf_id=android_videoline".
        if (url.contains("?"))
            url = url.replace("?", "?conf_id=android_videoline&");
        else
            url += "?conf_id=android_videoline";

        Uri.Builder builder = Uri.parse(url).buildUpon();

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        File file = null;
        // Steps two slots at a time, so {"name","bob","photo",file} yields the pair name=bob and
        // the file; paramsObj must have an even length.
        for (int i = 0; i < paramsObj.length; i += 2) {
            if (paramsObj[i + 1] instanceof File) {
                file = (File) paramsObj[i + 1];
            } else
                nameValuePairs.add(new BasicNameValuePair(paramsObj[i].toString(), paramsObj[i + 1].toString()));
        }

        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        multipartBody.setType(MultipartBody.FORM);
        // The file part is always named "file", keeps the file's own name and is labelled
        // image/jpeg.
        multipartBody.addPart(Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + file.getName() + "\""), RequestBody.create(MediaType.get("image/jpeg"), file));
        RequestBody requestBody = multipartBody.build();
        String queryStr = builder.build().toString();


        // When mediaSettings is given, the multipart body is replaced by the MediaBodyWrapper
        // result before the request is built.
        if (mediaSettings != null) {
            requestBody = MediaBodyWrapper.wrap(requestBody, mediaSettings);
        }

        // Same headers as executeRequest except that Accept-Language is not sent.
        Request.Builder requestBuilder = new Request.Builder()
                .url(queryStr)
                .addHeader("Referer", ChocoApplication.getInstance().getResources().getString(R.string.REFERRER))
                .addHeader("User-Agent", ChocoApplication.getInstance().getResources().getString(R.string.USER_AGENT) + "1.8.6")
                .addHeader("Content-Language", (ChocoApplication.locale != null ? ChocoApplication.locale.getLanguage() : ""));

        Request request = requestBuilder.post(requestBody).build();

        PersistentCookieManager.getInstance().findCookie("hiplersess");
        int retryCount = 3;
        int retryInSecond = 1;
        long tStart;
        while (retryCount > 0) {
            tStart = System.currentTimeMillis();

            // Uses ChocoApplication.createHttpClient() instead of the shared getHttpClient() that
            // executeRequest uses.
            Call httpResp = ChocoApplication.createHttpClient().newCall(request);

            if (httpResp.isCanceled()) {
                return new ApiResult();
            }

            // Unlike executeRequest, does not wait for the network; it returns code 100 straight
            // away.
            if (!networkMonitor.isNetworkOnline()) {
                if (ChocoApplication.getInstance().getApplicationStatus() >= 2) {
                    if (listener != null)
                        listener.onNoConnection();
                }
                return new ApiResult(100, ChocoApplication.getInstance().getResources().getString(R.string.err_no_internet), null);
            }

            try {
                tStart = System.currentTimeMillis();
                Response bd = httpResp.execute();
                if (bd.isSuccessful()) {

                    String responseBodyStr = bd.body().string();

                    JSONObject json = new JSONObject(responseBodyStr);
                    JSONObject datapack = json.optJSONObject("data");
                    JSONObject actions = json.optJSONObject("actions");
                    // Missing err_code becomes -1 and a missing msg becomes "upload error". An
                    // errors array is not read here.
                    int errCode = json.optInt("err_code", -1);
                    String errStr = "" + (errCode == 0 ? "" : json.optString("msg", "upload error"));

                    if (datapack != null) {
                        datapack.put("err_code", errCode);
                        datapack.put("msg", errStr);
                        json = datapack;
                    }

                    if (errCode == 1000) {
                        Log.w("TEST", "work on server");
                        if (listener != null)
                            listener.onServerWorking();
                        return new ApiResult(1000, ChocoApplication.getInstance().getResources().getString(R.string.err_works_on_server_stub), null);

                    } else if (errCode == 7) {
                        if (ChocoApplication.getInstance().getApplicationStatus() >= 2) {
                            ChocoApplication.getHttpClient().dispatcher().cancelAll();
                            listener.getFallbackResponse();
                            return new ApiResult(errCode, errStr, responseBodyStr, json, actions);
                        }
                        return new ApiResult(errCode, errStr, responseBodyStr, json, actions);
                    } else {
                        // upload calls neither onUnauthorized nor onActionsReceived, whatever the
                        // code.
                        return new ApiResult(errCode, errStr, responseBodyStr, json, actions);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            retryCount--;

            // A cancelled call, for example one cancelled by cancelAll on that client, stops the
            // retries and leads to the -1 failure result.
            if (httpResp.isCanceled())
                break;

            try {
                Thread.sleep(retryInSecond * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            retryInSecond *= 2;
        }

        return new ApiResult(-1, ChocoApplication.getInstance().getResources().getString(R.string.err_internet_failed), null);
    }

    /**
     * Callbacks run synchronously on whichever thread called executeRequest or upload.
     */
    public interface ApiListener {
        void onUnauthorized();

        void onNoConnection();

        ApiResult getFallbackResponse();

        void onServerWorking();

        void onActionsReceived(JSONObject actions);
    }
}
