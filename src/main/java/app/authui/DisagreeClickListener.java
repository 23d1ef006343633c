/*
 * Decline-button handler for the plain confirm dialog, calling onDisagree before dismissing; with
 * a null callback neither happens and the dialog stays shown.
 */
package app.authui;

import android.app.Dialog;
import android.view.View;

import common.ConfirmCallback;

public final class DisagreeClickListener implements View.OnClickListener {
    public final ConfirmCallback listener;
    public final Dialog dialog;

    public DisagreeClickListener(ConfirmCallback listener, Dialog dialog) {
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
