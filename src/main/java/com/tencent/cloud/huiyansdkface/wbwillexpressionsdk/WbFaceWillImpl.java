/*
 * Provides a face-verification mode that adds a recorded "will" step on top of a wrapped face
 * mode. Page entry and quit, verify start and the optional first resource fetch are forwarded to
 * the delegate. Login, the will-resource fetch, the video upload and the result query are sent
 * from here as encrypted requests. Each request makes a fresh key, hands its encrypted form to the
 * request, and decrypts the reply's enMsg with the plain key. startWill and stopWill attach and
 * detach a FaceWillFragment, and onPreviewFrame feeds camera frames into that fragment's recorder
 * and encoder. onEnterFaceLivePage and onStartFaceVerify should run first, because they set the
 * tips, retry flags and context that the later calls read.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetGjSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.net.LoginRequest;
import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;
import com.tencent.cloud.huiyansdkface.facelight.provider.PermissionInfo;
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeInterface;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbUiTips;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WillParam;
import com.tencent.cloud.huiyansdkface.facelivesdk.R;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.FaceWillVideoRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.RecordTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config.WbWillUiTips;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WillVideoEncoder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.FaceWillFragment;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment.PreviewBitmapTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.AsyncExecutor;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetFaceWillRes;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.GetWillFaceCompareResult;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.UploadFaceWillVideo;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result.FaceWillResResult;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result.FaceWillVideoUploadResult;
import com.tencent.cloud.huiyansdkface.wehttp2.BaseCallback;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

/**
 * One instance serves one session at a time, because the retry flags, context, tips and current
 * fragment are plain instance fields shared by every call.
 */
public class WbFaceWillImpl implements WbFaceModeInterface {

    private static final String TAG = "WbFaceWillImpl";

    /**
     * Inner face mode, set once in the constructor. It receives the page lifecycle calls and, when
     * requested, the first resource fetch.
     */
    public WbFaceModeInterface faceModeDelegate;
    /**
     * Set on the first network failure of getWillResult so only one automatic retry happens. Only
     * onEnterFaceLivePage clears it.
     */
    public boolean getResultRetried;
    /**
     * Captured in onStartFaceVerify and passed to every tracking event. It stays null until that
     * call runs.
     */
    public Context context;

    public WbFaceWillImpl(WbFaceModeInterface delegate) {
        faceModeDelegate = delegate;
    }

    /**
     * The fragment attached by the latest startWill, or null. onPreviewFrame drops frames while it
     * is null.
     */
    public FaceWillFragment willFragment;
    /**
     * Will-specific texts with their default values. Nothing in this class replaces them, and they
     * supply the microphone permission prompts.
     */
    public WbWillUiTips willUiTips = new WbWillUiTips();
    /**
     * Default tips until onEnterFaceLivePage swaps in the caller's set. getPermissionList and the
     * will-resource error messages read whichever set is current at call time.
     */
    public WbUiTips uiTips = new WbUiTips();

    @Override
    public void onEnterFaceLivePage(WbUiTips uiTipsConfig) {
        // Both retry flags are reset on each page entry, so every session gets its own single
        // retry for the result query and for the video upload.
        getResultRetried = false;
        uploadRetried = false;
        // Stored before forwarding, so permission tips and error texts built afterwards use the
        // caller's configuration.
        uiTips = uiTipsConfig;
        faceModeDelegate.onEnterFaceLivePage(uiTipsConfig);
    }

    @Override
    public PermissionInfo getPermissionList() {
        // Asks for two permissions. The camera prompts come from the general tips and the
        // microphone prompts from the will tips, and each is paired with a fixed denial message.
        PermissionInfo permissionInfo = new PermissionInfo();
        permissionInfo.addPermission(Manifest.permission.CAMERA, new PermissionInfo.PermissionTip(
                uiTips.kyc_camera_open_ios, uiTips.kyc_camera_setup_ios,
                uiTips.kyc_camera_setup_android, "用户没有授权相机权限"));
        permissionInfo.addPermission(Manifest.permission.RECORD_AUDIO, new PermissionInfo.PermissionTip(
                willUiTips.kyc_will_audio_open, willUiTips.kyc_will_audio_tip,
                willUiTips.kyc_will_audio_setup, "用户没有授权录音权限"));
        return permissionInfo;
    }

