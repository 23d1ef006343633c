/*
 * Runs the will-confirmation step: it reads a WillParam into fields, shows a 3-2-1 countdown,
 * highlights and auto-scrolls the question text, records and monitors the answer, and reports
 * results through WbWillFinishCallback. onCreate has to run before the view, resume and stop
 * callbacks, because it builds volumeObserver, videoConfig and numToScreenshot, and those
 * callbacks read them. Two WbTimer tasks only post Messages: scheduleTimer feeds uiHandler's
 * countdown digits, and textScrollTimer feeds scrollHandler, which advances textCharIndex, takes
 * the screenshot and scrolls lines. Screenshots come from PixelCopy or a single-thread executor,
 * mergeBitmaps turns them into a Base64 string, and stopRecordVideo hands that string to onFinish.
 * onStop cancels the ASR request and every timer and countdown, restores speaker mode and volume,
 * and cancels recording.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.common.WbThreadFactory;
import com.tencent.cloud.huiyansdkface.facelight.common.WbTimer;
import com.tencent.cloud.huiyansdkface.facelight.provider.FaceView;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillActDetectListener;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WillParam;
import com.tencent.cloud.huiyansdkface.facelivesdk.R;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.AudioRecordTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.EncodeTaskCallback;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.FaceWillVideoRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.VideoEncodeTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.VolumeChangeObserver;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.VolumeDetector;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.WbAudioPlayer;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config.WbWillUiTips;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WavWriter;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WillVideoEncoder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.VideoParams;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.EncodeStateListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media.WillRecordCallback;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.widget.WaveView;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.asr.WillAsrRequest;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.BitmapUtil;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.AsyncExecutor;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.CallableResultTask;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

import java.io.File;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fragment acts as the recorder listener set in startAnswerRecording and as the volume
 * listener of volumeObserver, which onCreate and onResume set to this. onPause clears that
 * listener when the receiver was registered, so volume callbacks reach the fragment only between
 * onResume and onPause.
 */
public class FaceWillFragment extends Fragment implements WillRecordCallback, VolumeChangeObserver.VolumeChangeListener {
    /**
     * 视频录制配置
     */
    public VideoParams videoConfig = new VideoParams();

    /**
     * activity传入参数
     */
    public WillParam willParam;

    /**
     * UI tips
     */
    public WbWillUiTips uiTips = new WbWillUiTips();

    /**
     * 意愿活体类型，2:点头确认，3:跟读确认
     */
    public String willType;

    /**
     * 播放的问题内容
     */
    public String question;

    /**
     * 音频内容
     */
    public String questionAudio;

    /**
     * 是否需要录制意愿视频
     */
    public boolean recordWillVideo;

    /**
     * 是否需要截图
     */
    public boolean screenshotEnabled = true;

    /**
     * 是否使用 PixelCopy 截图
     */
    public boolean useTuring;

    /**
     * 是否忽略音量检测
     */
    public boolean passVolCheck;

    /**
     * playVolThreshold and lowestPlayVolThre are copied from willParam only when onCreate's
     * validation chain reaches its final branch. Otherwise they stay 0.
     */
    public float playVolThreshold;

    public float lowestPlayVolThre;

    /**
     * 截图时机：播放进度百分比
     */
    public float screenshotTime;

    /**
     * 静默检测阈值
     */
    public double muteThreshold;

    /**
     * 点头模式：一次录制的超时时间
     */
    public long muteTimeout;

    /**
     * 静默等待时间
     */
    public long muteWaitTime;

    /**
     * 播放模式：等待时间
     */
    public long playModeWaitTime;

    /**
     * The ASR request timeout and retry count are copied in the same final onCreate branch as the
     * other tuning values, so a rejected WillParam leaves both at 0.
     */
    public int asrRequestTimeout;

    public int asrRequestRetryCount;

    /**
     * asr 当前次数
     */
    public int asrCurCount;

    /**
     * asr 最大重试次数
     */
    public int asrRetryCount;

    /**
     * 点头检测的重试阈值
     */
    public int nodRetryCount;

    /**
     * 点头意愿阶段，0:首次点头，1:点头确认，2:结束录制
     */
    public int nodMode;

    /**
     * 点头检测当前重试次数
     */
    public int nodCurCount;

    /**
     * 跟读模式：每秒朗读字数
     */
    public float readSpeed;

    /**
     * The read-along extra time comes from willParam. Like readSpeed, it is filled only when
     * onCreate accepts the parameters.
     */
    public int readExtraTime;

    /**
     * 跟读模式：已滚动的距离
     */
    public int scrollOffset;

    /**
     * 跟读模式：重绘文字时设置的滚动位置
     */
    public int scrollBase;

    /**
     * 跟读模式：当前进行了几次滚动
     */
    public int scrollCount;

    /**
     * 跟读模式：文字进度到达该字符索引时触发滚动
     */
    public int moveCount;

    /**
     * 跟读模式：每一行文字的起始字符索引
     */
    public int[] lineStarts;

    /**
     * 跟读模式：每一行文字的行高，用于滚动
     */
    public int[] lineHeights;

    /**
     * 跟读模式：需要滚动多少行
     */
    public int needScrollLines;

    /**
     * 跟读模式：下一次滚动的行下标，与 lineStarts 下标一致
     */
    public int scrollLineIndex = 0;

    /**
     * 业务回调
     */
    public WbWillFinishCallback finishCallback;
    /**
     * Every finishCallback call here (onFinish, onNativeException, onNodTimeoutRestart) is skipped
     * when it is null. videoEncodeCallback is only passed to the WillVideoEncoder constructed in
     * startRecordVideo.
     */
    public WbWillProcessCallback processCallback;
    public WbWillVideoEncodeFinishCallback videoEncodeCallback;
    public WbWillActDetectListener actDetectListener;

    /**
     * 用于修正视频录制尺寸与码率的参数
     */
    public int camWidth;
    /**
     * camWidth and camHeight override videoConfig's size only when positive. mergeBitmaps also
     * compares them (width < height) to choose between the portrait layout and the centred
     * landscape layout.
     */
    public int camHeight;
    /**
     * Multiplied by width × height to give videoConfig.bitrate. A value of 0 or below falls back
     * to a factor of 2.1.
     */
    public float videoBitrateFactor;

