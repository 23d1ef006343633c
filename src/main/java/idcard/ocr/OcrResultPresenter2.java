/*
 * Drives the page that shows the recognised name and ID number. onCreate inflates the layout,
 * wires the text watchers and the next-button listener, pre-fills the fields from the idcard_info
 * extra and applies the configured editability. The next button leads to submitInput directly,
 * after a remote ID check, or after verifying edited info. onResult(boolean) continues after that
 * verification, and onResult(boolean, ErrorResult) either submits or shows the error. submitInput
 * validates the fields, optionally compares them with stored info, saves them in AppContextHolder
 * and starts IdentityDetectActivity.
 */
package idcard.ocr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.activity.IdcardOcrResultActivity;
import com.tencent.authsdk.activity.IdentityDetectActivity;

import identity.api.ApiCallback;
import identity.api.IdentityApi;
import app.authui.IdCardUtils;
import app.authui.ResourceUtils;
import appcontext.AppContextHolder;
import app.telemetry.DeviceInfo;

public class OcrResultPresenter2 extends BaseIdentityPage implements IdentityApi.ResultCallback {
	/**
	 * 输入框的监听
	 */
	public TextWatcher idcardWatcher = new IdcardTextWatcher(this);

	public TextWatcher nameWatcher = new IdcardTextWatcher(this);

	/**
	 * 姓名输入框
	 */
	public EditText nameEditText;

	/**
	 * 身份证号输入框
	 */
	public EditText idcardEditText;

	/**
	 * 下一步按钮
	 */
	public Button nextButton;

	/**
	 * 正面的提示文本
	 */
	public TextView frontTipView;

	/**
	 * 显示提示框
	 */
	private void showAlert(String msg) {
		// The single button has no listener, so the alert only closes.
		new AlertDialog.Builder(activity).setTitle("\u63d0\u793a").setMessage(msg)
				.setPositiveButton("\u786e\u5b9a", null)
				.show();
	}

	public OcrResultPresenter2(IdcardOcrResultActivity activity) {
		super(activity);
	}

	/**
	 * Static bridge used by NextClickListener2. The call can start verification as a side effect.
	 */
	public static boolean checkInfoChanged(OcrResultPresenter2 presenter) {
		return presenter.isInfoChanged();
	}

	/**
	 * Static access to the private updateNextEnabled.
	 */
	public static void refreshNextButton(OcrResultPresenter2 presenter) {
		presenter.updateNextEnabled();
	}

