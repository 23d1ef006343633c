// Stand-in for the vendor camera library's size pair.
package com.tencent.cloud.huiyansdkface.wecamera.config;

public class Size {
    public int width, height;
}
