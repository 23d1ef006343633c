/*
 * Forwards a cancel of the two-part confirm dialog to the callback's onCancel; there is no null
 * check, so the callback must be set.
 */
package app.authui;

import android.content.DialogInterface;

import common.ConfirmCallback;

public final class CancelCallbackListener implements DialogInterface.OnCancelListener {
    public final ConfirmCallback listener;

    public CancelCallbackListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.listener.onCancel();
    }
}
