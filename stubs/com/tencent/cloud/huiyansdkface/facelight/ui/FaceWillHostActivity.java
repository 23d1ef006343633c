// Stand-in for the vendor face SDK's face-verify screen that hosts the will check: it creates
// WbFaceWillImpl over the plain face mode, logs in, fetches the will resource, starts the will
// step in its face page, feeds it the camera's preview frames (and counts nods in them for the
// nod mode), then sends the final compare request and returns its outcome as the result.
package com.tencent.cloud.huiyansdkface.facelight.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;
import com.tencent.cloud.huiyansdkface.facelight.provider.FaceView;
import com.tencent.cloud.huiyansdkface.facelight.provider.PermissionInfo;
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeInterface;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbUiTips;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillActAniFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillActDetectListener;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WillParam;
import com.tencent.cloud.huiyansdkface.facelight.ui.statusbar.ImmersiveStatusBarActivity;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.WbFaceWillImpl;

public class FaceWillHostActivity extends ImmersiveStatusBarActivity implements WbWillFinishCallback, WbWillProcessCallback {
    public static final int CONTAINER_ID = View.generateViewId();
    public WbFaceWillImpl will;
    public FacePage page;
    public Camera camera;
    public WbWillActDetectListener nodListener;
    public String willType;
    public String videoMd5;
    private boolean videoDone;
    private Runnable compare;
    private int lastRow = -1, nodDepth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTheme("black");
        Intent in = getIntent();
        Param.appId = in.getStringExtra("appId");
        Param.orderNo = in.getStringExtra("orderNo");
        Param.userId = in.getStringExtra("userId");
        Param.version = "1.0.0";
        FrameLayout root = new FrameLayout(this);
        root.setId(android.R.id.custom);
        setContentView(root);
        page = new FacePage();
        getFragmentManager().beginTransaction().add(android.R.id.custom, page).commitNow();
        will = new WbFaceWillImpl(new PlainFaceMode());
        will.onEnterFaceLivePage(new WbUiTips());
        will.onStartFaceVerify(this);
        camera = Camera.open();
        camera.setPreviewCallback((data, cam) -> onPreviewFrame(data));
        camera.startPreview();
        will.login(in.getStringExtra("nonce"), in.getStringExtra("sign"), System.currentTimeMillis(), new Callback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult r) {
                will.getFaceResource(false, null, new Callback<WbFaceWillRes>() {
                    @Override
                    public void onSuccess(WbFaceWillRes res) {
                        runOnUiThread(() -> startWill(res));
                    }
                });
            }
        });
    }

    private void startWill(WbFaceWillRes res) {
        willType = res.willType;
        WillParam p = new WillParam();
        p.willType = res.willType;
        p.question = res.content.question;
        p.answer = res.content.answer;
        p.audio = res.content.questionAudio;
        p.recordWillVideo = true;
        p.screenshot = true;
        p.screenshotTime = 0.5f;
        p.playVolThreshold = 0.5f;
        p.lowestPlayVolThre = 0.1f;
        p.muteThreshold = 40;
        p.muteTimeout = 20000;
        p.muteWaitTime = 1500;
        p.playModeWaitTime = 8000;
        p.asrRequestTimeout = 10000;
        p.asrRequestRetryCount = 1;
        p.asrRetryCount = 2;
        p.nodRetryCount = 1;
        p.readSpeed = 4;
        p.readExtraTime = 2000;
        p.camWidth = 640;
        p.camHeight = 480;
        p.previewPicWidth = 640;
        p.previewPicHeight = 480;
        p.scale = 1;
        WbWillVideoEncodeFinishCallback encoded = path -> {
            String md5 = path == null ? null : md5(path);
            if (md5 == null) {
                runOnUiThread(this::videoDone);
                return;
            }
            will.uploadFaceWillVideo(10000, md5, path, new Callback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    videoMd5 = md5;
                    runOnUiThread(FaceWillHostActivity.this::videoDone);
                }
            });
        };
        will.startWill(page.getChildFragmentManager(), CONTAINER_ID, p, encoded, this, this);
    }

    /** Hands each frame on, and counts a nod when the bright face mark goes down and back up. */
    public void onPreviewFrame(byte[] nv21) {
        will.onPreviewFrame(nv21);
        long sum = 0, weight = 0;
        for (int y = 0; y < 480; y += 4) {
            for (int x = 0; x < 640; x += 4) {
                int l = nv21[y * 640 + x] & 0xff;
                if (l > 200) {
                    sum += y;
                    weight++;
                }
            }
        }
        if (weight == 0) return;
        int row = (int) (sum / weight);
        if (lastRow >= 0) {
            if (row - lastRow > 0) nodDepth += row - lastRow;
            else if (nodDepth > 40 && row < lastRow && row - lastRow < -20) {
                nodDepth = 0;
                if (nodListener != null) nodListener.onSuccess(1);
            }
        }
        lastRow = row;
    }

    @Override
    public void onEnterWillAnswer(int mode, WbWillActDetectListener listener) {
        nodListener = listener;
    }

    @Override
    public void onFinish(String type, String answerIndex, String audio, String screenshot) {
        will.stopWill(page.getChildFragmentManager());
        compare = () -> will.getFaceResult(10000, null, null, videoMd5, "will", "0", new FlashReq(), willType,
                "1".equals(type) ? "1" : "0", answerIndex, audio, screenshot, new Callback<FaceWillResult>() {
                    @Override
                    public void onSuccess(FaceWillResult r) {
                        end(RESULT_OK, r.code, type);
                    }
                });
        if (videoDone) compare.run();
    }

    /** The final compare goes out once the will video has been uploaded. */
    private void videoDone() {
        videoDone = true;
        if (compare != null) compare.run();
    }

    private static String md5(String path) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()));
            return String.format("%032x", new java.math.BigInteger(1, d));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onNativeException(WbFaceInnerError error) {
        end(RESULT_CANCELED, error.code, null);
    }

    @Override
    public void onNoVoiceRestart(WbFaceInnerError error) {
        end(RESULT_CANCELED, error.code, null);
    }

    @Override
    public void onNodTimeoutRestart(boolean confirm) {
        end(RESULT_CANCELED, "nodTimeout", null);
    }

    @Override
    public void onEnterNodConfirm(String tip, int drawableRes, WbWillActAniFinishCallback callback) {
        page.tip.setText(tip);
        callback.onFinish();
    }

    @Override
    public void onAnswerErrorRestart() {
        end(RESULT_CANCELED, "answerError", null);
    }

    @Override
    public void onStartAnswer() {
    }

    private void end(int resultCode, String code, String type) {
        runOnUiThread(() -> {
            if (isFinishing()) return;
            if (will.willFragment != null) will.stopWill(page.getChildFragmentManager());
            camera.release();
            setResult(resultCode, new Intent().putExtra("code", code).putExtra("type", type));
            finish();
        });
    }

    private abstract class Callback<T> implements ProcessCallback<T> {
        @Override
        public void onFailed(WbFaceInnerError error) {
            end(RESULT_CANCELED, error.code, null);
        }

        @Override
        public void onUiNetworkRetryTip() {
        }
    }

    /** The face page: shows the tips and holds the will step in its container. */
    public static class FacePage extends Fragment implements FaceView {
        public TextView tip;
        public TextView errorTip;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(getActivity());
            tip = new TextView(getActivity());
            errorTip = new TextView(getActivity());
            errorTip.setTranslationY(60);
            FrameLayout will = new FrameLayout(getActivity());
            will.setId(CONTAINER_ID);
            root.addView(tip);
            root.addView(errorTip);
            root.addView(will);
            return root;
        }

        @Override
        public void onUpdateTip(String text) { tip.setText(text); }

        @Override
        public void onUpdateErrorTip(String text) { errorTip.setText(text); }

        @Override
        public void onUpdateLongTipVisibility(int visibility) { }

        @Override
        public void onUpdateNetworkRetry() { errorTip.setText("网络重试中"); }
    }

    /** The plain face mode the will check decorates: nothing of its own to add here. */
    static class PlainFaceMode implements WbFaceModeInterface {
        public void onEnterFaceLivePage(WbUiTips tips) { }
        public PermissionInfo getPermissionList() { return new PermissionInfo(); }
        public void onStartFaceVerify(Context context) { }
        public void onFaceStatusChanged(int status) { }
        public void getFaceResource(boolean userBeforeInfo, String token, ProcessCallback<WbFaceWillRes> callback) { callback.onSuccess(null); }
        public void startWill(FragmentManager fm, int layoutId, WillParam param, WbWillVideoEncodeFinishCallback encodeCallback,
                              WbWillFinishCallback finishCallback, WbWillProcessCallback processCallback) { }
        public void stopWill(FragmentManager fm) { }
        public void onPreviewFrame(byte[] data) { }
        public void uploadFaceWillVideo(int netTimeout, String videoMd5, String videoPath, ProcessCallback callback) { }
        public void login(String nonce, String sign, long signTime, ProcessCallback<LoginResult> callback) { }
        public void getFaceResult(int netTimeout, byte[] ytVideo, byte[] wbVideo, String videoMd5, String activeType,
                                  String luxJudge, FlashReq flashReq, String willType, String noNeedAsr, String asrRetryNum,
                                  String answerAudio, String bestFrame, ProcessCallback<FaceWillResult> callback) { }
        public int getProtocolImgSrc() { return 0; }
        public void onQuitFaceLivePage() { }
    }
}
