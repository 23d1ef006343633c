/*
 * Runs a background thread that takes camera frames from a blocking buffer, passes each one to the
 * native session verifier, and turns the parsed per-frame result into listener callbacks posted on
 * the configured Handler. Every callback runs on the Handler's thread, not on the worker thread,
 * and reads only final locals captured when it was posted. Once the verifier reports state 2, 3 or
 * 4, the running flag is cleared and later frames are taken from the buffer but discarded. On
 * state 2 the captured action and fanpai images are JPEG-encoded, Base64-encoded and handed to the
 * verifier to build a package string. buildLivenessPackage builds the same package with the action
 * list capped. When the loop exits, the config, listener, buffer and verifier references are
 * dropped.
 */
package liveness.worker;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;

import app.liveness.LivenessListener;
import app.liveness.LivenessSuccessListener;
import app.liveness.SessionConfig;

import liveness.Base64Payload;
import liveness.FacePositions;
import liveness.FrameBuffer;
import liveness.FrameData;
import liveness.LivenessDetectorConfig;
import liveness.LivenessFrameResult;

import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.ImageList;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.SessionVerifier;

import logging.Logger;

import util.Constants;
import util.JpegEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is kept in public fields that processFrame writes on the worker thread. Posted
 * Runnables never read these fields; they use copies taken into final locals.
 */
public class LivenessWorker extends Thread {

    public LivenessListener callback;

    public SessionVerifier verifier;

    public FrameBuffer frameSource;

    public SessionConfig config;

    /**
     * Cleared once a terminal session state is seen. From then on run() still takes frames from
     * the buffer but skips them, and processFrame returns at once.
     */
    public boolean running;

    public Handler handler;

    /**
     * The action type found at the current action index of the latest parsed frame.
     * buildLivenessPackage skips packing when it equals 50.
     */
    public int actionState;
    /**
     * The action type of the previous non-terminal frame. The value 0 means no frame has set it
     * yet, which makes the next action change report index 0 with zero old values.
     */
    public int lastActionState = 0;
    /**
     * Passed to buildPackage as the first argument. The constructor replaces a null id with an
     * empty string, so this field is never null after construction.
     */
    public String sessionId = "";
    public LivenessDetectorConfig options;

    /**
     * Reads the handler, listener, frame buffer, verifier and detector options out of config once,
     * when the worker is built.
     */
    public LivenessWorker(SessionConfig config, String sessionId) {
        setName("LivenessDetectorWorker");

        this.config = config;
        this.handler = config.getHandler();
        this.callback = config.getListener();
        this.frameSource = config.getFrameSource();
        this.verifier = config.getSessionManager();

        this.running = true;
        this.sessionId = sessionId;
        this.options = config.getSessionConfig();

        if (this.sessionId == null) {
            this.sessionId = "";
        }
    }

