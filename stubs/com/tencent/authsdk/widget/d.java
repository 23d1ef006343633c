// Stand-in for the vendor auth SDK's loading dialog content (com.tencent.authsdk): a spinner and a text.
package com.tencent.authsdk.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class d extends LinearLayout {
    public final TextView text;

    public d(Context context) {
        super(context);
        addView(new ProgressBar(context));
        text = new TextView(context);
        addView(text);
    }

    public void setLoadingText(String loadingText) {
        text.setText(loadingText);
    }
}
