// Stand-in for the vendor auth SDK's confirm dialog content (com.tencent.authsdk): title, message,
// agree and disagree buttons.
package com.tencent.authsdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class f_2 extends LinearLayout {
    public final TextView title, message;
    public final Button agree, disagree;

    public f_2(Context context) {
        super(context);
        setOrientation(VERTICAL);
        title = new TextView(context);
        message = new TextView(context);
        agree = new Button(context);
        agree.setText("同意");
        disagree = new Button(context);
        disagree.setText("不同意");
        addView(title);
        addView(message);
        addView(agree);
        addView(disagree);
    }

    public void b(View.OnClickListener onAgree, View.OnClickListener onDisagree) {
        agree.setOnClickListener(onAgree);
        disagree.setOnClickListener(onDisagree);
    }

    public void c(String title, String message) {
        this.title.setText(title);
        this.message.setText(message);
    }

    public void d(String agreeText, String disagreeText) {
        agree.setText(agreeText);
        disagree.setText(disagreeText);
    }
}
