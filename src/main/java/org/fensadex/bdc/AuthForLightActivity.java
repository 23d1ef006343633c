/*
 * Runs a front-camera face check screen and returns its outcome to the caller as an activity
 * result. onCreate reads the "Config" and other intent extras, picks a mode, and starts CameraX
 * once the preview view is attached and camera and microphone permissions are granted. Each
 * analysis frame is converted to NV21 and passed to the openCV detector object, whose string-array
 * replies drive voice prompts, on-screen text, the background color and the end of the flow. In
 * step 88, a finished voice prompt starts audio and video capture, an 8-second countdown on
 * myHandler and a lyric progress timer, while frames are checked for face loss on separate
 * threads. Every exit goes through setResultAndExit, which posts finishAuth to the main thread.
 */
package org.fensadex.bdc;

import android.Manifest;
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
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Image;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FallbackStrategy;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.AudioRecordUtil;
import utils.FileUtil;
import utils.MaskDrawable;

import org.fensadex.bdc.auths.LRCTextView;
import org.fensadex.bdc.bean.AuthTransBean;
import org.fensadex.bdc.bean.FaceWillConfigBean;

import app.json.JsonReader;

public class AuthForLightActivity extends AppCompatActivity {
    public PreviewView previewView;
    public VideoCapture<Recorder> videoCapture;
    public Recording activeRecording;
    public ExecutorService executor;
    /**
     * Width in pixels of the preview view, set in onCreate to 70% of the screen width; the preview
     * height is derived from it.
     */
    public int previewSize;
    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    public String requestUrl;
    public String faceId;
    public String voiceUrl;

