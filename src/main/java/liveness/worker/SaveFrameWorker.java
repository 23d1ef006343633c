/*
 * Saves one camera frame on a low-priority thread through the session verifier, in up to three
 * forms chosen by option flags. With debugEnabled it uses the verifier's own frame dump, with
 * darkCheckEnabled it stores the raw buffer tagged "raw", and with faceDetectEnabled it converts
 * NV21 to JPEG and stores it tagged "jpg". The frame size comes from the static
 * FrameData.verifyConfig.
 */
package liveness.worker;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

import liveness.FrameData;
import liveness.LivenessDetectorConfig;

import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.SessionVerifier;

import logging.Logger;

public class SaveFrameWorker extends Thread {

    public LivenessDetectorConfig saveOptions;

    public FrameData frame;

    public SessionVerifier verifier;

    public String savePath;

    /**
     * A number supplied by the caller and passed as a string to each save call, separate from
     * frame.frameIndex, which is the frame's own index.
     */
    public int frameIndex;

    public SaveFrameWorker(SessionVerifier verifier,
                           LivenessDetectorConfig options,
                           final FrameData frameData,
                           String savePath,
                           int frameIndex) {
        this.verifier = verifier;
        this.frame = frameData;
        this.savePath = savePath;
        this.frameIndex = frameIndex;
        this.saveOptions = options;
    }

    @Override
    public void run() {
        Logger.info("SaveFrameWorker", "In save buffer thread");
        // With no verifier the thread exits before changing its priority or saving anything.
        if (verifier == null) {
            Logger.warn("SaveFrameWorker", "verifier is null, not save image");
            return;
        }
        Thread.currentThread().setPriority(MIN_PRIORITY);
        try {
            Logger.debug("SaveFrameWorker",
                    "[SAVE FRAME]================> Call Native SaveFrame with frameId#"
                            + frame.frameIndex
                            + " to path: "
                            + savePath
                            + ", imageConfigForVerify: " + FrameData.verifyConfig);

            if (saveOptions.debugEnabled) {
                verifier.saveFrame(
                        frame.data, FrameData.verifyConfig, frame.frameIndex, frame.timestamp, savePath, String.valueOf(frameIndex));
            }

            if (saveOptions.darkCheckEnabled) {
                verifier.saveImage(frame.data, frame.frameIndex, frame.timestamp, savePath, String.valueOf(frameIndex), "raw");
            }

            if (saveOptions.faceDetectEnabled) {
                // The buffer is read as NV21 at the verifyConfig width and height, then compressed
                // at quality 100 over the whole image. A failed compression is only logged, and
                // whatever bytes were written to the stream are still saved.
                YuvImage image = new YuvImage(frame.data, ImageFormat.NV21, FrameData.verifyConfig.getWidth(), FrameData.verifyConfig.getHeight(), null);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                if (!image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, os)) {
                    Logger.warn("SaveFrameWorker", "存jpg失败");
                }

                byte[] data = os.toByteArray();

                verifier.saveImage(data, frame.frameIndex, frame.timestamp, savePath, String.valueOf(frameIndex), "jpg");
            }

        } catch (Exception e) {
            // Any exception from the save steps is logged with the frame's index, and the thread
            // then ends normally.
            Logger.error("SaveFrameWorker",
                    "failed to save frame, frame id: "
                            + frame.frameIndex,
                            e);
        }

        Logger.debug("SaveFrameWorker", "exit save buffer thread");
    }

}
