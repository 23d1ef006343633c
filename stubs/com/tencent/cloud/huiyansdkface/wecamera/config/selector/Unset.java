// Stand-in for the vendor camera library's "not set" selector.
package com.tencent.cloud.huiyansdkface.wecamera.config.selector;

import com.tencent.cloud.huiyansdkface.wecamera.config.Selector;

public class Unset<T> implements Selector<T> {
    public static final Unset INSTANCE = new Unset();
}
