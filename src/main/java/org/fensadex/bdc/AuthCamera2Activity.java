/*
 * Runs a face authentication screen that feeds front camera frames to OpenCVJNI detection and
 * returns the outcome to the caller as an AuthTransBean. onCreate reads the Config and FaceWill
 * extras, draws the overlay masks and picks a mode in initFaceWill: simple live detection, order
 * 99 live detection, or order 88, where an intro voice plays and then recording, a countdown and
 * per-frame face checks run. Frames arrive either through the Camera preview callback into
 * processYuv or through CameraPreview's ImageReader into processBitmap, and both paths share the
 * results, lastResult and mode fields. Each outcome ends through finishWithResult or finishAuth,
 * which release the camera and stop detection on the UI thread, while onDestroy undoes playback,
 * timers, recording and any raised volume.
 */
package org.fensadex.bdc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import utils.AudioRecordUtil;
import utils.FileUtil;
import utils.MaskDrawable;

import org.fensadex.bdc.auths.CameraPreview;
import org.fensadex.bdc.auths.LRCTextView;
import org.fensadex.bdc.bean.AuthTransBean;
import org.fensadex.bdc.bean.FaceWillConfigBean;

import app.json.JsonReader;

public class AuthCamera2Activity extends AppCompatActivity implements SurfaceHolder.Callback, CameraPreview.OnDataChangeListener {

    /**
     * Frame size handed to native detection. surfaceCreated and surfaceChanged set it to the
     * chosen preview size, and onImageData overwrites it with each image's size.
     */
    public int previewWidth;
    public int previewHeight;

    public SurfaceHolder surfaceHolder;
    public Camera camera;
    public MediaRecorder recorder;

    public MediaPlayer mediaPlayer;
    public OpenCVJNI opencv;

    public TextView messageView;

    /**
     * Music stream volume from before onCreate raised it; onDestroy restores it only when
     * volumeRaised is true.
     */
    public int savedVolume;
    public boolean volumeRaised = false;

    /**
     * Set when order-88 detection starts and cleared on success; order-88 frames are only checked
     * while it is true.
     */
    public boolean recording;
    public String[] results = null;
    /**
     * Sound key from results[2] that was last played. Starting at "-1" makes the first non-empty
     * key differ from it, so that key's voice plays.
     */
    public String lastResult = "-1";
    /**
     * Index into faceWillOrder, taken from the nowAuthType extra with a default of 0; it selects
     * the order code, 88 or 99, that this screen runs.
     */
    public int authIndex = 0;

    public CameraPreview cameraPreview;
    public ProgressDialog progressDialog;
    /**
     * Single NV21 buffer reused for every preview frame. It has to be queued again after each
     * frame, or the with-buffer callback stops delivering frames.
     */
    public byte[] previewBuffer;


    public String audioPath;
    public String videoPath;
    public String faceId;
    public String voiceUrl;
    public String requestUrl;

    public int[] faceWillOrder;

    public String config;

    /**
     * True when IsFaceWill is not true. In that case every frame goes to live detection and the
     * FPS text is updated, without reading faceWillOrder.
     */
    public boolean simpleMode = false;

    /**
     * Once true, the preview callbacks skip the frame and stop queuing the buffer again, so no
     * further preview frames are processed.
     */
    public boolean authPassed = false;
    //人脸识别的内容
    public long lastFaceTime = 0;
    public FaceWillConfigBean faceWillConfig;
    /**
     * Face state from the previous check. It starts true, so an initial not-ready result counts as
     * a change and restarts the 1900 ms window.
     */
    public boolean lastFaceOk = true;
    public boolean faceReady;
    public TextView timeView;
    public long startTime;
    /**
     * Start of the current one-second FPS window in simple mode.
     */
    public long lastFpsTime = System.currentTimeMillis();
    public int frameCount = 0;
    /**
     * Seconds left in the order-88 countdown. Each message 1 lowers it by one, and reaching 0 ends
     * recording.
     */
    public int countdown = 8;
    public Handler timerHandler;
    /**
     * Length in ms of the lyrics progress; onCreate sets it to 8000 to match the eight-second
     * countdown.
     */
    public int totalDuration;
    public Runnable progressRunnable;
    /**
     * Key of the sound playVoice last started; playVoice ignores a repeat of it while a player
     * exists.
     */
    public String lastSoundKey = null;
    public LRCTextView lrcView;
    /**
     * Set true when the countdown ends, and passed to every checkAutoHasFace call as its last
     * argument.
     */
    public AtomicBoolean detectFlag;


