// Stand-in for the vendor auth SDK's entry (com.tencent.authsdk): takes the caller's user info and
// mode (extra "auth_config", an AuthConfig), keeps them in the SDK's holder and starts the flow
// through the project's IdentityFlowLauncher, or shows why the input is refused.
package com.tencent.authsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.authsdk.AuthConfig;

import app.verify.IdentityFlowLauncher;
import appcontext.AppContextHolder;

public class AuthSdkEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthConfig config = getIntent().getParcelableExtra("auth_config");
        AppContextHolder.getInstance().context = getApplicationContext();
        AppContextHolder.Info info = AppContextHolder.getInfo();
        info.appid = config.appid;
        info.name = config.name;
        info.idcard = config.idcard;
        info.phoneNum = config.phoneNum;
        info.sceneID = config.sceneID;
        info.pickey = config.pickey;
        info.serverUrl = config.serverUrl;
        info.secondary = config.secondary;
        AppContextHolder.token = config.token;
        AppContextHolder.setBusinessFlow(config.mode);
        IdentityFlowLauncher launcher = new IdentityFlowLauncher(getApplication());
        String error = launcher.getInputError(this);
        if (error != null) {
            TextView view = new TextView(this);
            view.setText(error);
            setContentView(view);
            return;
        }
        launcher.startFlow(this);
        finish();
    }
}
