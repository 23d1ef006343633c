/*
 * Runs one liveness-detection session over camera frames. init checks its arguments, loads the
 * native library, unpacks the model so a native SessionVerifier can start, then deletes the model
 * files and starts a LivenessWorker and a thread pool. doDetection fixes the frame size on its
 * first call, sets target sizes on the static FrameData.verifyConfig, puts each frame into the
 * FrameBuffer and may hand it to a SaveFrameWorker. uninit stops the pool and the worker, then
 * releases the native manager and the buffer.
 */
package app.liveness;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;

import com.cytalin.face.livenessdetectorsdk.R;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.ImageForVerifyConf;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.SessionVerifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.vision.AspectRatioUtil;
import app.vision.Constants;

import liveness.Base64Payload;
import liveness.FrameBuffer;
import liveness.FrameData;
import liveness.ImageProcessParameter;
import liveness.LivenessDetectorConfig;
import liveness.worker.LivenessWorker;
import liveness.worker.SaveFrameWorker;

import util.FileUtil;
import util.Logger;
import util.ZipUtil;

/**
 * state is 1000 before init and after uninit, and 1001 in between. init, uninit, doDetection and
 * setFaceRect run under lock.
 */
public class SessionConfig {

    /**
     * Log tag used by every Logger call in this class.
     */
    public static final String TAG = "b";

    /**
     * Built in init with Constants.threadPoolSize threads and used only for SaveFrameWorker tasks;
     * it is null before init and after uninit.
     */
    public ExecutorService executor;

    public Activity activity;
    public Handler handler;
    /**
     * The config passed to init, or a default LivenessDetectorConfig when that was null; its
     * toString() initialises the native manager and its getSessionName() becomes sessionId.
     */
    public LivenessDetectorConfig sessionConfig;

    /**
     * session状态
     */
    public int state;

    /**
     * 摄像头图片宽高
     */
    public int width;
    /**
     * A value of 0 for both means the size is not fixed yet; the first doDetection call sets them
     * and uninit does not reset them, so a later session on the same object must send frames of
     * the same size.
     */
    public int height;
    /**
     * 本地同步锁
     */
    public final Object lock;

    public String sessionId;


    /**
     * A new buffer is made by each init, and uninit clears it and drops it.
     */
    public FrameBuffer frameSource;

    /**
     * Supplies each queued frame's frameIndex, starting at 0; neither init nor uninit resets it,
     * so numbering continues across sessions on one object.
     */
    public int frameCount = 0;
    public LivenessWorker workerThread;
    /**
     * Non-null only after a successful init and until uninit; setFaceRect relies on this check.
     */
    public SessionVerifier sessionManager;
    public LivenessListener listener;

    public SessionConfig() {
        this.width = 0;
        this.height = 0;
        this.lock = new Object();

        this.state = 1000;
        this.frameCount = 0;
        this.sessionId = "";
    }

    /**
     * 将人脸区域传给 native session manager
     */
    public boolean setFaceRect(float x, float y, float width, float height) {
        // The lock keeps uninit from destroying the manager between the null check and the call.
        synchronized (this.lock) {
            if (this.sessionManager != null) {
                this.sessionManager.setFaceRect(x, y, width, height);
                return true;
            } else {
                // With no live manager the rect is dropped and false is returned instead of
                // throwing.
                Logger.warn(TAG, "mSessionManagerSync \u8fd8\u672a\u521d\u59cb\u5316");
                return false;
            }
        }
    }

