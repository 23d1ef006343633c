// Stand-in for the vendor camera library's focus-mode model.
package com.tencent.cloud.huiyansdkface.wecamera.config.model;

public class FocusMode {
    public String mode;
}
