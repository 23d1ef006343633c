// Stand-in for the vendor face SDK's timer: a java.util.Timer.
package com.tencent.cloud.huiyansdkface.facelight.common;

import java.util.Timer;

public class WbTimer extends Timer {
    public WbTimer() { super("wbcfTimer", true); }
}
