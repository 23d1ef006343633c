/*
 * Runs a front-camera face check, chosen by intent extras, and hands the outcome back to the
 * caller as an activity result. In continuous mode (config not flagged IsFaceWill) and in step 99,
 * each NV21 preview frame goes to the native detector's live-detection flow, whose result array
 * drives spoken prompts, a message label and a success or failure result. In step 88, a voice clip
 * plays first; when it ends, the detector starts, along with video recording, audio recording, a
 * scrolling subtitle and an 8-second countdown. While recording, frames become bitmaps that are
 * checked for a face on a worker thread. The camera, recorder, player, handlers and face-timing
 * fields are shared by these callbacks, and every ending path goes through releaseAndFinish.
 */
package org.fensadex.bdc;

import android.app.ProgressDialog;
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
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import utils.AudioRecordUtil;
import utils.FileUtil;
import utils.MaskDrawable;

import org.fensadex.bdc.auths.LRCTextView;
import org.fensadex.bdc.bean.AuthTransBean;
import org.fensadex.bdc.bean.FaceWillConfigBean;

import app.json.JsonReader;

/**
 * Acts as its own SurfaceHolder callback, so the camera follows the SurfaceView: it is opened in
 * surfaceCreated, sized and previewed in surfaceChanged, and released in surfaceDestroyed.
 */
