/*
 * Forwards a cancel of the plain confirm dialog to the callback's onCancel without dismissing
 * anything itself; the callback must be non-null.
 */
package app.authui;

import android.content.DialogInterface;

import common.ConfirmCallback;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    public final ConfirmCallback listener;

    public CancelDialogListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.listener.onCancel();
    }
}
