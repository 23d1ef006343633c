// Stand-in for the vendor face SDK's HTTP request handle (over an okhttp Call).
package com.tencent.cloud.huiyansdkface.wehttp2;

import java.io.IOException;

import okhttp3.Call;

public class WeReq {
    public enum ErrType { NETWORK, HTTP, LOCAL }

    public interface Callback<T> {
        void onStart(WeReq req);

        void onSuccess(WeReq req, T rsp);

        void onFailed(WeReq req, ErrType type, int code, String msg, IOException e);

        void onFinish();
    }

    Call call;

    public void cancel() {
        if (call != null) call.cancel();
    }
}
