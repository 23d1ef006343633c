/*
 * Shows the emblem-side OCR results, authority and validity date, taken from the idcard_info extra
 * of the launching intent. Whether these fields can be edited, and their colour, both follow the
 * editOcrOther config flag. Clicking next goes through NextClickListener to sendIdentityResult,
 * which reports to the identity callback held in the shared context.
 */
package idcard.ocr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.activity.IdcardOcrResultActivity;
import com.tencent.authsdk.callback.IdentityCallback;

import app.authui.ResourceUtils;
import appcontext.AppContextHolder;
import app.telemetry.DeviceInfo;

public class OcrResultPresenter extends BaseIdentityPage {

    public EditText validDateInput;
    public EditText authorityInput;
    public Button nextButton;

    public View.OnClickListener nextClickListener = new NextClickListener(this);

    public OcrResultPresenter(IdcardOcrResultActivity activity) {
        super(activity);

    }


    /**
     * Inflates the stub first so the lookups find the fields. A missing extras bundle throws
     * inside the try and is only printed, leaving the fields empty. A present key holding a null
     * card also leaves them empty.
     */
    private void initResultViews() {
        ((ViewStub) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_back"))).inflate();
        authorityInput = (EditText) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_authority"));
        validDateInput = (EditText) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_valid_date"));
        nextButton = (Button) activity.findViewById(ResourceUtils.getResourceId(activity.getApplicationContext(), "id", "sdk_activity_idcard_result_btn_next"));
        nextButton.setOnClickListener(nextClickListener);
        try {
            Bundle bundle = activity.getIntent().getExtras();
            if (bundle.containsKey("idcard_info")) {
                IDCardInfo info = bundle.getParcelable("idcard_info");
                if (info != null) {
                    validDateInput.setText(info.getValid_date());
                    authorityInput.setText(info.getAuthority());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after any text is set, so styling applies whether or not the extra was present.
        updateInputStyle();
        DeviceInfo.getInstance(activity).reportStat("ocrresults", 3);

    }

    /**
     * Reports to the registered callback only, with the token and the pass flag. Only authority
     * and address are copied into the returned card info. With no card info in the extras, none
     * is attached.
     */
    void sendIdentityResult(boolean passed) {
        IdentityCallback cb = AppContextHolder.getIdentityCallback();
        if (cb != null) {
            Intent data = new Intent();
            data.putExtra("extra_token", AppContextHolder.getToken());
            data.putExtra("extra_identity_status", passed);
            // The card info is read again from the launching intent, not from the input fields.
            Bundle bundle = activity.getIntent().getExtras();
            IDCardInfo readOnlyIdCardInfo = null != bundle ? bundle.getParcelable("idcard_info") : null;
            if (null != readOnlyIdCardInfo) {
                data.putExtra("extra_idcard_info",
                        new IDCardInfo.Builder()
                                .authority(readOnlyIdCardInfo.getAuthority())
                                .IDcard_address(readOnlyIdCardInfo.getIDcard_address())
                                .build());
            }
            cb.onIdentityResult(data);
        }
    }

    /**
     * When editOcrOther is false, the fields are disabled, not focusable and drawn in the tip
     * colour. Otherwise they are enabled and drawn in the result colour.
     */
    private void updateInputStyle() {
        authorityInput.setEnabled(AppContextHolder.getConfig().editOcrOther);
        authorityInput.setFocusableInTouchMode(AppContextHolder.getConfig().editOcrOther);
        validDateInput.setEnabled(AppContextHolder.getConfig().editOcrOther);
        validDateInput.setFocusableInTouchMode(AppContextHolder.getConfig().editOcrOther);


        // Holds a resolved colour value, not a resource id, which is what setTextColor takes.
        int colorResId;
        if (AppContextHolder.getConfig().editOcrOther) {
            colorResId = activity.getResources().getColor(ResourceUtils.getResourceId(activity, "color", "sdk_ocr_result_txt_color"));
        } else {
            colorResId = activity.getResources().getColor(ResourceUtils.getResourceId(activity, "color", "sdk_ocr_result_tip_txt_color"));

        }
        authorityInput.setTextColor(colorResId);
        validDateInput.setTextColor(colorResId);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initResultViews();
    }
}
