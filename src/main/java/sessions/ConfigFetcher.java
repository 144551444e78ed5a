/*
 * Declares a coroutine-style fetch taking request headers and two suspending callbacks, one for a
 * JSON object on success and one for a failure string.
 */
package sessions;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.Map;

import org.json.JSONObject;

import kotlin.jvm.functions.Function2;

public interface ConfigFetcher {
    Object fetch(Map<String, String> headers, Function2<? super JSONObject, ? super Continuation<? super Unit>, ? extends Object> onSuccess, Function2<? super String, ? super Continuation<? super Unit>, ? extends Object> onFailure, Continuation<? super Unit> continuation);
}
