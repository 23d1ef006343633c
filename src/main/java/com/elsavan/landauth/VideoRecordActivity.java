/*
 * Runs the voice-check step of a liveness session once video recording ends. onRecordComplete
 * stores the video path in the shared LivenessSessionConfig, Base64-encodes the video into that
 * config on one background task, and on another extracts the audio track, converts it to a 16 kHz
 * WAV and sends it to the recognizer. The answer comes back through onResult, which pulls out the
 * recognized text and hands it to handleVoiceResult. That method either starts a portrait or
 * landscape liveness activity or reports a failure through the manager's result callback. init
 * must run before recognition, because it creates the recognizer that recognizeWavAudio calls.
 */
package com.elsavan.landauth;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Base64;
import android.util.Log;

import com.example.authlibrary.liveness.SampleLivenessActivity;
import com.example.authlibrary.liveness.SampleLivenessPortraitActivity;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.video.lib_video_record.VideoCaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.model.LivenessSessionConfig;

import util.FileUtil;
import app.json.JsonReader;
import util.LoadingDialog;
import util.ResponseBuilder;
import util.StringUtil;

import manager.LivenessManager;
import n3.OrientationHelper;
import n3.ScreenUtil;

import app.request.RecognizeRequest;

import app.asr.RecognizerClient;
import app.asr.RecognizerCallback;

import t4.PcmConverter;
import t4.TaskExecutor;
import p6.QCloudAudioFormat;
import p6.QCloudAudioFrequence;
import p6.QCloudSourceType;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WavWriter;

public class VideoRecordActivity extends VideoCaptureActivity implements RecognizerCallback {

    /**
     * Created once by init from the appId, secretId and secretKey in the session config, with this
     * activity as its callback.
     */
    public RecognizerClient recognizer;
    /**
     * Created anew on every init call and enabled only in landscape; its orientation type is
     * passed to the liveness activity.
     */
    public OrientationHelper orientationHelper;
    /**
     * Start time for the elapsed-time logs: onRecordComplete sets it, and each conversion step
     * prints the time since it and then resets it.
     */
    public long lastStepTime;
    /**
     * Folder of the recorded video, set in onRecordComplete; the temporary .aac, .pcm and .wav
     * files go here, named by the current millisecond.
     */
    public String cacheDir;

    @Override
    public void init() {
        // An existing client is kept, so repeated init calls do not replace the recognizer or its
        // callback.
        if (null == recognizer) {
            LivenessSessionConfig config = LivenessManager.getInstance().getConfig();
            String appId = config.getAppId();
            String secretKey = config.getSecretKey();
            String secretId = config.getSecretId();
            recognizer = new RecognizerClient(this, appId, secretId, secretKey);
            recognizer.setCallback(this);
        }

        this.orientationHelper = new OrientationHelper(this);
        if (ScreenUtil.isPortrait(VideoRecordActivity.this)) {  //竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.orientationHelper.enable();
        }
    }


    /**
     * True only if every comma-separated entry occurs in content, e.g. "open,door" against "please
     * open the door" is true. An empty keyword string splits into one empty entry, which any
     * content contains, so it returns true.
     */
    public final boolean containsAllKeywords(String keywords, String content) {
        for (String key : keywords.split(",")) {
            if (!content.contains(key)) {
                return false;
            }
        }
        return true;
    }


