// Stand-in for the vendor auth SDK's base activity of the ID-card pages (com.tencent.authsdk).
package com.tencent.authsdk.activity;

import android.app.Activity;

public class d extends Activity {
    /** Busy: the page is going away, so its buttons stay off. */
    public boolean o() {
        return isFinishing();
    }

    /** Ends the page. */
    public void p() {
        finish();
    }
}
