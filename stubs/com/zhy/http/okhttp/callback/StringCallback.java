// Stand-in for com.zhy:okhttputils (served by no registry): the callback that gets a call's reply as
// text, or its error, on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}