    /**
     * Draws bitmap into a new width by height bitmap with bilinear filtering, scaling each axis on
     * its own, so the aspect ratio is not kept. For example, 1280x720 drawn into 640x480 scales x
     * by 0.5 and y by about 0.667. The new bitmap uses the source's config.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(scaled);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        canvas.drawBitmap(bitmap, matrix, paint);
        return scaled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Created first because handleFaceResult and getDetectFlag read it once detection starts.
        detectFlag=new AtomicBoolean(false);

        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_surcam2);


        timeView = findViewById(R.id.tv_time);//时间显示
        opencv = new OpenCVJNI();

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // 根据屏幕宽度计算椭圆的宽度
         int ellipseWidth = (int) (displayMetrics.widthPixels / 2.4);

        // Ellipse mask for order 88, centred on the screen, with ellipseWidth (screen width / 2.4)
        // as its size. On a 1080-pixel-wide screen that size is 450.
        MaskDrawable shadowDrawable =
                new MaskDrawable(
                        new ColorDrawable(0xb2000000),
                        displayMetrics.widthPixels/2,
                        displayMetrics.heightPixels/2,
                        ellipseWidth
                );

        findViewById(R.id.FAUTO).setBackground(shadowDrawable);

        // Rectangle mask for order 99 and simple mode: a box 90% of the screen wide and as tall,
        // centred on both axes. On a 1080x2340 screen this gives left 54, top 684, right 1026,
        // bottom 1656.
        int ellipseWidth1 = (int) (0.9 * displayMetrics.widthPixels);
        int left   = (int) (0.1 * displayMetrics.widthPixels)/2;
        int top    = displayMetrics.heightPixels/2-ellipseWidth1/2;
        int right  = ellipseWidth1+left;
        int bottom = displayMetrics.heightPixels/2+ellipseWidth1/2;

         MaskDrawable shadowDrawable1 =
                new MaskDrawable(
                        new ColorDrawable(0xb2000000),
                        left,
                        top,
                        right,
                        bottom,
                        20,
                        20
                );
        findViewById(R.id.FAUTH).setBackground(shadowDrawable1);

        messageView = findViewById(R.id.tv_showMessage);//底部的提示文本

        initProgressDialog();
        findViewById(R.id.image_close).setOnClickListener(this::onCloseClick);
//        在onCreate中先获取手机亮度，如果不是最大值，则设置为最大值。
        try {
            // A system brightness at or below 202 triggers a full-brightness override for this
            // window only; the system setting itself is unchanged. A missing setting is rethrown
            // unchecked and propagates out of onCreate.
            if (Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)
                    <= 202) {
                Window window = this.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                window.setAttributes(layoutParams);
            }
        } catch (Settings.SettingNotFoundException e) {
            throw new RuntimeException(e);
        }
        //设置检测音量大小。
        if(!TextUtils.isEmpty(getIntent().getStringExtra("Config"))){
            // config is only set here, so without a Config extra it is still null when
            // initFaceWill reads IsFaceWill from it.
            config=getIntent().getStringExtra("Config");
            String isVolume = (String) JsonReader.getJsonValue(config,"AutoVolumeUp" ,"");
            boolean autoVolumeUp = Boolean.parseBoolean(isVolume);
            if(autoVolumeUp){
                String volumeValue = (String) JsonReader.getJsonValue(config, "AutoVolumeUpValue", "");
                if(!TextUtils.isEmpty(volumeValue)){
                    int value= 0;
                    try {
                        value = Integer.parseInt(volumeValue);
                        if(value>0){
                            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                            this.savedVolume  =audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            // AutoVolumeUpValue is a percentage of the music stream's maximum.
                            // With a maximum of 15 and a value of 60 the target is 9, and it is
                            // applied only when it exceeds the current volume, so the volume is
                            // never lowered. Zero or negative values do nothing, and non-numeric
                            // ones are logged and ignored.
                            float percent=value/100.0F;
                            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            int targetVolume = (int) (maxVolume*percent);
                            if(targetVolume>savedVolume){
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,targetVolume,0);
                                volumeRaised = true;
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        //歌词控件
        lrcView = (LRCTextView) findViewById(R.id.lrcTv);
        // 读取进度条
        totalDuration = 8*1000;
        // 开启handler
        timerHandler = new Handler();
        // startTime is set again when detection starts; progressRunnable measures elapsed time
        // from it.
        startTime = 0;
        progressRunnable = new Runnable() {
            public void run() {
                // Progress moves in whole percents because updateTime / totalDuration is long
                // division before the divide by 100.0. For example, 4050 ms elapsed gives 405000 /
                // 8000 = 50, so 0.5. The runnable reposts itself every millisecond until the
                // countdown end or onDestroy removes it.
                long timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
                long updateTime = timeInMilliseconds*100;
                float progress = (float) (updateTime / totalDuration / 100.0);
                lrcView.setPercent(progress);
                // 这里1ms 能够更加实时的刷新
                timerHandler.postDelayed(this, 1);
            }
        };

        // Both frame sources are wired here. CameraPreview reports ImageReader frames through
        // onImageData, and its holder's callbacks open and configure the Camera.
        cameraPreview = findViewById(R.id.cameraView);
        cameraPreview.setOnDataChangeListener(this);
        cameraPreview.getHolder().addCallback(this);
        // Runs after config and lrcView are set, because initFaceWill reads IsFaceWill from config
        // and loads the tip into lrcView.
        initFaceWill();

        //设置分层提示文本。
        if(!TextUtils.isEmpty(BaseApplication.tipText)){
            // Text before 【 is shown in red, the part between 【 and 】 in bold blue, and the rest
            // in red. For "请【朗读】文字", "请【" is red, "朗读" is blue, and "】文字" is red. Without a 】 the
            // rest of the text is blue.
            String tipText = BaseApplication.tipText;
            if(tipText.contains("【")){
                String[] parts = tipText.split("【", -1);
                String head=parts[0]+"【";
                String[] rest = parts[1].split("】", -1);
                String highlightText = rest[0];
                String tail=rest.length > 1 ? "】"+rest[1] : "";
                tipText = "<font color=\"#a94442\">"+head+"</font>"+"<strong color=\"#0000FF\">"+highlightText+"</strong>"+"<font color=\"#a94442\">"+tail+"</font>";
            }
            TextView text_fxts = findViewById(R.id.text_fxts);
            text_fxts.setText(Html.fromHtml(tipText));

        }



    }

    public final void onCloseClick(View view) {
        this.finishAuth();
    }

    /**
     * The result always has type 1 and carries the bean. The result code is RESULT_OK even for a
     * failure bean; callers read success from AuthTransBean.
     */
    public final void finishWithResult(AuthTransBean bean) {
        // Callers can read the bean either as fastjson text under result_string or as the
        // Parcelable under AuthTransBean.
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", 1);
        bundle.putString("result_string", JSON.toJSONString(bean));
        bundle.putParcelable("AuthTransBean", bean);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        this.finishAuth();
    }

