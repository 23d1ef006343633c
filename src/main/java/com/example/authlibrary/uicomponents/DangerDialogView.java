/*
 * A LinearLayout that inflates the danger-dialog layout into itself and exposes its title and
 * content text views. setContent renders the content as HTML and colours the text inside square
 * brackets.
 */
package com.example.authlibrary.uicomponents;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.authlibrary.R;

public class DangerDialogView extends LinearLayout {

    public TextView titleView;
    public TextView contentView;


    public DangerDialogView(Context context) {
        this(context, null);
    }

    public DangerDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DangerDialogView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        View view = View.inflate(context, R.layout.view_danger_dialog, this);
        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);
    }

    /**
     * 方括号内的文字以蓝色显示
     */
    public void setContent(String content) {
        // Both brackets stay visible: "Pay [now]" becomes "Pay [<font
        // color='#0000FF'>now</font>]". Any other markup in content is also parsed as HTML.
        String replaceContent = content.replace("[", "[<font color='#0000FF'>");
        replaceContent = replaceContent.replace("]", "</font>]");
        contentView.setText(Html.fromHtml(replaceContent, Html.FROM_HTML_MODE_LEGACY));
    }
}
