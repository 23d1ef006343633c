// Stand-in for the vendor auth SDK's phone check page (com.tencent.authsdk): sends the code to the
// typed number, confirms the typed code, and then opens the identity page.
package com.tencent.authsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.verify.IdentityFlowLauncher;
import identity.api.IdentityApi;

public class PhoneVerityActivity extends Activity {
    public EditText phone, code;
    public Button send, confirm;
    public TextView tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        phone = new EditText(this);
        code = new EditText(this);
        send = new Button(this);
        send.setText("获取验证码");
        confirm = new Button(this);
        confirm.setText("下一步");
        tip = new TextView(this);
        root.addView(phone);
        root.addView(send);
        root.addView(code);
        root.addView(confirm);
        root.addView(tip);
        setContentView(root);
        send.setOnClickListener(v -> IdentityApi.getInstance().sendSmsCode(phone.getText().toString(),
                (ok, error) -> tip.setText(ok ? "验证码已发送" : error.message)));
        confirm.setOnClickListener(v -> IdentityApi.getInstance().confirmSmsCode(phone.getText().toString(), code.getText().toString(),
                (ok, error) -> {
                    if (ok) {
                        new IdentityFlowLauncher(getApplication()).launchIdentityPage(this);
                        finish();
                    } else {
                        tip.setText(error.message);
                    }
                }));
    }
}
