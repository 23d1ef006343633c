/*
 * Validates identity input held in AppContextHolder and opens the matching verification activity.
 * getInputError returns null when the input may proceed and a message otherwise. startFlow opens
 * the phone step when SMS is enabled and otherwise calls launchIdentityPage, which chooses the
 * activity from the secondary flag and the mode.
 */
package app.verify;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.authsdk.activity.IdcardOcrActivity;
import com.tencent.authsdk.activity.IdcardOcrResultActivity;
import com.tencent.authsdk.activity.IdentityDetectActivity;
import com.tencent.authsdk.activity.PhoneVerityActivity;

import app.authui.IdCardUtils;
import app.authui.ResourceUtils;
import appcontext.AppContextHolder;

public class IdentityFlowLauncher {
    public final Application application;

    public IdentityFlowLauncher(Application application) {
        this.application = application;
    }

    /**
     * Mode 5 needs a valid Chinese name and ID card. Outside mode 5, a non-secondary request
     * always passes, while a secondary one also needs a pickey, else it gets a fixed message.
     * Every other failure falls through to the string resource looked up by name.
     */
    public String getInputError(Context context) {
        if (AppContextHolder.getMode() == 5) {
            if (IdCardUtils.isNonEmptyChineseName(AppContextHolder.getInfo().name)
                    && IdCardUtils.isNonEmptyValidIdCard(AppContextHolder.getInfo().idcard)) {
                return null;
            }
        } else if (!AppContextHolder.getInfo().secondary) {
            return null;
        } else if (IdCardUtils.isNonEmptyChineseName(AppContextHolder.getInfo().name)
                && IdCardUtils.isNonEmptyValidIdCard(AppContextHolder.getInfo().idcard)) {
            if (TextUtils.isEmpty(AppContextHolder.getInfo().pickey)) {
                return "\u8bf7\u8f93\u5165\u9996\u6b21\u9a8c\u8bc1\u8fd4\u56de\u7684token";
            }
            return null;
        }

        int resourceId = ResourceUtils.getResourceId(context, "string", "sdk_id_format_error_tips");
        return context.getResources().getString(resourceId);
    }

    public void startFlow(Activity activity) {
        Intent intent;
        // With enableSms set the phone step runs first, and launchIdentityPage is not called here.
        if (AppContextHolder.getConfig().enableSms) {
            intent = new Intent(activity, PhoneVerityActivity.class);
            activity.startActivity(intent);
        } else {
            this.launchIdentityPage(activity);
        }
    }

    public void launchIdentityPage(Activity activity) {
        Intent intent;
        // The secondary flag is checked before the mode, so a secondary request reaches
        // IdentityDetectActivity in any mode. Mode 2 opens the OCR result page directly, and any
        // other mode opens the OCR capture page.
        if (AppContextHolder.getInfo().secondary) {
            intent = new Intent(activity, IdentityDetectActivity.class);
        } else if (AppContextHolder.getMode() == 5) {
            intent = new Intent(activity, IdentityDetectActivity.class);
        } else if (AppContextHolder.getMode() == 2) {
            intent = new Intent(activity, IdcardOcrResultActivity.class);
        } else {
            intent = new Intent(activity, IdcardOcrActivity.class);
            // An existing OCR activity on the back stack is reused and the activities above it are
            // cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
    }
}
