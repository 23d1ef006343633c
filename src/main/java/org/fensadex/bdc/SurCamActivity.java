/*
 * Runs an identity check that pairs a spoken passage recorded with the microphone against a face
 * liveness check on the camera preview, in the step order from the launching intent's config, or a
 * face-only check when voice is off. Preview frames pass from the camera callback through
 * yuvToJpeg and scaleBitmap into analyzeFrame. analyzeFrame hands them to the OpenCVJNI detector
 * and acts on the returned string arrays with voice prompts, hints, failure or submission. The
 * voice step is driven by playPrompt's completion, a one-second countdown Handler and a
 * lyric-progress Runnable. At its end the recording is converted, zipped, encoded and posted with
 * a prepared photo. Server replies either move orderIndex from 0 to 1 for the second step or end
 * the activity through finishWithResult, while authSubmitted, captureEnabled and orderIndex are
 * shared by the preview callback, the UI thread and worker threads.
 */
package org.fensadex.bdc;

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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import envcheck.EnvCollector;

import app.json.JsonReader;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.fensadex.bdc.auths.LRCTextView;
import org.fensadex.bdc.bean.FaceWillConfigBean;
import org.fensadex.bdc.bean.PrepareBean;

import util.FileUtils;
import util.FormatUtils;
import util.ZipUtils;
import utils.AudioRecordUtil;
import utils.FileUtil;
import utils.MaskDrawable;

/**
 * 录制与刷脸识别
 */

public class SurCamActivity extends AppCompatActivity implements SurfaceHolder.Callback{

    /**
     * Holds at most one prompt player; playPrompt and onDestroy stop and release it before
     * replacing or dropping it.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * previewWidth and previewHeight hold the chosen preview size; analyzeFrame uses them to read
     * NV21 frames and as the bitmap size passed to the detector.
     */
    int previewWidth;
    int previewHeight;
    /**
     * A single reused NV21 frame buffer of width*height*3/2 bytes (a full-size luma plane plus
     * interleaved chroma at quarter size), e.g. 640x480 gives 460800 bytes; it is queued again
     * after every frame.
     */
    private byte[] previewBuffer;
    private OpenCVJNI openCv;
    private ProgressDialog progressDialog;

    /**
     * Step codes read at orderIndex, with 88 meaning voice recording and 99 face detection per the
     * config comment; only indices 0 and 1 are read, and it stays null in face-only mode.
     */
    private  int faceWillOrder[];
    /**
     * Kept across frames: during the voice step nothing reassigns it, so it is set to null after
     * the face step to stop a stale state "2" from being acted on again.
     */
    private String[] detectResult=null;//人脸检测结果
    /**
     * The last voice prompt code played, compared per frame so repeated guidance is not restarted;
     * "-1" lets the first code play.
     */
    private String lastState="-1";
    /**
     * 0 while the first configured step runs; set to 1 only after the server accepts that step.
     */
    private int orderIndex=0;//顺序位置，默认0
    private boolean faceOnlyMode=false;//仅刷脸模式=true
    /**
     * While true, preview frames are not analyzed; set when a face result is submitted or the
     * second voice step succeeds.
     */
    private boolean authSubmitted=false;

    /**
     * Last face-presence answer from the worker thread; keeps its old value when the checker
     * returns an empty code.
     */
    private boolean faceDetected;
    /**
     * True only from the start of recording until the countdown reaches zero; frames in the voice
     * step are checked only while it is set.
     */
    private boolean captureEnabled;
    private TextView messageView;
    /**
     * faceId also names the .wav and .zip files, and its first 20 characters at most serve as the
     * key for zipping and photo encryption.
     */
    private String faceId,requestUrl,colorHex,voiceUrl;
    private FaceWillConfigBean faceWillConfig;
    /**
     * Raw JSON from the intent, read for IsFaceWill and passed unchanged to the detector's start
     * calls.
     */
    private String config;//配置参数

    public LRCTextView lrcView;
    /**
     * timerHandler reposts runnableTimer every millisecond to move the lyric highlight until the
     * countdown ends or the activity is destroyed.
     */
    private Handler timerHandler;
    private Runnable runnableTimer;
    /**
     * Time span over which the lyric progress goes from 0 to 1; 8000 ms matches the 8-second
     * countdown.
     */
    private int durationMillis;
    private long startTime;

    /**
     * Set by AudioRecordUtil.startRecord; an empty value means recording did not start and the
     * activity closes.
     */
    public String recordFilePath;

    /**
     * lastFaceTime and lastFaceDetected give analyzeBitmap the time of the last presence change or
     * refresh; starting as true means a face absent from the start is reported 1900 ms after
     * recording begins.
     */
    private long    lastFaceTime=0;
    private boolean lastFaceDetected=true;