    /**
     * True on the first non-empty entry found as a substring; an empty keyword string matches
     * nothing.
     */
    public final boolean containsAnyKeyword(String keywords, String content) {
        // Empty entries are skipped because contains("") is always true; without this, an empty
        // forbidden list would reject every result.
        for (String key : keywords.split(",")) {
            if (!key.isEmpty() && content.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理voice识别结果
     */
    public final void handleVoiceResult(String result) {
        LivenessSessionConfig config = LivenessManager.getInstance().getConfig();
        String keywords = config.getKeywords();
        // Forbidden words are checked first, so text holding every required keyword plus one
        // forbidden word is still rejected.
        if (containsAnyKeyword(config.getForbiddenKeywords(), result)) {
            LivenessManager.getInstance().getResultCallback().onResult(ResponseBuilder.build(0, "语音识别不通过", "", result));
            finish();   //识别结果包含不合法词汇
        } else if (containsAllKeywords(keywords, result)) {  // 语音识别结果匹配成功
            Intent livenessIntent;
            if (ScreenUtil.isPortrait(VideoRecordActivity.this)) {  //竖屏
                livenessIntent = new Intent(this, SampleLivenessPortraitActivity.class);
            } else {
                livenessIntent = new Intent(this, SampleLivenessActivity.class);
            }
            long currentTime = System.currentTimeMillis();
            // lastStepTime was last reset when the request was sent, so this prints the
            // recognition round-trip time.
            System.out.println("语音文件识别时间：" + (currentTime - lastStepTime));
            livenessIntent.putExtra("ORIENTATION_TYPE_NAME", this.orientationHelper.getOrientationType());
            this.startActivity(livenessIntent);
            // Finishing after the launch removes this screen from the back stack.
            finish();
        } else {
            LivenessManager.getInstance().getResultCallback().onResult(ResponseBuilder.build(0, "语音识别不通过，请重试！", "", result));
            finish();
        }
    }

    /**
     * 从视频中获取wav 音频文件
     *
     * @param videoPath 视频文件地址
     * @param aacPath   aac 音轨文件地址
     */
    public void convertVideoToWav(String videoPath, String aacPath) {

        try {
            // Parse failures surface as IOException and are reported through onRecordFailed below.
            Movie videoMovie = MovieCreator.build(videoPath);
            List<Track> videoTracks = videoMovie.getTracks();
            Track audioTrack = null;
            for (Track track : videoTracks) {
                // Only the audio track is kept; if several exist the last wins.
                if ("soun".equals(track.getHandler())) {
                    audioTrack = track;
                }
            }
            if (audioTrack == null) {
                throw new IOException("no sound track in " + videoPath);
            }
            Movie audioMovie = new Movie();
            audioMovie.addTrack(audioTrack);
            // The file at aacPath ends up as an MP4 container holding only the chosen audio track.
            com.coremedia.iso.boxes.Container container = new DefaultMp4Builder().build(audioMovie);
            FileOutputStream fos = new FileOutputStream(new File(aacPath));
            container.writeContainer(fos.getChannel());
            fos.close();
            long currentTime = System.currentTimeMillis();
            System.out.println("提取aac文件时间：" + (currentTime - lastStepTime));
            lastStepTime = currentTime;

            String pcmPath = cacheDir + File.separator + System.currentTimeMillis() + ".pcm";
            new PcmConverter(aacPath, pcmPath).convert();

            currentTime = System.currentTimeMillis();
            System.out.println("转换pcm文件时间：" + (currentTime - lastStepTime));
            lastStepTime = currentTime;

            // The intermediate file is deleted once the next format exists; the final WAV is not
            // deleted in this method.
            FileUtil.delete(aacPath);

            // 将 pcm 转换为 wav 文件
            String wavPath = cacheDir + File.separator + System.currentTimeMillis() + ".wav";
            // 16 kHz mono 16-bit, as PcmConverter writes it and the request below declares.
            int sampleRate = QCloudAudioFrequence.QCloudAudioFrequence16k.getRate();
            WavWriter wavWriter = new WavWriter(sampleRate, 16, 1);
            wavWriter.convert(pcmPath, wavPath);
            FileUtil.delete(pcmPath);

            currentTime = System.currentTimeMillis();
            System.out.println("转换wav文件时间：" + (currentTime - lastStepTime));
            lastStepTime = currentTime;

            // Recognition starts on this same background thread, right after the WAV is written.
            recognizeWavAudio(wavPath);
        } catch (IOException e) {
            e.printStackTrace();
            // onRecordFailed dismisses the dialog and finishes the activity, so it is posted to
            // the UI thread.
            runOnUiThread(this::onRecordFailed);
        }
    }

    /**
     * 识别语音文件，得到识别结果
     *
     * @param wavPath wav 文件地址
     */
    public final void recognizeWavAudio(String wavPath) {
        try {
            // The whole WAV file is read into memory and sent as the request body.
            byte[] buff = FileUtil.readBytes(wavPath);
            RecognizeRequest speechRequest = new RecognizeRequest();
            speechRequest.setFilterDirty(0);
            speechRequest.setFilterModal(0);
            speechRequest.setFilterPunc(0);
            speechRequest.setConvertNumMode(1);
            speechRequest.setData(buff);
            speechRequest.setVoiceFormat(QCloudAudioFormat.QCloudAudioFormatWav);
            speechRequest.setSourceType(QCloudSourceType.QCloudSourceTypeData);
            speechRequest.setSampleRate(QCloudAudioFrequence.QCloudAudioFrequence16k.getRate());
            // The result arrives asynchronously through onResult(); the timing below measures only
            // request setup.
            recognizer.recognize(speechRequest);

            long currentTime = System.currentTimeMillis();
            System.out.println("读取wav文件时间：" + (currentTime - lastStepTime));
            lastStepTime = currentTime;
        } catch (Exception e) {
            // Any failure while building or sending the request ends the session with the generic
            // retry message.
            runOnUiThread(this::onRecordFailed);
            e.printStackTrace();
            System.out.println("exception msg" + e.getMessage());
        }
    }

    /**
     * 开始语音识别，并且将识别结果返回到相关界面
     */
    @Override
    public void onRecordComplete() {
        // The dialog is dismissed in onResult, onRecordFailed or onRecordError, whichever ends the
        // session.
        LoadingDialog.show(this, "正在语音识别，请稍等……");
        lastStepTime = System.currentTimeMillis();
        //获取MP4文件的存放地址
        String path = recordFileHelper.getVideoPath();
        LivenessSessionConfig config = LivenessManager.getInstance().getConfig();
        config.setVideoPath(path);
        // cacheDir is set here on the UI thread before either background task reads it.
        cacheDir = recordFileHelper.getVideoFile().getParent();
        // The two tasks have no ordering between them; if encoding fails, the exception is only
        // printed and videoBase64 is not set.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 读取视频文件
                    byte[] videoBytes = FileUtil.readBytes(path);
                    String videoBase64 = Base64.encodeToString(videoBytes, Base64.NO_WRAP).replaceAll("\\n", "");
                    LivenessSessionConfig config = LivenessManager.getInstance().getConfig();
                    // 将视频文件的Base64编码的字符串保存到配置中
                    config.setVideoBase64(videoBase64);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 从本地 MP4 文件中得到音轨文件
        final String aacPath = cacheDir + File.separator + System.currentTimeMillis() + ".aac";
        // Extract, convert and decode run in the background; failures are reported on the UI thread.
        TaskExecutor.getInstance().execute(() -> convertVideoToWav(path, aacPath));
    }

    // 识别结果回调
    @Override
    public void onResult(final RecognizerClient recognizer, String result, Exception error) {
        // Logs which thread delivers the callback; the handlers below finish the activity or start
        // another one from it.
        Log.e("recognizeResult", "thread id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
        // Dismissed before any branch, so every outcome closes the dialog.
        LoadingDialog.dismiss();
        if (error != null) {
            System.out.println("result: " + result + "exception msg" + error + error.getLocalizedMessage());
            LivenessManager.getInstance().getResultCallback().onResult(ResponseBuilder.build(0, error.getLocalizedMessage(), "", result));
            finish();   // 处理异常
        } else {
            System.out.println("result: " + result);
            // The text sits at Response.Result, e.g. {"Response":{"Result":"hello"}} gives
            // "hello". A missing key yields "", which the check below treats as a failure.
            String response = JsonReader.getValue(result, "Response", "");
            String voiceResult = JsonReader.getValue(response, "Result", "");
            if (StringUtil.isEmpty(voiceResult)) {
                LivenessManager.getInstance().getResultCallback().onResult(ResponseBuilder.build(0, "语音识别不通过，请重试！", "", result));
                finish();   // 处理异常
            } else {
                // 处理语音识别结果
                handleVoiceResult(voiceResult);
            }
        }
    }

    @Override
    public void onRecordFailed() {
        LoadingDialog.dismiss();
        // Failures with no recognizer output report an empty result string.
        LivenessManager.getInstance().getResultCallback().onResult(ResponseBuilder.build(0, "语音识别不通过，请重试！", "", ""));
        finish();
    }

    @Override
    public void onRecordError(String result) {
        LoadingDialog.dismiss();
        // Passes the recorder's error text through as the result.
        LivenessManager.getInstance().getResultCallback().onResult(ResponseBuilder.build(0, "视频录制出现错误", "", result));
        finish();   //视频录制发生异常
    }

}
