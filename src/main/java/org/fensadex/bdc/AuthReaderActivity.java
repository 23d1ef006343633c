/*
 * Runs a face liveness check screen. It binds a CameraX preview, frame analysis and video capture
 * to a front-preferred camera, converts each analysis frame from YUV_420_888 to NV21 and passes it
 * to the detector held in `opencv`. The detector's string arrays are turned into sounds,
 * background colors, messages and a final result. The Intent's Config JSON chooses light or
 * standard detection and an optional volume boost, and its IsFaceWill flag chooses between the
 * legacy flow and an ordered FaceWill flow. In that flow, step 88 plays a configured voice, starts
 * microphone and video recording and runs an 8 second countdown. Success, failure and cancel all
 * go through finishWithResult, which puts an AuthTransBean in the result Intent and then tears
 * everything down on the main thread before finishing.
 */
package org.fensadex.bdc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.media.AudioManager;
import android.media.Image;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FallbackStrategy;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.PendingRecording;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.json.JsonReader;

import utils.AudioRecordUtil;
import utils.FileUtil;

import org.fensadex.bdc.auths.LRCTextView;
import org.fensadex.bdc.bean.AuthTransBean;
import org.fensadex.bdc.bean.FaceWillConfigBean;

/**
 * 活体检测流程
 */
@SuppressLint("NonConstantResourceId")
public class AuthReaderActivity extends AppCompatActivity {

    /**
     * hasAllPermissions checks these and requestPermissions asks for them with request code 1.
     * onRequestPermissionsResult ends with code -2 unless both are granted, so the camera never
     * starts with only one of them.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO  // 录像需要录音权限
    };

    public PreviewView previewView;

    public ExecutorService analysisExecutor;

    public ProcessCameraProvider cameraProvider;

    public CameraSelector cameraSelector;

    public ImageAnalysis imageAnalysis;

    public Preview preview;

    /**
     * Holds the array from the last liveness call. processFrame reads it after every frame, and it
     * stays null while only step 88 frames arrive, because that branch never assigns it.
     */
    public String[] result = null;
    /**
     * Last tip key sent to playSound. Starting at "-1" makes the first non-empty tip count as new.
     */
    public String lastStatus = "-1";

    /**
     * Names both the mp4 file and the microphone recording, so one run's media files share this
     * id.
     */
    public String faceId;

    public String requestUrl;
    public String configJson;
    public String useLight;
    public VideoCapture videoCapture;
    public Recording recording;

    public String audioPath;

    public String videoPath;

    public boolean authCompleted = false;
    /**
     * Side in pixels of the square preview view, set to 60% of the screen width; for example, a
     * 1080 px wide screen gives 648.
     */
    public int previewSize;
    public ProgressDialog progressDialog;
    public int savedVolume;             // 保存原始媒体音量
    public boolean volumeRaised = false; // 标记是否调整过

    public OpenCVJNI opencv;
    public TextView messageView;
    /**
     * Preferred size for analysis and preview. The resolution strategy takes the closest size
     * above 640x480 first, then the closest below.
     */
    public final Size targetSize = new Size(640, 480);
    /**
     * cameraStarting and cameraBound stop initCamera from starting a second bind while the
     * provider future is pending or the use cases are bound. Every release path clears both so a
     * later initCamera can run.
     */
    public boolean cameraStarting = false;
    public boolean cameraBound = false;
    /**
     * Runs on analysisExecutor. Closing the proxy after processing hands the buffer back, so the
     * KEEP_ONLY_LATEST analysis can deliver the next frame.
     */
    public final ImageAnalysis.Analyzer frameAnalyzer = new ImageAnalysis.Analyzer() {
        @Override
        public void analyze(@NonNull ImageProxy imageProxy) {
            processImage(imageProxy);
            imageProxy.close();
        }
    };

// 上一次有人脸的时间
    public long lastFaceTime = 0;
// 上一次是否有人脸
    public boolean lastFaceDetected = true;

    // 用于控制的变量
    public TextView timeView;
    public LRCTextView lrcView;
    public MediaPlayer mediaPlayer;
    /**
     * countdownHandler decrements this before showing it, so the first value shown is 7s and the
     * timeout branch runs on the eighth tick, about 8 s after the start.
     */
    public int countdownSeconds = 8; // 上传语音，倒计时秒数
    /**
     * Index into faceWillOrder, read from the "nowAuthType" extra in parseIntent and not changed
     * afterwards.
     */
    public int authTypeIndex = 0; // 当前认证类型索引
    public FaceWillConfigBean faceWillConfig;
    public String voiceUrl;
    public int[] faceWillOrder; // FaceWill顺序数组
    /**
     * True when IsFaceWill is not "true". processFrame then runs liveness detection on every frame
     * instead of following faceWillOrder.
     */
    public boolean legacyMode = false; // 是否使用旧模式
    /**
     * Set once startAutoCheckFace succeeds after the step-88 voice. processFrame feeds frames to
     * handleAutoFrame only while it is true.
     */
    public boolean autoStarted;
    public boolean faceDetected;
    /**
     * Hex color string that the three apply methods paint onto rl_all. Callers assign it before
     * posting, and Color.parseColor throws on a malformed value.
     */
    public String backgroundColor;
    /**
     * Set by the countdown when it expires and passed to checkAutoHasFace on every read-along
     * frame. It is atomic because the main thread writes it and the analysis thread reads it.
     */
    public AtomicBoolean timedOut;
    /**
     * Legacy-mode frame counter. Frames are counted in windows of at least one second, starting
     * from when the activity is constructed.
     */
    public long fpsWindowStart = System.currentTimeMillis();
    public int frameCount = 0;

    // ====== 进度条设置 ======
    public Handler progressHandler;
    /**
     * progressRunnable computes lyric progress from startTime over totalDuration milliseconds and
     * reposts itself until removed.
     */
    public Runnable progressRunnable;
    public long startTime;
    public int totalDuration;