    /**
     * Seconds left in the recording; decremented once per message 1 and not reset, so the voice
     * step runs once per activity.
     */
    private int countdown=8;
    private TextView timeView;
    /**
     * Created on the main thread, so messages run there. The first message 1 comes one second
     * after recording starts. Each message decrements countdown: 8 becomes 7 and another message
     * is posted a second later. On the eighth message the count hits 0, about 8 seconds in, and
     * the recording is ended.
     */
    private final Handler countdownHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                countdown--;
                if(countdown>0){
                    timeView.setText(countdown+"");
                    Message msg1 = countdownHandler.obtainMessage(1);
                    countdownHandler.sendMessageDelayed(msg1,1000);
                }else{
                    countdownHandler.removeMessages(1);//去除Handler消息队列
                    // Stops analyzeFrame from starting further face-presence checks once recording
                    // is over.
                    captureEnabled=false;
                    progressDialog.setMessage("语音识别中，请稍候...");
                    runOnUiThread(() -> progressDialog.show());

                    timerHandler.removeCallbacks(runnableTimer);
                    findViewById(R.id.ll_djs).setVisibility(View.GONE);
                    findViewById(R.id.rl_showMessage).setVisibility(View.GONE);
                    findViewById(R.id.tv_showMessage).setVisibility(View.VISIBLE);
                    // AudioRecordUtil.stopRecord runs before processRecording reads recordFilePath
                    // 10 seconds later, while the progress dialog stays up.
                    runOnUiThread(() -> AudioRecordUtil.stopRecord());

                    //处理录音数据
                    new Handler().postDelayed(() -> {
                        processRecording();
                    },
                            10000);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the .wav and .zip paths from faceId and converts the recording into the .wav. The
     * boolean returned by FormatUtils.convert is passed on 3 seconds later and decides whether
     * onRecordingDone proceeds or fails.
     */
    private void processRecording() {
        String rawFile = FileUtil.getFilePath(SurCamActivity.this, faceId+".wav");//录制的原始音频
        String zipFile = FileUtil.getFilePath(SurCamActivity.this, faceId+".zip");//压缩处理的zip

        boolean isConvert;
        FormatUtils formatUtils = new FormatUtils();
        isConvert = formatUtils.convert(recordFilePath, rawFile, true);

        //下一步执行刷脸操作
        new Handler().postDelayed(() -> {
            // Any false conversion result ends in the "录音失败，请重新录制！" failure without zipping.
            onRecordingDone(isConvert, rawFile, zipFile);
        },
                3000);
    }

    /**
     * Zips the .wav keyed by the first 20 characters of faceId at most, e.g. a 13-digit
     * millisecond id is used whole. Math.min keeps substring in range for short ids. The zip is
     * encoded with FileUtils.encodeFile, checking is stopped, and the voice result is posted with
     * the prepared photo. An empty zip path or a failed prepare ends the activity with a failure.
     */
    private void onRecordingDone(boolean isConvert, String rawFile, String zipFile) {
        if(isConvert){
            String zipPath = ZipUtils.zip(rawFile, zipFile,false, faceId.substring(0, Math.min(20, faceId.length())));
            if(!TextUtils.isEmpty(zipPath)){
                //传压缩过后的数据
                String data= FileUtils.encodeFile(new File(zipPath));//加密压缩后送服务器

                // Stops the automatic checking started in onPromptCompleted before
                // buildPrepareBean collects the final status and photo.
                openCv.stopAutoCheckFace();//关闭自动检测

                PrepareBean prepareBean=buildPrepareBean();//一些准备工作
                // On failure buildPrepareBean has already sent its error message to the server, so
                // only the local result is returned here.
                if (prepareBean.isAuthSuccess()){
                    requestVoiceAuth(data,prepareBean.getPhotoBase64(),rawFile,zipPath);
                } else {
                    finishWithFailure(prepareBean.getErrorMsg());
                }

            }else{
                runOnUiThread(() -> progressDialog.dismiss());
                finishWithFailure("录音失败，请重新录音！");
            }
        }else{
            runOnUiThread(() -> progressDialog.dismiss());
            finishWithFailure("录音失败，请重新录制！");
        }
    }

    /**
     * Sets up the full-screen window, both overlay masks, the progress dialog, brightness and
     * lyric timer, then reads the intent; the camera is opened later by the surface callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        //Full Screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_surcam);
        surfaceView= findViewById(R.id.surfaceView);
        timeView= findViewById(R.id.tv_time);

        // Registering this activity means surfaceCreated opens the camera and surfaceChanged
        // starts the preview once the surface exists.
        surfaceView.getHolder().addCallback(this);//Surface初始化完毕
        openCv=new OpenCVJNI();

        WindowManager  mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        //FAUTO
        int radius= (int) (dm.widthPixels/2.4);
        View circleFrame= findViewById(R.id.FAUTO);
        ColorDrawable colorDrawable = new ColorDrawable(0xB2000000);//布局颜色
        // The circle mask for the voice step is centered on the screen with radius
        // widthPixels/2.4, e.g. 1080 px wide gives 450 px.
        MaskDrawable ovalShape = new MaskDrawable( colorDrawable, dm.widthPixels / 2, dm.heightPixels / 2, radius);//初始位置及半径
        circleFrame.setBackground(ovalShape);

        //FAUTH
        int widthRect= (int) (dm.widthPixels*0.9);
        // The square for the face step is 90% of the screen width and centered. For example,
        // 1080x2340 gives side 972, left 54, top 684, right 1026 and bottom 1656.
        int marginLeft= (int) (dm.widthPixels*0.1)/2;
        int left = marginLeft;//整个画面的距离
        int top = dm.heightPixels / 2 - widthRect / 2;//整个画面的距离
        int right = widthRect + marginLeft;//整个画面
        int bottom = dm.heightPixels / 2 + widthRect / 2;//整个画面
        View rectFrame= findViewById(R.id.FAUTH);
        ColorDrawable colorDrawable0 = new ColorDrawable(0xB2000000);//布局颜色
        MaskDrawable ovalShape0 = new MaskDrawable( colorDrawable0, left, top, right, bottom,20,20);//初始位置及高度
        rectFrame.setBackground(ovalShape0);
        //提示文字
        messageView= findViewById(R.id.tv_showMessage);

        initProgressDialog();
        findViewById(R.id.image_close).setOnClickListener(this::onCloseClicked);
        //Screen Brightness
        try {
            // System brightness is on a 0–255 scale; at 180 or less only this window is raised to
            // 0.8. A missing setting is rethrown unchecked, which ends onCreate.
            if (Settings.System.getInt(this.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS) <= 180) {
                Window window = getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = 0.8f;
                window.setAttributes(layoutParams);
            }
        }catch (Settings.SettingNotFoundException e) {
            throw new RuntimeException(e);
        }

        lrcView = this.findViewById(R.id.lrcTv);
        // Read by runnableTimer as the denominator of the lyric progress.
        durationMillis=8000;
        timerHandler = new Handler();
        startTime = 0;
        runnableTimer = new Runnable() {
            @Override
            public void run() {
                //更新歌词进度
                long elapsedTime = (SystemClock.uptimeMillis() - startTime)*100;
                // elapsedTime is milliseconds times 100, and the long division gives whole percent
                // before /100.0 turns it into a fraction. For example, 4000 ms gives 400000/8000 =
                // 50, so 0.5. The value keeps rising past 1.0 until the runnable is removed.
                float lrc = (float) (elapsedTime / durationMillis /100.0);
                lrcView.setPercent(lrc);
                timerHandler.postDelayed(this, 1);
            }
        };


        // Must run after lrcView is found and openCv is created, because it sets the lyric and may
        // start detection at once.
        readIntentExtras();
    }

    /**
     * Picks the mode from IsFaceWill in the config. Boolean.parseBoolean enables voice only for
     * "true" in any case, and a missing or different value gives face-only mode. In voice mode the
     * first step code decides the start: 88 shows the circle and plays the voice URL prompt, and
     * 99 shows the square and starts live detection.
     */
    private void readIntentExtras() {
        //唯一标识，
        if(!TextUtils.isEmpty( getIntent().getStringExtra("FaceId"))){
            faceId = getIntent().getStringExtra("FaceId");
        }else{
            // Without a FaceId extra, the current time in milliseconds becomes the id, which also
            // names the audio files.
            faceId=""+System.currentTimeMillis();
        }
        //Request服务器地址
        if(!TextUtils.isEmpty( getIntent().getStringExtra("REQUEST_URL"))){
            requestUrl = getIntent().getStringExtra("REQUEST_URL");
        }
        //配置参数
        if(!TextUtils.isEmpty( getIntent().getStringExtra("Config"))){
            config = getIntent().getStringExtra("Config");
        }
        //是否支持录制语音，此项依据此数判断
        String isFaceWill= (String) JsonReader.getJsonValue(config,"IsFaceWill","");
        // JsonReader returns the "" default when IsFaceWill is missing, and that parses as false.
        if (Boolean.parseBoolean(isFaceWill)) {
            //录制语音参数
            String faceWillConfigJson = getIntent().getStringExtra("FaceWillConfig");
            // faceWillConfig is only set in voice mode; face-only code paths never read it.
            this.faceWillConfig= JSON.parseObject(faceWillConfigJson,FaceWillConfigBean.class);

            if (!TextUtils.isEmpty(faceWillConfig.getTip())){
                ((TextView)findViewById(R.id.tv_Tip)).setText(faceWillConfig.getTip());
            }
            if (!TextUtils.isEmpty(faceWillConfig.getVoiceTxt())){
                ((TextView)findViewById(R.id.tv_VoiceTxt)).setText(faceWillConfig.getVoiceTxt()+"，"+faceWillConfig.getReadHint());
            }

            //歌词
            lrcView.setLrc(faceWillConfig.getTip());
            //录制或识别顺序，88:录音 99:刷脸
            faceWillOrder=faceWillConfig.getFaceWillOrder();

            //有语音地址时可录制语音
            if (!TextUtils.isEmpty(faceWillConfig.getVoiceUrl())){
                // voiceUrl is what playPrompt("101") plays.
                voiceUrl=faceWillConfig.getVoiceUrl();

                //<editor-fold desc="录制语音操作">
                if (faceWillOrder[orderIndex]==88){
                    //语音识别
                    findViewById(R.id.FAUTO).setVisibility(View.VISIBLE);
                    findViewById(R.id.FAUTH).setVisibility(View.GONE);
                    // Recording does not start here: it starts in onPromptCompleted when this
                    // prompt finishes playing.
                    playPrompt("101");//播放语音提示
                    findViewById(R.id.rl_showMessage).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_showMessage).setVisibility(View.GONE);
                }
                //</editor-fold>
            }
            //依据顺序先执行
            if (faceWillOrder[orderIndex]==99){
                //刷脸识别
                findViewById(R.id.FAUTO).setVisibility(View.GONE);
                // When face comes first, the detector is started now, and frames reach
                // processLiveDetectionFlow2 through analyzeFrame.
                findViewById(R.id.FAUTH).setVisibility(View.VISIBLE);

                //人脸检测，直接开启自动识别方法
                if( !openCv.startLiveDetectionFlows(config,"")){
                    // A failed start shows a toast and closes without setting a result.
                    Toast.makeText(SurCamActivity.this,"打开人脸失败", Toast.LENGTH_SHORT).show();
                    finishActivityAsync();
                }

            }
        } else {
            //直接刷脸，不录制语音
            faceOnlyMode =true;//无语音

            //刷脸识别
            findViewById(R.id.FAUTO).setVisibility(View.GONE);
            // In face-only mode no detector start call is made here; analyzeFrame still sends
            // every frame to processLiveDetectionFlow2.
            findViewById(R.id.FAUTH).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提示语
     *
     * @param file
     */
    private void playPrompt(String file) {
        // Releases any previous player first, so only one prompt sounds at a time.
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        // "101" plays the configured voice URL and the digit codes play bundled clips; any other
        // code leaves mediaPlayer null, so nothing plays.
        switch (file) {
            case "101":
                mediaPlayer = MediaPlayer.create(this, Uri.parse(voiceUrl));
                break;
            case "99":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_rljz);//人脸加载中，请稍候！
                break;
            case "1":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_zy);//人脸过于偏右，请对准镜头
                break;
            case "2":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_zz);//人脸过于偏左，请对准镜头
                break;
            case "3":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_zyyt);//人脸左右移动过快，请放慢速度
                break;
            case "4":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_tt);//人脸过于偏上，请对准镜头
                break;
            case "5":
                mediaPlayer = MediaPlayer.create(this, R.raw.face_dt);//人脸过于偏下，请对准镜头
                break;
        }

        // MediaPlayer.create returns null when the source cannot be prepared, so playback and the
        // completion hook are skipped in that case.
        if(mediaPlayer!=null){
            mediaPlayer.start();
            // The completion hook only acts for "101"; guidance clips end without further effect.
            mediaPlayer.setOnCompletionListener(mediaPlayer -> onPromptCompleted(file, mediaPlayer));
        }
    }

    /**
     * Starts the recording step after the voice prompt ends. startAutoCheckFace's first element
     * "1" means started, and an empty value also counts as started. The second element is a
     * message used for failure.
     */
    private void onPromptCompleted(String file, MediaPlayer mediaPlayer) {
        if (file.equals("101")) {//语音提示音播放完毕
            String[] startResult=openCv.startAutoCheckFace(config,"");
            boolean  started= true;
            if ( !TextUtils.isEmpty(startResult[0])){
                started=startResult[0].equals("1");
            }
            String errorMsg="";
            //识别系统语音提示消息
            if ( !TextUtils.isEmpty(startResult[1])){
                errorMsg=startResult[1];
            }
            if(started){
                // Resets the face-loss clock so analyzeBitmap's 1900 ms limit is measured from the
                // start of recording.
                lastFaceTime=System.currentTimeMillis();

                findViewById(R.id.ll_djs).setVisibility(View.VISIBLE);
                //设置录音时间 并开启录音功能
                findViewById(R.id.rl_showMessage).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_showMessage).setVisibility(View.GONE);
                captureEnabled=true;
                // When called on the main thread, runOnUiThread runs prepareRecordPath at once, so
                // recordFilePath is already set for the check below.
                runOnUiThread(() -> prepareRecordPath());

                if(!TextUtils.isEmpty(recordFilePath)){
                    lrcView.setVisibility(View.VISIBLE);
                    // startTime anchors the lyric progress, and the first countdown tick follows
                    // one second later.
                    startTime = SystemClock.uptimeMillis();
                    timerHandler.postDelayed(runnableTimer, 1);

                    countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(1), 1000);
                }else {
                    Toast.makeText(SurCamActivity.this,"打开录音失败", Toast.LENGTH_LONG).show();
                    finishActivityAsync();
                }


            } else {
                // No countdown is pending yet on this path, so this only clears any leftover tick
                // before failing.
                countdownHandler.removeMessages(1);//去除Handler消息队列


                finishWithFailure(errorMsg);
            }
        }
    }

    /**
     * Stores the path returned by AudioRecordUtil.startRecord for the recording named after
     * faceId.
     */
    private void prepareRecordPath() {
        //开始录音并取得语音路径
        recordFilePath = AudioRecordUtil.startRecord(this,faceId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the cascade file's path in the app's external files folder to initDetector on
        // every resume.
        File  dataDir = getExternalFilesDir(null);
        File  cascadePath = new File(dataDir, "lbpcascade_frontalface.xml");
        String cascadePathString = cascadePath.getAbsolutePath();

        openCv.initDetector(cascadePathString);
    }

    @Override
    protected void onDestroy() {
        // Releases the prompt player and dismisses the dialog so neither outlives the activity's
        // window.
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }

        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        // Stops the countdown, lyric timer and recording; the camera is released in
        // surfaceDestroyed or closeAndFinish instead.
        countdownHandler.removeMessages(1);//去除Handler消息队列
        timerHandler.removeCallbacks(runnableTimer);//停止字幕进度
        runOnUiThread(() -> AudioRecordUtil.stopRecord());
        super.onDestroy();
    }

    /**
     * Opens the camera with the front-facing constant, chooses a preview size closest to the
     * display's proportions, requests NV21 frames and queues the first buffer.
     */
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        //打开前置摄像头
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);

        WindowManager wm =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Camera.Size size = findBestPreviewSize(wm.getDefaultDisplay().getWidth(),wm.getDefaultDisplay().getHeight(),
                camera.getParameters().getSupportedPreviewSizes());
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size.width,size.height);
        // NV21 is the layout that yuvToJpeg assumes when wrapping each frame.
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);

        // Buffer size follows from NV21: 12 bits per pixel, i.e. width*height*3/2 bytes.
        previewBuffer = new byte[size.width * size.height * 3 / 2];
        camera.addCallbackBuffer(previewBuffer);
        previewWidth = size.width;
        previewHeight = size.height;

    }

    /**
     * Re-chooses the preview size for the surface's actual dimensions and queues a buffer of the
     * matching size. The NV21 format set earlier stays in the camera parameters, and the preview
     * starts afterwards.
     */
    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        //按surfaceView尺寸重新选择预览大小
        Camera.Size size = findBestPreviewSize(width,height,camera.getParameters().getSupportedPreviewSizes());
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size.width,size.height);
        camera.setParameters(parameters);
        previewBuffer = new byte[size.width * size.height * 3 / 2];
        camera.addCallbackBuffer(previewBuffer);
        previewWidth = size.width;
        previewHeight = size.height;
        // The preview starts only here, after the final size is set.
        startCameraPreview(holder);
    }

    /**
     *  开启摄像头预览
     * @param holder
     */
    private void startCameraPreview(@NonNull SurfaceHolder holder) {
        //connect surfaceView
        try {
            // If the surface cannot be attached, the method returns and no preview or frame
            // callback starts.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //adjust oritation
        camera.setDisplayOrientation(getCameraOrientation());
        //adjust parameters
        try {
            // Reapplies the current parameters unchanged; any exception is printed and the preview
            // still starts.
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Start preview
        camera.setPreviewCallbackWithBuffer((data, cam) -> {
            // Frames are delivered on the looper of the thread that opened the camera, which is
            // the main thread here, so analyzeFrame runs on the UI thread.
            if (!authSubmitted) { //没有提交face后才做处理
                analyzeFrame(data);
            }
            if (camera != null) {
                // With buffer callbacks, frames are dropped when no buffer is queued, so the
                // buffer is handed back after every frame.
                camera.addCallbackBuffer(previewBuffer);
            }
        });
        // The frame callback must be set before startPreview, or the first frames come with no
        // analysis.
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // The null check allows for closeAndFinish having already released the camera.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }


    /**
     *
     * @param width  the width of the frame that will be processed
     * @param height the height of the frame that will be processed
     * @return the size matching the frame exactly, else the one with the closest aspect ratio
     */
    public  Camera.Size findBestPreviewSize(int width, int height, List<Camera.Size> sizeList)
    {
        // find best scale
        Camera.Size bestSize = null;
        // scale is height over width, compared with each size's width over height, because camera
        // sizes are landscape and the screen is portrait. A swapped exact match returns at once.
        // Otherwise the smallest difference wins, and ties keep the earlier size because of the
        // strict less-than. For example, 1080x2340 gives 2.167, and 1920x1080 (1.778) beats
        // 640x480 (1.333). An empty list returns null.
        float scale = (float) height / width;
        float minDelta = Float.MAX_VALUE;
        for (Camera.Size s : sizeList)
        {
            if (s.width == height && s.height == width)
            {
                return s;
            }
            float delta = Math.abs(scale - (float) s.width / s.height);
            if (delta < minDelta)
            {
                bestSize = s;
                minDelta = delta;
            }
        }
        return bestSize;
    }


    /**
     * Builds the bean from completePrepares. Element 0 "1" means success, and elements 1 to 3 are
     * the output message, the photo in base64 and the error, each turned into "" when empty. A
     * failure that has a message is also posted to the error endpoint.
     */
    private PrepareBean buildPrepareBean() {
        PrepareBean prepareBean=new PrepareBean();
        String[] completeResult= openCv.completePrepares();
        prepareBean.setAuthSuccess(completeResult[0].equals("1"));
        prepareBean.setOutMsg(!TextUtils.isEmpty(completeResult[1]) ? completeResult[1] :"");
        prepareBean.setPhotoBase64(!TextUtils.isEmpty(completeResult[2]) ? completeResult[2]: "");
        prepareBean.setErrorMsg(!TextUtils.isEmpty(completeResult[3]) ? completeResult[3] : "");
        if (!prepareBean.isAuthSuccess() && !TextUtils.isEmpty(prepareBean.getErrorMsg())) {
            reportUploadError(prepareBean.getErrorMsg());
        }
        return prepareBean;
    }

    /**
     * 处理预览帧，执行人脸检测
     */
    private void analyzeFrame(byte[] data) {
        // Any exception while handling a frame shows a toast and closes the activity without a
        // result.
        try{
            // Encodes the NV21 frame to JPEG at quality 100 and decodes it back into a bitmap;
            // scaling to the preview size redraws it at scale 1.
            data = yuvToJpeg(data,previewWidth,previewHeight);
            Bitmap imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            imageBitmap= scaleBitmap(imageBitmap,previewWidth,previewHeight);

            //OpenCV人脸检测
            if (faceOnlyMode){
                // Face-only mode and step 99 both send the frame to processLiveDetectionFlow2;
                // step 88 only starts a background presence check while captureEnabled is true.
                detectResult =openCv.processLiveDetectionFlow2(imageBitmap,previewWidth, previewHeight,1);
            }else{
                switch (faceWillOrder[orderIndex]){
                    case 88:
                        if (captureEnabled){//true才录制
                            //分段处理异步线程，判断是否连续录制中断
                            analyzeBitmapAsync(imageBitmap);
                        }
                        break;
                    case 99:
                        detectResult=openCv.processLiveDetectionFlow2(imageBitmap,previewWidth, previewHeight,1);
                        break;
                }
            }

            // Elements 0 to 3 are state code, on-screen message, voice prompt code and light hint;
            // the loop reads the same fixed positions on every pass, so the final values equal one
            // pass.
            if(detectResult!=null){
                String  stateCode="";
                String  guideMessage="";
                String  guideVoice="";
                String  lightHint="";
                for(String  resultItem:detectResult){
                    if(!TextUtils.isEmpty(detectResult[0])){
                        stateCode=detectResult[0];
                    }
                    if(!TextUtils.isEmpty(detectResult[1])){
                        guideMessage=detectResult[1];
                    }
                    if(!TextUtils.isEmpty(detectResult[2])){
                        guideVoice=detectResult[2];
                    }
                    if(!TextUtils.isEmpty(detectResult[3])){
                        lightHint=detectResult[3];
                    }
                }
                if(!TextUtils.isEmpty(guideVoice)){ //播放语音提示
                    // A prompt plays only when its code differs from the last one, e.g. codes
                    // "1","1","2" play twice.
                    if(!lastState.equals(guideVoice)){
                        lastState=guideVoice;
                        playPrompt(guideVoice);
                    }
                }
                if(!TextUtils.isEmpty(guideMessage)){
                    messageView.setText(guideMessage);
                }
                if(!TextUtils.isEmpty(stateCode)){
                    // State "0" ends with a failure; "2" means the face is ready to submit.
                    if(stateCode.equals("0")){ //认证失败
                        finishWithFailure(guideMessage);
                    }
                    if(stateCode.equals("2")){ //在识别过程时，结果检测OK，提交Face识别
                        // Setting authSubmitted first stops the preview callback from analyzing
                        // more frames while the result is prepared.
                        this.authSubmitted =true;
                        openCv.stopDetection();

                        progressDialog.setMessage("获取认证结果中，请稍候...");
                        runOnUiThread(() -> showProgress());
                        // startFaceAuth runs 2 seconds later on the main thread while the dialog
                        // shows.
                        new Handler().postDelayed(() -> startFaceAuth(),2000);
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(SurCamActivity.this,"认证异常，请重新认证",Toast.LENGTH_LONG).show();

            finishActivityAsync();
        }

    }

    /**
     * 异步检测录音过程中人脸是否持续存在
     * @param bitmap
     */
    private void analyzeBitmapAsync(Bitmap bitmap) {
        // The worker runs on its own thread while other frames keep arriving; analyzing is cleared
        // after each check so the next frame can start one.
        if (analyzing.compareAndSet(false, true)) {//同一时间只检测一帧，检测中到达的帧跳过
            new Thread(() -> {
                analyzeBitmap(bitmap);
                analyzing.set(false);
            }).start();
        }
    }

    /**
     * Guards analyzeBitmapAsync so at most one presence check runs at a time.
     */
    private final AtomicBoolean analyzing = new AtomicBoolean();

    /**
     * Runs on a worker thread. Reads checkAutoHasFace: element 0 "1" means a face is present,
     * element 1 is the error message, and element 3 is a finish code whose "0" ends the step.
     * Missing values keep the previous presence and a finish code of "1".
     */
    private void analyzeBitmap(Bitmap bitmap) {
        colorHex="#FFFFFF";
        String[] checkResult=openCv.checkAutoHasFace(bitmap,1,"#FFFFFF",false);
        String finishCode="1";
        if (!TextUtils.isEmpty(checkResult[0])){
            faceDetected=checkResult[0].equals("1");
        }
        String errorMsg;
        if (!TextUtils.isEmpty(checkResult[1])){
            errorMsg=checkResult[1];
        } else {
            errorMsg="";
        }
        if (!TextUtils.isEmpty(checkResult[3])){
            finishCode=checkResult[3];
        }
        if (!TextUtils.isEmpty(checkResult[4])){
            String extraMsg=checkResult[4];
        }
        boolean detected=faceDetected;
        //人脸状态变化时记录时间
        if (detected!=lastFaceDetected){
            // Only a change from absent to present moves lastFaceTime, so an absence is measured
            // from the last time the face was seen or refreshed.
            lastFaceDetected=detected;
            if (detected){
                lastFaceTime=System.currentTimeMillis();
            }
        }
        // Checked against 1900 ms since lastFaceTime. If the face is still there, the clock is
        // refreshed. If it is gone, recording stops and the step fails. For example, with a
        // refresh at 0 and a loss at 1000 ms, the check at about 1900 ms fails, only 900 ms after
        // the loss.
        if (System.currentTimeMillis()-lastFaceTime>=1900){
            if (!lastFaceDetected){
                //人脸丢失超时，停止录音
                countdownHandler.removeMessages(1);
                runOnUiThread(() -> AudioRecordUtil.stopRecord());
                finishWithFailure(errorMsg);
            } else {
                lastFaceTime=System.currentTimeMillis();
            }
        } else if (finishCode.equals("0")){
            // A finish code of "0" before the timeout also stops recording and fails with the
            // checker's message.
            countdownHandler.removeMessages(1);
            runOnUiThread(() -> AudioRecordUtil.stopRecord());
            finishWithFailure(errorMsg);
        }
    }

    /**
     * Runs on the main thread after the 2-second delay; on failure it hides the dialog before
     * returning the error.
     */
    private void startFaceAuth() {
        PrepareBean bean=buildPrepareBean();
        // Only a successful prepare posts the photo; its base64 goes to requestFaceAuth.
        if (bean.isAuthSuccess()){
            //调用刷脸接口，并向页面传值
            requestFaceAuth(bean.getPhotoBase64());
        } else {
            runOnUiThread(() -> hideProgress());
            finishWithFailure(bean.getErrorMsg());
        }
    }

    /**
     * 加密照片数据（加密失败时返回原始数据）
     * @param tempPhotoBase64
     * @return
     */
    private String encodePhotoForUpload(String tempPhotoBase64) {
        //加密参数，FACE
        String fileName=FileUtils.encrypt(this,tempPhotoBase64,faceId,faceId.substring(0, Math.min(20, faceId.length())));
        // An empty result from FileUtils.encrypt sends the unencrypted base64 instead.
        if(TextUtils.isEmpty(fileName)) {
            fileName= tempPhotoBase64;//无法加密用原始base64
        }
        return fileName;
    }


    //<editor-fold desc="上传请求facefaile或faceerror">
    /**
     * 后台服务上传错误日志
     * @param message
     */
    private void reportUploadError(String message) {
        // Empty messages are not sent; others are posted as JSON with faceId and error on a new
        // thread without waiting.
        if(TextUtils.isEmpty(message)){
            return;
        }
        String rootUrl = requestUrl + "/api/facerecognition/uploaderror";

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("faceId", faceId);
        jsonObject.put("error", message);

        String jsAr=jsonObject.toJSONString();
        MediaType contentType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody requestBody = RequestBody.create(contentType, jsAr);
        // The network call cannot run on the main thread, so it gets its own thread.
        new Thread(()->executeRequest(rootUrl, requestBody)).start(); // 异步执行请求
    }

    /**
     * 请求失败，不重试
     * @param rootUrl
     * @param requestBody
     */
    private static void executeRequest(String rootUrl, RequestBody requestBody) {
        // Sends the request once; the response and any exception are ignored, so reporting never
        // changes the check's flow.
        try {
            Request request = new Request.Builder()
                    .url(rootUrl)
                    .post(requestBody)
                    .build();
            Response response = BaseApplication.okHttpClient.newCall(request).execute();
            if(response.isSuccessful()){

            }
        } catch (Exception e) {
        }
    }

    /**
     * 语音结果提交服务器
     * @param voiceData
     * @param photoBase64String
     * @param wavFile
     * @param zipFile
     */
    public void requestVoiceAuth(final String voiceData, final String photoBase64String, final String wavFile,final String zipFile) {
        //加密参数，FACE
        final String fileName= encodePhotoForUpload(photoBase64String);

        // Sends the encoded photo, encoded voice zip, faceId, a local "yyyy-MM-dd HH:mm:ss" finish
        // time and EnvCollector's environment JSON to the voiceauth endpoint.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String rootUrl = requestUrl + "/api/facerecognition/voiceauth";
        //
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("photo", fileName);
        jsonObject.put("voice", voiceData);
        jsonObject.put("faceId", faceId);
        jsonObject.put("voiceFinishTime", simpleDateFormat.format(new Date()));
        String envJson = envcheck.EnvCollector.collectAll(SurCamActivity.this).toString();//获取运行环境信息
        jsonObject.put("runtimeEnv", envJson);

        String jsAr=jsonObject.toJSONString();

        MediaType contentType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody requestBody = RequestBody.create(contentType, jsAr);
        //构建子线程
        new Thread() {
            // Runs on a worker thread. The .wav and .zip are deleted once the call returns,
            // whatever its status; an exception from execute skips the deletion.
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(rootUrl)
                            .post(requestBody)
                            .build();
                    Response response = BaseApplication.okHttpClient.newCall(request).execute();
                    if (!TextUtils.isEmpty(wavFile)){
                        File file=new File(wavFile);
                        file.delete();//删除源文件(压缩前)
                    }
                    if (!TextUtils.isEmpty(zipFile)){
                        File file=new File(zipFile);
                        file.delete();//删除压缩后的文件
                    }
                    // A reply is accepted only when StateCode is "1"; then Data's Success decides
                    // the step. The FailTimes value is read but not used.
                    if (response.isSuccessful()){
                        SurCamActivity.this.runOnUiThread(() -> progressDialog.dismiss());

                        String result = response.body().string();
                        String resultStateCode = (String) JsonReader.getJsonValue(result, "StateCode", "");
                        String resultMsg = (String) JsonReader.getJsonValue(result, "Message", "");
                        if (!resultStateCode.equals("1")) {
                            finishWithFailure(resultMsg);
                            return;
                        }
                        String resultData = (String) JsonReader.getJsonValue(result, "Data", "");
                        String isSucess = (String) JsonReader.getJsonValue(resultData, "Success", "");
                        String failMsg = (String) JsonReader.getJsonValue(resultData, "Message", "");
                        String failCount = (String) JsonReader.getJsonValue(resultData, "FailTimes", "");
                        // onVoiceAuthResult touches views, so it is posted to the UI thread.
                        SurCamActivity.this.runOnUiThread(() -> onVoiceAuthResult(resultData, isSucess, failMsg));
                    } else {
                        SurCamActivity.this.runOnUiThread(() -> progressDialog.dismiss());
                        finishWithFailure("刷脸异常，请重新刷脸！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SurCamActivity.this.runOnUiThread(() -> progressDialog.dismiss());
                    // 处理异常
                    finishWithFailure("刷脸异常，请重新刷脸！");
                }
            }

            // A Success other than "true" fails with the server's message. After a first-step
            // voice success, face detection starts and orderIndex moves to 1. After a second-step
            // success the activity finishes.
            private void onVoiceAuthResult(String resultData,final String  isSucess,final String failMsg) {
                if (!isSucess.equals("true")) {
                    runOnUiThread(() -> finishWithFailure(failMsg));
                    return;
                }
                if (orderIndex==0) {
                    findViewById(R.id.FAUTO).setVisibility(View.GONE);
                    findViewById(R.id.FAUTH).setVisibility(View.VISIBLE);

                    //人脸检测，直接开启自动识别方法
                    if( !openCv.startLiveDetectionFlows(config,"")){
                        finishWithFailure("打开人脸识别失败，请重新刷脸！");
                    } else {
                        // orderIndex changes only when the detector starts; otherwise the activity
                        // is already finishing with a failure.
                        orderIndex=1;
                    }
                } else {
                    // Setting authSubmitted stops frame analysis before the activity finishes.
                    authSubmitted=true;
                    finishWithSuccess(resultData);
                }
            }
        }.start();
    }

    /**
     * 刷脸结果提交服务器
     * @param photoBase64String
     */
    public void requestFaceAuth(final String photoBase64String) {
        //加密参数，FACE
        String fileName=encodePhotoForUpload(photoBase64String);

        // Same request shape as requestVoiceAuth without the voice, sent to the faceauth endpoint.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String rootUrl = requestUrl + "/api/facerecognition/faceauth";
        //

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("facePhoto", fileName);
        jsonObject.put("faceId", faceId);
        jsonObject.put("faceFinishTime", simpleDateFormat.format(new Date()));
        String envJson = EnvCollector.collectAll(SurCamActivity.this).toString();//获取运行环境信息
        jsonObject.put("runtimeEnv", envJson);

        String jsAr=jsonObject.toJSONString();

        MediaType contentType = MediaType.parse("application/json; charset=UTF-8");
        RequestBody requestBody = RequestBody.create(contentType, jsAr);
        //构建子线程
        new Thread() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(rootUrl)
                            .post(requestBody)
                            .build();
                    Response response = BaseApplication.okHttpClient.newCall(request).execute();
                    // Both a non-2xx reply and an exception end with the same generic failure
                    // message after the dialog is dismissed.
                    if (response.isSuccessful()){

                        SurCamActivity.this.runOnUiThread(() -> progressDialog.dismiss());

                        String result = response.body().string();
                        //解析返回数据
                        String resultStateCode =(String) JsonReader.getJsonValue(result,"StateCode","");
                        String resultMsg=(String)  JsonReader.getJsonValue(result,"Message","");
                        // A StateCode other than "1" fails with the top-level Message; otherwise
                        // Data carries Success, Message and FailTimes.
                        if (!resultStateCode.equals("1")){
                            finishWithFailure(resultMsg);
                            return;
                        }
                        String resultData=(String)  JsonReader.getJsonValue(result,"Data","");
                        String isSucess=(String)  JsonReader.getJsonValue(resultData,"Success","");
                        String failMsg=(String)  JsonReader.getJsonValue(resultData,"Message","");
                        String failCount=(String)  JsonReader.getJsonValue(resultData,"FailTimes","");
                        SurCamActivity.this.runOnUiThread(() -> onFaceAuthResult(resultData, isSucess, failMsg));

                    } else {
                        SurCamActivity.this.runOnUiThread(() -> progressDialog.dismiss());
                        finishWithFailure("刷脸异常，请重新刷脸！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SurCamActivity.this.runOnUiThread(() -> progressDialog.dismiss());
                    // 处理异常
                    finishWithFailure("刷脸异常，请重新刷脸！");
                }
            }

            // Face-only mode finishes on success. When face was the first step, this switches to
            // the voice step: the circle shows and prompt "101" plays, which starts recording when
            // it ends. Otherwise the second step is done.
            private void onFaceAuthResult(String resultData,String isSucess,String failMsg) {
                if (!isSucess.equals("true")) {
                    runOnUiThread(() -> finishWithFailure(failMsg));
                    return;
                }
                if (faceOnlyMode){
                    finishWithSuccess(resultData);
                } else {
                    if (orderIndex==0) {
                        findViewById(R.id.FAUTO).setVisibility(View.VISIBLE);
                        findViewById(R.id.FAUTH).setVisibility(View.GONE);
                        playPrompt("101");
                        orderIndex=1;
                        // Clearing detectResult and authSubmitted lets frames be analyzed again,
                        // and the last face state "2" is not reused.
                        detectResult=null;//刷脸结果已提交，重新处理预览帧
                        authSubmitted=false;
                        findViewById(R.id.rl_showMessage).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_showMessage).setVisibility(View.GONE);
                    }else{
                        finishWithSuccess(resultData);
                    }
                }
            }
        }.start();
    }
    //</editor-fold>

    //<editor-fold desc="服务回调">
    /**
     * 显示加载圈动画
     */
    private void showProgress(){
        // Called through runOnUiThread, since dialogs must be shown on the UI thread.
        progressDialog.show();
    }

    /**
     * 隐藏加载圈动画
     */
    private void hideProgress(){
        progressDialog.dismiss();
    }

    /**
     * 服务-返回业务消息
     * @param resultString
     */
    private void finishWithSuccess(String resultString) {
        // Returns the server's Data string with isAuthSuccess true.
        finishWithResult(resultString,true);
    }

    /**
     * 服务-返回失败异常
     * @param resultString
     */
    private void finishWithFailure(String resultString) {
        // Failure messages can be empty when the detector or server gave none.
        finishWithResult(resultString,false);
    }

    /**
     * 服务-返回结果
     * @param result
     * @param success
     */
    private void finishWithResult(String result, boolean success) {
        // Both outcomes return RESULT_OK; the caller tells them apart by the isAuthSuccess extra,
        // with result_type always 1 here.
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("result_type", 1);
        bundle.putBoolean("isAuthSuccess",success);
        bundle.putString("result_string", result);
        resultIntent.putExtras(bundle);
        this.setResult(RESULT_OK, resultIntent);
        // Finishing is posted to the UI thread, so worker threads may call this directly.
        finishActivityAsync();
    }
    //</editor-fold>

    //<editor-fold desc="Utils">
    //<editor-fold desc="YUV转JPEG(传输流)">
    /**
     * YUV转JPEG(传输流)
     * @param yuvData  yuv数据
     * @param width  宽
     * @param height 高
     * @return JPEG数据
     */
    public static byte[] yuvToJpeg(byte[] yuvData, int width, int height) {
        // width and height must match the NV21 data, or the JPEG is built from the wrong layout.
        YuvImage yuvImage = new YuvImage(yuvData, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The rectangle covers the whole frame, and quality 100 is the highest JPEG setting.
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, outputStream);
        return outputStream.toByteArray();
    }
    //</editor-fold>


    /**
     * 缩放Bitmap
     * @param bm     Bitmap
     * @param newWidth   新的宽
     * @param newHeight  新的高
     * @return 缩放后的Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        // Draws the source through a scale matrix into a new bitmap of the target size, with
        // filtering. For example, 640x480 into 320x240 scales by 0.5 on both axes.
        Bitmap newbm = Bitmap.createBitmap(newWidth, newHeight, bm.getConfig());
        Canvas canvas = new Canvas(newbm);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();
        matrix.setScale(((float) newWidth) / bm.getWidth(), ((float) newHeight) / bm.getHeight());
        canvas.drawBitmap(bm, matrix, paint);
        return newbm;
    }
    //</editor-fold>

    //<editor-fold desc="初始化方法">
    private int getCameraOrientation(){
        // Maps the display rotation to the preview rotation as (90 − rotation) mod 360: 0→90,
        // 90→0, 180→270 and 270→180.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int orientation=0;
        switch (rotation) {
            case Surface.ROTATION_0:
                // 正常显示
                orientation = 90;
                break;
            case Surface.ROTATION_90:
                // 横向显示
                orientation =0;
                break;
            case Surface.ROTATION_180:
                // 反方向显示
                orientation = 270;
                break;
            case Surface.ROTATION_270:
                // 反方向横向显示
                orientation = 180;
                break;
        }
        return orientation;
    }

    private void initProgressDialog() {
        // The dialog cannot be dismissed by back or outside taps; its message is replaced before
        // each show.
        progressDialog=new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);//不能取消和返回
        progressDialog.setCanceledOnTouchOutside(false);//点击外部不能取消
        progressDialog.setIcon(R.mipmap.ic_launcher);//设置提示的title的图标，默认是没有的，
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("语音识别中，请稍候...");
    }
    //</editor-fold>

    private void finishActivityAsync() {
        // Posting to the UI thread lets worker threads end the activity.
        runOnUiThread(this::closeAndFinish);
    }
    /**
     * Removes the frame callback before stopping and releasing the camera, so no frame reaches
     * analyzeFrame after release; then stops detection and finishes.
     */
    private void closeAndFinish() {
        if(camera!=null){
            camera.setPreviewCallback(null);//取消数据监听回调
            camera.stopPreview();//取消预览
            camera.release();
            camera=null;
        }
        openCv.stopDetection();
        finish();
    }

    /**
     * Closing with the button sets no result, so the caller gets the default canceled result.
     */
    private void onCloseClicked(View view) {
        finishActivityAsync();
    }
}
