// Stand-in for the vendor face SDK's tracking: logs the events, sends nothing.
package com.tencent.cloud.huiyansdkface.facelight.common;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class KycWaSDK {
    private static final KycWaSDK INSTANCE = new KycWaSDK();

    public static KycWaSDK getInstance() { return INSTANCE; }

    public void trackCustomKVEvent(Context context, String event, String value, Properties p) {
        Log.d("KycWaSDK", event + "=" + value);
    }

    public void trackIMSWarnVEvent(Context context, String event, String value, Properties p) {
        Log.w("KycWaSDK", event + "=" + value);
    }

    public void updateFiled_y(String field, String value) {
        Log.d("KycWaSDK", field + "=" + value);
    }
}
