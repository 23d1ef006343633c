// Stand-in for the vendor auth SDK's identity result callback (com.tencent.authsdk), which no registry serves.
package com.tencent.authsdk.callback;

import android.content.Intent;

public interface IdentityCallback {
    void onIdentityResult(Intent data);
}
