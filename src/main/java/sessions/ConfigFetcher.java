package sessions;

import dg.v_2;

import java.util.Map;

import org.json.JSONObject;

import qg.p_2;

/**
 * Takes request headers; onSuccess receives the parsed JSONObject, onFailure a String.
 */
public interface ConfigFetcher {
    Object fetch(Map<String, String> headers, p_2<? super JSONObject, ? super hg.d_2<? super v_2>, ? extends Object> onSuccess, p_2<? super String, ? super hg.d_2<? super v_2>, ? extends Object> onFailure, hg.d_2<? super v_2> continuation);
}
