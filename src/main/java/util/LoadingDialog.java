package util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time.
 */
public class LoadingDialog {
    public static ProgressDialog dialog;

    public static void show(Context context, String message) {
        // Closes any earlier dialog first, so at most one is tracked and shown.
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // The back button cannot close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