    @Override
    public void onStartFaceVerify(Context context) {
        // The context is kept before forwarding, because every later tracking call in this class
        // passes it.
        this.context = context;
        faceModeDelegate.onStartFaceVerify(context);
    }

    /**
     * Status changes are ignored in this mode and are not passed to the delegate.
     */
    @Override
    public void onFaceStatusChanged(int status) {
    }

    @Override
    public void getFaceResource(boolean userBeforeInfo, String token, ProcessCallback<WbFaceWillRes> callback) {
        // With userBeforeInfo set, the delegate's own resource fetch runs first, and the will
        // resources are fetched only after it succeeds. The delegate's result object is discarded,
        // so the callback only ever receives the will resource. A delegate failure is passed
        // straight through and no will request is sent.
        if (userBeforeInfo) {
            faceModeDelegate.getFaceResource(userBeforeInfo, token, new ProcessCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        fetchWillRes(callback);
                    }

                    @Override
                    public void onFailed(WbFaceInnerError error) {
                        callback.onFailed(error);
                    }

                    // Network retry tips from the delegate stage are swallowed, so the caller sees
                    // none during that first stage.
                    @Override
                    public void onUiNetworkRetryTip() {
                    }
            });
        } else {
            // Without userBeforeInfo the delegate is skipped entirely.
            fetchWillRes(callback);
        }
    }

    @Override
    public void startWill(FragmentManager fragmentManager, int layoutId, WillParam willParam,
            WbWillVideoEncodeFinishCallback videoEncodeCallback, WbWillFinishCallback callback,
            WbWillProcessCallback processCallback) {
        // Any previous fragment is removed first, which keeps at most one will fragment held and
        // strips the old one's callbacks.
        removeFragment(fragmentManager);
        willFragment = new FaceWillFragment();
        // Parameters and callbacks are set before the transaction, because commit only schedules
        // the add; they are already in place when the fragment is attached.
        willFragment.willParam = willParam;
        willFragment.finishCallback = callback;
        willFragment.processCallback = processCallback;
        willFragment.videoEncodeCallback = videoEncodeCallback;
        // The fragment goes into the container layoutId under the tag FaceWill.
        fragmentManager.beginTransaction().add(layoutId, willFragment, "FaceWill").commit();
    }

    @Override
    public void stopWill(FragmentManager fragmentManager) {
        // Stopping only detaches the fragment. The retry flags and context keep their values until
        // the next page entry.
        removeFragment(fragmentManager);
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        // Frames that arrive before startWill or after stopWill are dropped.
        if (willFragment == null) {
            return;
        }
        FaceWillVideoRecorder recorder = willFragment.audioRecorder;
        // One timestamp is taken on arrival and tags this frame in the encoder queue.
        long timestamp = System.nanoTime();
        boolean encoderMissing = false;
        // Frames reach the encoder queue only while the recorder is recording and the encoder
        // reports it is encoding.
        if (recorder.recording) {
            WillVideoEncoder encoder = recorder.videoEncoder;
            if (encoder == null) {
                // A recorder that is recording but has no encoder is the only case that also
                // suppresses the RecordTask below.
                encoderMissing = true;
            } else if (encoder.videoEncoding) {
                if (encoder.videoEncoder != null && encoder.muxer != null) {
                    // keep the queue short: drop the oldest frame when the encoder falls behind
                    if (encoder.videoFrameQueue.size() > 3) {
                        WLogger.d("WillVideoEncoder", "Queueing abandon frame");
                        // Trace: with four frames waiting, the oldest is polled (three left) and
                        // the new one is added (four again), so this method's own adds never grow
                        // the queue past four.
                        encoder.videoFrameQueue.poll();
                    }
                    // EncodedFrame is an inner class of the encoder, so it is created on that
                    // instance with encoder.new.
                    encoder.videoFrameQueue.add(encoder.new EncodedFrame(timestamp, data));
                    // stopLatch is read and counted down while holding latchLock, which serialises
                    // this step with other code using the same lock. A latch already at zero is
                    // left untouched, so each frame releases at most one count.
                    synchronized (encoder.latchLock) {
                        CountDownLatch frameLatch = encoder.stopLatch;
                        if (frameLatch != null && frameLatch.getCount() > 0L) {
                            encoder.stopLatch.countDown();
                        }
                    }
                } else {
                    // The encoding flag is on but the codec or muxer is missing, so the frame is
                    // only logged and not queued.
                    WLogger.d("WillVideoEncoder", "Failed to queue frame. Encoding not started");
                }
            }
        }
        // A RecordTask is submitted to the shared executor for every frame except in the
        // missing-encoder case, including frames where the recorder is not recording.
        if (!encoderMissing) {
            AsyncExecutor.executor.submit(new RecordTask(recorder));
        }
        if (willFragment.screenshotInProgress) {
            // The flag is cleared before the task is submitted, so one screenshot request produces
            // exactly one PreviewBitmapTask, built from this frame.
            willFragment.screenshotInProgress = false;
            willFragment.bitmapExecutor.submit(new PreviewBitmapTask(willFragment, data));
        }
    }

    @Override
    public void uploadFaceWillVideo(int netTimeout, String videoMd5, String videoPath, ProcessCallback callback) {
        // Passes straight to uploadWillVideo, which holds the request, decryption and single-retry
        // logic.
        uploadWillVideo(netTimeout, videoMd5, videoPath, callback);
    }

    @Override
    public void login(String nonce, String sign, long signTime, ProcessCallback<LoginResult> callback) {
        // The query string is built by concatenating the app id, version, nonce, user id and
        // signature, and is appended to the environment path and the will-login path.
        String userId = Param.getUserId();
        // A fresh key for this login only. The reply's enMsg must be decrypted with this same
        // plain key, while its encrypted form is handed to the request.
        final String key = WbCloudNetSecurityManger.generateKey();
        // The prefix passed with the key differs for each request type in this class: willLogin:,
        // GetFaceWillRes:, UploadFaceWillVideoResult: and GetFaceWillAsrResult:.
        final String encryptedKey = WbCloudNetGjSecurityManger.encryptAESKey(key, "willLogin:");
        String url = WeOkHttpProvider.getPathEnv() + WeOkHttpProvider.getWillLoginPath(false)
                +"?app_id=" + Param.getAppId()
                + "&version=" + Param.getVersion(false)
                + "&nonce=" + nonce
                + "&user_id=" + userId
                + "&sign=" + sign;
        WLogger.d(TAG, "start login request");
        LoginRequest.requestExec(WeOkHttpProvider.getWeOkHttp(),
                url, signTime, key, encryptedKey, new WeReq.Callback<LoginRequest.LoginResponse>() {

                    @Override
                    public void onStart(WeReq req) {
                    }

                    @Override
                    public void onSuccess(WeReq req, LoginRequest.LoginResponse baseResponse) {
                        WLogger.d(TAG, "will login onSuccess");
                        String errorMsg;
                        // Replies pass through a fixed chain of checks, and the first one that
                        // fails reports and returns. A null body or an empty enMsg gives 21200, a
                        // decryption exception gives 11002, and then the decrypted code is judged.
                        if (baseResponse == null) {
                            errorMsg = "baseResponse is null!";
                            WLogger.w(TAG, errorMsg);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainLoginServer", "21200",
                                    "网络异常", errorMsg));
                            return;
                        }
                        final String enMsg = baseResponse.enMsg;
                        if (TextUtils.isEmpty(enMsg)) {
                            errorMsg = "enMsg is null!" + baseResponse.code + "," + baseResponse.msg + "," + baseResponse.debugMsg;
                            WLogger.w(TAG, errorMsg);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainLoginServer", "21200",
                                    "网络异常", errorMsg));
                            return;
                        }
                        WLogger.d(TAG, "start decry response");
                        LoginResult finalResult;
                        try {
                            finalResult = WbCloudNetGjSecurityManger.decry(enMsg, LoginResult.class, key);
                            if (finalResult == null) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMsg = "decry willLoginResult failed!" + e.toString();
                            WLogger.w(TAG, errorMsg);
                            Properties properties = new Properties();
                            // The tracking event carries the encrypted key, or an empty string
                            // when it is null, together with the exception text.
                            properties.setProperty("enKey", encryptedKey == null ? "" : encryptedKey);
                            KycWaSDK.getInstance().trackCustomKVEvent(context,
                                    "faceservice_data_serialize_decry_fail", errorMsg, properties);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainLoginServer", "11002",
                                    "网络异常", errorMsg));
                            return;
                        }

                        WLogger.d(TAG, finalResult.toString());
                        // An empty code gives 21200. Code 0 succeeds only when gradeCompareType,
                        // optimalGradeType and csrfToken are all present. Any other code is
                        // reported with the server's code as the error code.
                        if (!TextUtils.isEmpty(finalResult.code)) {
                            if (finalResult.code.equals("0")) {
                                if (TextUtils.isEmpty(finalResult.gradeCompareType)) {
                                    errorMsg = "gradeCompareType is null!";
                                } else {
                                    // gradeCompareType is written to Param and to the tracking
                                    // field before optimalGradeType is checked. A login that then
                                    // fails on optimalGradeType or csrfToken still leaves it set.
                                    Param.setGradeCompareType(finalResult.gradeCompareType);
                                    KycWaSDK.getInstance().updateFiled_y("field_y_0", finalResult.gradeCompareType);
                                    if (TextUtils.isEmpty(finalResult.optimalGradeType)) {
                                        errorMsg = "optimalGradeType is null!";
                                    } else {
                                        // The token is tested only for null, so an empty token
                                        // string passes and is stored.
                                        if (finalResult.csrfToken == null) {
                                            errorMsg = "csrfToken is null!";
                                        } else {
                                            // The token is saved before onSuccess, so anything the
                                            // callback starts can already read it from Param.
                                            Param.setCsrfToken(finalResult.csrfToken);
                                            callback.onSuccess(finalResult);
                                            return;
                                        }
                                    }
                                }
                                // Reached only from the three missing-field cases, and errorMsg
                                // names whichever check failed first.
                                WLogger.w(TAG, errorMsg);
                                callback.onFailed(WbFaceInnerError.create(
                                        "WBFaceErrorDomainLoginServer", "21200",
                                        "网络异常", errorMsg));
                            } else {
                                // Example: server code 5 with msg x yields an error with code 5
                                // and detail text "5,x".
                                errorMsg = "code:" + finalResult.code + "; Msg: " + finalResult.msg;
                                WLogger.w(TAG, errorMsg);
                                callback.onFailed(WbFaceInnerError.create(
                                        "WBFaceErrorDomainLoginServer", finalResult.code,
                                        "网络异常", finalResult.code + "," + finalResult.msg));
                            }
                        } else {
                            errorMsg = "code is null!";
                            WLogger.w(TAG, errorMsg);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainLoginServer", "21200",
                                    "网络异常", errorMsg));
                        }
                    }

                    @Override
                    public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException exception) {
                        // Transport failures get their own domain and code 21100, and login does
                        // not retry them, unlike the upload and result requests.
                        final String errorMsg = "willLoginRequest failed! type=" + errType + ",code=" + code + ",msg=" + msg;
                        WLogger.e(TAG, errorMsg);
                        WbFaceInnerError error = WbFaceInnerError.create(
                                "WBFaceErrorDomainLoginNetwork", "21100",
                                "网络异常",
                                errType + "," + code + "+" + msg);
                        callback.onFailed(error);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    @Override
    public void getFaceResult(int netTimeout, byte[] ytVideoData, byte[] wbVideoData, String videoMd5, String activeType, String luxJudge, FlashReq flashReq,
            String willType, String noNeedAsr, String asrRetryNum, String answerAudio, String bestFrameBase64, ProcessCallback<FaceWillResult> callback) {
        getWillResult(netTimeout, ytVideoData, wbVideoData, videoMd5, activeType, luxJudge, flashReq, willType, noNeedAsr, asrRetryNum, answerAudio, bestFrameBase64, callback);
    }

    /**
     * Sends the will-resource request and validates the raw reply here. Checking the decrypted
     * result is left to FaceWillResultCallback, which receives this instance and the caller's
     * callback through WillResCallback.
     */
    public final void fetchWillRes(ProcessCallback<WbFaceWillRes> callback) {
        WLogger.d(TAG, "getWillResRequest");
        final String key = WbCloudNetSecurityManger.generateKey();
        final String encryptedKey = WbCloudNetGjSecurityManger.encryptAESKey(key, "GetFaceWillRes:");

        // The start event is tracked before sending, so every attempt is counted, including
        // attempts that fail.
        KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_get_will_res", null, null);
        GetFaceWillRes.requestExec(WeOkHttpProvider.getWeOkHttp(), key, encryptedKey, false,
                new BaseCallback<GetFaceWillRes.GetFaceWillResResponse>() {

                    @Override
                    public void onSuccess(WeReq req, GetFaceWillRes.GetFaceWillResResponse baseResponse) {
                        String errorMsg;
                        WLogger.d(TAG, "GetWillRes onSuccess");
                        // A null body and an empty enMsg both map to 31200 with the current uiTips
                        // error text, and both are tracked as server errors.
                        if (baseResponse == null) {
                            errorMsg = "GetWillRes baseResponse is null!";
                            WLogger.w(TAG, errorMsg);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_get_will_res_server_error", errorMsg, null);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainGetInfoServer",
                                    "31200", uiTips.kyc_get_error, errorMsg));
                            return;
                        }
                        final String enMsg = baseResponse.enMsg;
                        if (TextUtils.isEmpty(enMsg)) {
                            errorMsg = "GetWillRes enMsg is null!" + baseResponse.code + "," + baseResponse.msg;
                            WLogger.w(TAG, errorMsg);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_get_will_res_server_error", errorMsg, null);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainGetInfoServer",
                                    "31200", uiTips.kyc_get_error, errorMsg));
                            return;
                        }
                        WLogger.d(TAG, "start decry response");
                        try {
                            // Decryption runs asynchronously here. The catch block below only sees
                            // exceptions thrown while the call is being started, not errors inside
                            // the callback.
                            WbCloudNetGjSecurityManger.decryAsyn(enMsg, FaceWillResResult.class, key,
                                    new FaceWillResultCallback(new WillResCallback(WbFaceWillImpl.this, callback)));
                        } catch (Exception e) {
                            // Only a failure while starting the decryption lands here. It is
                            // tracked with the encrypted key and reported as 11002 with the
                            // general error tip.
                            e.printStackTrace();
                            WLogger.w(TAG, "decry LoginResult failed!" + e.toString());
                            errorMsg = "decry FaceWillResResult failed!" + e.toString();
                            Properties properties = new Properties();
                            properties.setProperty("enKey", encryptedKey == null ? "" : encryptedKey);
                            KycWaSDK.getInstance()
                                    .trackCustomKVEvent(context, "willservice_data_serialize_decry_fail", errorMsg, properties);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainGetInfoServer", "11002",
                                    uiTips.kyc_get_error, errorMsg));
                        }
                    }
                    // Network failure maps to 31100 with the internet-check tip. There is no
                    // retry, and it is tracked as a warning event rather than a custom event.
                    @Override
                    public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException exception) {
                        String errorMsg = "GetWillRes Failed:" + errType + "," + code + "," + msg;
                        WLogger.e(TAG, errorMsg);
                        KycWaSDK.getInstance().trackIMSWarnVEvent(context,
                                "willservice_get_will_res_network_error", errorMsg, null);
                        WbFaceInnerError error = WbFaceInnerError.create(
                                "WBFaceErrorDomainGetInfoNetwork",
                                "31100", uiTips.kyc_internet_check, errorMsg);
                        callback.onFailed(error);
                    }

                });
    }

    /**
     * The three callbacks are cleared before removal is scheduled, so the detached fragment no
     * longer holds the caller's callbacks. willFragment ends null either way, so a second call
     * only logs.
     */
    public final void removeFragment(FragmentManager fragmentManager) {
        WLogger.d(TAG, "removeFragment");
        if (willFragment != null) {
            willFragment.processCallback = null;
            willFragment.finishCallback = null;
            willFragment.videoEncodeCallback = null;
            fragmentManager.beginTransaction().remove(willFragment).commit();
        }
        willFragment = null;
    }

    /**
     * Set on the first network failure of uploadWillVideo. Only onEnterFaceLivePage resets it, so
     * each new session gets its own retry.
     */
    public boolean uploadRetried;

    /**
     * Pairs this instance with the caller's callback, so the asynchronous decryption handler can
     * reach both. It holds no logic of its own.
     */
    public static class WillResCallback {
        public final WbFaceWillImpl owner;
        public final ProcessCallback callback;

        public WillResCallback(WbFaceWillImpl owner, ProcessCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }
    }

    /**
     * Every call, including the retry, makes a new key, so a retried upload is a fully separate
     * encrypted request.
     */
    public final void uploadWillVideo(int netTimeout, String videoMd5, String videoPath, ProcessCallback callback) {
        WLogger.d(TAG, "uploadWillVideo");
        final String key = WbCloudNetSecurityManger.generateKey();
        final String encryptedKey = WbCloudNetGjSecurityManger.encryptAESKey(key, "UploadFaceWillVideoResult:");
        UploadFaceWillVideo.requestExec(WeOkHttpProvider.getWeOkHttp(), key, encryptedKey,
                false, netTimeout, videoMd5, videoPath, new BaseCallback<UploadFaceWillVideo.UploadWillVideoResponse>() {
                    @Override
                    public void onSuccess(WeReq req, UploadFaceWillVideo.UploadWillVideoResponse baseResponse) {
                        WLogger.d(TAG, "uploadWillVideo success");
                        String errorMsg;
                        // A null body or an empty enMsg gives 51200. A decryption exception
                        // further down gives 11002.
                        if (baseResponse == null) {
                            errorMsg = "uploadWillVideo response null!";
                            WLogger.w(TAG, errorMsg);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_server_error", errorMsg, null);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainSeverFailed",
                                    "51200",
                                    "报文解析异常", errorMsg));
                            return;
                        }
                        final String enMsg = baseResponse.enMsg;
                        if (TextUtils.isEmpty(enMsg)) {
                            errorMsg = "uploadWillVideo enMsg is null!" + baseResponse.code + "," + baseResponse.msg;
                            WLogger.w(TAG, errorMsg);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_server_error", errorMsg, null);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainSeverFailed",
                                    "51200",
                                    "报文解析异常", errorMsg));
                            return;
                        }
                        WLogger.d(TAG, "start decry response");
                        FaceWillVideoUploadResult finalResult;
                        try {
                            finalResult = WbCloudNetGjSecurityManger.decry(enMsg, FaceWillVideoUploadResult.class, key);
                            if (finalResult == null) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMsg = "decry WillVideoUpload result failed!" + e.toString();
                            WLogger.w(TAG, errorMsg);
                            Properties properties = new Properties();
                            properties.setProperty("enKey", encryptedKey == null ? "" : encryptedKey);
                            KycWaSDK.getInstance().trackCustomKVEvent(context,
                                    "faceservice_data_serialize_decry_fail", errorMsg, properties);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainSeverFailed", "11002",
                                    "报文解析异常", errorMsg));
                            return;
                        }

                        WLogger.d(TAG, finalResult.toString());
                        if (!TextUtils.isEmpty(finalResult.code)) {
                            // Code 0 reports success with a null result, because the caller gets
                            // no payload from the upload. Any other code uses the server's code
                            // and msg as the error code and text.
                            if (finalResult.code.equals("0")) {
                                KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_success", null, null);
                                callback.onSuccess(null);
                            } else {
                                errorMsg = "upload will video failed:" + finalResult.code + "; Msg: " + finalResult.msg;
                                WLogger.w(TAG, errorMsg);
                                KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_server_error", errorMsg, null);
                                callback.onFailed(WbFaceInnerError.create(
                                        "WBFaceErrorDomainSeverFailed",
                                        finalResult.code, finalResult.msg, errorMsg));
                            }
                        } else {
                            // An empty code falls back to 51200, and the server msg survives only
                            // in the detail text.
                            errorMsg = "upload will video code is null! Msg: " + finalResult.msg;
                            WLogger.w(TAG, errorMsg);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_server_error", errorMsg, null);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainSeverFailed",
                                    "51200",
                                    "报文解析异常", errorMsg));
                        }
                    }

                    @Override
                    public void onFailed(WeReq req, WeReq.ErrType errType, int code, String msg, IOException exception) {
                        String errorMsg = "uploadWillVideo failed:" + errType + "," + code + "," + msg;
                        WLogger.e(TAG, errorMsg);

                        // On the first network failure the event is tracked, the flag is set and
                        // uploadWillVideo runs again with the same arguments. Setting the flag
                        // before that call sends a failing retry to the else branch, which ends
                        // with 51100 instead of looping.
                        if (!uploadRetried) {
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_network_error", errorMsg, null);
                            WLogger.d(TAG, "RetryUploadWillVideo");
                            uploadRetried = true;
                            uploadWillVideo(netTimeout, videoMd5, videoPath, callback);
                        } else {
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "willservice_video_upload_retry", errorMsg, null);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainCompareNetwork",
                                    "51100",
                                    "网络异常", errorMsg));
                        }
                    }

                });
    }

    /**
     * Sends both video payloads and the answer fields in one encrypted request. The decrypted
     * reply becomes either success or an error whose domain depends on the recorded flag.
     */
    public final void getWillResult(int netTimeout, byte[] ytVideoData, byte[] wbVideoData, String videoMd5, String activeType, String luxJudge, FlashReq flashReq, String willType, String noNeedAsr,
            String asrRetryNum, String answerAudio, String bestFrameBase64, ProcessCallback<FaceWillResult> callback) {
        WLogger.d(TAG, "getWillResult");
        final String key = WbCloudNetSecurityManger.generateKey();
        final String encryptedKey = WbCloudNetGjSecurityManger.encryptAESKey(key, "GetFaceWillAsrResult:");
        GetWillFaceCompareResult.requestExec(WeOkHttpProvider.getWeOkHttp(), key, encryptedKey, false, netTimeout, ytVideoData, wbVideoData, videoMd5, activeType,
                luxJudge, flashReq, willType, noNeedAsr, asrRetryNum, answerAudio, bestFrameBase64,
                new BaseCallback<GetWillFaceCompareResult.GetFaceWillResultResponse>() {

                    @Override
                    public void onSuccess(WeReq req, GetWillFaceCompareResult.GetFaceWillResultResponse baseResponse) {
                        WLogger.d(TAG, "GetWillFaceCompareResult success");
                        String errorMsg;
                        if (baseResponse == null) {
                            errorMsg = "GetWillFaceCompareResult response null!";
                            WLogger.w(TAG, errorMsg);
                            // Here the log text and the reported text differ. The tracking value
                            // is 51200 joined by a plus sign to the fixed message.
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error", "51200" + "+" + "Reflect Mode upload failed! baseResponse is null！", null);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainSeverFailed", "51200",
                                    "报文解析异常",
                                    "Reflect Mode upload failed! baseResponse is null！"));
                            return;
                        }
                        final String enMsg = baseResponse.enMsg;
                        if (TextUtils.isEmpty(enMsg)) {
                            errorMsg = "GetWillFaceCompareResult enMsg is null!" + baseResponse.code + "," + baseResponse.msg;
                            WLogger.w(TAG, errorMsg);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error", "51200" + "+" + errorMsg, null);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainSeverFailed",
                                    "51200", "报文解析异常", errorMsg));
                            return;
                        }
                        WLogger.d(TAG, "start decry response");
                        FaceWillResult finalResult;
                        try {
                            finalResult = WbCloudNetGjSecurityManger.decry(enMsg, FaceWillResult.class, key);
                            // A null decrypted result ends here and callback is never
                            // invoked.
                            if (finalResult == null) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMsg = "will Result decry finalResult failed!" + e.toString();
                            WLogger.w(TAG, errorMsg);
                            Properties properties = new Properties();
                            properties.setProperty("enKey", encryptedKey == null ? "" : encryptedKey);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "faceservice_data_serialize_decry_fail", errorMsg, properties);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error", errorMsg, null);
                            callback.onFailed(WbFaceInnerError.create(
                                    "WBFaceErrorDomainSeverFailed", "11002",
                                    "报文解析异常", errorMsg));
                            return;
                        }
                        WLogger.d(TAG, finalResult.toString());
                        // isRecorded is read before the code check, because both failure branches
                        // use it to choose the domain.
                        final String isRecord = finalResult.isRecorded;
                        if (!TextUtils.isEmpty(finalResult.code)) {
                            if (finalResult.code.equals("0")) {
                                KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_response", null, null);
                                callback.onSuccess(finalResult);
                            } else {
                                errorMsg = "code:" + finalResult.code + "; Msg: " + finalResult.msg;
                                WLogger.w(TAG, errorMsg);
                                KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error", finalResult.code + "+" + finalResult.msg, null);
                                // For a non-zero code, parseFromFinalResult builds the error from
                                // the whole result and only its domain is overwritten afterwards.
                                // Example: isRecorded 1 gives WBFaceErrorDomainCompareServer, and
                                // any other value, including null, gives
                                // WBFaceErrorDomainSeverFailed.
                                WbFaceInnerError error = WbFaceInnerError.parseFromFinalResult(finalResult);
                                // 1是录制模式
                                error.domain = "1".equals(isRecord) ? "WBFaceErrorDomainCompareServer" : "WBFaceErrorDomainSeverFailed";
                                callback.onFailed(error);
                            }
                        } else {
                            // An empty code gives 51200, with the same isRecorded rule choosing
                            // the domain.
                            errorMsg = "GetFaceWillResult failed!code is null!" + finalResult.msg;
                            WLogger.e(TAG, errorMsg);
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_server_error", "51200" + "+" + errorMsg, null);
                            // 1是录制模式
                            final String domain = "1".equals(isRecord) ? "WBFaceErrorDomainCompareServer" : "WBFaceErrorDomainSeverFailed";
                            WbFaceInnerError error = WbFaceInnerError.create(
                                    domain, "51200",
                                    "报文解析异常", errorMsg);
                            callback.onFailed(error);
                        }
                    }

                    @Override
                    public void onFailed(WeReq req, WeReq.ErrType errType, int errCode, String errMessage, IOException exception) {
                        String errorMsg = "getWillResult failed:" + errType + "," + errCode + "," + errMessage;
                        WLogger.e(TAG, errorMsg);

                        // Follows the same single-retry pattern as the upload. The retry reuses
                        // the byte arrays and every other argument unchanged. The first failure is
                        // tracked as a warning and the final one as a retry event before reporting
                        // 51100.
                        if (!getResultRetried) {
                            KycWaSDK.getInstance().trackIMSWarnVEvent(context, "facepage_upload_network_error", errorMsg, null);
                            getResultRetried = true;
                            getWillResult(netTimeout, ytVideoData, wbVideoData,
                                    videoMd5, activeType, luxJudge, flashReq, willType,
                                    noNeedAsr, asrRetryNum, answerAudio, bestFrameBase64, callback);
                        } else {
                            KycWaSDK.getInstance().trackCustomKVEvent(context, "facepage_upload_retry", errorMsg, null);
                            callback.onFailed(WbFaceInnerError.create("WBFaceErrorDomainCompareNetwork",
                                    "51100", "网络异常", errorMsg));
                        }
                    }

                });
    }

    @Override
    public int getProtocolImgSrc() {
        // Returns the will-specific protocol image instead of asking the delegate.
        return R.mipmap.wbcf_will_protocol;
    }

    @Override
    public void onQuitFaceLivePage() {
        // Only the page quit is forwarded here; removing the fragment is left to stopWill.
        faceModeDelegate.onQuitFaceLivePage();
    }
}