	private void initViews() {
		((ViewStub) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_front"))).inflate();

		idcardEditText = (EditText) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_idcard"));
		// The watchers are attached before the setText calls below, so pre-filling fires them too.
		idcardEditText.addTextChangedListener(idcardWatcher);

		nameEditText = (EditText) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_name"));
		nameEditText.addTextChangedListener(nameWatcher);

		nextButton = (Button) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_btn_next"));
		nextButton.setOnClickListener(clickListener);

		frontTipView = (TextView) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_front_tip"));
		frontTipView.setText(AppContextHolder.getConfig().tipText);

        try {
            // A missing extras bundle throws here and is caught, which leaves the fields empty.
            if (activity.getIntent().getExtras().containsKey("idcard_info")){
                IDCardInfo idCardInfo = activity.getIntent().getExtras()
                        .getParcelable("idcard_info");
                if (idCardInfo != null) {
                    idcardEditText.setText(idCardInfo.getIDcard());
                    nameEditText.setText(idCardInfo.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

		// Editability is applied after pre-filling, so locked fields still show the recognised
		// values.
		updateEditStyles();
		DeviceInfo.getInstance(activity).reportStat("ocrresults", 3);
	}

	private void updateEditStyles() {
		// 身份证信息样式处理
		idcardEditText.setEnabled(AppContextHolder.getConfig().editOcrIdcard);
		idcardEditText.setFocusableInTouchMode(AppContextHolder.getConfig().editOcrIdcard);
		// Editable fields use the normal text colour and locked ones the tip colour.
		idcardEditText.setTextColor(AppContextHolder.getConfig().editOcrIdcard ? activity.getResources().getColor(ResourceUtils.getResourceId(activity, "color", "sdk_ocr_result_txt_color")) : activity.getResources().getColor(ResourceUtils.getResourceId(activity, "color", "sdk_ocr_result_tip_txt_color")));
		nameEditText.setEnabled(AppContextHolder.getConfig().editOcrName);
		nameEditText.setFocusableInTouchMode(AppContextHolder.getConfig().editOcrName);
		nameEditText.setTextColor(AppContextHolder.getConfig().editOcrName ? activity.getResources().getColor(ResourceUtils.getResourceId(activity, "color", "sdk_ocr_result_txt_color")) : activity.getResources().getColor(ResourceUtils.getResourceId(activity, "color", "sdk_ocr_result_tip_txt_color")));
	}
	
	/**
	 * 更新按钮的状态
	 */
	private void updateNextEnabled() {
		boolean isInputValid = isInputValid();
		nextButton.setEnabled(isInputValid);
	}

	@Override
	public void onStop() {
		hideLoading();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initViews();
	}

	@Override
	public void onResult(boolean success) {
		hideLoading();
		// A failed verification keeps the user on this page. A passed one takes the same path the
		// next button takes when nothing changed.
		if (!success) {
			// Any failed verification is shown as the network error tip.
			Toast.makeText(activity, activity.getString(ResourceUtils.getResourceId(activity, "string", "sdk_network_error_tips")), Toast.LENGTH_SHORT).show();
		} else if (AppContextHolder.getConfig().checkIdentity) {
			IdentityApi.getInstance().checkIdInfo(idcardEditText.getText().toString(), nameEditText.getText().toString(), this);
		} else {
			submitInput();
		}
	}

	@Override
	public void onResult(boolean success, ApiCallback.ErrorResult errorResult) {
        // Success submits the input; failure shows errorResult.message in an alert and keeps the
        // page open.
        if (success){
            submitInput();
        } else {
            showAlert(errorResult.message);
        }
	}

	/**
	 * 隐藏软键盘
	 */
	@Override
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// HIDE_NOT_ALWAYS keeps a keyboard the user opened explicitly.
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Field initialisers run before the constructor body, so this listener already exists when
	 * initViews attaches it.
	 */
	public View.OnClickListener clickListener = new NextClickListener2(this);

	public void submitInput() {
		String name = nameEditText.getText().toString();
		String idCard = idcardEditText.getText().toString();

		// 隐藏软键盘
		hideKeyboard();

		boolean isValidName = isNameValid(name);
		boolean isValidId = isIdCardValid(idCard);
		// If either value is invalid, the submit stops and nothing is saved.
		if (!(isValidName && isValidId)) {
			return;
		}
		// 检测输入的姓名和身份证是否与已保存的一致
		if (AppContextHolder.getConfig().checkExternalIdInfo && !matchesStoredInfo(name, idCard)) {
			Toast.makeText(activity, AppContextHolder.getConfig().mismatchTip, Toast.LENGTH_SHORT).show();
			activity.finish();
			return;
		}
		// The values are stored under the keys name and idcard only after every check has passed.
		AppContextHolder.putInfo("name", name);
		AppContextHolder.putInfo("idcard", idCard);
		// 启动身份检测页面
		Intent intent = new Intent(activity, IdentityDetectActivity.class);
		// No finish call follows, so this page stays below the detect screen.
		activity.startActivity(intent);
	}

	/**
	 * 是否输入合法
	 */
	public final boolean isInputValid() {
		// 如果正在处理中，则按钮不可用
		if (activity.o())
			return false;

		// The checks use trimmed text, but submitInput and the remote check read the
		// untrimmed field text.
		return !TextUtils.isEmpty(nameEditText.getText().toString().trim()) && !TextUtils.isEmpty(idcardEditText.getText().toString().trim()) && IdCardUtils.isChineseName(nameEditText.getText().toString().trim()) && IdCardUtils.isValidIdCard(idcardEditText.getText().toString().trim());
	}

	/**
	 * 是否已经改动过识别的身份信息
	 */
	public final boolean isInfoChanged() {
		// The fields are compared untrimmed, so added spaces count as a change.
		String name = nameEditText.getText().toString();
		String idCard = idcardEditText.getText().toString();

		IDCardInfo idCardInfo;
		Bundle bundle = activity.getIntent().getExtras();
		if (bundle != null) {
			// A changed name always triggers verification, but a changed ID only does so when both
			// fields pass validation. Example: an unchanged name with the ID edited to an invalid
			// number gives false, so the click falls through to the other paths.
			idCardInfo = bundle.getParcelable("idcard_info");
			// 如果用户修改了姓名和身份证信息，则校验改动后的信息
			if (idCardInfo != null && (!idCardInfo.getName().equals(name) || (!idCardInfo.getIDcard().equals(idCard) && isNameValid(name) && isIdCardValid(idCard)))) {
				// In mode 4 nothing is sent, so no loading waits for an answer.
				return startVerify(name, idCard);
			}
		}

		// Also reached with no extras or no idcard_info, in which case the result counts as
		// unchanged.
		return false;
	}
}