    /**
     * 模型数据读取
     *
     * @throws IOException
     *             异常
     */
    public final void extractModel() throws IOException {
        // Copies the packaged raw resource to a zip under Constants.storageDir, truncating any old
        // copy, then unzips it into Constants.modelDir; an IOException is logged and rethrown so
        // init stops before the native manager is made.
        try {
            Logger.info(TAG, "[START] prepare model...");
            String modelZipPath = Constants.storageDir + "/cytalin_face_model.zip";
            String modelDirPath = Constants.modelDir;

            FileUtil.copy(activity.getResources().openRawResource(R.raw.cytalin_face_model),
                    new FileOutputStream(new File(modelZipPath), false));

            ZipUtil.unzip(modelZipPath, modelDirPath);
        } catch (IOException e) {
            Logger.error(TAG, "\u65e0\u6cd5\u52a0\u8f7d\u8d44\u6e90\u6587\u4ef6\uff0c\u8bf7\u68c0\u67e5sdcard\u662f\u5426\u6709\u8bfb\u5199\u6743\u9650", e);
            throw e;
        }
    }

    /**
     * 模型数据清理
     */
    public final void cleanupModelFiles() {
        // Best effort: any failure is only logged. init calls this once sessionManager.init has
        // returned.
        try {
            // The directory is emptied first because File.delete removes only empty directories.
            File modelDir = new File(Constants.modelDir);
            FileUtil.clearDirectory(modelDir);
            modelDir.delete();

            new File(Constants.modelZipPath).delete();
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }


    /**
     * 对摄像头传输的YUV格式数据源进行检测
     */
    public boolean doDetection(final byte[] yuvData, final int width, final int height)
        throws Exception {
        synchronized (this.lock) {

            // Frames are rejected until init has finished and again after uninit.
            if (this.state == 1000) {
                throw new Exception("LivenessDetector \u672a\u521d\u59cb\u5316\u6216\u5df2\u88ab\u6790\u6784, \u65e0\u6cd5\u8fdb\u884c\u68c0\u6d4b");
            }
            Logger.debug(TAG, "[BEGIN] LivenessDetector::doDetection, with width=" + width + ", height=" + height);


            // The first frame fixes the size, e.g. 1280x720; a later 640x480 frame then fails the
            // comparison and throws IllegalArgumentException.
            if ((this.width != 0) || (this.height != 0)) {
                if ((this.width != width) || (this.height != height)) {
                    throw new IllegalArgumentException("\u56fe\u50cf\u5bbd\u9ad8\u4e0d\u5e94\u8be5\u6539\u53d8");
                }
            } else {
                this.height = height;
                this.width = width;

                // verifyConfig is static on FrameData, so these sizes are shared by every session;
                // init has already created it, because state is 1001 here.
                FrameData.verifyConfig.setHeight(height);
                FrameData.verifyConfig.setWidth(width);

                // 16:9 input, e.g. 1280x720 since 1280*9 == 720*16, uses the frame constants. When
                // the rotation is not a multiple of 180, the pair is swapped.
                if (this.width * 9 == this.height * 16) {
                    if (FrameData.verifyConfig.getRotation() % 180 == 0) {
                        FrameData.verifyConfig.setTargetHeight(Constants.frameHeight);
                        FrameData.verifyConfig.setTargetWidth(Constants.frameWidth);
                    } else {
                        FrameData.verifyConfig.setTargetHeight(Constants.frameWidth);
                        FrameData.verifyConfig.setTargetWidth(Constants.frameHeight);
                    }
                } else if (this.width * 3 == this.height * 4) {
                    // 4:3 input, e.g. 640x480 since 640*3 == 480*4, uses the crop constants
                    // instead, swapped by the same rotation rule.
                    if (FrameData.verifyConfig.getRotation() % 180 == 0) {
                        FrameData.verifyConfig.setTargetHeight(Constants.cropHeight);
                        FrameData.verifyConfig.setTargetWidth(Constants.cropWidth);
                    } else {
                        FrameData.verifyConfig.setTargetHeight(Constants.cropWidth);
                        FrameData.verifyConfig.setTargetWidth(Constants.cropHeight);
                    }
                } else {
                    // Any other ratio takes its size from AspectRatioUtil.computeScaledSize, with
                    // x as width and y as height, swapped by the same rotation rule.
                    Point scaledSize = AspectRatioUtil.computeScaledSize(300, width, height);
                    if (FrameData.verifyConfig.getRotation() % 180 == 0) {
                        FrameData.verifyConfig.setTargetHeight(scaledSize.y);
                        FrameData.verifyConfig.setTargetWidth(scaledSize.x);
                    } else {
                        FrameData.verifyConfig.setTargetHeight(scaledSize.x);
                        FrameData.verifyConfig.setTargetWidth(scaledSize.y);
                    }
                }
            }

            // Null or empty data throws NullPointerException, while a missing frameSource drops
            // the frame without an error.
            if ((yuvData != null) && (yuvData.length != 0)) {
                if (this.frameSource != null) {
                    FrameData frame = new FrameData();
                    frame.data = yuvData;
                    // The timestamp is the wall-clock time at which the frame is queued here.
                    frame.timestamp = System.currentTimeMillis();
                    frame.frameIndex = this.frameCount++;
                    // Only a frame that put accepted can be passed on for saving.
                    boolean accepted = this.frameSource.put(frame);
                    // A frame is saved only when debug, dark-check or face-detect is on; the save
                    // runs on the pool with the worker's current action state, not on the caller's
                    // thread.
                    if ((this.sessionConfig.debugEnabled || this.sessionConfig.darkCheckEnabled
                        || this.sessionConfig.faceDetectEnabled) && accepted) {
                        Logger.debug(TAG, "[SAVE FRAME]-> Ready To Save Frame #" + frame.frameIndex);
                        this.executor.submit(new SaveFrameWorker(this.sessionManager, this.sessionConfig, frame, "frames_processed", this.workerThread.getActionState()));
                    }
                }
            }
            else {
                throw new NullPointerException("yuv\u6570\u636e\u4e0d\u80fd\u4e3a\u7a7a");
            }
        }

        Logger.debug(TAG, "[END] LivenessDetector::doDetection");
        return false;
    }

    public FrameBuffer getFrameSource() {
        return this.frameSource;
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * Not locked and delegates to the worker, so it needs a live session, since workerThread is
     * null before init and after uninit.
     */
    public Base64Payload getDetectResult() {
        return this.workerThread.buildLivenessPackage();
    }

    public LivenessDetectorConfig getSessionConfig() {
        return this.sessionConfig;
    }

    public LivenessListener getListener() {
        return this.listener;
    }

    public SessionVerifier getSessionManager() {
        return this.sessionManager;
    }

    /**
     * 初始化 session，解压模型文件到指定目录，启动Session对应的工作线程
     */
    public void init(Activity activity, Handler handler, LivenessListener listener,
            ImageProcessParameter imageParams,
            LivenessDetectorConfig config)
            throws Exception {
        synchronized (this.lock) {
            Logger.info(TAG, "[BEGIN] LivenessDetector::init");
            // A second init without uninit in between is rejected before anything changes.
            if (this.state == 1001) {
                throw new Exception("LivenessDetector \u5df2\u521d\u59cb\u5316, \u4e0d\u518d\u8fdb\u884c\u521d\u59cb\u5316\u64cd\u4f5c");
            }
            if (activity == null) {
                throw new IllegalArgumentException("Activity\u4e0d\u80fd\u4e3a\u7a7a");
            }
            if (handler == null) {
                throw new IllegalArgumentException("Handler\u4e0d\u80fd\u4e3a\u7a7a");
            }
            if (listener == null) {
                throw new IllegalArgumentException("LivenessResultListenerIf\u4e0d\u80fd\u4e3a\u7a7a");
            }


            // Called on every init; the JVM ignores repeated loads of one library by the same
            // class loader.
            System.loadLibrary("facial_action");
            this.activity = activity;
            this.handler = handler;
            this.listener = listener;
            this.frameSource = new FrameBuffer(1);
            ImageProcessParameter params;
            if (imageParams != null) {
                params = imageParams;
            } else {
                // Default image parameters, used when the caller passes none.
                params = new ImageProcessParameter(false, 1.0F, 0.0F, 90);
            }

            // Built only once, from this.width and this.height (both 0 on a new object) and the
            // first init's parameters, so the imageParams of later inits are not applied here.
            if (FrameData.verifyConfig == null) {
                FrameData.verifyConfig = new ImageForVerifyConf(this.width, this.height, Constants.frameWidth, Constants.frameHeight,
                        params.getCropWidthPercent(), params.getVerticalOffsetPercent(), params.getPreRotationDegree(), Constants.margin, params.isMirrored());
            }

            if (config != null) {
                this.sessionConfig = config;
            } else {
                this.sessionConfig = new LivenessDetectorConfig();
            }

            // The model is unpacked before the native manager starts and deleted once init returns.
            // A non-zero return releases the manager, throws and leaves state at 1000.
            this.extractModel();
            this.sessionManager = new SessionVerifier();
            // The config's toString() is the whole init string given to native code.
            int initRet = this.sessionManager.init(this.sessionConfig.toString());
            if (initRet != 0) {
                this.sessionManager.destroy();
                this.sessionManager = null;
                this.cleanupModelFiles();
                throw new Exception("Can't initialize session manager, rtn: " + initRet);
            }

            this.cleanupModelFiles();
            // The pool and the worker start only after native init has succeeded; state is set
            // last, so any exception above leaves it at 1000 and init can be tried again.
            this.executor = Executors.newFixedThreadPool(Constants.threadPoolSize);
            this.sessionId = this.sessionConfig.getSessionName();
            this.workerThread = new LivenessWorker(this, this.sessionId);
            this.workerThread.start();
            this.state = 1001;
            Logger.info(TAG, "[END] LivenessDetector::init");
        }
    }

    /**
     * 反初始化，停止线程池与工作线程（等待 join 结束），释放 native session manager 和帧缓存
     *
     * @return boolean 反初始化成功或失败
     * @throws Exception
     */
    public boolean uninit() throws Exception {
        // Teardown holds the lock, so doDetection and setFaceRect wait during it: up to 60 seconds
        // for the pool plus 400 ms for the worker.
        synchronized (this.lock) {
            if (this.executor != null) {
                // shutdown lets queued save tasks run, and awaitTermination waits up to 60 seconds
                // for them before the pool is dropped.
                this.executor.shutdown();
                this.executor.awaitTermination(60L, TimeUnit.SECONDS);
                this.executor = null;
            }

            if (this.state == 1000) {
                throw new Exception("LivenessDetector \u672a\u521d\u59cb\u5316\u6216\u5df2\u88ab\u6790\u6784, \u65e0\u6cd5\u8fdb\u884c\u6790\u6784");
            }

            if (this.workerThread != null) {
                // interrupt asks the worker to stop, and join waits at most 400 ms; the reference
                // is then dropped whether or not the thread has ended.
                this.workerThread.interrupt();
                try {
                    this.workerThread.join(400);
                    Logger.info(TAG, "[UNINIT] WorkerThread Ended.");
                } catch (InterruptedException e) {
                    Logger.error(TAG, "InterruptedException at LivenessDetector::uninit", e);
                }
                this.workerThread = null;
            }

            if (this.sessionManager != null) {
                // The native manager is destroyed only after the pool and the worker have been
                // asked to stop.
                this.sessionManager.destroy();
                this.sessionManager = null;
            }

            if (this.frameSource != null) {
                this.frameSource.clear();
                this.frameSource = null;
            }

            // Only activity and listener are cleared; handler, width, height and frameCount keep
            // their values.
            this.activity = null;
            this.listener = null;

            this.state = 1000;
            Logger.info(TAG, "[END] LivenessDetector::uninit");

            return true;
        }
    }


}