public class AuthCameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    public SurfaceView surfaceView;
    public TextView timeView;
    public MediaRecorder recorder;
    public SurfaceHolder surfaceHolder;
    public Camera camera;

    /**
     * Set from the chosen preview size in both surface callbacks and passed to the detector and
     * JPEG conversion, so they must match frameBuffer's size.
     */
    public int previewWidth;//预览宽
    public int previewHeight;//预览高
    public OpenCVJNI faceDetector;//检测的类
    /**
     * The single buffer handed back to the camera after each frame, sized width*height*3/2 for
     * NV21.
     */
    public byte[] frameBuffer;

    /**
     * Read as code, value, prompt code and image at indices 0 to 3; it keeps its last value
     * between frames.
     */
    public String[] detectResult = null;
    /**
     * Starts at "-1" so the first non-empty prompt plays; the same prompt arriving again is not
     * replayed.
     */
    public String lastPromptCode = "-1";
    public LRCTextView lrcView;//字幕
    public Handler handler;//字幕进度
    public Runnable runnable;//字幕进度
    public long time;//开始时间
    public int duration;//跟读时长
    public MediaPlayer mp;
    public String audioPath, videoPath;
    public String faceId;
    public ProgressDialog progressDialog;
    public String config;
    public String requestUrl;
    public FaceWillConfigBean faceWillConfig;
    /**
     * Indexed by authStep; value 88 selects the read-aloud recording step and 99 the face-centring
     * step.
     */
    public int[] faceWillOrder;
    public String voiceUrl;
    public TextView messageView;
    public boolean faceDetected;
    public String bgColor;//颜色
    public int authStep = 0;//当前动态人脸总流程，已进行第几步
    /**
     * Set only when the config is not flagged IsFaceWill; it makes recognizeFrame use the
     * continuous detection flow.
     */
    public boolean isCon = false;//是否是连续流程

    /**
     * Once true, both preview callbacks ignore frames; it is set when the detector reports code
     * "2".
     */
    public boolean isChecked = false;//是否退出
    /**
     * Together with oldFace, this is written by onVoicePlayed and recognizeBitmap to time how long
     * the face has been present or absent.
     */
    public long oldFaceTime = 0;//涌现时间
    public boolean oldFace = true;//是否有人脸
    /**
     * Frame counter state for the once-per-second FPS label in continuous mode.
     */
    public long lastFpsTime = System.currentTimeMillis();
    public int frameCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the window raises an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_surcam);
        surfaceView = findViewById(R.id.surfaceView);
        timeView = findViewById(R.id.tv_time);
        surfaceView.getHolder().addCallback(this);//拍照
        faceDetector = new OpenCVJNI();//检测的模型
        //手机位置处理
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // 站立动态验证
        // 动态视图设置
        int rcd = (int) (outMetrics.widthPixels / 2.4);
        // Circular mask centred on the screen with radius width/2.4; on a 1080-pixel-wide screen
        // the radius is 450. It is shown in step 88.
        findViewById(R.id.FAUTO).setBackground(new MaskDrawable(new ColorDrawable(0xb2000000), outMetrics.widthPixels / 2, outMetrics.heightPixels / 2, rcd));

        //坐姿动态验证
        // 动态视图设置
        int rw = (int) (outMetrics.widthPixels * 0.9);
        // Rounded-rectangle mask 90% of the width, centred, half as tall as it is wide; for width
        // 1080, rw=972, rx=54, rh=486, so it spans x 54..1026 and ry-486..ry+486.
        int rx = (int) (outMetrics.widthPixels * 0.1) / 2;
        int ry = outMetrics.heightPixels / 2;
        int rh = rw / 2;
        findViewById(R.id.FAUTH).setBackground(new MaskDrawable(new ColorDrawable(0xb2000000), rx, ry - rh, rx + rw, ry + rh, 20, 20));
        messageView = findViewById(R.id.tv_showMessage);
        initProgressDialog();
        findViewById(R.id.image_close).setOnClickListener(this::onCloseClicked);
        try {
            // System brightness is on a 0 to 255 scale; at 202 or below, only this window is
            // forced to full brightness. A missing setting is rethrown unchecked, which aborts
            // onCreate.
            int screenBrightness = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
            if (screenBrightness <= 202){
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness =  WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL; //设置屏幕最亮
                window.setAttributes(layoutParams);
            }
        } catch (Settings.SettingNotFoundException e) {
            throw new RuntimeException(e);
        }
        // 跟读框
        lrcView = findViewById(R.id.lrcTv);
        // Matches the 8-second countdown, so the subtitle reaches the end as the countdown does.
        duration = 8000;
        handler = new Handler();
        time = 0;
        runnable = new Runnable() {

            @Override
            public void run() {
                // Integer percentage first, then divided by 100.0, so progress moves in 0.01
                // steps; 2000 ms into 8000 gives 25, then 0.25.
                long len = (SystemClock.uptimeMillis() - time) * 100 / duration;
                float rate = (float) (len / 100.0);
                lrcView.setPercent(rate);
                // This re-posts itself every millisecond until the countdown or onDestroy removes
                // it.
                handler.postDelayed(this, 1);
            }
        };
        //解析参数
        readIntentExtras();
    }

    /**
     * Stops and releases any earlier player first, so only one prompt sounds at a time.
     */
    private void playPrompt(String code) {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        try {
            // An unmatched code leaves mp null, so nothing plays and no completion callback
            // follows.
            switch (code) {
                case "1": //左右转头
                    mp = MediaPlayer.create(AuthCameraActivity.this, R.raw.face_zy);
                    break;
                case "2": //左右转脸
                    mp = MediaPlayer.create(AuthCameraActivity.this, R.raw.face_zz);
                    break;
                case "3": //左右摇头
                    mp = MediaPlayer.create(AuthCameraActivity.this, R.raw.face_zyyt);
                    break;
                case "4": //张合嘴
                    mp = MediaPlayer.create(AuthCameraActivity.this, R.raw.face_tt);
                    break;
                case "5": //点头
                    mp = MediaPlayer.create(AuthCameraActivity.this, R.raw.face_dt);
                    break;
                case "99": //人脸居中
                    mp = MediaPlayer.create(AuthCameraActivity.this, R.raw.face_rljz);
                    break;
                case "101": //播放录音
                    // Code "101" plays the voice clip from the URL in the config;
                    // MediaPlayer.create returns null if the clip cannot be prepared.
                    mp = MediaPlayer.create(AuthCameraActivity.this, Uri.parse(voiceUrl));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AuthCameraActivity.this, "打开录音失败", Toast.LENGTH_LONG).show();
            releaseAndFinish();
            return;
        }
        if (mp != null) {
            mp.start();
            // Only the completion of code "101" leads anywhere; other prompts just end.
            mp.setOnCompletionListener(mediaPlayer -> onVoicePlayed(code, mediaPlayer));
        }
    }

    private void onVoicePlayed(String code,MediaPlayer mp) {
        if (code.equals("101")) {
            // Index 0 equal to "1" means the detector started; an empty index 0 keeps the default
            // of true. Index 1 supplies the failure message.
            String[] s = faceDetector.startAutoCheckFace(config, "");
            boolean started = true;
            String msg = "";
            if (!TextUtils.isEmpty(s[0])) {
                started = s[0].equals("1");
            }
            if (!TextUtils.isEmpty(s[1])) {
                msg = s[1];
            }
            if (started) {
                //活体检测成功
                //有人脸了重置计时方便后面做时长检测
                oldFaceTime = System.currentTimeMillis();
                findViewById(R.id.ll_djs).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_showMessage).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_showMessage).setVisibility(View.GONE);
                //设置为可更新人脸检测
                recording = true;
                // When this already runs on the UI thread, runOnUiThread runs the action at once,
                // so recorder shows the outcome by the next line.
                runOnUiThread(this::startVideoRecording);
                if (recorder == null) {
                    // A null recorder means videoRecordingFailed has already sent a failure
                    // result.
                    return;//录像未能开始，已返回失败
                }
                //开始录音
                runOnUiThread(AuthCameraActivity.this::prepareAudioFile);
                // An empty path means the audio recorder did not start.
                if (TextUtils.isEmpty(audioPath)) {
                    Toast.makeText(AuthCameraActivity.this, "打开录音失败", Toast.LENGTH_LONG).show();
                    releaseAndFinish();
                }else{
                    lrcView.setVisibility(View.VISIBLE);
                    //倒计时
                    time = SystemClock.uptimeMillis();
                    handler.postDelayed(runnable, 1);
                    Message msg2=countdownHandler.obtainMessage(1);
                    // The first tick comes after one second; with countdown at 8, the label shows
                    // 7 down to 1, and the eighth tick ends the check.
                    countdownHandler.sendMessageDelayed(msg2,1000);
                }
            } else {
                // The detector did not start: the countdown is cancelled, and the detector's
                // message is returned as a failure.
                countdownHandler.removeMessages(1);
                sendFailure(msg);
            }
        }
    }

    /**
     * Draws origin into a new bitmap of the requested size, with the same config, through a scale
     * matrix and bitmap filtering. recognizeFrame passes the same size, so the scale is 1.0 and
     * the result is a redrawn copy.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        Bitmap newBM = Bitmap.createBitmap(newWidth, newHeight, origin.getConfig());
        Canvas canvas = new Canvas(newBM);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / origin.getWidth();
        float scaleHeight = ((float) newHeight) / origin.getHeight();
        matrix.setScale(scaleWidth, scaleHeight);
        canvas.drawBitmap(origin, matrix, paint);
        return newBM;
    }

    private void sendFailure(String msg){
        AuthTransBean result = new AuthTransBean();
        result.setAuthSuccess(false);
        result.setReturnInfo(msg);
        sendResult(result);
    }

    /**
     * Returns the result in three forms: result_type 1, a JSON string and the parcelable bean.
     * setResult comes before the finish so the caller receives it.
     */
    private void sendResult(AuthTransBean data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", 1);
        bundle.putString("result_string", JSON.toJSONString(data));
        bundle.putParcelable("AuthTransBean", data);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        scheduleFinish();
    }
    /**
     * Callers include the worker thread in recognizeBitmap, so the release and finish are posted
     * to the UI thread.
     */
    private void scheduleFinish() {
        runOnUiThread(this::releaseAndFinish);
    }
    /**
     * Created on the main thread during construction, so its no-argument constructor binds it to
     * the main looper. Message what 1 is one countdown tick.
     */
    public final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                countdown--;
                if (countdown > 0) {
                    timeView.setText("" + countdown);
                    Message msg1 = countdownHandler.obtainMessage(1);
                    countdownHandler.sendMessageDelayed(msg1, 1000);
                } else {
                    // Teardown order: stop the video, cancel ticks, stop frame conversion, stop
                    // the subtitle, restore the views, stop audio and the detector, then return
                    // success with both file paths.
                    runOnUiThread(AuthCameraActivity.this::stopRecording);
                    countdownHandler.removeMessages(1);
                    recording = false;
                    handler.removeCallbacks(runnable);
                    findViewById(R.id.ll_djs).setVisibility(View.GONE);
                    findViewById(R.id.rl_showMessage).setVisibility(View.GONE);
                    findViewById(R.id.tv_showMessage).setVisibility(View.VISIBLE);
                    runOnUiThread(AudioRecordUtil::stopRecord);
                    faceDetector.stopAutoCheckFace();
                    //返回结果
                    AuthTransBean data = new AuthTransBean();
                    data.setAuthSuccess(true);
                    data.setAudioAwvPath(audioPath);
                    data.setVideoMp4Path(videoPath);
                    sendResult(data);
                }
            }

            super.handleMessage(msg);
        }
    };

    //倒计时8秒
    public int countdown = 8;

    /**
     * The null check lets both the countdown end and onDestroy call this; it also stops the ticker
     * that reinstalls the frame callback.
     */
    private void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            recordHandler.removeCallbacks(recordTicker);
        }
    }

    public boolean recording;

    /**
     * The camera is unlocked so MediaRecorder can use it; sources are set before the output
     * format, and the format before the encoders, as MediaRecorder requires. The output is
     * 640x480, rotated by 270 degrees, and named after faceId.
     */
    public final void startVideoRecording() {
        videoPath = FileUtil.getFilePath(AuthCameraActivity.this,faceId + ".mp4");
        File resultFile = new File(videoPath);
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.reset();
        recorder.setCamera(camera);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoSize(640,480);
        recorder.setOrientationHint(270);
        recorder.setPreviewDisplay(surfaceHolder.getSurface());

        // The File overload of setOutputFile exists from API 26; older releases take the path
        // string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            recorder.setOutputFile(resultFile);//传入路径path
        } else {
            recorder.setOutputFile(videoPath);
        }
        try {
            recorder.prepare();
            recorder.start();
            // This runs only when prepare and start succeed. On any exception the recorder is
            // released, the camera locked again and the check ends in failure.
            camera.lock();
            // Hands the frame buffer back and installs the per-frame callback, then the ticker
            // keeps reinstalling it every second while recording.
            camera.addCallbackBuffer(frameBuffer);
            installFrameCallback();
            recordHandler.post(recordTicker);
            camera.startPreview();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            videoRecordingFailed();
        } catch (IOException e) {
            e.printStackTrace();
            videoRecordingFailed();
        } catch (RuntimeException e) {
            e.printStackTrace();
            videoRecordingFailed();
        }
    }

    /**
     * Nulls recorder so onVoicePlayed's check sees the failure, and relocks the camera before
     * reporting.
     */
    private void videoRecordingFailed() {
        recorder.release();
        recorder = null;
        camera.lock();
        sendFailure("打开录像失败");
    }

    public final Handler recordHandler = new Handler();
    /**
     * Repeats every 1000 ms from the start of recording until stopRecording removes it.
     */
    public Runnable recordTicker = new Runnable() {
        @Override
        public void run() {
            installFrameCallback();
            recordHandler.postDelayed(this, 1000);
        }
    };

    private void startPreview(SurfaceHolder holder) {
        try {
            // An IOException is rethrown unchecked; the display orientation comes from
            // getDisplayRotation.
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(getDisplayRotation());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (camera != null) {
            try {
                // Reads the parameters and writes them back unchanged; a failure is only logged.
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(parameters);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The camera was opened on the main thread, so frames arrive on the main looper and
        // recognizeFrame may update views directly. The buffer is queued again before each frame
        // is processed.
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                if (!isChecked) {
                    if (camera != null) {
                        camera.addCallbackBuffer(frameBuffer);
                    }
                    recognizeFrame(data);
                }
            }
        });
        camera.startPreview();
    }

    /**
     * A spinner that cannot be cancelled by back or outside touch; onDestroy dismisses it if it is
     * showing.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条样式
        //实现对话框行为和样式
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIcon(R.mipmap.ic_launcher);//提示图标
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("语音识别中，请稍候...");//提示信息
    }

    /**
     * Maps display rotation to camera display orientation: 0 gives 90, 180 gives 270, 270 gives
     * 180, and 90 falls through to 0.
     */
    private int getDisplayRotation() {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 90;
            case Surface.ROTATION_180:
                return 270;
            case Surface.ROTATION_270:
                return 180;
        }
        return 0;
    }

    /**
     * The null check lets this run more than once; the detector's stopDetection runs every time.
     */
    private void releaseAndFinish() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        faceDetector.stopDetection();
        finish();
    }

    /**
     * Sets no result, so unless one was set earlier, the caller receives RESULT_CANCELED.
     */
    private void onCloseClicked(View v) {
        scheduleFinish();
    }
    private void updateFpsText() {
        TextView tv_fps = findViewById(R.id.tv_showFPS);
        // When called from recognizeFrame on the UI thread, this runs before frameCount is reset,
        // so it shows the count for the past second.
        tv_fps.setText(frameCount + "帧数/s");

    }

    private void prepareAudioFile() {
        // The returned path is null or empty when recording fails, which onVoicePlayed checks.
        audioPath = AudioRecordUtil.startRecord(AuthCameraActivity.this, faceId);
    }

    // 先找宽高互换后完全相同的尺寸，否则取宽高比最接近的
    public Camera.Size chooseOptimalSize(int w, int h, List<Camera.Size> supportedSizes) {
        // For a 1080x2340 portrait screen, this first looks for a 2340x1080 size. Otherwise the
        // target ratio is about 2.17, and a 1920x1080 size differs by about 0.39. An empty list
        // returns null.
        for (Camera.Size size : supportedSizes) {
            if(size.width == h && size.height == w){
                return size;
            }
        }
        float targetRatio = (float) h / w;
        Camera.Size optimalSize = null;
        float minDiff = Float.MAX_VALUE;
        for (Camera.Size size : supportedSizes) {
            float diff = Math.abs(targetRatio - (float) size.width / size.height);
            if (diff < minDiff) {
                optimalSize = size;
                minDiff = diff;
            }
        }
        return optimalSize;
    }

    private void readIntentExtras() {
        // faceId names the video and audio files; without the extra, the current time in
        // milliseconds is used.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("FaceId"))){
            faceId = getIntent().getStringExtra("FaceId");
        }else{
            faceId = "" + System.currentTimeMillis();
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("REQUEST_URL"))){
            requestUrl = getIntent().getStringExtra("REQUEST_URL");
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("Config"))){
            config = getIntent().getStringExtra("Config");//获取配置
        }
        // parseBoolean yields true only for "true", ignoring case, so any other value selects
        // continuous mode.
        if (Boolean.parseBoolean((String) JsonReader.getJsonValue(config, "IsFaceWill", ""))) {
            String faceWillJson = getIntent().getStringExtra("FaceWillConfig");
            faceWillConfig = JSON.parseObject(faceWillJson, FaceWillConfigBean.class);
            if (!TextUtils.isEmpty(faceWillConfig.getTip())) {
                TextView txt_Tip = findViewById(R.id.tv_Tip);
                txt_Tip.setText(faceWillConfig.getTip());
            }
            if (!TextUtils.isEmpty(faceWillConfig.getVoiceTxt())) {
                TextView txt_VoiceTxt = findViewById(R.id.tv_VoiceTxt);
                txt_VoiceTxt.setText(faceWillConfig.getVoiceTxt() + "，" + faceWillConfig.getReadHint());
            }
            lrcView.setLrc(faceWillConfig.getTip());
            faceWillOrder = faceWillConfig.getFaceWillOrder();
            // nowAuthType picks which entry of faceWillOrder this activity runs.
            authStep = getIntent().getIntExtra("nowAuthType", 0);
            //检测是哪个检测
            if (!TextUtils.isEmpty(faceWillConfig.getVoiceUrl())) {
                voiceUrl = faceWillConfig.getVoiceUrl();
                // Step 88 takes effect only when a voice URL is present; it shows the circular
                // mask and plays the voice clip, which starts recording when it completes.
                if (faceWillOrder[authStep] == 88) {
                    //Txt模式
                    findViewById(R.id.FAUTO).setVisibility(View.VISIBLE);
                    findViewById(R.id.FAUTH).setVisibility(View.GONE);
                    playPrompt("101");
                    findViewById(R.id.rl_showMessage).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_showMessage).setVisibility(View.GONE);
                }
            }
            // Step 99 shows the rectangular mask and starts the detector's flow; if it fails to
            // start, the activity closes without a result.
            if (faceWillOrder[authStep] == 99) {
                //Image模式
                findViewById(R.id.FAUTO).setVisibility(View.GONE);
                findViewById(R.id.FAUTH).setVisibility(View.VISIBLE);
                boolean started = faceDetector.startLiveDetectionFlows(config, "");
                if(!started){
                    Toast.makeText(AuthCameraActivity.this, "打开人脸失败", Toast.LENGTH_SHORT).show();
                    releaseAndFinish();
                }
            }
        } else {
            //初始化
            isCon = true;
            findViewById(R.id.FAUTO).setVisibility(View.GONE);
            findViewById(R.id.FAUTH).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // Camera 1 is opened, and its callbacks go to this thread's looper.
        int defaultCameraId = 1; // 1为前置 0 后置
        camera = Camera.open(defaultCameraId); // 打开摄像头
        // 设置预览大小
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth(); //获取屏幕宽度
        int height = wm.getDefaultDisplay().getHeight(); //获取屏幕高度
        // Sized from the whole screen here; surfaceChanged sizes it again from the surface
        // dimensions.
        Camera.Size size = chooseOptimalSize(width, height, camera.getParameters().getSupportedPreviewSizes());
        Camera.Parameters params = camera.getParameters(); //获取相机参数
        params.setPreviewSize(size.width, size.height); //设置预览大小
        // NV21 is the format that frameBuffer's size, yuvToJpeg and the detector assume.
        params.setPreviewFormat(ImageFormat.NV21);
        params.setRecordingHint(true);
        camera.setParameters(params); //将相机参数添加到config
        // NV21 holds a full-size Y plane plus an interleaved VU plane at quarter size, so one
        // frame is width*height*3/2 bytes; a 640x480 preview needs 460800 bytes.
        frameBuffer = new byte[size.width * size.height * 3 / 2];
        camera.addCallbackBuffer(frameBuffer);
        previewWidth = size.width;
        previewHeight = size.height;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
        // NV21 set in surfaceCreated stays in the parameters; a new buffer matching the new size
        // is queued before the preview starts.
        Camera.Size size = chooseOptimalSize(width, height, camera.getParameters().getSupportedPreviewSizes());
        Camera.Parameters params = camera.getParameters(); //获取相机参数
        params.setPreviewSize(size.width, size.height); //设置预览大小
        params.setRecordingHint(true);
        camera.setParameters(params); //将相机参数添加到config
        frameBuffer = new byte[size.width * size.height * 3 / 2];
        camera.addCallbackBuffer(frameBuffer);
        previewWidth = size.width;
        previewHeight = size.height;
        startPreview(holder); //开始预览

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera when the surface goes away, so a recreated surface opens it again in
        // surfaceCreated.
        if (camera != null) {//if there is camera
            camera.stopPreview(); //stop preview
            camera.setPreviewCallback(null); //don't preview
            camera.release(); // release the camera
            camera = null; // set camera to null
            surfaceHolder = null;
        }

    }

    /**
     * Replaces the preview callback with one that also queues itself as a one-shot callback; the
     * recording ticker calls this every second.
     */
    private void installFrameCallback() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    if (!isChecked) {
                        if (camera != null) {
                            camera.addCallbackBuffer(frameBuffer);
                            camera.setOneShotPreviewCallback(this);
                        }
                        recognizeFrame(data);
                    }
                }
            });

        }
    }

    private void recognizeFrame(final byte[] data) {
        try {
            // Continuous mode counts frames and refreshes the FPS label once at least 1000 ms have
            // passed.
            if (isCon) {
                long nowtime = System.currentTimeMillis();
                frameCount += 1;
                // 1000ms = 1s
                if (nowtime - lastFpsTime >= 1000) {
                    lastFpsTime = System.currentTimeMillis();
                    // 触发在主线程执行
                    runOnUiThread(AuthCameraActivity.this::updateFpsText);
                    frameCount = 0;
                }
                detectResult = faceDetector.processLiveDetectionFlow(data, previewWidth, previewHeight, 1);
            } else {
                // Step 88 only converts frames while recording, NV21 to JPEG to Bitmap, and leaves
                // the face check to a worker thread.
                switch (faceWillOrder[authStep]){
                    case 88:
                        //测录音口播
                        if (recording) {
                            byte[] bytes = yuvToJpeg(data, previewWidth, previewHeight);
                            Bitmap original = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            Bitmap scaled = scaleBitmap(original, previewWidth, previewHeight);
                            recognizeAsync(scaled);
                        }
                        break;
                    case 99:
                        //人脸居中
                        detectResult = faceDetector.processLiveDetectionFlow(data, previewWidth, previewHeight, 1);
                        break;
                }
            }
            // detectResult is the detector's last result; in mode 88 it is never refreshed, so an
            // earlier result would be handled again on every frame.
            if (detectResult != null) {
                String value = "";
                String msg = "";
                String code = "";
                // Indices 0 to 3 are read, so the array needs at least four entries; fewer throw,
                // and the catch below closes the activity.
                for (String s : detectResult) {
                    if (!TextUtils.isEmpty(detectResult[0])) {
                        code = detectResult[0];
                    }
                    if (!TextUtils.isEmpty(detectResult[1])) {
                        value = detectResult[1];
                    }
                    if (!TextUtils.isEmpty(detectResult[2])) {
                        msg = detectResult[2];
                    }
                    if (!TextUtils.isEmpty(detectResult[3])) {
                        String img = detectResult[3];
                    }
                }
                // For a result {"", "hint", "99", ""}, the centring prompt plays once, and "hint"
                // is shown on later frames as well.
                if (!TextUtils.isEmpty(msg) && !lastPromptCode.equals(msg)) {
                    lastPromptCode = msg;
                    playPrompt(msg);
                }
                if (!TextUtils.isEmpty(value)) {
                    messageView.setText(value);
                }
                if (!TextUtils.isEmpty(code)) {
                    // Code "0" returns failure with the value as the message. Code "2" stops frame
                    // handling, stops the detector and returns success without file paths.
                    if (code.equals("0")) {
                        sendFailure(value);
                    }
                    if (code.equals("2")) {
                        isChecked = true;
                        faceDetector.stopDetection();
                        AuthTransBean result = new AuthTransBean();
                        result.setAuthSuccess(true);
                        sendResult(result);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AuthCameraActivity.this, "认证异常，请重新认证", Toast.LENGTH_LONG).show();
            releaseAndFinish();
        }
    }

    private void recognizeAsync(Bitmap frameBitmap) {
        // One recognition at a time; frames that arrive while one runs are skipped.
        if (recognizing.compareAndSet(false, true)) {
            new Thread(() -> {
                recognizeBitmap(frameBitmap);
                recognizing.set(false);
            }).start();
        }
    }

    /**
     * Stays true while a worker runs, so compareAndSet lets only one start.
     */
    private final AtomicBoolean recognizing = new AtomicBoolean();

    /**
     * This runs on a worker thread for a recorded frame, one frame at a time, so oldFace,
     * oldFaceTime and faceDetected are handed from one worker to the next.
     */
    public final void recognizeBitmap(Bitmap faceBitmap) {
        String[] s;
        bgColor = "#FFFFFF";
        // Reads index 0 as the face flag, 1 as the message, 3 as the code (default "1") and 4 as
        // an image, so the array needs five entries.
        s = faceDetector.checkAutoHasFace(faceBitmap, 1, bgColor, false);
        String code = "1";
        if (!TextUtils.isEmpty(s[0])) {
            faceDetected = s[0].equals("1");
        }
        String msg = "";
        if (!TextUtils.isEmpty(s[1])) {
            msg = s[1];
        }
        if (!TextUtils.isEmpty(s[3])) {
            code = s[3];
        }
        if (!TextUtils.isEmpty(s[4])) {
            String img = s[4];
        }
        boolean hasFace = faceDetected;
        // Only a change of state counts: when the face reappears, the timer restarts.
        if (hasFace != oldFace) {
            oldFace = hasFace;
            if (hasFace) {
                //有人脸重置计时
                oldFaceTime = System.currentTimeMillis();
            }
        }
        // If the face is lost at time t and still missing at t+1900 ms, the check fails; while the
        // face stays present, the timer restarts every 1.9 s.
        if (System.currentTimeMillis() - oldFaceTime >= 1900) {
            if (!oldFace) {
                //停止倒计时
                countdownHandler.removeMessages(1);
                runOnUiThread(AudioRecordUtil::stopRecord);
                sendFailure(msg);
            } else {
                //重置超时
                oldFaceTime = System.currentTimeMillis();
            }
        } else if (code.equals("0")) {
            //直接失败
            countdownHandler.removeMessages(1);
            runOnUiThread(AudioRecordUtil::stopRecord);
            sendFailure(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cascade file must already exist in the app's external files directory; the detector
        // is initialised again on every resume.
        File file = new File(getExternalFilesDir(null), "lbpcascade_frontalface.xml");
        String path = file.getAbsolutePath();
        faceDetector.initDetector(path);
    }

    public byte[] yuvToJpeg(byte[] data, int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The data must be a full NV21 frame of w*h*3/2 bytes; the whole frame is encoded at
        // quality 100.
        YuvImage yuv = new YuvImage(data, ImageFormat.NV21, w, h, null);//NV21
        Rect rect = new Rect(0, 0, w, h);
        yuv.compressToJpeg(rect, 100, out);
        return out.toByteArray();
    }

    @Override
    public void onDestroy() {
        // 停止播放，并且不启动了
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cancels pending countdown ticks and the subtitle runnable, so neither runs after
        // destruction; the camera is released by surfaceDestroyed or releaseAndFinish.
        countdownHandler.removeMessages(1);
        handler.removeCallbacks(runnable);
        runOnUiThread(AudioRecordUtil::stopRecord);
        stopRecording();
        super.onDestroy();
    }
}
