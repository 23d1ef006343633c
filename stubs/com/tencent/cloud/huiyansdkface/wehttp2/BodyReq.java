// Stand-in for the vendor face SDK's POST builder over okhttp: a JSON body, or multipart form
// data whose body fields become parts. The reply JSON is read with gson into the callback's
// type argument; callbacks run on the main looper.
package com.tencent.cloud.huiyansdkface.wehttp2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BodyReq {
    private static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final WeOkHttp http;
    private final String url;
    private int timeout;
    private MultipartBody.Builder form;
    private Object body;

    BodyReq(WeOkHttp http, String url) {
        this.http = http;
        this.url = url;
    }

    public BodyReq callTimeoutInMillis(int millis) {
        timeout = millis;
        return this;
    }

    public BodyReq formData() {
        form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        return this;
    }

    public BodyReq addPart(String name, String fileName, byte[] data, String contentType) {
        form.addFormDataPart(name, fileName, RequestBody.create(data, MediaType.parse(contentType == null ? "application/octet-stream" : contentType)));
        return this;
    }

    public BodyReq addPart(String name, String fileName, File file, String contentType) {
        form.addFormDataPart(name, fileName, RequestBody.create(file, MediaType.parse(contentType == null ? "application/octet-stream" : contentType)));
        return this;
    }

    public BodyReq bodyJson(Object o) {
        body = o;
        return this;
    }

    public BodyReq body(Object o) {
        return bodyJson(o);
    }

    public <T> WeReq execute(WeReq.Callback<T> callback) {
        RequestBody requestBody;
        if (form != null) {
            JsonObject fields = GSON.toJsonTree(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
                form.addFormDataPart(e.getKey(), e.getValue().getAsString());
            }
            requestBody = form.build();
        } else {
            requestBody = RequestBody.create(GSON.toJson(body), MediaType.parse("application/json; charset=utf-8"));
        }
        OkHttpClient client = timeout > 0 ? http.client.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build() : http.client;
        WeReq req = new WeReq();
        Call call = client.newCall(new Request.Builder().url(url).post(requestBody).build());
        req.call = call;
        Type type = replyType(callback.getClass());
        callback.onStart(req);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                MAIN.post(() -> {
                    callback.onFailed(req, WeReq.ErrType.NETWORK, -1, e.toString(), e);
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                int code = response.code();
                String text = response.body().string();
                MAIN.post(() -> {
                    if (code != 200) {
                        callback.onFailed(req, WeReq.ErrType.HTTP, code, text, null);
                    } else {
                        callback.onSuccess(req, GSON.fromJson(text, type));
                    }
                    callback.onFinish();
                });
            }
        });
        return req;
    }

    private static Type replyType(Class<?> c) {
        for (Type t : c.getGenericInterfaces()) {
            if (t instanceof ParameterizedType) return ((ParameterizedType) t).getActualTypeArguments()[0];
        }
        Type s = c.getGenericSuperclass();
        if (s instanceof ParameterizedType) return ((ParameterizedType) s).getActualTypeArguments()[0];
        return Object.class;
    }
}
