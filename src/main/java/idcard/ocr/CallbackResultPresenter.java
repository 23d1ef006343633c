/*
 * Variant of the OCR result page that reports the entered name and ID number straight to the
 * registered identity callback instead of starting the detection screen. When the config asks for
 * it, submitInput first compares the input with stored info. On a match it sends a positive result
 * and then calls activity.p(); otherwise it shows the mismatch tip and closes the page. Unlike the
 * parent, this submitInput does not run isNameValid or isIdCardValid.
 */
package idcard.ocr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.activity.IdcardOcrResultActivity;
import com.tencent.authsdk.callback.IdentityCallback;

import appcontext.AppContextHolder;

public class CallbackResultPresenter extends OcrResultPresenter2 {

	public CallbackResultPresenter(IdcardOcrResultActivity activity) {
		super(activity);
	}

	@Override
	public void submitInput() {
		// 检测输入的姓名和身份证是否与已保存的一致
		boolean checkResult = !AppContextHolder.getConfig().checkExternalIdInfo || matchesStoredInfo(nameEditText.getText().toString(), idcardEditText.getText().toString());
		if (checkResult) {
			sendResult(true);
			activity.p();
		} else {
			Toast.makeText(activity, AppContextHolder.getConfig().mismatchTip, Toast.LENGTH_SHORT).show();
			activity.finish();
		}
	}

	/**
	 * 发送结果
	 */
	private void sendResult(boolean result) {
		// Nothing is sent when no callback is registered.
		IdentityCallback identityCallback = AppContextHolder.getIdentityCallback();

		if (identityCallback != null) {
			Intent intent = new Intent();
			intent.putExtra("extra_token", AppContextHolder.getToken());
			intent.putExtra("extra_identity_status", result);
			Bundle bundle = activity.getIntent().getExtras();
			IDCardInfo newIdCardInfo;
			IDCardInfo oldIdCardInfo = null != bundle ? bundle.getParcelable("idcard_info") : null;
			// Without card info in the extras the intent carries only the token and the status.
			if (null != oldIdCardInfo) {
				// The new card info keeps authority, address and validity from the OCR result, and
				// takes the name and number from the fields.
				newIdCardInfo = new IDCardInfo.Builder().authority(oldIdCardInfo.getAuthority()).IDcard(idcardEditText.getText().toString()).IDcard_address(oldIdCardInfo.getIDcard_address()).name(nameEditText.getText().toString()).valid_date(oldIdCardInfo.getValid_date()).build();
				intent.putExtra("extra_idcard_info", newIdCardInfo);
			}
			identityCallback.onIdentityResult(intent);
		}
	}
}
