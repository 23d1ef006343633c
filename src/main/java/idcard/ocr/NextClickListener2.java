/*
 * Handles the next button. It posts a notify request when the notify mode is 1 and records a
 * statistic. It then verifies an edited OCR result, or runs the remote ID check when configured,
 * or submits the input directly.
 */
package idcard.ocr;

import android.view.View;

import identity.api.IdentityApi;
import appcontext.AppContextHolder;
import app.telemetry.DeviceInfo;

public class NextClickListener2 implements View.OnClickListener {

	public final OcrResultPresenter2 presenter;

	public NextClickListener2(OcrResultPresenter2 presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(View v) {
		if (AppContextHolder.getNotifyMode() == 1) {
			IdentityApi.getInstance().postNotify();
		}
		DeviceInfo.getInstance(presenter.activity).reportStat("ocrresults.next", 4);
		// 如果用户改了识别结果，则进行校验
		if (OcrResultPresenter2.checkInfoChanged(presenter)) {
			// When isInfoChanged returns true it has already called startVerify, so only the
			// loading view is shown here.
			presenter.showLoading();
		} else if (AppContextHolder.getConfig().checkIdentity) {
			IdentityApi.getInstance().checkIdInfo(presenter.idcardEditText.getText().toString(), presenter.nameEditText.getText().toString(), presenter);
		} else {
			presenter.submitInput();
		}
	}
}