    /**
     * Every frame that parses produces an onFrameProcessed callback. A terminal state then
     * produces onResult, onLivenessResult or onStatusChanged; otherwise an action switch produces
     * onActionChanged. A frame whose result string is empty or fails to parse produces no callback
     * at all.
     */
    public final void processFrame(final FrameData frameData) {
        if (!running) {
            return;
        }
        // 回调在此处取一次，后续所有回调都使用它
        final LivenessListener listener = callback;
        // 如果verifier为null，说明流程已经结束，直接返回
        if (verifier == null) {
            return;
        }

        // The native call returns text that LivenessFrameResult.fromString parses; an empty result
        // is treated the same as a parse failure.
        String frameResultString =
                verifier.analyzeFrame(
                        frameData.data,
                        FrameData.verifyConfig,
                        frameData.frameIndex,
                        frameData.timestamp,
                        70,
                        Constants.analyzeFlag);

        LivenessFrameResult livenessFrameResult = new LivenessFrameResult();
        Logger.debug("LivenessDetectorWorker", "LivenessFrameResult: " + frameResultString);

        if (TextUtils.isEmpty(frameResultString) || !livenessFrameResult.fromString(frameResultString)) {
            return;
        }

        // A nonzero result code is only logged, and the frame is still processed from its parsed
        // fields.
        if (livenessFrameResult.resultCode != 0) {
            Logger.warn("LivenessDetectorWorker", "AppendFrame Unexpected Return Value: " + livenessFrameResult.resultCode);
        }

        final int currentActionIndex = livenessFrameResult.currentActionIndex;
        // The action type is looked up by the current index, so actionTypes must hold at least
        // currentActionIndex + 1 entries.
        final int actionState = livenessFrameResult.actionTypes.get(currentActionIndex);
        this.actionState = actionState;
        // lastResult is the final element of actionResults; for example, results [1, 0, 2] give 2.
        // The list must be nonempty for this lookup.
        final int lastResult = livenessFrameResult.actionResults.get(livenessFrameResult.actionResults.size() - 1);
        final int sessionState = livenessFrameResult.sessionState;

        final int actionTimeoutMillis = livenessFrameResult.remainTimeoutMillis;
        final ArrayList errorCodes = livenessFrameResult.errorCodes;
        // A fresh positions object is built for every frame, so each posted Runnable keeps the
        // eye, mouth and chin positions of its own frame.
        final FacePositions positions = new FacePositions();
        positions.leftEye = livenessFrameResult.leftEye;
        positions.rightEye = livenessFrameResult.rightEye;
        positions.mouth = livenessFrameResult.mouthPosition;
        positions.chin = livenessFrameResult.chinPosition;

        // 回调每一帧的检测结果
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Each callback is wrapped so that an exception thrown by listener code is
                    // logged on the Handler thread instead of escaping from the Runnable.
                    try {
                        listener.onFrameProcessed(actionState,
                                lastResult,
                                sessionState,
                                actionTimeoutMillis,
                                positions,
                                errorCodes);
                    } catch (Exception e) {
                        Logger.error("LivenessDetectorWorker", "Unexpected Exception", e);
                    }
                }
            }
        });

        // States 2, 3 and 4 end the session. Any other state goes to the action-change branch
        // below.
        if (sessionState == 2 ||
                sessionState == 3 ||
                sessionState == 4) {
            Logger.info("LivenessDetectorWorker", "Session is Finished");
            // 流程已经进入终态了，后面没有动作切换了，等待验证结果即可
            running = false;

            if (sessionState == 2) {
                // Success
                if (listener != null) {
                    // A LivenessSuccessListener receives onResult with the positions only. No
                    // package is built for it, and onLivenessResult is never called.
                    if (listener instanceof LivenessSuccessListener) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("LivenessDetectorWorker", "[LivenessDetectorWorker] Will call onLivenessSuccess();");

                                try {
                                    ((LivenessSuccessListener) listener).onResult(positions);
                                } catch (Exception e) {
                                    Logger.error("LivenessDetectorWorker", "Unexpected Exception", e);
                                }
                            }
                        });
                        // Returning here means the action and fanpai images are never fetched from
                        // the verifier on this path.
                        return;
                    }
                }

                // Pack JPEG List.
                Base64Payload base64Payload = null;
                String encryptPackage = null;
                // Packing is skipped when the current action type is 50. In that case
                // onLivenessResult is still posted, but with a null payload.
                if (actionState != 50) {
                    Logger.info("LivenessDetectorWorker", "Encrypt Package" );
                    try {
                        JSONObject actionListObject = new JSONObject();
                        JSONObject fanpaiListObject = new JSONObject();

                        // Pack Action List.
                        JSONArray jpegActionList = new JSONArray();
                        // Each image is JPEG-encoded, released right after its data has been
                        // encoded, and stored as unwrapped Base64 text in the jpeg_list array.
                        ImageList imageList = verifier.getActionImages();
                        int jpegsCount = imageList.size();
                        for (int i = 0; i < jpegsCount; i++) {
                            int w = imageList.get(i).getWidth();
                            int h = imageList.get(i).getHeight();

                            byte[] action_image = JpegEncoder.encode(imageList.get(i).getData(), w, h, 70);
                            // The release comes after getData has been encoded, so this image's
                            // data must not be read again after this call.
                            imageList.get(i).release();
                            String action_image_s = Base64.encodeToString(action_image, Base64.NO_WRAP);
                            jpegActionList.put(action_image_s);
                        }

                        actionListObject.put("jpeg_list", jpegActionList);

                        // Pack Fanpai List.
                        JSONArray jpegFanpaiList = new JSONArray();
                        // The fanpai images are requested with options.verifyCount and packed the
                        // same way into a separate JSON object.
                        ImageList fanpaiList = verifier.getFanpaiImages(options.verifyCount);
                        int jpegsCount2 = fanpaiList.size();
                        for (int i = 0; i < jpegsCount2; i++) {
                            int w = fanpaiList.get(i).getWidth();
                            int h = fanpaiList.get(i).getHeight();
                            byte[] img_buffer = JpegEncoder.encode(fanpaiList.get(i).getData(), w, h, 70);

                            if (options.logEnabled) {
                            }

                            fanpaiList.get(i).release();

                            String img_buffer_s = Base64.encodeToString(img_buffer, Base64.NO_WRAP);
                            jpegFanpaiList.put(img_buffer_s);
                        }
                        fanpaiListObject.put("jpeg_list", jpegFanpaiList);

                        // Both objects are serialised to text of the form {"jpeg_list":[...]} and
                        // passed, together with the session id and the constant 5, to the native
                        // package builder.
                        encryptPackage = verifier.buildPackage(sessionId,
                                "", actionListObject.toString(), fanpaiListObject.toString(), 5);

                        // When saveImages is set, the bytes of the package text are written
                        // through the verifier under the name package.package.
                        if (options.saveImages) {
                            verifier.saveBytes(encryptPackage.getBytes(), "", "package.package");
                        }
                    } catch (JSONException e) {
                        // A JSON failure leaves encryptPackage null. The listener still receives
                        // onLivenessResult, but with a null payload.
                        Logger.error("LivenessDetectorWorker", "Failed to pack JPEG List Json", e);
                    }

                    if (encryptPackage != null) {
                        base64Payload = new Base64Payload(encryptPackage);
                    }
                }

                // Copied into a final local so the anonymous Runnable can capture it.
                final Base64Payload base64PayloadFinal = base64Payload;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("LivenessDetectorWorker", "[LivenessDetectorWorker] Will call onLivenessSuccess();");

                        if (listener != null) {
                            try {
                                listener.onLivenessResult(base64PayloadFinal, positions);
                            } catch (Exception e) {
                                Logger.error("LivenessDetectorWorker", "Unexpected Exception", e);
                            }
                        }
                    }
                });

            } else {
                // States 3 and 4 are reported through onStatusChanged with the session state and no
                // second argument.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("LivenessDetectorWorker", "[LivenessDetectorWorker] Will call onActionFail();");

                        if (listener != null) {
                            try {
                                listener.onStatusChanged(sessionState, null);
                            } catch (Exception e) {
                                Logger.error("LivenessDetectorWorker", "Unexpected Exception", e);
                            }
                        }
                    }
                });
            }
        } else {
            // 流程没结束，回调信息
            if (actionState != lastActionState || livenessFrameResult.actionChanged) {
                // An action switch is reported when the action type differs from the previous
                // frame's, or when the verifier sets actionChanged. The second condition also
                // catches two actions in a row that have the same type.
                final int oldActionState;
                final int oldActionResult;
                final int newActionState = livenessFrameResult.actionTypes.get(currentActionIndex);
                final int newIndex;
                // If no previous action has been seen, the switch is reported with old type 0 and
                // old result 0. Otherwise the old action is the one just before the current index;
                // for example, current index 2 reports the type and result stored at index 1.
                if (lastActionState == 0) {
                    newIndex = 0;
                    oldActionState = 0;
                    oldActionResult = 0;
                } else {
                    newIndex = currentActionIndex - 1;
                    if (newIndex < 0) {
                        // This point is reached only when currentActionIndex is 0 although
                        // lastActionState has already been set by an earlier frame.
                        Logger.assertion("LivenessDetectorWorker",
                                "First Action should never be 'isActionChanged'.");
                    }

                    oldActionState = livenessFrameResult.actionTypes.get(newIndex);
                    oldActionResult = livenessFrameResult.actionResults.get(newIndex);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        Logger.debug("LivenessDetectorWorker",
                                "[LivenessDetectorWorker] Will call onActionChanged();");
                        if (listener != null) {
                            try {
                                // The current index is passed as the new index. newIndex holds the
                                // previous action's slot and is not passed to the listener.
                                listener.onActionChanged(
                                    oldActionState,
                                    oldActionResult,
                                    newActionState,
                                    currentActionIndex,
                                    positions);
                            } catch (Exception e) {
                                Logger.error("LivenessDetectorWorker",
                                        "Unexpected Exception calling onActionChanged()",
                                        e);
                            }
                        }
                    }
                });
            }

            // Updated only on non-terminal frames, and only after the comparison above, so the
            // next frame is compared against this one.
            lastActionState = actionState;
        }
    }

    /**
     * Returns the action type recorded by the most recent processed frame.
     */
    public int getActionState() {
        return actionState;
    }

    /**
     * Builds the same package as a successful session, but keeps at most NUM_JPEG action images.
     * For example, 5 captured images give 3 in the list, and the unused ones are released unpacked.
     * It returns null when the action state is 50.
     */
    public Base64Payload buildLivenessPackage() {
        int NUM_JPEG = 3;
        Base64Payload base64Payload = null;
        String encryptPackage = null;
        if (actionState != 50) {
            Logger.info("LivenessDetectorWorker", "Encrypt Package" );
            try {
                JSONObject actionListObject = new JSONObject();
                JSONObject fanpaiListObject = new JSONObject();

                // Pack Action List.
                JSONArray jpegActionList = new JSONArray();
                ImageList imageList = verifier.getActionImages();
                int jpegsCount = imageList.size();
                Logger.debug("LivenessDetectorWorker", "in action image list size " + jpegsCount );
                if (jpegsCount > NUM_JPEG) jpegsCount = NUM_JPEG;
                for (int i = 0; i < jpegsCount; i++) {
                    int w = imageList.get(i).getWidth();
                    int h = imageList.get(i).getHeight();

                    byte[] action_image = JpegEncoder.encode(imageList.get(i).getData(), w, h, 70);
                    imageList.get(i).release();
                    String action_image_s = Base64.encodeToString(action_image, Base64.NO_WRAP);
                    jpegActionList.put(action_image_s);
                }
                for (int i = jpegsCount; i < imageList.size(); i++) {
                    imageList.get(i).release();
                }

                actionListObject.put("jpeg_list", jpegActionList);

                // Pack Fanpai List.
                JSONArray jpegFanpaiList = new JSONArray();
                ImageList fanpaiList = verifier.getFanpaiImages(options.verifyCount);
                int jpegsCount2 = fanpaiList.size();
                Logger.info("LivenessDetectorWorker", "fanpai list size is " + jpegsCount2 );
                for (int i = 0; i < jpegsCount2; i++) {
                    int w = fanpaiList.get(i).getWidth();
                    int h = fanpaiList.get(i).getHeight();
                    byte[] img_buffer = JpegEncoder.encode(fanpaiList.get(i).getData(), w, h, 70);
                    if(img_buffer != null) Logger.warn("LivenessDetectorWorker", "fanpaiClsImage is not null");
                    if (options.logEnabled) {
                    }

                    fanpaiList.get(i).release();

                    String img_buffer_s = Base64.encodeToString(img_buffer, Base64.NO_WRAP);
                    jpegFanpaiList.put(img_buffer_s);
                }
                fanpaiListObject.put("jpeg_list", jpegFanpaiList);
                Logger.warn("LivenessDetectorWorker", "jpeg list size is " + jpegFanpaiList.length());

                encryptPackage = verifier.buildPackage(sessionId,
                        "", actionListObject.toString(), fanpaiListObject.toString(), 5);

                if (options.saveImages) {
                    verifier.saveBytes(encryptPackage.getBytes(), "", "package.package");
                }
            } catch (JSONException e) {
                Logger.error("LivenessDetectorWorker", "Failed to pack JPEG List Json", e);
            }

            if (encryptPackage != null) {
                base64Payload = new Base64Payload(encryptPackage);
            }
        }
        return base64Payload;
    }

    @Override
    public void run() {
        // The loop blocks in take() until a frame arrives. An interrupt during the wait ends the
        // loop, while any other exception thrown for a frame is logged and the loop moves on to
        // the next frame.
        while (frameSource != null && !isInterrupted()) {
            try {
                FrameData frameData = null;
                try {
                    frameData = frameSource.take();
                } catch (InterruptedException e) {
                    break;
                }
                // After a terminal state, frames are still taken so the buffer keeps draining, but
                // they are discarded.
                if (!running) {
                    continue;
                }

                // Frames are dropped until the static FrameData.verifyConfig has been set, because
                // analyzeFrame needs it.
                if (FrameData.verifyConfig == null) {
                    continue;
                }

                if (frameData != null) {
                    processFrame(frameData);
                }
            } catch (Exception e) {
                Logger.error("LivenessDetectorWorker", "Unexpected Exception at LivenessDetectorWorker::run", e);
            }
        }

        // Clearing these after the loop makes any later processFrame call return at its verifier
        // null check.
        config = null;
        callback = null;
        frameSource = null;
        verifier = null;
    }
}
