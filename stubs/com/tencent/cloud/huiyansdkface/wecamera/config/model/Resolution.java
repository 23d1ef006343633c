// Stand-in for the vendor camera library's size model.
package com.tencent.cloud.huiyansdkface.wecamera.config.model;

public class Resolution {
    public int width, height;
}
