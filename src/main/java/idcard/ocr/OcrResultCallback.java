/*
 * Turns an OCR answer into a call to the camera activity's r. On success it passes the built card
 * info and a side-specific hint; on failure it passes null and a failure hint.
 */
package idcard.ocr;

import android.text.TextUtils;
import android.util.Log;

import identity.api.ApiCallback;
import identity.api.IdentityApi;
import app.authui.ResourceUtils;

public class OcrResultCallback implements IdentityApi.ResultCallback {
    public final CameraPreview2 preview;

    public OcrResultCallback(CameraPreview2 preview) {
        this.preview = preview;
    }

    @Override
    public void onResult(boolean succeed, ApiCallback.ErrorResult errorResult) {
        Log.e("Test", "decodeOcrinfo =" + succeed);
        if (succeed) {
            String hint;
            if (preview.isFaceSide()) {
                hint = "人像面识别成功";
            } else {
                hint = "国徽面识别成功";
            }
            // On success the result object is cast to the card data type. It is then merged into
            // the preview's shared builder, so build also holds fields from an earlier side.
            ApiCallback.IdCardData idcard = (ApiCallback.IdCardData) errorResult;
            preview.fillIdCardInfo(idcard);

            preview.activity.r(true, preview.idCardBuilder.build(), hint);
        } else {
            String hint;
            // Codes from -1 to -10099 get the network error text. Zero, positive or lower codes
            // use the server message, or a generic OCR failure text when that message is empty.
            if (errorResult.code < 0 && errorResult.code > -10100) {
                hint = preview.activity.getResources().getString(ResourceUtils.getResourceId(preview.activity, "string", "sdk_network_error_tips"));
            } else {
                if (!TextUtils.isEmpty(errorResult.message)) {
                    hint = errorResult.message;
                } else {
                    hint = preview.activity.getResources().getString(ResourceUtils.getResourceId(preview.activity, "string", "sdk_ocr_fail_reason"));
                }
            }
            preview.activity.r(false, null, hint);
        }
    }
}