    /**
     * 预览界面所用画中画的画幅宽
     */
    public int previewPicWidth;

    /**
     * 预览界面所用画中画的画幅高
     */
    public int previewPicHeight;

    /**
     * leftOffset and topOffset place backgroundBitmap on the merge canvas. In landscape only
     * topOffset is used, and the x position is computed so the background is centred.
     */
    public float leftOffset;

    public float topOffset;

    /**
     * borderTop and scale locate the circular preview window in mergeBitmaps: the radius is 248 ×
     * scale and the centre y is borderTop + 8 × scale + radius.
     */
    public float borderTop;

    public float scale;

    /**
     * 文字进度达到该字符数后，将进行截图
     */
    public int numToScreenshot;

    /**
     * 上传请求任务
     */
    public WillAsrRequest asrRequest;

    public boolean isInterrupt;

    /**
     * 播放倒计时
     */
    public CloudFaceCountDownTimer startCountDownTimer;

    /**
     * 意愿上传倒计时
     */
    public CloudFaceCountDownTimer willUploadCountDown;

    /**
     * 音量变化观察者
     */
    public VolumeChangeObserver volumeObserver;

    /**
     * 音视频录制
     */
    public FaceWillVideoRecorder audioRecorder = new FaceWillVideoRecorder();

    public WbAudioPlayer audioPlayer = new WbAudioPlayer();

    /**
     * 音量恢复值
     */
    public float volumeLevel = -1f;

    /**
     * 检测到耳机后开启了扬声器
     */
    public boolean speakerOn;

    /**
     * 截图任务单线程线程池
     */
    public ExecutorService bitmapExecutor = Executors.newFixedThreadPool(1, new WbThreadFactory("wbcfWillBmp"));

    /**
     * 预览画面
     */
    public Bitmap previewBitmap;

    /**
     * 背景
     */
    public Bitmap backgroundBitmap;

    /**
     * 截图是否正在进行中
     */
    public boolean screenshotInProgress;

    /**
     * 合成截图结果
     */
    public String mergedBitmapString;

    /**
     * 截图合并是否正在进行中
     */
    public boolean bitmapWorking;

    /**
     * Set to true by startTextScroll once the text progress timer is scheduled. setAnswering is
     * the static setter for it.
     */
    public boolean answering;

    /**
     * 回答进度倒计时
     */
    public CloudFaceCountDownTimer answerCountDown;

    /**
     * Within this class it is only cancelled and cleared in onStop.
     */
    public CloudFaceCountDownTimer muteCountDown;

    /**
     * Total answer duration in milliseconds. In non-read-along modes startTextScroll divides it by
     * the question length to get the per-character tick period.
     */
    public int totalTime;

    /**
     * Set in onCreate from the activity's application context. onCreateView,
     * setProgressbarPosition and the tracking call in startAnswerRecording depend on it already
     * being set.
     */
    public Context appContext;
    /**
     * Set only when the parent fragment is a FaceView. Otherwise it stays null and onCreate skips
     * the tip updates.
     */
    public FaceView faceView;

    /**
     * Holds the question text. scrollHandler reads its Layout on the first text tick, so the view
     * must have been laid out by then.
     */
    public TextView expressTextView;
    public LinearLayout textAniContainer;
    public ImageView playingAniImage;
    public WaveView waveView;
    public ProgressBar answerProgressBar;
    public ProgressBar asrProgressBar;
    public RelativeLayout audioLayout;
    /**
     * uiHandler makes this visible when the first countdown digit, 3, arrives.
     */
    public RelativeLayout countDownLayout;
    public TextView countDownText;

    /**
     * 定时器，用于倒计时
     */
    public WbTimer scheduleTimer;

    /**
     * 定时器，用于文字进度
     */
    public WbTimer textScrollTimer;

    /**
     * Cancelled and cleared in onStop, but only while it is running.
     */
    public ValueAnimator textAnimator;

    /**
     * 倒计时数字显示
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only what == 1 is handled. arg1 carries the digit produced by countDownTask.
            switch (message.what) {
                case 1:
                    int count = message.arg1;
                    // The first digit, 3, also reveals the countdown layout. When the question
                    // fits on one line, the digit is enlarged to 36dip.
                    if (count == 3) {
                        int lineCount = expressTextView.getLineCount();
                        if (lineCount == 1) {
                            countDownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
                        }
                        countDownLayout.setVisibility(View.VISIBLE);
                        countDownText.setText("3");
                    } else {
                        countDownText.setText(String.valueOf(count));
                    }
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * 倒计时计数
     */
    public int tickCount = 0;
    /**
     * 倒计时定时任务
     */
    public TimerTask countDownTask = new TimerTask() {
        @Override
        public void run() {
            // The task only builds a Message, so views are touched by uiHandler rather than by the
            // timer. tickCount 0, 1 and 2 map to digits 3, 2 and 1; later ticks leave arg1 at
            // Message's default of 0.
            Message message = new Message();
            message.what = 1;
            if (tickCount == 0) {
                message.arg1 = 3;
            } else if (tickCount == 1) {
                message.arg1 = 2;
            } else if (tickCount == 2) {
                message.arg1 = 1;
            }
            uiHandler.sendMessage(message);
            tickCount++;
        }
    };
    /**
     * 当前文字进度
     */
    public int textCharIndex = 0;
    /**
     * 文字进度定时任务
     */
    public TimerTask textProgressTask = new TimerTask() {
        @Override
        public void run() {
            // Each tick posts what == 2, so scrollHandler does the highlighting, screenshot and
            // scroll work on its own thread.
            Message message = new Message();
            message.what = 2;
            scrollHandler.sendMessage(message);
        }
    };

    /**
     * 文字进度、截图与滚动
     */
    public Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Ticks can still arrive after the fragment is detached. This guard drops them before
            // any view, activity or resource is touched.
            if (!isAdded()) {
                WLogger.w("FaceWillFragment", "kalaOkHandler willFragemnt not added()!");
                return;
            }

