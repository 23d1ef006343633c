/*
 * When the result page's next button is clicked, records a stat, reports a passed result through
 * sendIdentityResult, then calls the activity's p.
 */
package idcard.ocr;

import android.view.View;

import app.telemetry.DeviceInfo;

public class NextClickListener implements View.OnClickListener {
    public final OcrResultPresenter page;

    public NextClickListener(OcrResultPresenter page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        DeviceInfo.getInstance(page.activity).reportStat("ocrresults.next", 4);
        page.sendIdentityResult(true);
        page.activity.p();
    }
}
