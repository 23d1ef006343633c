/*
 * Cancel listener for the agreement dialog that dismisses the stored dialog, ignoring the instance
 * passed to onCancel.
 */
package app.authui;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DismissCancelListener implements DialogInterface.OnCancelListener {
    public final Dialog dialog;

    public DismissCancelListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.dialog.dismiss();
    }
}
