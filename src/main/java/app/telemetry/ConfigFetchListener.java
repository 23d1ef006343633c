/*
 * Receives the result of the request sent by ConfigLoader.fetchConfig and passes it to the
 * caller's callback. On success it first stores the business flow and the parsed VerifyConfig in
 * AppContextHolder, then reports. Failures report false with null values.
 */
package app.telemetry;

import org.json.JSONObject;

import app.callback.ResponseListener;
import appcontext.AppContextHolder;
import app.verify.VerifyConfig;

/**
 * @desc Config获取结果监听
 */
public class ConfigFetchListener implements ResponseListener {

    public final ConfigLoader loader;
    public final ConfigLoader.Callback callback;

    public ConfigFetchListener(ConfigLoader configLoader, ConfigLoader.Callback callback) {
        this.loader = configLoader;
        this.callback = callback;
    }

    @Override
    public void onFailure(int httpStatus, String message, JSONObject respData) {
        if (callback != null) {
            // With a null callback, the result is dropped.
            callback.onResult(false, null, null,null);
        }
    }

    @Override
    public void onSuccess(JSONObject respData) {
        boolean reported = false;
        try {
            String projectName = respData.optString("projectName");
            String cooperationName = respData.optString("cooperationName");
            int mode = respData.optInt("businessFlow");
            // A secondary info replaces the server value with flow 6; a missing businessFlow gives
            // 0.
            AppContextHolder.setBusinessFlow(AppContextHolder.getInfo().secondary?6:mode);
            VerifyConfig verifyConfig = loader.parse(respData.optString("config"));
            AppContextHolder.setVerifyConfig(verifyConfig);
            if (callback != null) {
                // Set before the call, so an exception thrown by the callback itself is not
                // followed by a second report of failure.
                reported = true;
                callback.onResult(true, projectName, cooperationName, verifyConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception while handling the response, before the result was reported, is
            // reported as a failure with null values.
            if (callback != null && !reported) {
                callback.onResult(false, null, null,null);
            }
        }
    }
}