            switch (message.what) {
                case 2:
                    // The check uses the index before it is incremented. With numToScreenshot 10,
                    // it fires on the eleventh tick, when ten characters are already highlighted;
                    // with 0, it fires on the first tick before any highlighting.
                    if (textCharIndex == numToScreenshot) {
                        WLogger.d("FaceWillFragment", "time to screenshot");
                        if (screenshotEnabled) {
                            screenshotView();
                        } else {
                            WLogger.w("FaceWillFragment", "no need screenshot!");
                        }
                    }
                    textCharIndex++;
                    //first tick: check if need auto scroll and record scroll params
                    if (textCharIndex == 1) {
                        int lines = expressTextView.getLineCount();
                        int showHeight = expressTextView.getHeight();
                        // Font metrics come from a fresh Paint at 16dp rather than from the
                        // TextView's own paint. They only feed the partial-line tolerance computed
                        // below.
                        Paint textPaint = new Paint();
                        textPaint.setTextSize(BitmapUtil.dp2px(getActivity(), 16));
                        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                        WLogger.d("FaceWillFragment", "calTextAutoMoveParams font metrics:" + fontMetrics.top + "," + fontMetrics.bottom + ","
                                + fontMetrics.ascent + "," + fontMetrics.descent + "," + fontMetrics.leading
                                + ",height1:" + (fontMetrics.top - fontMetrics.bottom) + ",height2:" + (fontMetrics.descent - fontMetrics.ascent)
                        );

                        //当前行之前剩余的显示高度
                        int remainHeight = 0;
                        int textHeight = 0;
                        Layout layout = expressTextView.getLayout();
                        Rect bounds = new Rect();
                        lineStarts = new int[layout.getLineCount()];
                        lineHeights = new int[layout.getLineCount()];
                        int completeShowLine = 0;

                        for (int i = 0; i < layout.getLineCount(); i++) {
                            remainHeight = showHeight - textHeight;
                            int start = layout.getLineStart(i);
                            int end = layout.getLineEnd(i);

                            lineStarts[i] = start;
                            layout.getLineBounds(i, bounds);
                            lineHeights[i] = bounds.height();

                            //最后一行使用上一行的行高
                            if(i == layout.getLineCount() - 1 && (i - 1) >= 0) {
                                lineHeights[i] = lineHeights[i - 1];
                            }

                            textHeight += bounds.height();
                            boolean isLastLine = false;
                            if (textHeight >= showHeight) {
                                // lineSpace = descent − ascent − descent / 2. With ascent −15 and
                                // descent 4, that is 19 − 2 = 17 px of tolerance.
                                double charHeight = fontMetrics.descent / 2.0f;
                                double lineSpace = fontMetrics.descent - fontMetrics.ascent - charHeight;

                                WLogger.d("FaceWillFragment", "calTextAutoMoveParams remainH:" + remainHeight + "," + charHeight + "," + lineSpace);
                                if (remainHeight > lineSpace) {
                                    isLastLine = true;
                                } else {
                                    isLastLine = false;
                                }
                            } else {
                                isLastLine = true;
                            }

                            if (isLastLine) {
                                completeShowLine++;
                            }

                            WLogger.d("FaceWillFragment", "calTextAutoMoveParams  line" + i + " text info: (" + start
                                    + "," + end + ")" + expressTextView.getText().subSequence(start, end)
                                    + ",lineWidth:"
                                    + layout.getLineWidth(i));
                            WLogger.d("FaceWillFragment", "calTextAutoMoveParams  line" + i + " font info:d-a:"
                                    + (layout.getLineDescent(i) - layout.getLineAscent(i)) + ",b-t:"
                                    + (layout.getLineBottom(i) - layout.getLineTop(i)) + ",bounds=" + bounds);

                        }

                        WLogger.d("FaceWillFragment", "calTextAutoMoveParams tv lines=" + lines + ",tvH=" + showHeight + ",completeShowLine=" + completeShowLine);
                        if (lines == completeShowLine) {
                            WLogger.d("FaceWillFragment", "calTextAutoMoveParams no need auto move");
                            needScrollLines = 0;
                        } else if (lines > completeShowLine) {
                            WLogger.d("FaceWillFragment", "calTextAutoMoveParams check if need auto move");
                            needScrollLines = lines - completeShowLine;
                            WLogger.d("FaceWillFragment", "calTextAutoMoveParams need auto move：" + needScrollLines);
                            //从第一行未完整显示的行开始滚动
                            scrollLineIndex = completeShowLine;
                            updateMoveCount();
                        }


                    }
                    //need driving text scroll
                    if (textCharIndex == moveCount) {
                        WLogger.i("FaceWillFragment", "needScroll，scroll lines=" + needScrollLines + ",moveCount:" + moveCount);
                        //if need scroll,get in
                        if (needScrollLines == 0) {
                            WLogger.i("FaceWillFragment", "scroll end");
                        } else {
                            //do scroll
                            scrollCount++;

                            // scrollOffset is a running total. Each scroll adds the current line's
                            // height and animates scrollY to that absolute value over 500 ms.
                            scrollOffset = scrollOffset + lineHeights[scrollLineIndex];
                            WLogger.d("FaceWillFragment", "moveH=" + scrollOffset);

                            ObjectAnimator moveAnimator = ObjectAnimator.ofInt(
                                    expressTextView, "scrollY", scrollOffset);

                            moveAnimator.setDuration(500);
                            moveAnimator.addListener(new ScrollAnimatorListener(FaceWillFragment.this));
                            moveAnimator.start();

                            needScrollLines--;
                            scrollLineIndex++;

                            // After the last needed line, scrollLineIndex equals the line count,
                            // so updateMoveCount only logs and moveCount keeps the index just
                            // passed. textCharIndex has already reached it and only grows, so no
                            // further scroll fires.
                            updateMoveCount();

                            WLogger.d("FaceWillFragment", "next:" + moveCount + ";scrollCount:" + scrollCount + ",needScroll=" + needScrollLines);
                        }
                    }

                    // draw text 2 change color
                    if (textCharIndex > question.length()) {
                        WLogger.i("FaceWillFragment", "kalaOk finished!");
                        if (textScrollTimer != null) {
                            textScrollTimer.cancel();
                            textScrollTimer = null;
                        }
                    } else {
                        drawKalaOkText();
                    }
                    break;
            }
        }
    };

    /**
     * Sets the character index that triggers the next scroll to the start of line scrollLineIndex.
     * With no line data, or an index past the last line, it only logs and keeps the previous
     * moveCount.
     */
    public final void updateMoveCount() {
        if (lineStarts != null && scrollLineIndex < lineStarts.length) {
            moveCount = lineStarts[scrollLineIndex];
        } else {
            WLogger.w("FaceWillFragment", "updateMoveCount invalid:" + lineStarts + "," + scrollLineIndex);
        }
    }

    /**
     * Rebuilds the whole question on each tick, with characters 0 to textCharIndex bold and in the
     * highlight colour. The span end must not exceed the question length; scrollHandler calls this
     * only while textCharIndex ≤ question.length().
     */
    private void drawKalaOkText() {

        if (!isAdded()) {
            WLogger.w("FaceWillFragment", "drawKalaOkText willFragemnt not added()!");
            return;
        }

        SpannableString spannableString = new SpannableString(question);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.wbcf_will_express_text_changed)
        );
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, textCharIndex,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 设置已读部分文字颜色
        spannableString.setSpan(colorSpan, 0, textCharIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        expressTextView.setText(spannableString);

        // After the text is replaced, scrollBase is applied again so each redraw sits at the
        // scroll position stored there.
        expressTextView.setScrollY(scrollBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getActivity().getApplicationContext();
        //获取意愿配置参数
        if (willParam == null) {
            WLogger.e("FaceWillFragment", "willParam is null!");
        } else {
            WLogger.d("FaceWillFragment", "willParam=" + willParam.toString());
            willType = willParam.getWillType();
            question = willParam.getQuestion();
            willParam.getAnswer();
            questionAudio = willParam.getAudio();
            recordWillVideo = willParam.isRecordWillVideo();
            screenshotEnabled = willParam.isScreenshot();
            useTuring = willParam.isUseTuring();

            // The validation chain works like this. An empty type or question leaves every tuning
            // field at its default. A non-read-along type (anything but "3") with no audio only
            // sets passVolCheck. Only the last branch copies the thresholds, timers, camera values
            // and screenshot point.
            if (TextUtils.isEmpty(willType)) {
                WLogger.e("FaceWillFragment", "willType is null!");
            } else if (TextUtils.isEmpty(question)) {
                WLogger.e("FaceWillFragment", "willText is null!");
            } else if (!"3".equals(willType) && TextUtils.isEmpty(questionAudio)) {
                //非跟读模式
                passVolCheck = willParam.isPassVolCheck();
                WLogger.e("FaceWillFragment", "willAudio is null!");
            } else {
                // Read-along ("3") always skips the volume check, whatever willParam says.
                if ("3".equals(willType)) {
                    //跟读模式,忽略音量检测
                    passVolCheck = true;
                } else {
                    passVolCheck = willParam.isPassVolCheck();
                }

                playVolThreshold = willParam.getPlayVolThreshold();
                lowestPlayVolThre = willParam.getLowestPlayVolThre();
                screenshotTime = willParam.getScreenshotTime();
                muteThreshold = willParam.getMuteThreshold();
                muteTimeout = willParam.getMuteTimeout();
                muteWaitTime = willParam.getMuteWaitTime();
                playModeWaitTime = willParam.getPlayModeWaitTime();
                asrRequestTimeout = willParam.getAsrRequestTimeout();
                asrRequestRetryCount = willParam.getAsrRequestRetryCount();
                asrCurCount = willParam.getAsrCurCount();
                asrRetryCount = willParam.getAsrRetryCount();
                nodRetryCount = willParam.getNodRetryCount();
                readSpeed = willParam.getReadSpeed();
                readExtraTime = willParam.getReadExtraTime();
                camWidth = willParam.getCamWidth();
                camHeight = willParam.getCamHeight();
                videoBitrateFactor = willParam.getWillVideoBitrateFactor();
                int cameraRotation = willParam.getCamRotate();
                previewPicWidth = willParam.getPreviewPicWidth();
                previewPicHeight = willParam.getPreviewPicHeight();
                leftOffset = willParam.getLeft();
                topOffset = willParam.getTop();
                borderTop = willParam.getBorderTop();
                scale = willParam.getScale();

                // Camera size overrides the VideoParams defaults only when positive. Example:
                // 640×480 with factor 0 gives a bitrate of 640 × 480 × 2.1 = 645120.
                if (camWidth > 0) {
                    videoConfig.width = camWidth;
                }
                if (camHeight > 0) {
                    videoConfig.height = camHeight;
                }
                if (videoBitrateFactor > 0) {
                    videoConfig.bitrate = (int) (videoConfig.width * videoConfig.height * videoBitrateFactor);
                } else {
                    videoConfig.bitrate = (int) (videoConfig.width * videoConfig.height * 2.1f);
                }
                videoConfig.cameraRotation = cameraRotation;

                // This is the character index at which scrollHandler takes the screenshot.
                // screenshotTime 0.5 over 20 characters gives 10; the cast truncates, so 0.33 over
                // 20 gives 6.
                int len = question.length();
                numToScreenshot = (int) (screenshotTime * len);
                WLogger.d("FaceWillFragment", "numToScrnshot=" + numToScreenshot);
            }
        }


        // Tips go to the parent only when it is a FaceView. Read-along shows the read tip; every
        // other type shows the play-text tip.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FaceView) {
            WLogger.d("FaceWillFragment", "onCreate get faceView");
            faceView = (FaceView) parentFragment;
            faceView.onUpdateLongTipVisibility(View.GONE);
            faceView.onUpdateErrorTip("");
            if ("3".equals(willType)) {
                faceView.onUpdateTip(uiTips.kyc_will_read);
            } else {
                faceView.onUpdateTip(uiTips.kyc_will_play_text_in_frame);
            }
        }

        KycWaSDK.getInstance().trackCustomKVEvent(getActivity(), "willpage_enter", willType, null);

        // volumeObserver must exist before onResume, which registers its receiver, and before
        // onStop, which uses its AudioManager.
        volumeObserver = new VolumeChangeObserver(appContext);
        volumeObserver.volumeListener = this;
        //检测到耳机时切换为扬声器播放
        WLogger.d("VolumeChangeObserver", "setSpeakerOn");
        // The first wired, USB or Bluetooth output device found switches to speakerphone in
        // communication mode and makes the observer track the voice-call stream. The loop stops at
        // that match. If no such device is found, the music stream is tracked instead.
        AudioDeviceInfo[] devices = volumeObserver.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        boolean headsetOn = false;
        for (AudioDeviceInfo device : devices) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET || type == AudioDeviceInfo.TYPE_USB_DEVICE
                    || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                WLogger.d("VolumeChangeObserver", "earPhone is on,turn on speaker.");
                volumeObserver.audioManager.setMicrophoneMute(false);
                volumeObserver.audioManager.setSpeakerphoneOn(true);
                volumeObserver.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                volumeObserver.streamType = AudioManager.STREAM_VOICE_CALL;
                headsetOn = true;
                break;
            }
        }
        if (!headsetOn) {
            WLogger.d("VolumeChangeObserver", "speaker is on,no need more setting.");
            volumeObserver.streamType = AudioManager.STREAM_MUSIC;
        }
        // speakerOn records the switch so onStop can turn the speakerphone off and return to
        // normal mode. With a headset, videoConfig.maxFrames is also set to 5;
        // startAnswerRecording reads it back through recorder.config once startRecordVideo has
        // assigned that config.
        speakerOn = headsetOn;
        if (speakerOn) {
            KycWaSDK.getInstance().trackCustomKVEvent(getActivity(), "willpage_wear_headset", null, null);
            videoConfig.maxFrames = 5;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wbcf_fragment_face_intention, container, false);

        textAniContainer = view.findViewById(R.id.wbcf_will_text_ani_container);

        //文字控件初始化
        expressTextView = view.findViewById(R.id.wbcf_will_express_tv);
        // The text is capped at 120dp, so a longer question overflows and depends on the line
        // scrolling worked out in scrollHandler.
        expressTextView.setMaxHeight(BitmapUtil.dp2px(appContext, 120));
        expressTextView.setText(question);

        //倒计时组件
        countDownLayout = view.findViewById(R.id.wbcf_will_count_down_rl);
        countDownText = view.findViewById(R.id.wbcf_will_count_down_tv);

        //音频区域
        audioLayout = view.findViewById(R.id.wbcf_will_audio_rl);

        //播放语音环节需要展示的图标
        playingAniImage = view.findViewById(R.id.wbcf_will_playing_ani);

        //音频波动动画控件初始化
        waveView = view.findViewById(R.id.wbcf_will_detect_wv);

        //回答进度条
        answerProgressBar = view.findViewById(R.id.wbcf_will_answer_progress_bar);

        //asr 进度条
        asrProgressBar = view.findViewById(R.id.wbcf_will_asr_progress_bar);

        WLogger.i("FaceWillFragment", "showCountDownAnimation");
        // The countdown digits start 500 ms after the view is built and change every second. This
        // timer and PlayAudioCountdownTimer (created with 3500 and 3000) are only created while
        // their fields are null.
        if (scheduleTimer == null) {
            scheduleTimer = new WbTimer();
            scheduleTimer.scheduleAtFixedRate(countDownTask, 500, 1000);
        }

        if (startCountDownTimer == null) {
            startCountDownTimer = new PlayAudioCountdownTimer(this, 3500, 3000);
            startCountDownTimer.start();
        }

        KycWaSDK.getInstance().trackCustomKVEvent(getActivity(), "willpage_play_ctd_enter", null, null);

        return view;
    }

    @Override
    public void onPause() {
        // 注销广播
        VolumeChangeObserver observer = volumeObserver;
        // Unregistering only when registered keeps unregisterReceiver from rejecting an unknown
        // receiver. Any exception is caught, so super.onPause is still reached.
        if (observer.registered) {
            try {
                observer.context.unregisterReceiver(observer.receiver);
                observer.volumeListener = null;
                observer.registered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // 注册广播
        VolumeChangeObserver observer = volumeObserver;
        observer.volumeListener = this;
        // A new receiver is built on every resume with the stream type chosen in onCreate. The
        // listener is set again because onPause cleared it.
        observer.receiver = new VolumeChangeObserver.VolumeChangeReceiver(observer, observer.streamType);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        observer.context.registerReceiver(observer.receiver, filter);
        observer.registered = true;
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        WLogger.d("FaceWillFragment", "onStop");

        // Cancelling sets the WillAsrRequest's cancelled flag and, when its WeReq exists, cancels
        // that request too.
        if (asrRequest != null) {
            asrRequest.cancelled = true;
            WeReq request = asrRequest.request;
            if (request != null) {
                request.cancel();
            }
        }

        //停止动画和定时器
        if (textAnimator != null && textAnimator.isRunning()) {
            textAnimator.cancel();
            textAnimator = null;
        }
        if (startCountDownTimer != null) {
            startCountDownTimer.cancel();
            startCountDownTimer = null;
        }
        if (willUploadCountDown != null) {
            willUploadCountDown.cancel();
            willUploadCountDown = null;
        }
        if (muteCountDown != null) {
            muteCountDown.cancel();
            muteCountDown = null;
        }
        if (answerCountDown != null) {
            answerCountDown.cancel();
            answerCountDown = null;
        }
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
            scheduleTimer = null;
        }
        if (textScrollTimer != null) {
            textScrollTimer.cancel();
            textScrollTimer = null;
        }


        //关闭扬声器
        if (speakerOn) {
            WLogger.d("VolumeChangeObserver", "setSpeakerOff");
            volumeObserver.audioManager.setSpeakerphoneOn(false);
            volumeObserver.audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        //恢复音量
        if (volumeLevel >= 0f) {
            volumeObserver.setMusicVolume(volumeLevel);
        }

        // Playback, the wave heights and any recording are reset on every stop, not only after a
        // finished answer.
        audioPlayer.stop();

        waveView.resetHeights();

        //录制资源回收
        audioRecorder.cancelRecord();
    }

    /**
     * Reports error 41101 in the native-process domain through onNativeException.
     * startAnswerRecording calls it when audio capture fails to start; it does nothing without
     * finishCallback.
     */
    public final void reportAudioRecordError() {
        if (finishCallback != null) {
            WbFaceInnerError wbFaceInnerError = new WbFaceInnerError();
            wbFaceInnerError.domain = "WBFaceErrorDomainNativeProcess";
            wbFaceInnerError.code = "41101";
            wbFaceInnerError.desc = "音频录制启动失败，请避免麦克风被占用";
            wbFaceInnerError.reason = "音频录制启动失败，请避免麦克风被占用";
            finishCallback.onNativeException(wbFaceInnerError);
        }
    }

    public final void startRecordVideo() {
        FaceWillVideoRecorder recorder = audioRecorder;
        // recorder.config is replaced with videoConfig even when no video is recorded, because
        // startAnswerRecording reads maxFrames from recorder.config.
        recorder.config = videoConfig;
        if (recordWillVideo) {
            Context activity = getActivity();
            EncodeStateListener recordCallback = new EncodeStateListener() {};
            WbWillVideoEncodeFinishCallback encodeCallback = videoEncodeCallback;
            WLogger.d("WbVideoAudioRecorder", "startRecordVideo");
            String cachePath = activity.getCacheDir().getAbsolutePath();
            String separator = File.separator;
            String basePath = cachePath + separator + "abKycWillVideo";
            WLogger.d("WbVideoAudioRecorder", "init basePath=" + basePath);
            File baseDir = new File(basePath);
            boolean dirReady = true;
            // The cache subfolder is created if missing, or has its old contents removed through
            // deleteRecursively if present. If mkdir fails, outputPath is not updated.
            if (!baseDir.exists()) {
                if (!baseDir.mkdir()) {
                    WLogger.e("WbVideoAudioRecorder", "init mkdir error");
                    dirReady = false;
                }
            } else {
                WLogger.i("WbVideoAudioRecorder", "base path exists,delete old files");
                recorder.deleteRecursively(baseDir);
            }
            if (dirReady) {
                // The file name is WILL_VID_ followed by System.currentTimeMillis(), so separate
                // runs get different names.
                recorder.outputPath = basePath + separator + "WILL_VID_" + System.currentTimeMillis() + ".mp4";
                WLogger.i("WbVideoAudioRecorder", "init mVideoPath=" + recorder.outputPath);
            }
            // An encoder created here carries videoEncodeCallback. startAnswerRecording builds its
            // own encoder only when this one is absent.
            if (recorder.videoEncoder == null) {
                recorder.videoEncoder = new WillVideoEncoder(encodeCallback, true);
            }
            VideoEncodeTask startTask = new VideoEncodeTask(recorder);
            EncodeTaskCallback startCallback = new EncodeTaskCallback(recorder, recordCallback);
            // Once the shared AsyncExecutor has been shut down, the start task is dropped with a
            // warning.
            if (AsyncExecutor.executor.isShutdown()) {
                WLogger.w(AsyncExecutor.tag, "already shutDown!");
            } else {
                AsyncExecutor.executor.submit(new CallableResultTask(startTask, startCallback));
            }
        }
    }

    /**
     * Static setter that returns the value it stored, so callers can use it inline.
     */
    public static boolean setAnswering(FaceWillFragment fragment, boolean answering) {
        fragment.answering = answering;
        return answering;
    }

    /**
     * Starts RecordCountDownTimer with playModeWaitTime and half of it, e.g. 4000 and 2000.
     * Nothing happens while an earlier countdown is still held in willUploadCountDown.
     */
    public static void startWillCountdown(FaceWillFragment fragment) {
        WLogger.i("FaceWillFragment", "startWillUpload");
        if (fragment.willUploadCountDown == null) {
            long waitTime = fragment.playModeWaitTime;
            fragment.willUploadCountDown = new RecordCountDownTimer(fragment, waitTime, waitTime / 2).start();
        }
    }

    public final void stopRecordVideo() {
        // Only with video recording enabled, recording is flagged off before AudioRecordTask is
        // queued on AsyncExecutor.
        if (recordWillVideo) {
            FaceWillVideoRecorder recorder = audioRecorder;
            WLogger.i("WbVideoAudioRecorder", "stopRecordVideo");
            recorder.recording = false;
            AsyncExecutor.executor.submit(new AudioRecordTask(recorder));
        }
        //不管有没有视频，都回调给页面
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finishCallback != null) {
                    finishCallback.onFinish(null, String.valueOf(asrCurCount), null, mergedBitmapString);
                }
            }
        });
    }

    public final void startTextScroll() {
        // 启用滚动
        expressTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Per-character period in ms is totalTime / length, using integer division, e.g. 6000 / 20
        // = 300. Read-along uses 1000 / readSpeed instead, e.g. readSpeed 4 gives 250.
        int len = question.length();
        long speed = totalTime / len;
        //跟读模式使用 readSpeed 计算
        if ("3".equals(willType)) {
            speed = (long) (1000f / readSpeed);
        }

        WLogger.d("FaceWillFragment", "len=" + len + ",speed=" + speed);
        //文字进度
        if (textScrollTimer == null) {
            textScrollTimer = new WbTimer();
            textScrollTimer.scheduleAtFixedRate(textProgressTask, 0, speed);
        }
        answering = true;
    }

    /**
     * The bar is positioned and shown before the countdown that fills it starts, so
     * textAniContainer must already have its measured height.
     */
    public final void startAnswerProgress(long timeout) {
        WLogger.d("FaceWillFragment", "startAnswerProgressBar");
        setProgressbarPosition();
        answerProgressBar.setVisibility(View.VISIBLE);
        startAnswerCountdown(timeout);
    }

    private void setProgressbarPosition() {
        WLogger.d("FaceWillFragment", "setProgressbarPosition");
        // The top margin is the container height minus 20dp; e.g. a 300 px container at density 3
        // gives 300 − 60 = 240 px. Only the top margin changes, and the cast requires the bar's
        // parent to be a FrameLayout.
        int offset = BitmapUtil.dp2px(appContext, 20);
        int top = textAniContainer.getHeight() - offset;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) answerProgressBar.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, top, layoutParams.rightMargin, layoutParams.bottomMargin);
        // 应用新的布局参数
        answerProgressBar.setLayoutParams(layoutParams);
    }

    public final void startAnswerRecording(final long timeout, final boolean isPlaying) {
        KycWaSDK.getInstance().trackCustomKVEvent(appContext, "willpage_record_answer_start", null, null);

        //第一步 开启音频录制
        FaceWillVideoRecorder recorder = audioRecorder;
        WLogger.i("WbVideoAudioRecorder", "startAudioRecord");
        // Capture starts only when no encoder exists yet; if startRecordVideo already created one,
        // startAudioRecord is not called here. On failure the attempt is tracked, reported as
        // 41101, and the method returns before any progress bar or detection starts.
        if (recorder.videoEncoder == null) {
            WillVideoEncoder capture = recorder.videoEncoder = new WillVideoEncoder(true);
            if (!capture.startAudioRecord(false, 16000, 16000, recorder.config.maxFrames)) {
                KycWaSDK.getInstance().trackCustomKVEvent(appContext, "willpage_record_answer_start_failed", null, null);
                reportAudioRecordError();
                return;
            }
        }
        // The WavWriter is created only if absent and is built from recorder.config, so that
        // config must be set before this point.
        if (recorder.buffer == null) {
            recorder.buffer = new WavWriter(true, recorder.config);
        }
        recorder.capturing = true;
        //第二步 启动检测
        startAnswerProgress(timeout);
        FaceWillVideoRecorder detectRecorder = audioRecorder;
        double threshold = muteThreshold;
        long waitTime = muteWaitTime;
        WLogger.i("WbVideoAudioRecorder", "startAudioDetected：" + threshold);
        // The fragment becomes the recorder's listener, and the existing encoder's dataListener is
        // pointed at the recorder's encoderListener.
        detectRecorder.listener = this;
        WillVideoEncoder capture = detectRecorder.videoEncoder;
        if (capture != null) {
            capture.dataListener = detectRecorder.encoderListener;
        }
        // The detector receives the silence threshold, the answer timeout, the wait time and
        // whether audio is playing, and reports through the recorder's vadFinishListener. Its
        // start time and flags are reset here, and the recorder's running flag is raised last.
        VolumeDetector detector = new VolumeDetector(threshold, timeout, waitTime, isPlaying,
                detectRecorder.vadFinishListener);
        detectRecorder.volumeDetector = detector;
        WLogger.d("VolumeDetector", "start");
        detector.startTime = System.currentTimeMillis();
        detector.finished = false;
        detector.recordingEnabled = true;
        detector.recordingStarted = false;
        detector.voiceActive = true;
        detectRecorder.running = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public final void startAnswerCountdown(final long timeout) {
        WLogger.d("FaceWillFragment", "startAnswerCdt");
        // Only one answer countdown exists at a time. A caller that wants to restart it must
        // cancel it and set it to null first, as the nod retry below does.
        if (answerCountDown == null) {
            answerCountDown = new CloudFaceCountDownTimer(timeout, 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Progress is scaled to 0–1000. With timeout 5000 and 2000 ms left, (3000 ×
                    // 1000) / 5000 = 600.
                    int timeOffset = (int) ((timeout - millisUntilFinished) * 1000 / timeout);
                    answerProgressBar.setProgress(timeOffset);
                }

                @Override
                public void onFinish() {
                    answerProgressBar.setProgress(1000);

                    // Only nod mode ("2") acts on the timeout; every other type just fills the
                    // bar.
                    if ("2".equals(willType)) {
                        //点头动作模式
                        WLogger.d("FaceWillFragment", "nodModeWork:" + nodMode + ",cur=" + nodCurCount + ",nodRetry=" + nodRetryCount);
                        // First-nod stage: each timeout within nodRetryCount restarts the
                        // countdown with muteTimeout rather than the original timeout, and tells
                        // the page to restart with false. With nodRetryCount 2 and nodCurCount
                        // starting at 0, the third timeout reports 41107.
                        if (nodMode == 0) {
                            //首次点头超时
                            if (nodCurCount < nodRetryCount) {
                                WLogger.d("FaceWillFragment", "first nod timeout,try again");
                                nodCurCount++;

                                if (answerCountDown != null) {
                                    answerCountDown.cancel();
                                    answerCountDown = null;
                                }

                                answerProgressBar.setProgress(0);
                                startAnswerCountdown(muteTimeout);

                                //通知页面重新开始
                                if (finishCallback != null) {
                                    finishCallback.onNodTimeoutRestart(false);
                                }
                            } else {
                                WLogger.d("FaceWillFragment", "no more first nod,quit!");
                                //提示该阶段结束，并退出
                                if (finishCallback != null) {
                                    finishCallback.onNativeException(WbFaceInnerError.create(
                                            "WBFaceErrorDomainNativeProcess",
                                            "41107", "未完成指定动作",
                                            "意愿点头：未完成指定动作"
                                    ));
                                }
                            }
                        } else if (nodMode == 1) {
                            // Confirmation stage: while asrCurCount is below asrRetryCount, the
                            // page is asked to restart with true, and this branch does not restart
                            // the countdown itself. Otherwise 41107 is reported.
                            if (asrCurCount < asrRetryCount) {
                                WLogger.d("FaceWillFragment", "nod confirm timeout,restart again");
                                //通知页面重新开始
                                if (finishCallback != null) {
                                    finishCallback.onNodTimeoutRestart(true);
                                }
                            } else {
                                WLogger.d("FaceWillFragment", "nod confirm timeout,quit!");
                                //提示点头确认失败，并退出
                                if (finishCallback != null) {
                                    finishCallback.onNativeException(WbFaceInnerError.create(
                                            "WBFaceErrorDomainNativeProcess",
                                            "41107", "未完成指定动作",
                                            "意愿点头确认：未完成指定动作"
                                    ));
                                }
                            }
                        } else if (nodMode == 2) {
                            // Final stage: the upload countdown is cancelled and recording is
                            // stopped, which also delivers onFinish.
                            if (willUploadCountDown != null) {
                                willUploadCountDown.cancel();
                                willUploadCountDown = null;
                            }

                            stopRecordVideo();
                        }
                    }
                }
            };
            answerCountDown.start();
        }
    }

    /**
     * 截图
     */
    private void screenshotView() {
        // Both paths need an attached fragment. PixelCopy is used only on Android O and later when
        // useTuring is set; every other case draws the decor view on bitmapExecutor.
        if (isAdded() && getActivity() != null) {
            WLogger.d("FaceWillFragment", "screenshotView");
            View rootView = getActivity().getWindow().getDecorView();
            int version = android.os.Build.VERSION.SDK_INT;
            if (version >= Build.VERSION_CODES.O && useTuring) {
                WLogger.d("FaceWillFragment", "use pixelCopy");
                pixelCopyScreenshot(rootView);
            } else {
                WLogger.d("FaceWillFragment", "use self screenshot");
                bitmapScreenshot(rootView);
            }
        } else {
            WLogger.w("FaceWillFragment", "screenshotView willFragemnt not added() or is null!");
        }
    }


    private void bitmapScreenshot(final View rootView) {
        WLogger.d("FaceWillFragment", "bitmapScreenshot");
        // The flag is raised before ViewScreenshotTask is queued. bitmapExecutor has one thread,
        // so screenshot tasks run one at a time in submission order.
        screenshotInProgress = true;
        bitmapExecutor.submit(new ViewScreenshotTask(this, rootView));
    }

    private void pixelCopyScreenshot(View view) {
        if (view == null) {
            WLogger.w("FaceWillFragment", "pixelCopyScreenshot view is null!");
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The target bitmap matches the decor view's current size. The new Handler binds the
            // PixelCopy callback to the calling thread's looper, and the listener receives both
            // the bitmap and the view.
            Bitmap fullBitmap = Bitmap.createBitmap(
                    view.getWidth(),
                    view.getHeight(),
                    Bitmap.Config.ARGB_8888
            );

            WLogger.d("FaceWillFragment", "bitmap size:" + view.getWidth() + "," + view.getHeight());

            // Exceptions from the request are logged and swallowed, so in that case no screenshot
            // result is produced.
            try {
                PixelCopy.request(
                        getActivity().getWindow(),
                        fullBitmap,
                        new PixelCopyListener(this, fullBitmap, view),
                        new Handler()
                );
            } catch (Exception e) {
                e.printStackTrace();
                WLogger.e("FaceWillFragment", "PixelCopy FAILED!" + e.toString());
            }
        }
    }

    public final void mergeBitmaps() {
        // bitmapWorking is raised at the start of a merge and is not cleared in this method, so
        // after one merge every later call returns here.
        if (bitmapWorking) {
            WLogger.d("FaceWillFragment", "is working,return");
            return;
        }
        WLogger.d("FaceWillFragment", "bitmapTogether");
        // Both previewBitmap and backgroundBitmap must be present. Otherwise nothing is merged and
        // mergedBitmapString keeps its previous value.
        if (previewBitmap != null && backgroundBitmap != null) {
            bitmapWorking = true;
            int pw = previewBitmap.getWidth();
            int ph = previewBitmap.getHeight();
            Bitmap bitmapAll = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bitmapAll);
            //清空背景
            cv.drawColor(Color.TRANSPARENT);
            // Portrait (camWidth < camHeight) uses the configured offsets. Otherwise the
            // background is centred: a preview 1080 wide with a 720-wide background gives d = 180.
            if (camWidth < camHeight) {
                cv.drawBitmap(backgroundBitmap, leftOffset, topOffset, null);
            } else {
                //横屏场景，水平居中显示
                float bw = backgroundBitmap.getWidth();
                float d = (pw - bw) / 2f;
                WLogger.d("FaceWillFragment", "bgW=" + pw + ";pw=" + bw + ";d=" + d);
                cv.drawBitmap(backgroundBitmap, d, topOffset, null);
            }

            cv.save();
            cv.restore();

            // A copy of the background layer becomes the shader source for the circle.
            Bitmap viewBitmap = Bitmap.createBitmap(bitmapAll);
            float radius = 248 * scale; //248 为预览框半径
            // Centre x is pw / 2 with integer division, so 1081 gives 540. With scale 1.5 and
            // borderTop 100, the radius is 372 and centre y is 100 + 12 + 372 = 484.
            float viewX = pw / 2, viewY = borderTop + 8 * scale + radius;

            WLogger.d("FaceWillFragment", "bitmap size:" + pw + "," + ph + "," + viewX + "," + viewY + "," + radius);

            Bitmap result = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // The preview fills the result first. The unshifted shader then paints each pixel
            // inside the circle from the same position in the background layer.
            canvas.drawBitmap(previewBitmap, 0, 0, null);

            // 以圆形区域绘制合成后的画面
            Paint fillPaint = new Paint();
            fillPaint.setShader(new BitmapShader(viewBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            fillPaint.setAntiAlias(true);
            canvas.drawCircle(viewX, viewY, radius, fillPaint);

            canvas.save();
            canvas.restore();

            // This Base64 string is what stopRecordVideo later passes to onFinish.
            mergedBitmapString = BitmapUtil.bitmapToBase64(result);
        } else {
            WLogger.w("FaceWillFragment", "preview or bg is null!");
        }
    }
}
