// Stand-in for the bank's pay SDK entry (com.symetor.ccbnetpay.platform), which no registry serves:
// it records its init and answers unpaid; only a test's own call may mark a payment as made.
package com.symetor.ccbnetpay.platform;

import android.content.Context;

public class CCBWXPayAPI {
    private static final CCBWXPayAPI INSTANCE = new CCBWXPayAPI();
    private String appId;
    private boolean paid;

    public static CCBWXPayAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaidForTest(boolean paid) {
        this.paid = paid;
    }
}
