package app.callback;

import org.json.JSONObject;

/**
 * Answer of an HttpPostTask; httpStatus is below 0 when no answer arrived.
 */
public interface ResponseListener {
    void onFailure(int httpStatus, String message, JSONObject respData);

    void onSuccess(JSONObject respData);
}
