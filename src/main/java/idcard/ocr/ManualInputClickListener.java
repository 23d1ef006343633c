/*
 * Handles clicks on the manual entry page, reporting a stat first on each path. The next button
 * starts a server check and shows the loading dialog, or validates and moves on directly when
 * startVerify declines. The shutter view opens the camera screen.
 */
package idcard.ocr;

import android.content.Intent;
import android.view.View;

import com.tencent.authsdk.activity.CameraActivity;

import app.telemetry.DeviceInfo;

public class ManualInputClickListener implements View.OnClickListener {
    public final ManualInputPage page;

    public ManualInputClickListener(ManualInputPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        // Compares against the page's own views by identity; a click from any other view does
        // nothing.
        if (view == this.page.nextButton) {
            DeviceInfo.getInstance(page.activity).reportStat("manuallyocr.next", 4);
            if (page.startVerify(
                    page.nameInput.getText().toString(),
                    page.idCardInput.getText().toString()
            )) {
                page.showLoading();
            } else {
                page.submitInput();
            }
        } else if (view == this.page.shutterView) {
            DeviceInfo.getInstance(page.activity).reportStat("manuallyocr.shoot", 4);
            Intent intent = new Intent(page.activity, CameraActivity.class);
            page.activity.startActivity(intent);
        }
    }
}
