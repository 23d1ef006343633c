/*
 * Inflates a warning panel with a title and a body text, and renders the body through Android's
 * HTML parser so that each bracketed segment appears in blue.
 */
package com.video.lib_video_record.view;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.video.lib_video_record.R;

public class DangerDialogView extends LinearLayout {

    public TextView title;

    public TextView content;

    public DangerDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setContent(String content) {
        // Each opening bracket, ASCII or full-width, opens a blue font tag and each closing one
        // closes it, so "Tap [OK]" becomes "Tap [<font color='#0000FF'>OK</font>]" and only the
        // inner text turns blue.
        String html = content.replace("[", "[<font color='#0000FF'>").replace("【", "【<font color='#0000FF'>").replace("]", "</font>]").replace("】", "</font>】");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.content.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.content.setText(Html.fromHtml(html));
        }
    }

    public DangerDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, R.layout.view_danger_dialog, this);
        title = view.findViewById(R.id.tv_title);
        content = view.findViewById(R.id.tv_content);

    }
}
