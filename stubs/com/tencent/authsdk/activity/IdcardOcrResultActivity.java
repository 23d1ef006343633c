// Stand-in for the vendor auth SDK's ID-card result page (com.tencent.authsdk): hosts the project's
// pages on the layout whose stubs they inflate: without card info the typed input page, with the
// emblem side only its result page, else the portrait side's (in mode 3 the one that answers the caller).
package com.tencent.authsdk.activity;

import android.os.Bundle;

import com.tencent.authsdk.IDCardInfo;

import app.authui.ResourceUtils;
import appcontext.AppContextHolder;
import idcard.ocr.BaseIdentityPage;
import idcard.ocr.CallbackResultPresenter;
import idcard.ocr.ManualInputPage;
import idcard.ocr.OcrResultPresenter;
import idcard.ocr.OcrResultPresenter2;

public class IdcardOcrResultActivity extends d {
    public BaseIdentityPage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId(this, "layout", "sdk_activity_idcard_ocr_result"));
        if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("idcard_info")) {
            page = new ManualInputPage(this);
        } else if (((IDCardInfo) getIntent().getParcelableExtra("idcard_info")).getName() == null) {
            page = new OcrResultPresenter(this);
        } else if (AppContextHolder.getMode() == 3) {
            page = new CallbackResultPresenter(this);
        } else {
            page = new OcrResultPresenter2(this);
        }
        page.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        page.onStop();
        super.onStop();
    }
}
