// Stand-in for the vendor face SDK's HTTP client: hands on to okhttp.
package com.tencent.cloud.huiyansdkface.wehttp2;

import okhttp3.OkHttpClient;

public class WeOkHttp {
    final OkHttpClient client = new OkHttpClient();

    public BodyReq post(String url) { return new BodyReq(this, url); }
}
