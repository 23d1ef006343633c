// Stand-in for the vendor camera library's camera facing.
package com.tencent.cloud.huiyansdkface.wecamera.config;

public enum Facing { FRONT, BACK }
