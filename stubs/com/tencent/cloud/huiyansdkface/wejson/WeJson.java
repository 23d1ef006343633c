// Stand-in for the vendor face SDK's JSON helper: hands on to gson.
package com.tencent.cloud.huiyansdkface.wejson;

import com.google.gson.Gson;

public class WeJson {
    private static final Gson GSON = new Gson();

    public String toJson(Object o) { return GSON.toJson(o); }

    public <T> T fromJson(String s, Class<T> c) { return GSON.fromJson(s, c); }
}
