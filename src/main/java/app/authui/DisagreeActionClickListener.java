/*
 * Decline-button handler for the two-part confirm dialog: when a callback was given it calls
 * onDisagree and then dismisses the dialog, otherwise the click is ignored.
 */
package app.authui;

import android.app.Dialog;
import android.view.View;

import common.ConfirmCallback;

public final class DisagreeActionClickListener implements View.OnClickListener {
    public final ConfirmCallback listener;
    public final Dialog dialog;

    public DisagreeActionClickListener(ConfirmCallback listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (null != this.listener) {
            this.listener.onDisagree();
            this.dialog.dismiss();
        }
    }
}
