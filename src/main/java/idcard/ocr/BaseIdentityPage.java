/*
 * Base for the pages of the identity flow that validate a name and ID number, can start a server
 * check, and show a loading dialog while the check runs. The shared resultCallback sends the
 * server's answer back to onResult, which subclasses override. startVerify makes the call only
 * when the configured mode is not 4. A false return from it tells the caller to go on locally
 * instead of waiting.
 */
package idcard.ocr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tencent.authsdk.activity.d;

import identity.api.IdentityApi;
import app.authui.IdCardUtils;
import app.authui.ResourceUtils;
import appcontext.AppContextHolder;

public abstract class BaseIdentityPage {
    /**
     * Wraps this page so that results from updateIdInfo reach onResult.
     */
    public IdentityApi.ResultCallback resultCallback = new PageResultCallback(this);
    public d activity;
    public Dialog dialog;

    public BaseIdentityPage(d activity) {
        this.activity = activity;
    }

    public void onStop() {

    }

    public void onResult(boolean succeed) {

    }

    private void showIdFormatError() {
        Toast.makeText(activity, activity.getString(ResourceUtils.getResourceId(activity.getApplicationContext(), "string", "sdk_id_format_error_tips")), Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty name returns false with no toast. A non-empty name that fails the Chinese-name
     * check shows the format toast and returns false.
     */
    public boolean isNameValid(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (!IdCardUtils.isChineseName(name)) {
                showIdFormatError();
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * True only when the stored name and the stored ID number are both non-empty and equal to the
     * given values; a null argument just fails equals.
     */
    public boolean matchesStoredInfo(String name, String idcard) {
        return !TextUtils.isEmpty(AppContextHolder.getInfo().name)
                && AppContextHolder.getInfo().name.equals(name)
                && !TextUtils.isEmpty(AppContextHolder.getInfo().idcard)
                && AppContextHolder.getInfo().idcard.equals(idcard);
    }

    /**
     * Keeps the dialog in the field so that hideLoading can dismiss it later. The content view is
     * applied after show.
     */
    public void showLoading() {
        dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        dialog.setContentView(ResourceUtils.getResourceId(activity, "layout", "sdk_view_loading_dialog"));
    }

    public boolean isIdCardValid(String idcard) {
        if (!TextUtils.isEmpty(idcard)) {
            if (!IdCardUtils.isValidIdCard(idcard)) {
                showIdFormatError();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Mode 4 skips the network call and returns false. In any other mode the call starts and true
     * tells the caller to wait for onResult.
     */
    public boolean startVerify(String name, String idcard) {
        if (AppContextHolder.getMode() != 4) {
            IdentityApi.getInstance().updateIdInfo(name, idcard, null, resultCallback);
            return true;
        }
        return false;
    }

    /**
     * Clears the field after dismissing, so later calls such as onStop after onResult do nothing.
     */
    public void hideLoading() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public abstract void onCreate(Bundle savedInstanceState);

    /**
     * Uses the decor view's window token, so the keyboard closes whichever field has focus.
     */
    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != manager) {
            manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
