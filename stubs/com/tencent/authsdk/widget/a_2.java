// Stand-in for the vendor auth SDK's alert dialog content (com.tencent.authsdk): title, scrolling
// message and one button.
package com.tencent.authsdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class a_2 extends LinearLayout {
    public final TextView title, message;
    public final Button button;

    public a_2(Context context) {
        super(context);
        setOrientation(VERTICAL);
        title = new TextView(context);
        message = new TextView(context);
        button = new Button(context);
        button.setText("确定");
        addView(title);
        addView(message);
        addView(button);
    }

    public void b(boolean showTitle, String title, String message) {
        this.title.setVisibility(showTitle ? VISIBLE : GONE);
        this.title.setText(title);
        this.message.setText(message);
    }

    public void setMaxHeight(int maxHeight) {
        message.setMaxHeight(maxHeight);
    }

    public void setButton(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