    // FPS 显示
    private void showFps(int count) {
        // Runs on the main thread, posted from processFrame with the count captured before
        // frameCount is reset.
        TextView fps = findViewById(R.id.tv_showFPS);
        fps.setText(count + "帧数/s");
    }

    public String currentSoundKey = null;
    /**
     * Wrapper that lets processFrame post playSound to the main thread through a method reference.
     */
    private void playSoundOnUi(String soundKey) {
        playSound(soundKey);
    }

    /**
     * applyBackgroundColor, applyDefaultBackground and applyNeutralBackground all paint rl_all
     * with the current backgroundColor. The color shown is whatever the field holds when the
     * posted call runs.
     */
    private void applyBackgroundColor() {
        findViewById(R.id.rl_all).setBackgroundColor(Color.parseColor(backgroundColor));
    }

    private void applyDefaultBackground() {
        findViewById(R.id.rl_all).setBackgroundColor(Color.parseColor(backgroundColor));
    }

    public final void applyNeutralBackground() {
        findViewById(R.id.rl_all).setBackgroundColor(Color.parseColor(backgroundColor));
    }

    /**
     * Touches a view, so callers on the analysis thread post it with runOnUiThread.
     */
    public final void showMessage(String msg) {
        ((TextView) findViewById(R.id.tv_showMessage)).setText(msg);
    }

    public final void clearMessage() {
        ((TextView) findViewById(R.id.tv_showMessage)).setText("");
    }

    /**
     * Reached from processFrame's catch and ends with failure code -2, with the exception message
     * appended to the text.
     */
    private void showAuthError(Exception e) {
        finishWithError(-2, "认证异常，请重新认证:" + e.getMessage());
    }

    /**
     * Runs on the main executor once the provider future completes. It builds the analysis,
     * preview and video use cases, chooses a lens and binds all three to this activity's
     * lifecycle. Any exception clears cameraStarting and ends the activity with code -2.
     */
    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            // The listener fires only after the future completes, so get returns at once or throws
            // the wrapped failure into the catch.
            cameraProvider = cameraProviderFuture.get();

            // Shared by analysis and preview, so both ask for 4:3 near 640x480 and the detector
            // sees the same framing the user sees.
            ResolutionSelector analysisResolutionSelector =
                    new ResolutionSelector.Builder()
                            .setAspectRatioStrategy(
                                    new AspectRatioStrategy(
                                            AspectRatio.RATIO_4_3,
                                            AspectRatioStrategy.FALLBACK_RULE_AUTO
                                    )
                            )
                            .setResolutionStrategy(
                                    new ResolutionStrategy(
                                            targetSize, // 目标宽高
                                            ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER
                                    )
                            )
                            .build();

            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is still busy, so slow
            // detection lowers the frame rate instead of building a queue. YUV_420_888 is the
            // format processImage requires.
            imageAnalysis = new ImageAnalysis.Builder()
                    .setResolutionSelector(analysisResolutionSelector)
                    .setTargetRotation(previewView.getDisplay().getRotation())
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                    .build();

            // analysisExecutor is single-threaded, so frames are processed one at a time and in
            // order.
            imageAnalysis.setAnalyzer(analysisExecutor, this.frameAnalyzer);
            // Asks for SD. If the camera lacks SD, the fallback takes the nearest higher quality,
            // or else a lower one.
            QualitySelector qualitySelector = QualitySelector.from(
                    Quality.SD,
                    FallbackStrategy.higherQualityOrLowerThan(Quality.SD)
            );
            // Targets a 4:3 recording at about 2 Mbit/s to match the analysis framing.
            Recorder recorder = new Recorder.Builder()
                    .setAspectRatio(AspectRatio.RATIO_4_3)
                    .setQualitySelector(qualitySelector)
                    .setTargetVideoEncodingBitRate(2 * 1000 * 1000)
                    .build();

            // startRecording later reads this Recorder back through getOutput, so the use case
            // must be built from it.
            videoCapture = VideoCapture.withOutput(recorder);
            videoCapture.setTargetRotation(previewView.getDisplay().getRotation());


            // 获取可用摄像头列表
            List<CameraInfo> cameraInfos = cameraProvider.getAvailableCameraInfos();
            // Each variable keeps the last camera of its facing, because later entries in the list
            // overwrite earlier ones.
            CameraInfo frontCamera = null;
            CameraInfo backCamera = null;
            CameraInfo externalCamera = null;
            CameraInfo unknownCamera = null;
            for (CameraInfo cameraInfo : cameraInfos) {
                int id = cameraInfo.getLensFacing();
                if (id == CameraSelector.LENS_FACING_FRONT) {  // 前置
                    frontCamera = cameraInfo;
                } else if (id == CameraSelector.LENS_FACING_BACK) {  // 后置
                    backCamera = cameraInfo;
                } else if (id == CameraSelector.LENS_FACING_EXTERNAL) {  // 外部
                    externalCamera = cameraInfo;
                } else if (id == CameraSelector.LENS_FACING_UNKNOWN) {  // 未知
                    unknownCamera = cameraInfo;
                }
            }
            // 使用优先级最高的摄像头
            if (frontCamera != null) {
                // Lens priority is front, then back, then external, then unknown. The selector
                // only requires the facing, so CameraX picks among cameras that share it.
                cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(frontCamera.getLensFacing())
                        .build();
            } else if (backCamera != null) {
                cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(backCamera.getLensFacing())
                        .build();
            } else if (externalCamera != null) {
                cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(externalCamera.getLensFacing())
                        .build();
            } else if (unknownCamera != null) {
                cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(unknownCamera.getLensFacing())
                        .build();
            } else {
                // 没有找到可用的摄像头时，使用默认前置摄像头
                cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
            }

            // Drops any use cases left from an earlier bind before the new set is bound.
            cameraProvider.unbindAll();
            preview = new Preview.Builder()
                    .setResolutionSelector(analysisResolutionSelector)
                    .setTargetRotation(previewView.getDisplay().getRotation())
                    .build();

