/*
 * Builds and shows the modal dialogs: an alert with a close button, a full-window loading view,
 * two confirm dialogs whose buttons report to a ConfirmCallback, and an agreement dialog whose
 * text is read from a file. Every builder follows the same order: take the parent activity as the
 * window context when there is one, look up the SDKDialog style by name, create the dialog, attach
 * content and listeners, set the owner to the activity passed in, and show it only if that
 * activity is not finishing. The dialog is returned even when it was not shown, except that the
 * loading builder returns null for a missing or finishing activity.
 */
package app.authui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.BitmapUtil;

import common.ConfirmCallback;
import common.LoadingConfig;

public abstract class DialogFactory {
    public static Dialog showAlertDialog(Activity activity, String title, String message,
            boolean cancelable) {
        // An embedded activity reports a parent; the dialog is then created on the parent, while
        // setOwnerActivity below still records the activity passed in.
        Activity ctxt = activity.getParent() != null ? activity.getParent() : activity;
        // The dialog theme is looked up by its resource type and name at run time rather than
        // through a compiled resource constant.
        int id = ResourceUtils.getResourceId(ctxt, "style", "SDKDialog");

        final Dialog dialog = new Dialog(ctxt, id);
        dialog.setCancelable(cancelable);
        // When cancelable is true, a cancel just dismisses the dialog; nothing is reported back to
        // the caller.
        dialog.setOnCancelListener(new DismissOnCancelListener(dialog));

        com.tencent.authsdk.widget.a_2 dialogContent = new com.tencent.authsdk.widget.a_2(ctxt);
        dialogContent.b(true, title, message);
        // The 400 dp limit is converted to pixels for the current display density before it is
        // passed on.
        dialogContent.setMaxHeight(BitmapUtil.dp2px(ctxt, 400.0F));
        dialogContent.setButton(new DismissClickListener(dialog));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(dialogContent, lp);
        dialog.setOwnerActivity(activity);
        // The window is set to full width and content height only after the content view has been
        // added.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A finishing activity skips show(), yet the dialog is still returned, so callers can
        // receive a dialog that never appeared.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static Dialog showLoadingDialog(Activity activity, LoadingConfig config, boolean cancelable) {
        Dialog result = null;
        // Unlike the other builders, a null or finishing activity yields null here, so callers
        // must check the result.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Activity ctxt = activity.getParent() != null ? activity.getParent() : activity;
        int id = ResourceUtils.getResourceId(ctxt, "style", "SDKDialog");
        result = new Dialog(ctxt, id);
        result.setCancelable(cancelable);

        com.tencent.authsdk.widget.d view = new com.tencent.authsdk.widget.d(ctxt);
        // config must be non-null because its loadingText is read directly.
        view.setLoadingText(config.loadingText);
        // The loading view fills the window in both directions, and no cancel listener is set, so
        // a cancel only closes the dialog.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        result.addContentView(view, lp);
        result.setOwnerActivity(activity);
        if (!activity.isFinishing()) {
            result.show();
        }
        return result;
    }

    public static Dialog showConfirmDialog(Activity activity, ConfirmCallback callback) {
        Activity ctxt = activity.getParent() != null ? activity.getParent() : activity;
        int resId = ResourceUtils.getResourceId(ctxt, "style", "SDKDialog");
        final Dialog dialog = new Dialog(ctxt, resId);
        // Back cannot cancel this dialog, so the user has to pick a button; the cancel listener
        // runs only if cancel() is called in code.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(new CancelDialogListener(callback));
        com.tencent.authsdk.widget.f_2 view = new com.tencent.authsdk.widget.f_2(ctxt);
        // Both buttons report to the same callback and then dismiss; with a null callback they do
        // nothing and the dialog stays open.
        view.b(new AgreeClickListener(callback, dialog),
                new DisagreeClickListener(callback, dialog));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(view, lp);
        dialog.setOwnerActivity(activity);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static Dialog showAgreementDialog(Activity activity, boolean cancelable) {
        Activity ctxt = activity.getParent() != null ? activity.getParent() : activity;
        int id = ResourceUtils.getResourceId(ctxt, "style", "SDKDialog");
        final Dialog dialog = new Dialog(ctxt, id);
        dialog.setCancelable(cancelable);
        // Cancelling, when allowed, only dismisses the dialog without telling the caller.
        dialog.setOnCancelListener(new DismissCancelListener(dialog));

        com.tencent.authsdk.widget.a_2 content = new com.tencent.authsdk.widget.a_2(ctxt);
        // The title string is resolved by name on the activity itself, not on the parent used as
        // the window context.
        String title = activity.getResources().getString(ResourceUtils.getResourceId(activity, "string", "sdk_agreement_title"));
        // The message may be null when the agreement file is missing or empty, and it is passed on
        // unchanged.
        String message = readAgreementText(activity);
        content.b(true, title, message);
        content.setMaxHeight(BitmapUtil.dp2px(ctxt, 400.0F));
        content.setButton(new CloseClickListener(dialog));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(content, lp);
        dialog.setOwnerActivity(activity);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Reads agreement.txt from app external files. Returns null if the file is missing or empty.
     */
    public static String readAgreementText(Context context) {
        // The file is expected at the root of the app-specific external files directory.
        File txt = new File(context.getExternalFilesDir(""), "agreement.txt" );
        String text = null;
        InputStream iStream = null;
        try {
            iStream = new FileInputStream(txt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed open, such as a missing file, is only printed and leads to a null result.
        if (iStream == null) {
            return text;
        }
        int size = 0;
        try {
            // available() supplies the buffer size; if it throws, size stays 0 and the result is
            // null.
            size = iStream.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (size != 0) {
            byte[] buffer = new byte[size];
            try {
                // One read call is made into the buffer; a read error is printed and decoding as
                // UTF-8 still runs.
                iStream.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            text = EncodingUtils.getString(buffer, "UTF-8");
        }
        try {
            // The stream is closed on every path once it was opened, including the empty-file
            // case.
            iStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    public static Dialog showTwoPartConfirmDialog(Activity activity, ConfirmCallback callback) {
        Activity ctxt = activity.getParent() != null ? activity.getParent() : activity;
        int resId = ResourceUtils.getResourceId(ctxt, "style", "SDKDialog");
        final Dialog dialog = new Dialog(ctxt, resId);
        // As with the plain confirm dialog, back cannot cancel it, so the user must choose agree
        // or disagree.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(new CancelCallbackListener(callback));
        com.tencent.authsdk.widget.f_2 dialogContent = new com.tencent.authsdk.widget.f_2(ctxt);
        AgreeActionClickListener agreeListener = new AgreeActionClickListener(callback, dialog);
        DisagreeActionClickListener disagreeListener = new DisagreeActionClickListener(callback, dialog);
        // The title, message and button texts are read from the callback itself, so callback must
        // be non-null here, unlike in the click listeners, which tolerate null.
        dialogContent.c(callback.title, callback.message);
        dialogContent.d(callback.agreeText, callback.disagreeText);
        dialogContent.b(agreeListener, disagreeListener);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(dialogContent, lp);
        dialog.setOwnerActivity(activity);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
