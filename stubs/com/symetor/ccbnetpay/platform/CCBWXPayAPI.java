// Stand-in for the bank's pay SDK entry (com.symetor.ccbnetpay.platform), which no registry serves:
// it keeps the app id that its init is given and makes no payment.
package com.symetor.ccbnetpay.platform;

import android.content.Context;

public class CCBWXPayAPI {
    private static final CCBWXPayAPI INSTANCE = new CCBWXPayAPI();
    private String appId;

    public static CCBWXPayAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
    }
}
