/*
 * Cancel listener for the alert dialog: on cancel it dismisses the stored dialog reference rather
 * than the argument.
 */
package app.authui;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    public final Dialog dialog;

    public DismissOnCancelListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.dialog.dismiss();
    }
}