            // Connects the preview to the PreviewView surface; the circular outline set in
            // onCreate clips what is shown.
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            // Ties the camera's open and close to this activity's lifecycle. A combination the
            // camera can't support throws and reaches the catch.
            cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, preview, videoCapture);
            cameraBound = true;
            cameraStarting = false;

        } catch (Exception e) {
            cameraStarting = false;
            // 错误处理
            finishWithError(-2, "相机启动失败:" + e.getMessage());
        }
    }

    // 相机预览实时帧监听
    private void processImage(ImageProxy image) {
        // getImage can return null, and frames in other formats are skipped without reaching the
        // detector.
        Image nativeImage = image.getImage();
        if (nativeImage != null && nativeImage.getFormat() == ImageFormat.YUV_420_888) {
            processFrame(null, yuv420ToNv21(nativeImage), nativeImage.getWidth(), nativeImage.getHeight());
        }
    }

    /**
     * Builds a failure bean. Codes used in this class are -1 for detection failures, -2 for
     * technical errors and -4 for user cancel.
     */
    private void finishWithError(int errorCode, String errorMsg) {
        AuthTransBean data = new AuthTransBean();
        data.setAuthSuccess(false);
        data.setReturnCode(errorCode);
        data.setReturnInfo(errorMsg);
        finishWithResult(data);
    }

    /**
     * RESULT_OK is sent for failures too, so callers tell outcomes apart by authSuccess and
     * returnCode. result_type is always 1.
     */
    private void finishWithResult(AuthTransBean data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", 1);
        // result_string carries the serialized bean; the bean itself is also passed under the
        // "AuthTransBean" key.
        bundle.putString("result_string", JSON.toJSONString(data));
        bundle.putParcelable("AuthTransBean", data);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finishOnUiThread();
    }

    /**
     * Callers include the analysis thread, while cleanup touches the camera, views and the player,
     * so the teardown is posted to the main thread.
     */
    private void finishOnUiThread() {
        runOnUiThread(this::cleanupAndFinish);
    }

    /**
     * Read-along step for one frame, run on the analysis thread. It passes the frame, the current
     * background color (white when empty) and the timeout flag to checkAutoHasFace. It reads the
     * array as [0] face present ("1"), [1] alert text, [2] tip text, [3] voiceType, [4] sound key
     * and [5] color. voiceType "0" fails, "1" updates sound, color and message, and "2" succeeds
     * with the media paths.
     */
    private void handleAutoFrame(Bitmap bitmap) {
        String color=!TextUtils.isEmpty(backgroundColor)?backgroundColor:"#FFFFFF";
        String[] results = opencv.checkAutoHasFace(bitmap,1,color, timedOut.get());
        // An empty [0] keeps the previous faceDetected value instead of treating the frame as
        // faceless.
        if (!TextUtils.isEmpty(results[0])) {
            faceDetected =  results[0].equals("1");
        }
        String alertMessage = !TextUtils.isEmpty(results[1]) ? results[1] : "";
        String tipMessage = !TextUtils.isEmpty(results[2]) ? results[2] : "";
        // An empty voiceType defaults to "1", so a sparse result only updates the screen.
        String voiceType = !TextUtils.isEmpty(results[3]) ? results[3] : "1";
        String descriptionVoice = !TextUtils.isEmpty(results[4]) ?  results[4] : "";
        // lastFaceTime moves whenever the face state changes. While no face is present, the
        // elapsed time keeps growing until it reaches the 1900 ms limit.
        if (faceDetected != lastFaceDetected) {
            lastFaceDetected = faceDetected;
            lastFaceTime = System.currentTimeMillis();
        }
        // Example: the face is lost at t=10000, so lastFaceTime becomes 10000. A frame at 11900 or
        // later with still no face fails with -1 and the tip text, while with a face present the
        // timer just restarts every 1900 ms.
        if (System.currentTimeMillis() - lastFaceTime >= 1900) {
            if (!lastFaceDetected) {
                // Removing the pending tick stops the countdown before finishing. stopRecord is
                // posted to the main thread rather than called from the analysis thread.
                countdownHandler.removeMessages(1);
                runOnUiThread(AudioRecordUtil::stopRecord);
                finishWithError(-1, tipMessage);
            } else {
                lastFaceTime = System.currentTimeMillis();
            }
            return;
        }
        if (voiceType.equals("0")) {
            countdownHandler.removeMessages(1);
            autoStarted = false;
            opencv.stopAutoCheckFace();
            runOnUiThread(AudioRecordUtil::stopRecord);
            finishWithError(-1, tipMessage);
        } else if (voiceType.equals("1")) {
            // Only sound keys 1 to 5 play from here; other keys are ignored by this check.
            if (!TextUtils.isEmpty(descriptionVoice) && descriptionVoice.matches("[1-5]")) {
                playSound(descriptionVoice);
            }
            // Key "6" carries a color in [5] (white when empty). Any other key resets the
            // background to white.
            if ("6".equals(descriptionVoice)) {
                if (!TextUtils.isEmpty(results[5])) {
                    backgroundColor = results[5];
                    runOnUiThread(this::applyBackgroundColor);
                } else {
                    backgroundColor = "#FFFFFF";
                    runOnUiThread(this::applyDefaultBackground);
                }
            } else {
                backgroundColor = "#FFFFFF";
                runOnUiThread(this::applyNeutralBackground);
            }
            // The alert text is shown when present and otherwise cleared, so a stale message does
            // not stay on screen.
            if (!TextUtils.isEmpty(alertMessage)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageView.setText(alertMessage);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageView.setText("");
                    }
                });
            }
        } else if (voiceType.equals("2")) {
            // Stops the countdown and the auto check before finishing. The bean carries the
            // microphone file path from fetchAudioPath and the video path from startRecording.
            countdownHandler.removeMessages(1);
            autoStarted = false;
            opencv.stopAutoCheckFace();
            AuthTransBean data = new AuthTransBean();
            data.setAuthSuccess(true);
            data.setAudioAwvPath(audioPath);
            data.setVideoMp4Path(videoPath);
            finishWithResult(data);
        }
    }

    /**
     * 解析Intent参数
     */
    private void parseIntent() {
        // Without a FaceId extra, the current milliseconds become the id, so media file names
        // still differ between runs.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("FaceId"))) {
            faceId = getIntent().getStringExtra("FaceId");
        } else {
            faceId = System.currentTimeMillis() + "";
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("REQUEST_URL"))) {
            requestUrl = getIntent().getStringExtra("REQUEST_URL");
        }
        // configJson must already be set by onCreate. IsFaceWill is read as a string, so only
        // "true", in any letter case, enables the FaceWill flow.
        String isFaceWill = (String) JsonReader.getJsonValue(configJson, "IsFaceWill","");
        boolean faceWillMode = Boolean.parseBoolean(isFaceWill);

        if (faceWillMode) {
            String json = getIntent().getStringExtra("FaceWillConfig");
            faceWillConfig = JSON.parseObject(json, FaceWillConfigBean.class);
            if (!TextUtils.isEmpty(faceWillConfig.getVoiceTxt())) {
                // The voice text and read hint are joined with a full-width comma.
                String voice = faceWillConfig.getVoiceTxt()+"，"+ faceWillConfig.getReadHint();
                SpannableString spanString = new SpannableString(voice);
                // A text without "蓝色" is shown without the highlight.
                int start = voice.indexOf("蓝色");
                // Example: if "蓝色" starts at index 5, the span colors characters 5 to 7 with end
                // exclusive. When the word is absent, start is -1 and no span is set.
                int end = start + "蓝色".length();
                if (start >= 0) {
                    spanString.setSpan(
                            new ForegroundColorSpan(Color.parseColor("#387ef5")), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );// 设置样式
                }
                TextView voiceText = findViewById(R.id.tv_VoiceTxt);
                voiceText.setText(spanString);
                voiceText.setTypeface(Typeface.DEFAULT_BOLD); // 推荐标准字体
            }
            // The tip is wrapped in double quotes before it is given to the lyric view.
            lrcView.setLrc("\""+faceWillConfig.getTip()+"\"");
            faceWillOrder = faceWillConfig.getFaceWillOrder();

            // Must index into faceWillOrder; an index past its end throws on the next lookups.
            authTypeIndex = getIntent().getIntExtra("nowAuthType", 0);

            // With a VoiceUrl and step 88, key 101 plays that URL, and its completion callback
            // starts the auto face check.
            if (!TextUtils.isEmpty(faceWillConfig.getVoiceUrl())) {
                voiceUrl = faceWillConfig.getVoiceUrl();
                if (faceWillOrder[authTypeIndex] == 88) {
                    playSound("101");
                    // Shows the message container but hides the message text until
                    // onSoundCompleted starts the check.
                    findViewById(R.id.rl_showMessage).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_showMessage).setVisibility(View.GONE);
                }
            }
            // 直接开始活体检测
            if (faceWillOrder[authTypeIndex] == 99) {
                if (Boolean.parseBoolean(useLight)) {
                    if (!opencv.startLightLiveDetectionFlows(configJson, "")) {
                        finishWithError(-2, "打开人脸失败");
                    }
                } else {
                    if (!opencv.startLiveDetectionFlows(configJson, "")) {
                        finishWithError(-2, "打开人脸失败");
                    }
                }

            }

        } else {
            legacyMode = true;
        }
    }

    /**
     * 初始化相机相关资源，供进入界面时使用
     */
    private void initCamera() {
        // A bind is already in progress or done, so nothing more is needed.
        if (cameraStarting || cameraBound) {
            return;
        }
        cameraStarting = true;
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor, so onCameraProviderReady can read the display
        // rotation and bind on the main thread.
        cameraProviderFuture.addListener(
                () -> onCameraProviderReady(cameraProviderFuture),
                ContextCompat.getMainExecutor(this)
        );
    }

    /**
     * 根据声音类型播放声音
     */
    private void playSound(String type) {
        // The player is not released when it completes, so a repeated key stays silent until a
        // different key has played.
        if (type.equals(currentSoundKey) && mediaPlayer != null) {
            return; // 如果当前类型没变且播放器存在，就不重新播放
        }
        // The old player is stopped and released before a new one is created, so at most one
        // player is held.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // An unknown key, or a failed MediaPlayer.create that returns null, leaves mediaPlayer
        // null and currentSoundKey unchanged.
        switch (type) {
            case "2":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_zz);
                break;
            case "1":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_zy);
                break;
            case "3":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_zyyt);
                break;
            case "4":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_tt);
                break;
            case "5":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_dt);
                break;
            case "99":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_rljz);
                break;
            case "101": // 配置中的语音地址
                // Key 101 plays the configured voiceUrl instead of a bundled resource.
                mediaPlayer = MediaPlayer.create(this, Uri.parse(voiceUrl));
                break;
        }
        if (mediaPlayer != null) {
            currentSoundKey = type;
            mediaPlayer.start();
            // 播放完毕后执行回调
            mediaPlayer.setOnCompletionListener(mp -> onSoundCompleted(type, mp));
        }
    }
    /**
     * 音频播放完成后的回调方法
     * @param type 播放的音频类型
     * @param mp 媒体播放器
     */
    public final void onSoundCompleted(String type, MediaPlayer mp) {
        // Only completion of key 101 does anything. It starts the auto face check and reads [0]
        // for success ("1", with empty counting as success) and [1] for a tip.
        if (type.equals("101")) {
            String[] results = opencv.startAutoCheckFace(configJson,"");
            boolean success = true;
            String tip = "";
            if (!TextUtils.isEmpty(results[0])) {
                success = results[0].equals("1");
            }
            if (!TextUtils.isEmpty(results[1])) {
                tip = results[1];
            }
            if (success) {
                // Resets the face timer so handleAutoFrame's 1900 ms window starts from now.
                lastFaceTime = System.currentTimeMillis();
                findViewById(R.id.ll_djs).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_showMessage).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_showMessage).setVisibility(View.VISIBLE);
                autoStarted = true;
                // runOnUiThread runs these at once when called on the main thread and queues them
                // otherwise. The audioPath check below relies on fetchAudioPath having already
                // run.
                runOnUiThread(this::startRecording);
                runOnUiThread(this::fetchAudioPath);
                // An empty path means the microphone recording did not start, which ends the
                // activity with -2.
                if (TextUtils.isEmpty(audioPath)) {
                    finishWithError(-2, "打开录音失败");
                    return;
                }
                lrcView.setVisibility(View.VISIBLE);
                // Progress is measured from startTime, and the first countdown tick comes one
                // second later.
                startTime = SystemClock.uptimeMillis();
                progressHandler.postDelayed(progressRunnable,1);
                countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(1),1000);
            } else {
                // A failed start stops any countdown tick and ends the activity with -1 and the
                // detector's tip.
                countdownHandler.removeMessages(1);
                finishWithError(-1, tip);
            }
        }
    }
    /**
     *
     * 录音并记录音频文件路径
     */
    public final void fetchAudioPath() {
        // AudioRecordUtil.startRecord's return value is the only source of audioPath, which the
        // success bean and onSoundCompleted's empty check use.
        audioPath = AudioRecordUtil.startRecord(this,faceId);
    }

    /**
     * 释放Camera 等
     */
    private void releaseCamera() {
        // stopRecording stops the video recording. The microphone recording from AudioRecordUtil
        // is stopped separately by the callers.
        stopRecording();
        // Unbinding stops camera output before the analyzer and the use case references are
        // dropped.
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        if (imageAnalysis != null) {
            // clearAnalyzer stops frame delivery to frameAnalyzer.
            imageAnalysis.clearAnalyzer();
            imageAnalysis = null;
        }
        videoCapture = null;
        if (preview != null) {
            preview = null;
        }
        cameraBound = false;
    }

    @SuppressLint("MissingPermission")
    public final void startRecording() {
        // Without a bound VideoCapture nothing records and videoPath keeps its earlier value.
        if (videoCapture == null) {
            return;
        }
        // The file is named after faceId, so each run writes its own mp4.
        videoPath = FileUtil.getFilePath(this, faceId + ".mp4");
        File videoFile = new File(videoPath);
        FileOutputOptions options = new FileOutputOptions.Builder(videoFile).build();
        // The cast holds because videoCapture is built from a Recorder. withAudioEnabled needs
        // RECORD_AUDIO, which PERMISSIONS requests before the camera starts.
        PendingRecording pendingRecording = ((Recorder) videoCapture.getOutput())
                .prepareRecording(this, options)
                .withAudioEnabled(); // 确保音频开启
        // Recording events are delivered to this listener on the main thread.
        recording = pendingRecording
                .start(ContextCompat.getMainExecutor(this), new Consumer<VideoRecordEvent>() {
                    @Override
                    public void accept(VideoRecordEvent videoRecordEvent) {
                        if (videoRecordEvent instanceof VideoRecordEvent.Start) {

                        } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                            VideoRecordEvent.Finalize event = (VideoRecordEvent.Finalize) videoRecordEvent;
                            if (event.hasError()) {
                                Throwable cause = event.getError();
                            }
                        }
                    }
                });
    }

    /**
     * Clears the reference after stopping, so repeated calls from the several teardown paths do
     * nothing.
     */
    public final void stopRecording() {
        if (recording != null) {
            recording.stop();
            recording = null;
        }
    }

    /**
     * JPEG编码
     */
    public byte[] encodeJpeg(byte[] nv21Data, int width, int height) {
        // nv21Data must hold width*height*3/2 bytes in NV21 order. The whole frame is encoded at
        // quality 100 so it can be decoded into a Bitmap for the standard detector.
        YuvImage yuvImage = new YuvImage(nv21Data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        return out.toByteArray();
    }
    /**
     * Built with the no-argument constructor during field initialization on the main thread, so it
     * uses the main looper. Message 1 is one countdown tick.
     */
    public final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: starting from 8, the ticks show 7s down to 1s, and the eighth tick
                    // reaches 0 and runs the timeout branch.
                    countdownSeconds--;
                    if (countdownSeconds > 0) {
                        timeView.setText(countdownSeconds + "s");
                        Message message = countdownHandler.obtainMessage(1);
                        countdownHandler.sendMessageDelayed(message, 1000);
                    } else {
                        // 超时处理
                        runOnUiThread(() -> stopFromUi());
                        runOnUiThread(AudioRecordUtil::stopRecord);
                        countdownHandler.removeMessages(1);
                        progressHandler.removeCallbacks(progressRunnable);
                        timedOut.set(true);
                        findViewById(R.id.ll_djs).setVisibility(View.GONE);
                        findViewById(R.id.lrcTv).setVisibility(View.GONE);
                        findViewById(R.id.rl_showMessage).setVisibility(View.GONE);
                        findViewById(R.id.tv_showMessage).setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        // Stops only the video recording; the microphone recording is stopped on the line after
        // the post.
        private void stopFromUi() {
            stopRecording();
        }
    };

    /**
     * 关闭按钮点击事件
     */
    private void onCloseClicked(View view) {
        // Same cancel result as the back button.
        finishWithError(-4, "用户取消实人认证");
    }

    /**
     * 创建进度对话框
     */
    private void createProgressDialog(){

        // A spinner dialog that the user can't cancel; onDestroy dismisses it if it is showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条的样式
        progressDialog.setCancelable(false); // 设置是否可以通过点击Back键取消
        progressDialog.setCanceledOnTouchOutside(false); // 设置在点击Dialog外是否取消Dialog进度条
        progressDialog.setIcon(R.mipmap.ic_launcher); // 设置提示的title的图标，默认是没有的
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("语音识别中，请稍候..."); // 设置提示信息
    }


    /**
     * 检查权限
     */
    private boolean hasAllPermissions() {
        // Returns false at the first permission not granted.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }




    /**
     * 统一的清理和结束方法
     */
    private void cleanupAndFinish() {
        // 释放相机资源
        releaseCamera();
        cameraBound = false;
        cameraStarting = false;

        // 停止活体检测
        if (Boolean.parseBoolean(useLight)) {
            opencv.stopLightLiveDetectionFlows();
        } else {
            opencv.stopDetection();
        }

        // 释放媒体播放器
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // 停止录像
        stopRecording();

        // 停止录音
        AudioRecordUtil.stopRecord();

        // 恢复音量
        if (volumeRaised) {
            // Restores the saved media volume without showing the system volume bar.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            volumeRaised = false;
        }

        // 关闭执行器
        if (analysisExecutor != null) {
            // shutdown lets the current frame finish but accepts no new tasks.
            analysisExecutor.shutdown();
            analysisExecutor = null;
        }

        // 解绑相机生命周期
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
            cameraProvider = null;
        }

        // 最终关闭Activity
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back also finishes through the result and cleanup path with code
        // -4.
        finishWithError(-4, "用户取消实人认证");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: views and the detector exist before Config is parsed,
        // configJson and useLight are set before parseIntent reads IsFaceWill, and lrcView exists
        // before parseIntent uses it. The camera starts last, once the preview is attached and
        // permissions are granted.
        super.onCreate(savedInstanceState);
        timedOut = new AtomicBoolean(false);
        // requestWindowFeature must run before setContentView, which comes a few lines later.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_auth_reader);



        previewView = findViewById(R.id.previewView);
        timeView = (TextView) findViewById(R.id.tv_time);
        opencv = new OpenCVJNI();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Example: widthPixels 1080 gives previewSize 648.
        previewSize = (int) (width*0.6);
        messageView = findViewById(R.id.tv_showMessage);
        // Square layout centered in its parent, so the oval outline below becomes a circle.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewSize, previewSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        previewView.setLayoutParams(layoutParams);
        // Example: a 648x648 view gives radius 324 and the oval 0,0,648,648. setClipToOutline then
        // clips the preview to that circle.
        previewView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();

                // 计算中心点和半径（用width和height算出来，要一致）
                float radius = Math.min(w, h) / 2f;
                float centerX = w / 2f;
                float centerY = h / 2f;

                // 画一个圆形区域
                outline.setOval(
                        (int)(centerX - radius),
                        (int)(centerY - radius),
                        (int)(centerX + radius),
                        (int)(centerY + radius)
                );
            }
        });
        previewView.setClipToOutline(true);
        createProgressDialog();
        findViewById(R.id.image_close).setOnClickListener(this::onCloseClicked);
        try {
            // SCREEN_BRIGHTNESS ranges from 0 to 255. Values at or below 202 trigger a
            // full-brightness override for this window only, and a missing setting is rethrown
            // unchecked from onCreate.
            int currentBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            if(currentBrightness <= 202){
                // set screen brightness to maximum
                Window window = getWindow();
                WindowManager.LayoutParams windowParams = window.getAttributes();
                windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                window.setAttributes(windowParams);
            }
        } catch (Settings.SettingNotFoundException e) {
            throw new RuntimeException(e);
        }

        // 解析Config获取自动调节音量数值
        if (!TextUtils.isEmpty(getIntent().getStringExtra("Config"))) {
            // Without Config, configJson and useLight stay null. Boolean.parseBoolean(null) is
            // false, so standard detection is used and no volume change is made.
            configJson =getIntent().getStringExtra("Config");
            useLight = (String) JsonReader.getJsonValue(configJson, "UseLight","");
            // 自动调节音量标志
            boolean autoUp = Boolean.parseBoolean((String) JsonReader.getJsonValue(configJson, "AutoVolumeUp",""));
            if (autoUp) {
                // AutoVolumeUpValue is a percentage of the music stream's maximum volume.
                String upValue = (String) JsonReader.getJsonValue(configJson, "AutoVolumeUpValue","");
                if (!TextUtils.isEmpty(upValue)) {
                    try {
                        int autoValue = Integer.parseInt(upValue);
                        if (autoValue>0) {
                            // ---- 调节音量 ----
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                            // 保存当前媒体音量
                            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                            // 计算目标音量
                            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            // Example: value 80 with a maximum of 15 gives (int)(0.8*15) = 12. The
                            // volume is raised only when 12 is above the saved level.
                            int targetVolume = (int)(autoValue / 100f * maxVolume);

                            // 调节音量（不显示系统提示条）
                            if (targetVolume > savedVolume ) {
                                audioManager.setStreamVolume(
                                        AudioManager.STREAM_MUSIC,
                                        targetVolume,
                                        0  // 第三个参数是显示UI，0 = 不显示
                                );
                                // Marks that the volume must be restored in cleanupAndFinish or
                                // onDestroy.
                                volumeRaised = true;
                            }
                        }

                    } catch (NumberFormatException e) {
                        // A non-numeric value is logged and the volume is left unchanged.
                        e.printStackTrace();
                    }
                }
            }
        }

        lrcView = findViewById(R.id.lrcTv);

        // 8000 ms matches the 8 countdown seconds, so the lyric progress reaches 1.0 when the
        // countdown ends.
        totalDuration =8000;
        progressHandler = new Handler();
        startTime = 0;
        progressRunnable = new Runnable(){
            @Override
            public void run() {
                //已播放进度（进度条显示）
                float progress = (float) ((SystemClock.uptimeMillis() - startTime) * 100 / totalDuration / 100.0);
                lrcView.setPercent(progress);

                //每隔1毫秒循环执行run方法
                progressHandler.postDelayed(this, 1);
            }
        };
        // Must come after configJson, useLight and lrcView are set above, since parseIntent reads
        // all three.
        parseIntent();
        if (!TextUtils.isEmpty(BaseApplication.tipText)) {
            // Example: "请注意【风险】提示" gives prefix "请注意【", keyword "风险" and suffix "】提示". The prefix
            // and suffix are shown in red and the keyword in bold.
            String text = BaseApplication.tipText;
            if (text.contains("【")) {
                // Only the first 【 and the following 】 are used. Without a 】 the rest of the text is
                // the keyword and there is no suffix.
                String[] strings = text.split("【", -1);
                String prefix = strings[0]+"【";
                String keyword = strings[1].split("】", -1)[0];
                String suffix = strings[1].contains("】") ? "】"+strings[1].split("】", -1)[1] : "";
                text = "<font color=\"#a94442\">" + prefix + "</font>" +
                                        "<strong color=\"#0000FF\">" + keyword + "</strong>" +
                                        "<font color=\"#a94442\">" + suffix + "</font>";

            }
            TextView textView = findViewById(R.id.text_fxts);
            textView.setText(Html.fromHtml(text));
        }

        // Single thread for analysis, so detector calls never overlap.
        analysisExecutor = Executors.newSingleThreadExecutor();
        // Points the detector at a cascade file in the app's external files directory.
        String cascadePath = new File(getExternalFilesDir(null), "lbpcascade_frontalface.xml").getAbsolutePath();
        opencv.initDetector(cascadePath);

        // 布局未完成时延迟初始化
        if (previewView.isAttachedToWindow()) {
            if (hasAllPermissions()) {
                initCamera();
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }
        } else {
            // 延迟初始化直到布局完成
            previewView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(@NonNull View v) {
                    if (hasAllPermissions()) {
                        initCamera();
                    } else {
                        ActivityCompat.requestPermissions(AuthReaderActivity.this, PERMISSIONS, 1);
                    }
                    // Removes itself so the camera start runs only once.
                    previewView.removeOnAttachStateChangeListener(this);
                }
                @Override public void onViewDetachedFromWindow(@NonNull View v) {}
            });
        }
    }

    @Override
    public void onDestroy() {
        // Repeats cleanupAndFinish's steps and also stops the countdown ticks and the lyric
        // progress runnable.
        releaseCamera();
        cameraBound = false;
        cameraStarting = false;
        if (Boolean.parseBoolean(useLight)) {
            opencv.stopLightLiveDetectionFlows();
        } else {
            opencv.stopDetection();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        countdownHandler.removeMessages(1);
        progressHandler.removeCallbacks(progressRunnable);
        stopRecording();
        AudioRecordUtil.stopRecord();
        // ---- 恢复原音量 ----
        if (volumeRaised) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            volumeRaised = false;
        }
        if (analysisExecutor != null) {
            analysisExecutor.shutdown();
            analysisExecutor = null;
        }
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
            cameraProvider = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops video and unbinds, then clears both flags so onResume can rebind. The provider and
        // executor are kept.
        super.onPause();
        // 暂停相机
        stopRecording();
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        cameraBound = false;
        cameraStarting = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1 is the request code used by both requestPermissions calls.
        if (requestCode == 1) {
            if (hasAllPermissions()) {
                initCamera();
            } else {
                finishWithError(-2, "需要相机和录音权限才能使用此功能");
            }
        }
    }
    @Override
    public void onResume() {
        // Whenever permissions are granted, the camera is rebuilt through resetCamera, at once if
        // the preview is attached or else after attachment.
        super.onResume();
        // 检查视图状态
        if (previewView != null && previewView.isAttachedToWindow()) {
            if (hasAllPermissions()) {
                resetCamera();
            }
        } else {
            // 添加延迟初始化监听
            if (previewView != null) {
                previewView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(@NonNull View v) {
                        if (hasAllPermissions()) {
                            resetCamera();
                        }
                        previewView.removeOnAttachStateChangeListener(this);
                    }

                    @Override
                    public void onViewDetachedFromWindow(@NonNull View v) {
                    }
                });
            }
        }
    }



    /**
     * 重置相机资源
     */
    public final void resetCamera() {
        // Releases everything and drops the provider and use cases, so initCamera fetches a fresh
        // provider future and builds new use cases.
        releaseCamera();
        cameraBound = false;
        cameraStarting = false;
        cameraProvider = null;
        preview = null;
        imageAnalysis = null;
        videoCapture = null;
        initCamera();
    }

    /**
     * 将YUV_420_888转换为NV21格式
     */
    private byte[] yuv420ToNv21(Image image) {
        // Writes NV21 as the full Y plane followed by interleaved V,U bytes at half resolution.
        // Example: 640x480 gives 307200 Y bytes plus 320*240*2 = 153600 chroma bytes, 460800 in
        // all.
        int width = image.getWidth();
        int height = image.getHeight();
        
        // 获取YUV平面
        Image.Plane yPlane = image.getPlanes()[0];
        Image.Plane uPlane = image.getPlanes()[1];
        Image.Plane vPlane = image.getPlanes()[2];
        
        // 获取缓冲区
        ByteBuffer yBuffer = yPlane.getBuffer();
        ByteBuffer uBuffer = uPlane.getBuffer();
        ByteBuffer vBuffer = vPlane.getBuffer();
        
        // 获取每个平面的行跨度和像素跨度
        int yRowStride = yPlane.getRowStride();
        int uRowStride = uPlane.getRowStride();
        int vRowStride = vPlane.getRowStride();
        int uPixelStride = uPlane.getPixelStride();
        int vPixelStride = vPlane.getPixelStride();
        
        // 创建NV21格式的字节数组
        int nv21Size = width * height;
        int uvWidth = width / 2;
        int uvHeight = height / 2;
        byte[] nv21 = new byte[nv21Size + 2 * uvWidth * uvHeight];
        
        // 复制Y平面
        int yPosition = 0;
        for (int i = 0; i < height; i++) {
            // The row stride can exceed the width because of padding, so each row is positioned on
            // its own and only width bytes are copied.
            yBuffer.position(i * yRowStride);
            yBuffer.get(nv21, yPosition, width);
            yPosition += width;
        }
        
        // 交错复制U和V平面
        int uPosition = 0;
        int vPosition = 0;
        int uvPosition = nv21Size;
        for (int i = 0; i < uvHeight; i++) {
            for (int j = 0; j < uvWidth; j++) {
                // V comes before U in NV21. Stepping by the pixel stride reads both planar (stride
                // 1) and interleaved (stride 2) chroma buffers.
                nv21[uvPosition++] = vBuffer.get(j * vPixelStride + vPosition);
                nv21[uvPosition++] = uBuffer.get(j * uPixelStride + uPosition);
            }
            // Advances by the row stride, so padding at the end of each chroma row is skipped.
            uPosition += uRowStride;
            vPosition += vRowStride;
        }
        
        return nv21;
    }
    /**
     * Runs on the analysis thread for each NV21 frame. Legacy mode and step 99 run liveness
     * detection: light mode on the raw NV21 with white, standard mode on a Bitmap decoded from
     * JPEG. Step 88 calls handleAutoFrame once started. The result array is then read as [0]
     * status, [1] alert, [2] tip or sound key, [3] voiceType and [4] color.
     */
    public final void processFrame(Bitmap bitmap, byte[] nv21Data, int width, int height) {
        try {
            if (legacyMode) {
                // 旧模式的逻辑
                long now = System.currentTimeMillis();
                frameCount++;
                // Example: if 25 frames arrive before a window reaches 1000 ms, "25帧数/s" is shown
                // and counting restarts.
                if (now - fpsWindowStart >= 1000) {
                    fpsWindowStart = System.currentTimeMillis();
                    int count = frameCount;
                    runOnUiThread(() -> showFps(count));
                    frameCount = 0;
                }
                
                if (Boolean.parseBoolean(useLight)) {
                    // Light mode always works against a white background, so the field is set to
                    // match what is passed.
                    backgroundColor = "#FFFFFF";
                    result = opencv.processLightLiveDetectionFlows(nv21Data, width, height, 1,"#FFFFFF");
                } else {
                    // 旧模式可能需要转换为Bitmap
                    byte[] jpeg = encodeJpeg(nv21Data, width, height);
                    Bitmap frameBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                    result = opencv.processLiveDetectionFlow2(frameBitmap, width, height,1);
                    // The Bitmap is only needed for this call and is recycled at once to free its
                    // pixels.
                    frameBitmap.recycle();
                }
            } else {
                // 新模式的逻辑
                int currentAuthType = faceWillOrder[authTypeIndex];
                if (currentAuthType == 88) {
                    // 跟读逻辑
                    Log.i("CameraPreview", "语音跟读模式 isStartAuto=" + autoStarted + ", nowAuthType=" + authTypeIndex);
                    if (autoStarted) {
                        byte[] jpeg = encodeJpeg(nv21Data, width, height);
                        Bitmap frameBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                        handleAutoFrame(frameBitmap);
                        frameBitmap.recycle();
                    }
                } else if (currentAuthType == 99) {
                    // 直接开始活体检测
                    if (Boolean.parseBoolean(useLight)) {
                        backgroundColor = "#FFFFFF";
                        result = opencv.processLightLiveDetectionFlows(nv21Data, width, height, 1,"#FFFFFF");
                    } else {
                        // 旧模式可能需要转换为Bitmap
                        byte[] jpeg = encodeJpeg(nv21Data, width, height);
                        Bitmap frameBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                        result = opencv.processLiveDetectionFlow2(frameBitmap, width, height,1);
                        frameBitmap.recycle();
                    }
                }
            }

            if (result != null) {
                String status = TextUtils.isEmpty(result[0])? "" : result[0];
                String alertMessage = TextUtils.isEmpty(result[1])? "" : result[1];
                String tipMessage = TextUtils.isEmpty(result[2])? "" : result[2];
                String voiceType = TextUtils.isEmpty(result[3])? "" : result[3];
                // A new tip key is played once. When "6" repeats, the color from [4] is applied,
                // so a first "6" frame only records the key and the next "6" frame sets the
                // background.
                if (!TextUtils.isEmpty(tipMessage)) {
                    // 播放除光亮异常的声音
                    if (!lastStatus.equals(tipMessage)) {
                        lastStatus = tipMessage;
                        runOnUiThread(() -> playSoundOnUi(tipMessage));
                    } else if (tipMessage.equals("6")) {
                        if (!TextUtils.isEmpty(result[4])) {
                            backgroundColor = result[4];
                            runOnUiThread(this::applyBackgroundColor);
                        } else {
                            backgroundColor = "#FFFFFF";
                            runOnUiThread(this::applyDefaultBackground);
                        }
                    }
                }
                if (!TextUtils.isEmpty(alertMessage)) {
                    runOnUiThread(() -> showMessage(alertMessage));
                } else {
                    runOnUiThread(this::clearMessage);
                }
                if (!TextUtils.isEmpty(status)) {
                    // Status "0" fails with -1 and the alert text, while "2" stops detection and
                    // succeeds without media paths. Both finish through finishOnUiThread.
                    if (status.equals("0")) {
                        finishWithError(-1, alertMessage);
                    }
                    if (status.equals("2")) {
                        authCompleted = true;
                        if (Boolean.parseBoolean(useLight)) {
                            opencv.stopLightLiveDetectionFlows();
                        } else {
                            opencv.stopDetection();
                        }
                        AuthTransBean data = new AuthTransBean();
                        data.setAuthSuccess(true);
                        finishWithResult(data);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is posted to showAuthError, which ends the activity with -2 and the
            // exception message.
            e.printStackTrace();
            runOnUiThread(() -> showAuthError(e));
        }
    }




}
