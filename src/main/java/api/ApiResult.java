package api;

import org.json.JSONObject;

/**
 * Outcome of one server call: the server's err_code and message, the parsed reply and the raw
 * reply text. Code 0 means success.
 */
public class ApiResult {

    /**
     * Derived from code alone; message and json are not consulted.
     */
    public final boolean success;
    public final int code;
    public final String message;
    // Raw reply text, or an id/text passed on from an earlier result
    public final String requestId;
    // Parsed reply ("data" when the server sent one)
    public final JSONObject json;
    public final JSONObject actions;

    // An empty result counts as success
    public ApiResult() {
        // Code 0 with empty message, so callers see success and no reply data.
        this(0, "", null, null, null);
    }

    public ApiResult(int code, String message, String requestId) {
        this(code, message, requestId, null, null);
    }

    public ApiResult(int code, String message, String requestId, JSONObject json, JSONObject actions) {
        this.success = code == 0;
        this.code = code;
        this.message = message;
        this.requestId = requestId;
        this.json = json;
        this.actions = actions;
    }
}