    public final void finishAuth()
    {
        // Posted to the UI thread so that code on any thread can end the screen; the camera
        // release, detection stop and finish then run there in order.
        runOnUiThread(()->{
            stopDetectionAndFinish();
        });
    }

    public final void stopRecording() {
        // Acts only when a MediaRecorder is held. It also removes loopRunnable, which otherwise
        // reposts itself every second.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            loopHandler.removeCallbacks(loopRunnable);
        }
    }

    public final void startPreview(SurfaceHolder holder) {
        try {
            // The display surface has to be set before startPreview. The orientation follows the
            // current display rotation through getDisplayRotation.
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(getDisplayRotation());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        if(camera != null){
            Camera.Parameters parameters;
            try {

                // Reads the current parameters and applies them again; a failure here is only
                // logged, and preview still starts.
                parameters = camera.getParameters();

                camera.setParameters(parameters);

            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // On each frame the single previewBuffer is handed back before processing, so the camera
        // can deliver the next frame. Once authPassed is true the buffer is not returned, and
        // frames stop.
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (!authPassed) {
                    if (getCamera() != null) {
                        getCamera().addCallbackBuffer(getPreviewBuffer());
                    }
                    processYuv(data);
                }
            }
        });
        camera.startPreview();

    }

    /**
     * Width and height are compared swapped, so a landscape preview size can match a portrait view
     * exactly. Otherwise the size whose width/height is closest to height/width wins, keeping the
     * first size on ties. For a 1080x2340 view the target is about 2.167, so 1920x1080 (1.778)
     * beats 640x480 (1.333). An empty list returns null.
     */
    public Camera.Size findBestPreviewSize(int width, int height, List<Camera.Size> sizes) {
        for (Camera.Size size : sizes) {
            if (size.width == height && size.height == width) {
                return size;
            }
        }

        Camera.Size bestSize = null;
        float targetRatio = (float)height/ width;
        float minRatioDiff = Float.MAX_VALUE;

        for (Camera.Size size : sizes) {
            float ratio = (float) size.width / size.height;
            float ratioDiff = Math.abs(targetRatio - ratio);

            if (ratioDiff < minRatioDiff) {
                bestSize = size;
                minRatioDiff = ratioDiff;
            }
        }

        return bestSize;
    }

    /**
     * Compresses the whole NV21 frame at quality 100 so that BitmapFactory can turn it into a
     * Bitmap for order-88 checks.
     */
    public byte[] yuvToJpeg(byte[] yuvData, int width, int height) {
        YuvImage yuvImage = new YuvImage(yuvData, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Maps display rotation to the degrees passed to setDisplayOrientation: ROTATION_0 gives 90,
     * ROTATION_270 gives 180, ROTATION_180 gives 270, and ROTATION_90 falls to the default of 0.
     */
    public final int getDisplayRotation() {
        WindowManager windowManager = getWindowManager();
        int deviceRotation = windowManager.getDefaultDisplay().getRotation();
        switch (deviceRotation) {
            case Surface.ROTATION_0:
                return 90;
            case Surface.ROTATION_270:
                return 180;
            case Surface.ROTATION_180:
                return 270;
            default:
                return 0;
        }
    }

    public final void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIcon(R.mipmap.ic_launcher);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("语音识别中，请稍候...");
    }


    /**
     * Guards onImageData so only one ImageReader frame is decoded and processed at a time; frames
     * that arrive meanwhile are not handled.
     */
    public final AtomicBoolean processing = new AtomicBoolean(false);

    /**
     * The camera teardown checks for null because surfaceDestroyed may already have released the
     * camera.
     */
    public final void stopDetectionAndFinish() {
        if(camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        // 停止检测
        opencv.stopDetection();
        // 关闭当前Activity
        finish();
    }

    private Handler getCountdownHandler() {
        return countdownHandler;
    }
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so
     * handleMessage can touch views. Message 1 is the once-a-second countdown tick;
     * onVoiceComplete starts it, and handleFaceResult's exits and onDestroy remove it.
     */
    public final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1) {
                // The first tick, after 1 s, shows 7; the eighth tick reaches 0 and ends the
                // phase. The lyrics progress then stops, the countdown row is hidden, audio
                // recording stops and detectFlag is raised for later checkAutoHasFace calls.
                countdown--;
                if (countdown > 0) {
                    timeView.setText(""+countdown);
                    Message msg2 = getCountdownHandler().obtainMessage(1);
                    getCountdownHandler().sendMessageDelayed(msg2, 1000);
                } else {
                    // 倒计时结束，执行自定义操作
                    getCountdownHandler().removeMessages(1);
                    timerHandler.removeCallbacks(progressRunnable);
                    findViewById(R.id.ll_djs).setVisibility(View.GONE);
                    findViewById(R.id.rl_showMessage).setVisibility(View.GONE);
                    findViewById(R.id.tv_showMessage).setVisibility(View.VISIBLE);
                    runOnUiThread(AudioRecordUtil::stopRecord);
                    getDetectFlag().set(true);
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Installs the preview callback again every second while posted; stopRecording removes it.
     */
    public Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            setOneShotCallback();
            loopHandler.postDelayed(this, 1000);
        }
    };
    public final Handler loopHandler = new Handler();
    /**
     * AudioRecordUtil.startRecord is given faceId and returns a path; onVoiceComplete treats an
     * empty path as failure.
     */
    public final void loadAudio() {
        audioPath = AudioRecordUtil.startRecord(this, faceId);
    }
    /**
     * Only the intro voice, key 101, moves the flow on; other keys finishing do nothing.
     */
    public final void onVoiceComplete(String soundKey, MediaPlayer player) {

        //人脸识别音乐播放完成后回调
        if(soundKey.equals("101")){
            //语音播放完成后开始调用检测函数
            String[] startResult = opencv.startAutoCheckFace(config,"");
            // startResult[0] equal to "1" means detection started, and an empty entry keeps the
            // default of true. startResult[1] carries the failure message.
            boolean started = true;
            String message = "";
            if(!TextUtils.isEmpty(startResult[0])){
                started = startResult[0].equals("1");
            }
            if(!TextUtils.isEmpty(startResult[1])){
                message = startResult[1];
            }
            //如果检测启动成功则继续
            if(started){
                // Starts the face-state timer now, so the first 1900 ms window in handleFaceResult
                // counts from the start of detection.
                lastFaceTime = System.currentTimeMillis();

                findViewById(R.id.ll_djs).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_showMessage).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_showMessage).setVisibility(View.GONE);
                // 开始录制
                recording = true;
                cameraPreview.startRecording();
                // When this listener runs on the UI thread, runOnUiThread executes loadAudio at
                // once, so audioPath is already set for the check below.
                runOnUiThread(this::loadAudio);
                if (TextUtils.isEmpty(audioPath)) {
                    Toast.makeText(this, "打开录音失败", Toast.LENGTH_LONG).show();
                    finishAuth();
                    return;
                }
                lrcView.setVisibility(View.VISIBLE);
                // The progress bar and the countdown both start here, so both run 8 seconds from
                // the same moment.
                startTime = SystemClock.uptimeMillis();
                timerHandler.postDelayed(progressRunnable, 1);
                getCountdownHandler().sendMessageDelayed(getCountdownHandler().obtainMessage(1), 1000);
            }else {
                //取消倒计时任务
                getCountdownHandler().removeMessages(1);

                //如果出错则返回失败结果并退出该页面。
                finishFail(message);
            }

        }
    }

    /**
     * Builds a failed bean with message as its return info.
     */
    public final void finishFail(String message) {
        AuthTransBean bean = new AuthTransBean();
        bean.setAuthSuccess(false);
        bean.setReturnInfo(message);
        finishWithResult(bean);
    }


    /**
     * Replaces the preview callback with one that, besides handing previewBuffer back, registers
     * itself as a one-shot callback again on every frame.
     */
    public final void setOneShotCallback() {
        // 设置新的回调
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (!authPassed) {
                        if (getCamera() != null) {
                            getCamera().addCallbackBuffer(getPreviewBuffer());
                            getCamera().setOneShotPreviewCallback(this);
                        }
                        processYuv(data);
                    }
                }
            });
        }
    }

    /**
     * checkResult entries as read here: [0] is "1" when the face is ready, [1] is the prompt text,
     * [3] is the status with a default of "1", and [4] is a voice key. An empty [0] keeps the
     * previous faceReady.
     */
    public final void handleFaceResult(Bitmap scaledbitmap) {
        String color = "#FFFFFF";
        String[] checkResult = opencv.checkAutoHasFace(scaledbitmap,1,color, detectFlag.get());
        if(!TextUtils.isEmpty(checkResult[0])){
            faceReady =  checkResult[0].equals("1");
        }
        String voice = "";
        String message;
        if(!TextUtils.isEmpty(checkResult[1])){
            message =  checkResult[1];
        }else {
            message = "";
        }
        String status;
        if(!TextUtils.isEmpty(checkResult[3])){
            status = checkResult[3];
        }else {
            status = "1";
        }
        if(!TextUtils.isEmpty(checkResult[4])){
            voice = checkResult[4];
        }

        //人脸状态发生变化
        if(faceReady != lastFaceOk){
            // Any flip between ready and not ready restarts the 1900 ms window, so only a state
            // that lasts that long decides the outcome.
            lastFaceOk = faceReady;
            //开始时间
            lastFaceTime = System.currentTimeMillis();
        }



        //状态持续1900ms以上
        if(System.currentTimeMillis() - lastFaceTime >= 1900){
            //持续1900ms后判断是没有通过还是通过
            //如果是没有通过
            if(!lastFaceOk){
                //取消倒计时任务
                getCountdownHandler().removeMessages(1);
                //返回失败结果并关闭本Activity。
                runOnUiThread(AudioRecordUtil::stopRecord);
                // For example, a face lost at t=0 and still lost at t=1900 ms fails here. A face
                // that stays ready that long only restarts the window, so status checks resume on
                // the next frame.
                finishFail(message);
            }else {
                //如果是通过
                //计时器从新计时
                lastFaceTime = System.currentTimeMillis();
            }
        }else {
            // Status is acted on only within the 1900 ms window. "0" fails; "1" plays voice keys 1
            // to 5 and shows the prompt, or clears it when the prompt is empty; "2" stops
            // detection and returns success.
            if (status.equals("0")) {
                //如果是没有通过
                //取消倒计时任务
                getCountdownHandler().removeMessages(1);
                //返回失败结果并关闭本Activity。
                runOnUiThread(AudioRecordUtil::stopRecord);
                finishFail(message);
            } else if (status.equals("1")) {
                //如果是通过
                //1，检测音频语音的是否为空或者是否为音频区间
                if(!TextUtils.isEmpty(voice) && voice.matches("[1-5]")){
                    playVoice(voice);
                }
                //提示话术
                if(!TextUtils.isEmpty(message)){
                    String finalMessage = message;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageView.setText(finalMessage);
                        }
                    });

                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageView.setText("");
                        }
                    });

                }
            } else if (status.equals("2")) {
                //如果是通过，result= 2 则回传成功
                //取消倒计时任务
                getCountdownHandler().removeMessages(1);
                //停止录制
                recording =false;
                //调用停止识别。
                opencv.stopAutoCheckFace();
                // Success carries audioPath from loadAudio and videoPath from onResume.
                AuthTransBean bean = new AuthTransBean();
                bean.setAuthSuccess(true);
                bean.setAudioAwvPath(audioPath);
                bean.setVideoMp4Path(videoPath);
                finishWithResult(bean);
            }


        }

    }

    /**
     * Handles one NV21 preview frame from the Camera callback. In simple mode and order 99 the
     * native flow returns results for the frame. In order 88 the frame becomes a JPEG, then a
     * Bitmap, and goes to handleFaceResult, but only while recording. Any exception shows a toast
     * and ends the screen.
     */
    public final void processYuv(byte[] data) {
        try {
            if(simpleMode){
                long currentTime2 = System.currentTimeMillis();
                frameCount++;
                // After 1000 ms the frame count is shown and reset, starting a new window.
                if (currentTime2 - lastFpsTime >= 1000) {
                    lastFpsTime = System.currentTimeMillis();
                    runOnUiThread(this::digitalFPS);
                    frameCount = 0;
                }
                results = opencv.processLiveDetectionFlow(data, this.previewWidth, this.previewHeight,1);
            }else {
                //人脸静默自动判断
                if(faceWillOrder[authIndex] == 88){
                    if(recording){
                        byte[] jpegData = yuvToJpeg(data, this.previewWidth, this.previewHeight);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
                        // Scaling to previewWidth by previewHeight keeps the decoded size, so
                        // handleFaceResult gets a Bitmap of the frame's own dimensions.
                        Bitmap scaledbitmap = scaleBitmap(bitmap, this.previewWidth, this.previewHeight);
                        handleFaceResult(scaledbitmap);
                    }
                }

                else if(faceWillOrder[authIndex] == 99){
                    results = opencv.processLiveDetectionFlow(data, this.previewWidth, this.previewHeight,1);
                }
            }



            // results entries as read: [0] is the verdict ("0" fails, "2" passes), [1] is the
            // prompt and [2] is a sound key.
            if (results != null) {
                String voicename = "";
                String message="";
                String result="";
                for (String jsonString : results) {
                    if(!TextUtils.isEmpty(results[0]))
                        voicename = results[0];
                    if(!TextUtils.isEmpty(results[1]))
                        message = results[1];

                    if(!TextUtils.isEmpty(results[2]))
                        result = results[2];

                    if (!TextUtils.isEmpty(results[3]))
                    {

                    }
                }

                // A sound key plays only when it changes, so a key repeated frame after frame
                // plays once. For example, "3", "3", "4" plays 3 and then 4.
                if(!TextUtils.isEmpty(result) && !lastResult.equals(result)){

                    lastResult = result;
                    playVoice(lastResult);
                }
                if(!TextUtils.isEmpty(message)){
                    String text = message;
                    runOnUiThread(() -> {
                        showResultMessage(text);

                    });
                }
                if(!TextUtils.isEmpty(voicename)){
                    if (voicename.equals("0")) {
                        finishFail(message);
                    }
                    // A pass sets authPassed before finishing, so the preview callbacks ignore
                    // later frames while the result is delivered.
                    if (voicename.equals("2")) {
                        // 通过标准
                        authPassed = true;
                        opencv.stopDetection();
                        AuthTransBean bean = new AuthTransBean();
                        bean.setAuthSuccess(true);
                        finishWithResult(bean);
                    }
                }



            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,"认证异常，请重新认证",Toast.LENGTH_LONG).show();
            finishAuth();
        }
    }

    /**
     * Called by CameraPreview for each ImageReader frame. The first plane's bytes are decoded with
     * BitmapFactory, which returns null for data it can't decode, and such frames are dropped.
     * image.close returns the image to the reader.
     */
    @Override
    public void onImageData(ImageReader imageReader, int width, int height) {


        //数据尺寸
        this.previewWidth = width;
        this.previewHeight = height;
        // compareAndSet lets one frame in at a time; processing is cleared on both the decoded
        // path and the empty-image path.
        if (processing.compareAndSet(false, true)) {
            Image image = imageReader.acquireNextImage();
            if (image != null && image.getPlanes().length > 0) {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);

                // 解码byte[]数据为Bitmap对象
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    // 处理Bitmap对象
                    processBitmap(bitmap);
                }

                image.close();
                processing.set(false);
            } else {
                processing.set(false);
            }
        }
    }

    /**
     * Same flow as processYuv, but for ImageReader frames. Order 88 passes the scaled bitmap
     * straight to handleFaceResult, and prompts go through showMessageLine.
     */
    public final void processBitmap(Bitmap bitmap) {

        // Every frame is scaled to 640x480 before detection.
        bitmap = Bitmap.createScaledBitmap(bitmap, 640, 480, true);
        try {
            if(simpleMode){
                long currentTime2 = System.currentTimeMillis();
                frameCount++;
                if (currentTime2 - lastFpsTime >= 1000) {
                    lastFpsTime = System.currentTimeMillis();
                    // fps is copied before frameCount is reset, because the lambda runs later on
                    // the UI thread.
                    int fps = frameCount;
                    runOnUiThread(() -> showFpsCount(fps));
                    frameCount = 0;
                }
                results = opencv.processLiveDetectionFlow2(bitmap, bitmap.getWidth(), bitmap.getHeight(),1);
            }else {
                //人脸静默自动判断
                if(faceWillOrder[authIndex] == 88){
                    if(recording){
                        handleFaceResult(bitmap);
                    }
                }

                else if(faceWillOrder[authIndex] == 99){
                    results = opencv.processLiveDetectionFlow2(bitmap, bitmap.getWidth(), bitmap.getHeight(),1);
                }
            }



            if (results != null) {
                String voicename = "";
                String message="";
                String result="";
                for (String jsonString : results) {
                    if(!TextUtils.isEmpty(results[0]))
                        voicename = results[0];
                    if(!TextUtils.isEmpty(results[1]))
                        message = results[1];

                    if(!TextUtils.isEmpty(results[2]))
                        result = results[2];

                    if (!TextUtils.isEmpty(results[3]))
                    {

                    }
                }

                if(!TextUtils.isEmpty(result) && !lastResult.equals(result)){

                    lastResult = result;
                    playVoice(lastResult);
                }
                if(!TextUtils.isEmpty(message)){
                    String text = message;
                    runOnUiThread(() -> {
                        showMessageLine(text);

                    });
                }
                if(!TextUtils.isEmpty(voicename)){
                    if (voicename.equals("0")) {
                        finishFail(message);
                    }
                    if (voicename.equals("2")) {
                        // 通过标准
                        authPassed = true;
                        opencv.stopDetection();
                        AuthTransBean bean = new AuthTransBean();
                        bean.setAuthSuccess(true);
                        finishWithResult(bean);
                    }
                }



            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,"认证异常，请重新认证",Toast.LENGTH_LONG).show();
            finishAuth();
        }
    }

    @SuppressLint("SetTextI18n")
    public final void showMessageLine(String text) {
        ((TextView) findViewById(R.id.tv_showMessage)).setText(text);
    }

    @SuppressLint("SetTextI18n")
    public final void showFpsCount(int fps) {
        ((TextView) findViewById(R.id.tv_showFPS)).setText(fps + "帧数/s");
    }

    @SuppressLint("SetTextI18n")
    public final void showResultMessage(String message) {
        ((TextView) findViewById(R.id.tv_showMessage)).setText(message);
    }

    @SuppressLint("SetTextI18n")
    public final void digitalFPS() {
        ((TextView) findViewById(R.id.tv_showFPS)).setText(frameCount + "帧数/s");
    }


    private byte[] getPreviewBuffer() {
        return previewBuffer;
    }

    private Camera getCamera() {
        return camera;
    }

    /**
     * faceId falls back to the current time in ms when no FaceId extra is given; it names the
     * video file in onResume and is given to the audio recorder. FaceWillConfig is parsed only
     * when IsFaceWill reads as true under Boolean.parseBoolean, which ignores case.
     */
    public final void initFaceWill() {


        if (!TextUtils.isEmpty(getIntent().getStringExtra("FaceId"))) {
            faceId = getIntent().getStringExtra("FaceId");
        } else {
            faceId = System.currentTimeMillis() + "";
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("REQUEST_URL"))) {
            requestUrl = getIntent().getStringExtra("REQUEST_URL");
        }
        String isFaceWill = (String) JsonReader.getJsonValue(config, "IsFaceWill", "");
        boolean faceWillMode = Boolean.parseBoolean(isFaceWill);
        if (faceWillMode) {
            faceWillConfig = JSON.parseObject(getIntent().getStringExtra("FaceWillConfig"), FaceWillConfigBean.class);
            if (!TextUtils.isEmpty(faceWillConfig.getTip())) {
                ((TextView) findViewById(R.id.tv_Tip)).setText(faceWillConfig.getTip());
            }
            if (!TextUtils.isEmpty(faceWillConfig.getVoiceTxt())) {
                ((TextView) findViewById(R.id.tv_VoiceTxt)).setText(faceWillConfig.getVoiceTxt() + "，" + faceWillConfig.getReadHint());
            }
            lrcView.setLrc(faceWillConfig.getTip());
            faceWillOrder = faceWillConfig.getFaceWillOrder();
            // authIndex has to be within the length of faceWillOrder, since it indexes the array
            // here and on every frame.
            authIndex = getIntent().getIntExtra("nowAuthType", 0);
            if (!TextUtils.isEmpty(faceWillConfig.getVoiceUrl())) {
                voiceUrl = faceWillConfig.getVoiceUrl();

                // Order 88 needs a voiceUrl. The ellipse mask is shown and the intro voice, key
                // 101, plays; its completion starts detection in onVoiceComplete.
                if(faceWillOrder[authIndex]==88){
                    //设置限时框
                    findViewById(R.id.FAUTO).setVisibility(View.VISIBLE);
                    findViewById(R.id.FAUTH).setVisibility(View.GONE);
                    playVoice("101");

                    findViewById(R.id.rl_showMessage).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_showMessage).setVisibility(View.GONE);
                }
            }
            // Order 99 shows the rectangular face frame and starts live detection straight away.
            // If it fails to start, the activity ends.
            if (faceWillOrder[authIndex] == 99) {

//                显示人脸框衬
                findViewById(R.id.FAUTO).setVisibility(View.GONE);
                findViewById(R.id.FAUTH).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_showMessage).setVisibility(View.VISIBLE);
                boolean isStart = opencv.startLiveDetectionFlows(config,"");
                if(!isStart){
                    Toast.makeText(AuthCamera2Activity.this,"打开人脸失败",Toast.LENGTH_SHORT).show();
                    finishAuth();
                }
            }
        } else {
            // Without IsFaceWill the screen runs simple live detection with the rectangle mask;
            // faceWillOrder stays unset and is not read in this mode.
            this.simpleMode = true;
            findViewById(R.id.FAUTO).setVisibility(View.GONE);
            findViewById(R.id.FAUTH).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_showMessage).setVisibility(View.VISIBLE);
        }
    }




    /**
     * A repeat of lastSoundKey is ignored only while a player is held. Otherwise the current
     * player is stopped and released, and a new one is created for keys 1 to 5, 99, or 101 (from
     * voiceUrl); any other key leaves no player. The completion listener hands the key to
     * onVoiceComplete.
     */
    public final void playVoice(String soundKey) {
        if (soundKey.equals(lastSoundKey) && mediaPlayer != null) {
            return;
        }
        // 释放之前正在播放的音频资源
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        switch (soundKey) {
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
                mediaPlayer = MediaPlayer.create(this, Uri.parse(voiceUrl));
                break;
        }
        // MediaPlayer.create returns null when the source can't be prepared, so lastSoundKey only
        // records sounds that actually started.
        if (mediaPlayer != null) {
            lastSoundKey = soundKey;
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(mp -> onVoiceComplete(soundKey,mp));
        }
    }

    /**
     * Tears down what the screen started: playback, the dialog, the countdown and progress timers,
     * audio and media recording, then restores the music volume to savedVolume if onCreate raised
     * it.
     */
    @Override
    public void onDestroy() {
        // 停止播放并释放音频资源
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // 释放进度条
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        getCountdownHandler().removeMessages(1);
        timerHandler.removeCallbacks(progressRunnable);
        runOnUiThread(AudioRecordUtil::stopRecord);
        stopRecording();
        if(volumeRaised){
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            volumeRaised = false;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // CameraPreview closes its camera on every pause; onResume opens it again and
        // reinitializes the detector.
        cameraPreview.closeCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detector is loaded from lbpcascade_frontalface.xml in the app's external files
        // directory on each resume. The video path is built from faceId before it is passed to
        // CameraPreview.
        File file = new File(this.getExternalFilesDir(null), "lbpcascade_frontalface.xml");
        String path = file.getAbsolutePath();
        opencv.initDetector(path);
        videoPath = FileUtil.getFilePath(this, faceId + ".mp4");
        cameraPreview.openCamera(this,videoPath);

    }



    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        this.surfaceHolder = holder;
        // Runs after surfaceCreated has opened camera. The preview size is chosen again for the
        // surface's actual size before preview starts, and previewWidth and previewHeight follow
        // it.
        Camera.Parameters parameters = camera.getParameters();
        //选取合适预览尺寸
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        Camera.Size size = this.findBestPreviewSize(width, height, sizeList);
        //根据选出的PreViewSize,来确定实际预览画面的尺寸
        parameters.setPreviewSize(size.width, size.height);
        parameters.setRecordingHint(true);//开启录屏，默认false
        camera.setParameters(parameters);
        previewWidth = size.width;
        previewHeight = size.height;
        startPreview(holder);

    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        this.surfaceHolder = holder;
        // Opens the front camera once the surface exists; the preview format is set to NV21 so
        // that processYuv's YuvImage conversion matches the frames.
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera.Parameters parameters;

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Camera.Size  size = this.findBestPreviewSize(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight(),camera.getParameters().getSupportedPreviewSizes());

        parameters = camera.getParameters();
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        parameters.setRecordingHint(true);//开启录屏，默认false
        camera.setParameters(parameters);

        // NV21缓冲区
        previewBuffer = new byte[size.width * size.height * 3 / 2];
        // The buffer holds one NV21 frame, a full-size Y plane plus interleaved VU at quarter
        // resolution, so width*height*3/2 bytes; 1920x1080 gives 3,110,400.
        camera.addCallbackBuffer(previewBuffer); // 一开始就设置buffers，避免每一帧都分配内存
        previewWidth = size.width;
        previewHeight = size.height;
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Preview stops before release. A null camera means stopDetectionAndFinish has already
        // released it.
        if(camera!= null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            surfaceHolder=null;
        }
    }

    /**
     * Read by countdownHandler, which sets the flag when the countdown ends.
     */
    public AtomicBoolean getDetectFlag() {
        return detectFlag;
    }
}
