// Stand-in for the vendor camera library's setting selector.
package com.tencent.cloud.huiyansdkface.wecamera.config;

public interface Selector<T> {
}
