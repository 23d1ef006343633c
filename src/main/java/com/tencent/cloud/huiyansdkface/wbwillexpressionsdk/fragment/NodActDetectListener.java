/*
 * Receives nod-detection results for FaceWillFragment and drives a two-nod sequence. Each detected
 * nod raises the fragment's nodMode counter and cancels its pending answer countdown. After the
 * first nod it shows a nod-again tip and resets the answer progress bar. Once the success
 * animation ends, it restarts the answer countdown with muteTimeout. After the second nod it hands
 * off to the fragment's will countdown. Failures are only logged.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillActAniFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillActDetectListener;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelivesdk.R;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public class NodActDetectListener implements WbWillActDetectListener {
    public final FaceWillFragment fragment;

    public NodActDetectListener(FaceWillFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int detectActionCount) {
        WLogger.d("FaceWillFragment", "will act detect result:" + detectActionCount);
        // Only a result of exactly one detected action counts; any other count, including 0 or 2,
        // changes nothing.
        if (detectActionCount == 1) {
            this.fragment.nodMode = this.fragment.nodMode + 1;
            WLogger.d("FaceWillFragment", "will act detect success:" + this.fragment.nodMode);
            // The old countdown is cancelled and cleared before any new one is started, so it does
            // not expire during the next step.
            CloudFaceCountDownTimer answerCountDown = this.fragment.answerCountDown;
            if (answerCountDown != null) {
                answerCountDown.cancel();
                this.fragment.answerCountDown = null;
            }
            // first nod asks for a confirming second nod, the second one moves on
            if (this.fragment.nodMode == 1) {
                WbWillFinishCallback finishCallback = this.fragment.finishCallback;
                if (finishCallback != null) {
                    // The countdown restart lives inside the animation callback, so when
                    // finishCallback is null the tip and progress still reset but no answer
                    // countdown is restarted.
                    finishCallback.onEnterNodConfirm(this.fragment.uiTips.kyc_will_answer_nod_again, R.drawable.wbcf_will_nod_success_ani, new WbWillActAniFinishCallback() {

                        @Override // com.tencent.cloud.huiyansdkface.facelight.provider.WbWillActAniFinishCallback
                        public void onFinish() {
                            WLogger.i("FaceWillFragment", "nod success ani done,start nod confirm");
                            NodActDetectListener.this.fragment.startAnswerCountdown(NodActDetectListener.this.fragment.muteTimeout);
                        }
                    });
                }
                this.fragment.faceView.onUpdateTip(this.fragment.uiTips.kyc_will_answer_nod_again_please);
                this.fragment.answerProgressBar.setProgress(0);
            } else if (this.fragment.nodMode == 2) {
                FaceWillFragment.startWillCountdown(this.fragment);
            }
        }
    }

    @Override
    public void onFailed(int status, String netAsr, String willAsrRet) {
        WLogger.d("FaceWillFragment", "will act detect nod failed:" + status + "," + netAsr + "," + willAsrRet);
    }
}