    public String audioPath;
    public String videoPath;
    public ImageAnalysis imageAnalysis;
    public Preview preview;
    public CameraSelector cameraSelector;
    public TextView tvTime;
    public OpenCVJNI openCV;
    /**
     * Set true in onVoiceCompleted when capture starts and cleared by the last countdown tick; in
     * step 88, processFrame sends frames to the face check only while it is true.
     */
    public boolean isRecording;
    public boolean isCheckFace = false;
    public int[] faceWillOrder;
    public TextView tvShowMessage;
    /**
     * Raw "UseLight" string from the config. Every use goes through Boolean.parseBoolean, so any
     * value other than "true" in any letter case, null included, selects the non-light detector
     * calls.
     */
    public String useLight;
    /**
     * Created during construction on the main thread, so its messages are handled there. Message 1
     * is one countdown tick: each tick lowers countdown and posts the next one a second later. At
     * zero it stops video and audio capture, the lyric timer and auto face checking, then returns
     * success with both file paths. With countdown 8, the ticks show 7 down to 1, and the eighth
     * tick, about 8 s after onVoiceCompleted posts the first, ends the flow.
     */
    public final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    countdown = countdown - 1;
                    if (countdown > 0) {
                        tvTime.setText(countdown + "");
                        // 发送延迟消息
                        Message msg1 = myHandler.obtainMessage(1);
                        myHandler.sendMessageDelayed(msg1, 1000);
                    } else {
                        // 倒计时结束，停止录制并返回结果
                        runOnUiThread(() -> stopRecording());
                        myHandler.removeMessages(1);
                        isRecording = false;
                        timerHandler.removeCallbacks(timerTask);
                        findViewById(R.id.ll_djs).setVisibility(View.GONE);
                        findViewById(R.id.rl_showMessage).setVisibility(View.GONE);
                        findViewById(R.id.tv_showMessage).setVisibility(View.VISIBLE);
                        runOnUiThread(() -> AudioRecordUtil.stopRecord());
                        openCV.stopAutoCheckFace();
                        //时间跑完
                        AuthTransBean transBean = new AuthTransBean();
                        transBean.setAuthSuccess(true);
                        transBean.setAudioAwvPath(audioPath);
                        transBean.setVideoMp4Path(videoPath);
                        setResultAndExit(transBean);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Parsed from the "FaceWillConfig" extra, only when the config's IsFaceWill value is "true".
     */
    public FaceWillConfigBean bean;
    /**
     * Uptime in ms at which the lyric timer started; timerTask measures elapsed time from it.
     */
    public long startTime;
    /**
     * Span in ms over which the lyric progress runs from 0 to 1, the same length as the eight
     * one-second countdown ticks.
     */
    public int timeoutMs;
    public Handler timerHandler;
    public Runnable timerTask;

    public ProgressDialog progressDialog;
    public LRCTextView lrcView;
    /**
     * Music stream volume read before it is raised; onDestroy restores it only when volumeRaised
     * is set.
     */
    public int originalVolume;
    public String config;
    /**
     * Last reply array from the detector, kept across frames. Index 0 is the outcome code, 1 a
     * message, 2 a voice key and 4 a background color.
     */
    public String[] res = null;
    /**
     * Last voice key played. Because it starts at "-1", any other first key plays, and a key
     * repeated on later frames is not replayed.
     */
    public String oldRes = "-1";
    /**
     * Index into faceWillOrder, taken from the "nowAuthType" extra with 0 as the default.
     */
    public int orderNum = 0;
    /**
     * Time of the last change between face and no face; it is also reset when recording starts and
     * after each 1.9 s stretch with a face.
     */
    public long lastFaceTime;
    /**
     * frameCount and lastTime count analysis frames in one-second windows for the FPS label in
     * check mode.
     */
    public int frameCount = 0;
    public long lastTime = System.currentTimeMillis();
    public boolean faceDetected;
    public MediaPlayer mediaPlayer;
    /**
     * Sent with each light-mode detector call and applied to rl_all. processFrame takes it from
     * res[4] while the voice key stays "6", and resets it to white otherwise.
     */
    public String backgroundColor = "#FFFFFF";
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;
    /**
     * Requested analysis size; its 640:480 ratio also sets the preview height in onCreate.
     */
    public final Size TARGET_RESOLUTION = new Size(640, 480);
    /**
     * True when IsFaceWill is not "true". processFrame then sends every frame to the detector and
     * shows FPS, instead of following faceWillOrder.
     */
    public boolean isCheckLight = false;
    /**
     * Set only when onCreate actually raised the volume, so onDestroy restores only a change it
     * made.
     */
    public boolean volumeRaised;
    /**
     * The same result is stored twice: as a JSON string under "result_string" and as a Parcelable
     * under "AuthTransBean", with result_type 1. Callers include the analysis thread, so finishing
     * is posted to the main thread.
     */
    private void setResultAndExit(AuthTransBean data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", 1);
        bundle.putString("result_string", JSON.toJSONString(data));
        bundle.putParcelable("AuthTransBean", data);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finishAuthOnUi();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_auth_light);

        previewView = findViewById(R.id.previewView);
        tvTime = findViewById(R.id.tv_time);
        openCV = new OpenCVJNI();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Example on a 1080×2340 screen: previewSize is 756, the mask circle is centered at (540,
        // 1170) with radius 1080/2.4 = 450, and the preview height is 756*640/480 = 1008.
        previewSize = (int) (displayMetrics.widthPixels * 0.7);
        int cx = displayMetrics.widthPixels / 2;
        // 水平中点
        int cy = displayMetrics.heightPixels / 2;
        // 垂直中点
        int radius = (int) (displayMetrics.widthPixels / 2.4);
        // 半径
        int color = 0xb2000000;
        // 半透明黑色
        Drawable circleMask = new MaskDrawable(new ColorDrawable(color), cx, cy, radius);
        // 设置FAUTO布局背景为圆形遮罩
        findViewById(R.id.FAUTO).setBackground(circleMask);
        tvShowMessage = findViewById(R.id.tv_showMessage);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        params.width = previewSize;
        params.height = previewSize * TARGET_RESOLUTION.getWidth() / TARGET_RESOLUTION.getHeight(); // 按分辨率比例设置高度
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); // 自动居中
        previewView.setLayoutParams(params);

        // 设置预览区域为圆形
        previewView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth();
                int height = view.getHeight();
                // The oval uses the smaller side. For a 756×1008 view this gives a circle of
                // radius 378 at the view's center, so the top and bottom of the preview are
                // clipped.
                float radius = Math.min(width, height) / 2f;
                float cx = width / 2f;
                float cy = height / 2f;
                outline.setOval((int)(cx - radius), (int)(cy - radius), (int)(cx + radius), (int)(cy + radius));
            }
        });
        previewView.setClipToOutline(true); // 启用裁剪

        // 初始化进度对话框
        initProgressDialog();
        // 设置关闭按钮
        findViewById(R.id.image_close).setOnClickListener(this::onCancelClicked);
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(
                    getContentResolver(), Settings.System.SCREEN_BRIGHTNESS );
            // When the system brightness is at or below 202, only this window is overridden to
            // full brightness. If the setting is missing, onCreate aborts with a RuntimeException.
            if (brightness <= 202) {
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                // 将当前窗口亮度调到最大
                window.setAttributes(layoutParams);
            }
        } catch (Settings.SettingNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Config values come through JsonReader with "" as the default and are cast to String.
        // Volume is changed only when AutoVolumeUp parses as true and the value is a positive
        // integer; a non-numeric value is printed and ignored.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("Config"))){
            config = getIntent().getStringExtra("Config");
            useLight = (String) JsonReader.getJsonValue(config, "UseLight", "");
            if(Boolean.parseBoolean((String) JsonReader.getJsonValue(config, "AutoVolumeUp", ""))){
                String volumeValue = (String) JsonReader.getJsonValue(config, "AutoVolumeUpValue", "");
                if(!TextUtils.isEmpty(volumeValue)){
                    try {
                        int percent = Integer.parseInt(volumeValue);
                        if(percent > 0){
                            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                            originalVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                            // Example: percent 80 with a maximum of 15 gives 0.8*15 = 12. The
                            // volume is set only if 12 is above the current level, so it is never
                            // lowered here.
                            int targetVolume = (int) ((float) percent / 100 * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                            if(targetVolume > originalVolume){
                                // 按配置调高系统音量
                                am.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
                                volumeRaised = true;
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        lrcView = (LRCTextView) findViewById(R.id.lrcTv);
        timeoutMs = 8000;
        timerHandler = new Handler();
        startTime = 0;
        // Reposts itself every 1 ms on timerHandler, which belongs to the main thread, until the
        // countdown end or onDestroy removes it.
        timerTask = new Runnable() {
            @Override
            public void run() {
                // 每毫秒刷新一次歌词进度
                long elapsed = (SystemClock.uptimeMillis() - startTime) * 100;
                // The division by timeoutMs is done on long values before the cast, so the
                // fraction moves in whole steps; with timeoutMs 8000, progress is 0.0 until 80 ms
                // have passed and 0.01 at 80 ms.
                float progress = (float)(elapsed / timeoutMs / 100.0d);
                lrcView.setPercent(progress);
                timerHandler.postDelayed(this, 1);
            }
        };
        // This must follow the config parsing and the lrcView lookup above, because
        // readIntentExtras reads config and useLight and calls lrcView.setLrc.
        readIntentExtras();
        if (!TextUtils.isEmpty(BaseApplication.tipText)) {
            // Example: "A【B】C" becomes head "A【" in red, "B" in bold blue, and tail "】C" in red.
            // Only the text before the first 【 and the piece after it are used; when no 】 follows,
            // the tail is empty.
            String tip = BaseApplication.tipText;
            // 将【】中的内容高亮显示
            if (tip.contains("【")) {
                String[] parts = tip.split("【", -1);
                String head = parts[0] + "【";
                String[] rest = parts[1].split("】", -1);
                String highlightText = rest[0];
                String tail = rest.length > 1 ? "】" + rest[1] : "";
                tip = "<font color=\"#a94442\">" + head + "</font><strong color=\"#0000FF\">" + highlightText
                        + "</strong><font color=\"#a94442\">" + tail + "</font>";
            }
            ((TextView) findViewById(R.id.text_fxts)).setText(Html.fromHtml(tip));
        }
        // 检查相机权限并启动CameraX
        executor = Executors.newSingleThreadExecutor();
        // The executor created just above runs every analyzer call one after another on a single
        // background thread. The detector is loaded from a cascade file in the app's external
        // files directory before the camera can deliver frames.
        String cascadePath = new File(getExternalFilesDir(null), "lbpcascade_frontalface.xml").getAbsolutePath();
        openCV.initDetector(cascadePath);

         // 若视图已绑定窗口，直接检查权限并启动
        if(previewView.isAttachedToWindow()){
            // bindCameraUseCases reads previewView.getDisplay(), which needs an attached view, so
            // the camera starts either now or from the attach listener, and only once.
            if (hasPermissions()) {
                startCamera();
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS, CAMERA_PERMISSION_REQUEST_CODE);
            }
        }else {
            // 监听视图附加到窗口事件
            previewView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // 此时视图已绑定窗口，可安全调用依赖Window的方法
                    if (hasPermissions()) {
                        startCamera();
                    } else {
                        ActivityCompat.requestPermissions(AuthForLightActivity.this, PERMISSIONS, CAMERA_PERMISSION_REQUEST_CODE);
                    }
                    // 移除监听器，避免重复触发
                    previewView.removeOnAttachStateChangeListener(this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // 视图从窗口解绑时的处理（可选）
                }
            });
        }
    }
    // 停止录制
    private void stopRecording() {
        // Clearing the reference makes a second call do nothing; stop() finalizes the file
        // asynchronously, and its events go to startRecording's listener.
        if (activeRecording != null) {
            activeRecording.stop();
            activeRecording = null;
        }
    }
    private void onCancelClicked(View v) {
        // The back button ends the flow with the same code, -4.
        finishWithError(-4, "用户取消实人认证");
    }
    private void detectFaceAsync(Bitmap bitmap) {
        // Each frame starts a new thread, so several face checks can overlap when frames arrive
        // faster than a check finishes.
        new Thread(() -> {
            processFaceBitmap(bitmap);
        }).start();
    }

    private void readIntentExtras() {
        // Without a FaceId extra, the current time in ms is used; this id names the audio and
        // video files.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("FaceId")))
        {
            faceId = getIntent().getStringExtra("FaceId");
        }
        else
        {
            faceId = System.currentTimeMillis() + "";
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("REQUEST_URL")))
        {
            requestUrl = getIntent().getStringExtra("REQUEST_URL");
        }
        // A missing or non-"true" IsFaceWill selects check mode in the else branch below.
        if (Boolean.parseBoolean((String) JsonReader.getJsonValue(config, "IsFaceWill", ""))) {
            String cfJson = getIntent().getStringExtra("FaceWillConfig");
            bean = JSON.parseObject(cfJson, FaceWillConfigBean.class);
            if (!TextUtils.isEmpty(bean.getTip())) {
                ((TextView) findViewById(R.id.tv_Tip)).setText(bean.getTip());
            }

            if (!TextUtils.isEmpty(bean.getVoiceTxt())) {
                ((TextView) findViewById(R.id.tv_VoiceTxt)).setText(bean.getVoiceTxt() + "，" + bean.getReadHint());
            }
            this.lrcView.setLrc(bean.getTip());
            faceWillOrder = bean.getFaceWillOrder();
            // orderNum indexes into faceWillOrder; a value outside the array bounds throws here and again
            // for every analyzed frame.
            orderNum = getIntent().getIntExtra("nowAuthType", 0);
            if (!TextUtils.isEmpty(bean.getVoiceUrl())) {
                voiceUrl = bean.getVoiceUrl();

                // In step 88 with a voice URL, the mask is shown and the remote prompt "101"
                // plays; its completion in onVoiceCompleted starts recording.
                if (faceWillOrder[orderNum] == 88) {
                    findViewById(R.id.FAUTO).setVisibility(View.VISIBLE);
                    playVoice("101");
                    findViewById(R.id.rl_showMessage).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_showMessage).setVisibility(View.GONE);
                }
            }
            // Step 99 hides the mask and starts the detector flow matching useLight. A false
            // return ends the flow with -2.
            if (faceWillOrder[orderNum] == 99) {
                findViewById(R.id.FAUTO).setVisibility(View.GONE);
                boolean lightMode = Boolean.parseBoolean(useLight);
                if(lightMode){
                    if (openCV.startLightLiveDetectionFlows(config, "") == false) {
                        finishWithError(-2, "打开人脸失败");
                    }
                }else {
                    if (openCV.startLiveDetectionFlows(config, "") == false) {
                        finishWithError(-2, "打开人脸失败");
                    }
                }

            }
        } else {
            //活检
            isCheckLight = true;
            findViewById(R.id.FAUTO).setVisibility(View.GONE);
        }
    }

    /**
     * Releases any earlier player, so only one prompt plays at a time. Keys "1" to "5" and "99"
     * use bundled sounds, and "101" streams voiceUrl. Any other key, or an empty or unusable URL,
     * leaves the player null and returns with no sound. Completion is always passed to
     * onVoiceCompleted, which acts only on "101".
     */
    private void playVoice(String val) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        switch (val) {
            case "1":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_zy);
                break;
            case "2":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_zz);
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
            case "101":
                mediaPlayer = createPlayer(voiceUrl);
                break;
        }
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 准备完成后开始播放
                mediaPlayer.start();
            }
        });

        try {
            // Playback starts in onPrepared. If prepareAsync throws, the error is ignored and that
            // prompt never starts.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // 忽略准备失败
        }

        mediaPlayer.setOnCompletionListener(mp -> {
            onVoiceCompleted(val, mp);
        });
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIcon(R.mipmap.ic_launcher);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("语音识别中，请稍候...");
    }

    /**
     * True only when every entry in PERMISSIONS is granted; the first missing one returns false.
     */
    public final boolean hasPermissions() {
        for (String perm : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public final ImageAnalysis.Analyzer analyzer = new ImageAnalysis.Analyzer() {
        @Override
        public void analyze(@NonNull ImageProxy imageProxy) {
            analyzeFrame(imageProxy);
            // Closing the proxy lets ImageAnalysis deliver the next frame. Under KEEP_ONLY_LATEST,
            // frames that arrive in the meantime are dropped except the newest.
            imageProxy.close();
        }
    };
    @Override
    public void onBackPressed() {
        finishWithError(-4, "用户取消实人认证");
    }

    @Override
    public void onDestroy() {
        // Stops the detector flow that matches the mode parsed from useLight. It then releases the
        // player and dialog, stops audio recording, restores a raised volume and shuts down the
        // analysis executor.
        if(Boolean.parseBoolean(useLight)){
            openCV.stopLightLiveDetectionFlows();
        }else {
            openCV.stopDetection();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Pending countdown ticks and the progress task are removed so neither reaches the activity
        // after it is destroyed.
        myHandler.removeMessages(1);
        timerHandler.removeCallbacks(timerTask);
        runOnUiThread(() -> AudioRecordUtil.stopRecord());
        if(volumeRaised){
            // 恢复原始音量
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
            volumeRaised = false;
        }
        if (executor != null) {
            executor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Checks both permissions again rather than reading grantResults; if either is denied,
            // the flow ends with -2.
            if (hasPermissions()) {
                startCamera();
            } else {
                finishWithError(-2, "需要相机和录音权限才能使用此功能");
            }
        }
    }

    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        // The listener runs on the main executor, so binding happens on the main thread, where
        // bindToLifecycle must be called.
        cameraProviderFuture.addListener(() -> {
            bindCameraUseCases(cameraProviderFuture);
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Binds only analysis and preview; bindVideoCapture adds video when recording begins. Any
     * exception, such as a failed provider future, ends the flow with -2 and the exception
     * message.
     */
    public final void bindCameraUseCases(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            cameraProvider = cameraProviderFuture.get();

            // 先创建并配置imageAnalysis
            imageAnalysis = new ImageAnalysis.Builder()
                    .setTargetResolution(TARGET_RESOLUTION) // 确保包含640x480
                    .setTargetRotation(previewView.getDisplay().getRotation())
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build();
            imageAnalysis.setAnalyzer(executor, analyzer); // 使用上面定义的analyzer

            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
            // Clears earlier bindings so that a repeated call does not stack use cases.
            cameraProvider.unbindAll();

            preview = new Preview.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    .setTargetRotation(previewView.getDisplay().getRotation())
                    .build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            // 初始不包含videoCapture
            cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, preview);

        } catch (Exception e) {
            finishWithError(-2, "相机启动失败:" + e.getMessage());
        }
    }

    // 绑定VideoCapture
    public final void bindVideoCapture() {
        // The null check on videoCapture makes this a one-time step. All use cases are unbound and
        // bound again as one set that includes videoCapture.
        if (cameraProvider != null && videoCapture == null) {
            try {
                // Asks for SD quality and falls back to the nearest supported quality, looking
                // above SD first.
                QualitySelector qualitySelector = QualitySelector.from(
                        Quality.SD,  // 降低到SD质量
                        FallbackStrategy.higherQualityOrLowerThan(Quality.SD));

                videoCapture = VideoCapture.withOutput(
                        new Recorder.Builder()
                                .setQualitySelector(qualitySelector)
                                .build());
                videoCapture.setTargetRotation(previewView.getDisplay().getRotation());

                cameraProvider.unbindAll();
                cameraProvider.bindToLifecycle(
                        this,
                        cameraSelector,
                        imageAnalysis,
                        preview,
                        videoCapture);
            } catch (Exception e) {
                // 绑定失败时以失败结束，不再录像
                videoCapture = null;
                finishWithError(-2, "相机启动失败:" + e.getMessage());
            }
        }
    }

    /**
     * Skips frames whose Image is null or whose format is not YUV_420_888.
     */
    public final void analyzeFrame(ImageProxy imageProxy) {
        Image image = imageProxy.getImage();
        if (image == null) {
            return;
        }
        if (image.getFormat() == ImageFormat.YUV_420_888) {
            byte[] nv21 = yuv420ToNv21(image);

            processFrame(nv21, image.getWidth(), image.getHeight());
        }
    }

    /**
     * Copies luma row by row using the row stride, which skips any padding at row ends. It then
     * writes V before U for each 2×2 block, stepping by each plane's pixel stride, so both planar
     * and interleaved chroma layouts convert. Example at 640×480: 307200 Y bytes plus 320*240*2 =
     * 153600 VU bytes, 460800 in total.
     */
    public final byte[] yuv420ToNv21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();

        // 获取Y、U、V平面
        Image.Plane yPlane = image.getPlanes()[0];
        Image.Plane uPlane = image.getPlanes()[1];
        Image.Plane vPlane = image.getPlanes()[2];

        ByteBuffer yBuffer = yPlane.getBuffer();
        ByteBuffer uBuffer = uPlane.getBuffer();
        ByteBuffer vBuffer = vPlane.getBuffer();

        // 计算YUV数据的行跨度
        int yRowStride = yPlane.getRowStride();
        int uRowStride = uPlane.getRowStride();
        int vRowStride = vPlane.getRowStride();
        int uPixelStride = uPlane.getPixelStride();
        int vPixelStride = vPlane.getPixelStride();

        // 计算NV21数据大小
        int ySize = width * height;
        int uvSize = (width / 2) * (height / 2) * 2;
        byte[] nv21 = new byte[ySize + uvSize];

        // 填充Y平面
        int yIndex = 0;
        for (int i = 0; i < height; i++) {
            // Example: with a row stride of 704 for a width of 640, row i starts at i*704, and the
            // 64 padding bytes are not copied.
            yBuffer.position(i * yRowStride);
            yBuffer.get(nv21, yIndex, width);
            yIndex += width;
        }

        // 填充UV平面（交错存储，VU顺序）
        int uvPos = ySize; // UV数据起始位置
        int uRowOffset = 0;
        int vRowOffset = 0;

        for (int i = 0; i < height / 2; i++) {
            for (int j = 0; j < width / 2; j++) {
                // NV21格式是VU交错存储
                int vPos = vRowOffset + j * vPixelStride;
                nv21[uvPos++] = vBuffer.get(vPos);
                int uPos = uRowOffset + j * uPixelStride;
                nv21[uvPos++] = uBuffer.get(uPos);
            }
            uRowOffset += uRowStride;
            vRowOffset += vRowStride;
        }

        return nv21;
    }
    /**
     * Compresses the whole frame at quality 100 so that BitmapFactory can decode it for the face
     * check.
     */
    public byte[] convertToJpeg(byte[] nv21Data, int width, int height) {
        YuvImage yuvImage = new YuvImage(nv21Data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, baos); // 质量0-100
        return baos.toByteArray();
    }


    // 以失败结果结束认证
    public final void finishWithError(int code,String msg) {
        // Codes used by callers here: -1 for detector refusal or face loss, -2 for start-up and
        // runtime errors, and -4 for user cancel.
        AuthTransBean bean = new AuthTransBean();
        bean.setAuthSuccess(false);
        bean.setReturnCode(code);
        bean.setReturnInfo(msg);
        setResultAndExit(bean);
    }

    /**
     * Runs on the analysis thread. Check mode sends every frame to the detector. Otherwise the
     * current step decides: 88 decodes a bitmap for the async face check while recording, and 99
     * runs the detector flow. Any reply in res is then acted on.
     */
    public final void processFrame(byte[] data, int width, int height) {
        try {
            if (isCheckLight) {
                long time = System.currentTimeMillis();
                frameCount ++;
                // Example: if 25 frames arrive before 1000 ms have passed, the label shows
                // "25帧数/s" and the counter restarts.
                if (time - lastTime >= 1000) {
                    lastTime = System.currentTimeMillis();
                    int fps = frameCount;
                    runOnUiThread(()->((TextView) findViewById(R.id.tv_showFPS)).setText(fps + "帧数/s"));
                    frameCount = 0;
                }
                res = Boolean.parseBoolean(useLight) ? openCV.processLightLiveDetectionFlows(data, width, height,1,  backgroundColor) : openCV.processLiveDetectionFlow(data, width, height, 1);
            } else {
                int currentOrder = faceWillOrder[orderNum];
                if (currentOrder == 88) {
                    if (isRecording) {
                        byte[] jpegData = convertToJpeg(data, width, height);
                        detectFaceAsync(BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length));
                    }
                } else if (currentOrder == 99) {
                    res = Boolean.parseBoolean(useLight) ? openCV.processLightLiveDetectionFlows(data, width, height,1, backgroundColor) : openCV.processLiveDetectionFlow(data, width, height, 1);
                }
            }
            if (res != null) {
                String r1 = "";
                String r2 = "";
                String r3 = "";
                String r4 = "";

                // Each pass reads the fixed indices 0 to 3, so a reply needs at least four
                // entries. A shorter reply throws into the catch below and ends the flow with -2.
                for (String r : res) {
                    if (!TextUtils.isEmpty(res[0])) {
                        r1 = res[0];
                    }
                    if (!TextUtils.isEmpty(res[1])) {
                        r2 = res[1];
                    }
                    if (!TextUtils.isEmpty(res[2])) {
                        r3 = res[2];
                    }
                    if (!TextUtils.isEmpty(res[3])) {
                        r4 = res[3];
                    }
                }
                // A new voice key plays once through playVoice. A repeated key "6" takes the
                // background from res[4], or white if that is empty. Any other repeated key resets
                // the background to white.
                if (!TextUtils.isEmpty(r3)) {
                    if (!oldRes.equals(r3)) {
                        oldRes = r3;
                        String voice = r3;
                        runOnUiThread(() -> playVoice(voice));
                    }else{
                        if(r3.equals("6")){
                            if (!TextUtils.isEmpty(res[4])) {
                                backgroundColor = res[4];
                                runOnUiThread(() -> findViewById(R.id.rl_all).setBackgroundColor(Color.parseColor(backgroundColor)));

                            }else{
                                backgroundColor = "#FFFFFF";
                                runOnUiThread(() -> findViewById(R.id.rl_all).setBackgroundColor(Color.parseColor(backgroundColor)));

                            }
                        }else{
                            backgroundColor = "#FFFFFF";
                            runOnUiThread(() -> findViewById(R.id.rl_all).setBackgroundColor(Color.parseColor(backgroundColor)));
                        }
                    }
                }

                if (!TextUtils.isEmpty(r2)) {
                    String message = r2;
                    runOnUiThread(() -> {
                        tvShowMessage.setText(message);
                    });
                }
                // "0" fails with r2 as the message. "2" marks isCheckFace, stops the detector flow
                // and returns success without media paths.
                if (!TextUtils.isEmpty(r1)) {
                    if(r1.equals("0")){
                        finishWithError(-1,r2);
                    }
                    if (r1.equals("2")) {
                        isCheckFace = true;
                        if(Boolean.parseBoolean(useLight)){
                            openCV.stopLightLiveDetectionFlows();
                        }else {
                            openCV.stopDetection();
                        }
                        AuthTransBean transBean = new AuthTransBean();
                        transBean.setAuthSuccess(true);
                        setResultAndExit(transBean);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a short reply array, ends the flow with -2 and the
            // exception message, posted to the main thread.
            e.printStackTrace();
            runOnUiThread(() ->
            {
                finishWithError(-2, "认证异常，请重新认证:" + e.getMessage());
            });
        }
    }

    // 人脸持续丢失超过1.9秒或检测结果为0时认证失败
    public final void processFaceBitmap(Bitmap bitmap) {
        // Result slots: 0 is "1" for a face, 1 info, 2 the failure message, 3 a state that
        // defaults to "1", and 4 extra. An empty slot 0 keeps the previous faceDetected.
        backgroundColor = "#FFFFFF";
        String[] result = openCV.checkAutoHasFace(bitmap, 1, "#FFFFFF", false);
        String state = "1";
        String info = "";
        String message = "";
        String extra = "";
        if (!TextUtils.isEmpty(result[0])) {
            faceDetected = result[0].equals("1");
        }
        if (!TextUtils.isEmpty(result[1])) {
            info = result[1];
        }
        if (!TextUtils.isEmpty(result[2])) {
            message = result[2];
        }
        if (!TextUtils.isEmpty(result[3])) {
            state = result[3];
        }
        if (!TextUtils.isEmpty(result[4])) {
            extra = result[4];
        }
        // lastFaceTime is set again on each change between face and no face, so it marks when
        // the face last came back or was lost.
        if (faceDetected != faceIsOk) {
            faceIsOk = faceDetected;
            lastFaceTime = System.currentTimeMillis();
        }
        // Example: a face is lost at t=1000, so faceIsOk becomes false and lastFaceTime 1000; if a
        // frame at t=2900 still shows no face, the flow fails with -1. With a steady face,
        // lastFaceTime moves to now every 1.9 s, so nothing fires. State "0" fails at once unless
        // the 1.9 s branch was taken.
        if (System.currentTimeMillis() - lastFaceTime >= 1900L) {
            if (!faceIsOk) {
                myHandler.removeMessages(1);
                runOnUiThread(() -> AudioRecordUtil.stopRecord());
                finishWithError(-1, message);
            } else {
                lastFaceTime = System.currentTimeMillis();
            }
        } else if (state.equals("0")) {
            myHandler.removeMessages(1);
            runOnUiThread(() -> AudioRecordUtil.stopRecord());
            finishWithError(-1, message);
        }
    }

    /**
     * Only the remote prompt "101" continues the flow. An empty slot 0 from startAutoCheckFace
     * counts as success. On success, lastFaceTime restarts the face-loss clock, then audio and
     * video capture, the lyric timer and the countdown start. On failure, the flow ends with -1
     * and slot 1 as the message.
     */
    public final void onVoiceCompleted(String val, MediaPlayer mp) {
        if(val.equals("101")){
            String[] result = openCV.startAutoCheckFace(config, "");
            boolean success = true;
            String message = "";
            if (!TextUtils.isEmpty(result[0])) {
                success = result[0].equals("1");
            }
            if (!TextUtils.isEmpty(result[1])) {
                message = result[1];
            }
            if (success) {
                lastFaceTime = System.currentTimeMillis();
                // 显示录制相关UI
                findViewById(R.id.ll_djs).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_showMessage).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_showMessage).setVisibility(View.GONE);
                isRecording = true;

                // 创建音频路径
                runOnUiThread(() -> resolveAudioPath());
                // The completion callback arrives on the main thread, where the player was
                // created. There runOnUiThread runs resolveAudioPath at once, so audioPath is
                // already set when this check reads it. An empty path ends with -2 before any
                // countdown starts.
                if (TextUtils.isEmpty(audioPath)) {
                    finishWithError(-2, "打开录音失败");
                    return;
                }
                // 启动视频录制
                runOnUiThread(()-> {
                    startCaptureAndRecording();

                });

                // 显示歌词
                lrcView.setVisibility(View.VISIBLE);
                startTime = SystemClock.uptimeMillis();
                timerHandler.postDelayed(timerTask, 1);
                // The first countdown tick comes one second from now; myHandler schedules the
                // rest.
                Message msg = myHandler.obtainMessage(1);
                myHandler.sendMessageDelayed(msg, 1000);
            }else{
                myHandler.removeMessages(1);
                finishWithError(-1,message);
            }
        }
    }

    /**
     * Returns an unprepared player pointed at the URL, or null for an empty URL or a failed
     * setDataSource; playVoice then prepares it asynchronously.
     */
    public final MediaPlayer createPlayer(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(url);
            return player;
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Stops the detector flow that matches useLight before finishing; onDestroy calls the same
     * stop again.
     */
    public final void finishAuth() {
        if(Boolean.parseBoolean(useLight)){
            openCV.stopLightLiveDetectionFlows();
        }else {
            openCV.stopDetection();
        }
        finish();
    }

    private void finishAuthOnUi() {
        runOnUiThread(() -> finishAuth());
    }

    /**
     * 开始录像
     */
    private void startRecording() {
        // videoPath is assigned before the videoCapture check, so it holds the faceId.mp4 path
        // even when no recording starts. The recording includes audio, which relies on
        // RECORD_AUDIO from PERMISSIONS, and its events arrive on the main executor.
        videoPath = FileUtil.getFilePath(this, faceId + ".mp4");
        // 确保VideoCapture已初始化
        if (videoCapture == null) {
            return;
        }

        // 准备输出文件
        File videoFile = new File(videoPath);
        FileOutputOptions options = new FileOutputOptions.Builder(videoFile).build();

        // 启动录像（含音频）
        activeRecording = videoCapture.getOutput()
                .prepareRecording(AuthForLightActivity.this, options)
                .withAudioEnabled()
                .start(ContextCompat.getMainExecutor(AuthForLightActivity.this),
                        videoRecordEvent -> {
                            if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                                // 录制开始
                            } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                                // 录制完成
                                VideoRecordEvent.Finalize finalizeEvent =
                                        (VideoRecordEvent.Finalize) videoRecordEvent;
                                if (!finalizeEvent.hasError()) {

                                } else {
                                    // 录制失败
                                    Throwable error = finalizeEvent.getError();
                                }
                            }
                        }
                );
    }
    @MainThread
    public final void startCaptureAndRecording() {
        // 绑定VideoCapture并开始录制
        bindVideoCapture();
        // Binding must come first, because startRecording returns without recording while
        // videoCapture is null.
        startRecording();
    }

    /**
     * Seconds left in the recording; shown in tvTime and lowered by each message-1 tick.
     */
    public int countdown = 8;

    @MainThread
    public final void resolveAudioPath() {
        // The returned path is stored for the result; onVoiceCompleted treats an empty path as
        // failure.
        audioPath = AudioRecordUtil.startRecord(this, faceId);
    }
    // CameraX相关变量
    public ProcessCameraProvider cameraProvider;
    /**
     * Starts true, so the first frame with no face is seen as a change and starts the face-loss
     * clock.
     */
    public boolean faceIsOk = true;

}
