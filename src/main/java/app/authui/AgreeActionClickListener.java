/*
 * Click handler used by the two-part confirm dialog: when a callback was given it calls onAgree
 * first and then dismisses the dialog; a null callback makes the click do nothing.
 */
package app.authui;

import android.app.Dialog;
import android.view.View;

import common.ConfirmCallback;

public final class AgreeActionClickListener implements View.OnClickListener {
    public final ConfirmCallback listener;
    public final Dialog dialog;

    public AgreeActionClickListener(ConfirmCallback listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (null != this.listener) {
            this.listener.onAgree();
            this.dialog.dismiss();
        }
    }
}
