// Stand-in for the vendor face SDK's thread factory: named daemon threads.
package com.tencent.cloud.huiyansdkface.facelight.common;

import java.util.concurrent.ThreadFactory;

public class WbThreadFactory implements ThreadFactory {
    private final String name;

    public WbThreadFactory(String name) { this.name = name; }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
