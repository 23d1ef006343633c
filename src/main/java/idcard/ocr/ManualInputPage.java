/*
 * Manual ID entry page. It inflates a stub holding name and ID fields, a next button and a shutter
 * link. The next button stays enabled only while the fields hold a valid Chinese name and ID
 * number, and the text watchers re-check this through updateNextButton. The click listener sends
 * next either to a server check, whose answer arrives in onResult, or straight to submitInput.
 * submitInput stores the values in the shared context and opens the detection screen.
 */
package idcard.ocr;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.authsdk.activity.IdcardOcrResultActivity;
import com.tencent.authsdk.activity.IdentityDetectActivity;

import app.authui.IdCardUtils;
import app.authui.ResourceUtils;
import appcontext.AppContextHolder;
import app.telemetry.DeviceInfo;

public class ManualInputPage extends BaseIdentityPage {
    public TextView shutterView;
    public EditText idCardInput;
    public EditText nameInput;
    public Button nextButton;

    /**
     * Both watchers are separate instances of the same class, bound to this page.
     */
    public TextWatcher idCardWatcher = new IdCardWatcher(this);
    public TextWatcher nameWatcher = new IdCardWatcher(this);

    public View.OnClickListener clickListener = new ManualInputClickListener(this);

    public ManualInputPage(IdcardOcrResultActivity activity) {
        super(activity);
    }

    /**
     * The stub must be inflated before the lookups, or the input views are not in the hierarchy.
     * With manual picture disabled, the shutter is made INVISIBLE, keeping its layout space, but
     * it still gets the listener.
     */
    private void initInputViews() {
        ((ViewStub) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_input"))).inflate();
        nameInput = (EditText) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_input_name"));
        nameInput.addTextChangedListener(nameWatcher);
        idCardInput = (EditText) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_input_idcard"));
        idCardInput.addTextChangedListener(idCardWatcher);
        nextButton = (Button) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_btn_next"));
        nextButton.setOnClickListener(clickListener);
        shutterView = (TextView) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_input_shutter"));

        if (!AppContextHolder.getConfig().enableManualPicture) {
            shutterView.setVisibility(View.INVISIBLE);
        }
        shutterView.setOnClickListener(clickListener);

        // Sets the button state once for the fields as they start out.
        updateNextButton();
        DeviceInfo.getInstance(activity).reportStat("manuallyocr", 3);
    }

    void updateNextButton() {
        nextButton.setEnabled(isInputComplete());
    }

    /**
     * Trims the input for this check, while submitInput validates the untrimmed text. Returns
     * false whenever activity.o() is true.
     */
    private boolean isInputComplete() {
        if (activity.o()) {
            return false;
        }
        return !TextUtils.isEmpty(nameInput.getText().toString().trim())
                && !TextUtils.isEmpty(idCardInput.getText().toString().trim())
                && IdCardUtils.isChineseName(nameInput.getText().toString().trim())
                && IdCardUtils.isValidIdCard(idCardInput.getText().toString().trim());
    }


    /**
     * Runs both checks before combining them, so each invalid field can show its toast. Values are
     * stored and the next screen opens only if both pass.
     */
    void submitInput() {
        String name = nameInput.getText().toString();
        String idCard = idCardInput.getText().toString();
        hideKeyboard();
        boolean nameValid = isNameValid(name);
        boolean idCardValid = isIdCardValid(idCard);
        if (nameValid && idCardValid) {

            AppContextHolder.putInfo("name", name);
            AppContextHolder.putInfo("idcard", idCard);

            Intent intent = new Intent(activity, IdentityDetectActivity.class);

            activity.startActivity(intent);
        }
    }

    /**
     * Dismisses any loading dialog so it does not outlive the page.
     */
    @Override
    public void onStop() {
        hideLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initInputViews();
    }

    /**
     * Goes on to submitInput whether the check succeeded or failed.
     */
    @Override
    public void onResult(boolean succeed) {
        hideLoading();
        submitInput();
    }
}
