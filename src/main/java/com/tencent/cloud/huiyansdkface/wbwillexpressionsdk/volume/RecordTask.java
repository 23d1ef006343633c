/*
 * Runs one step of H.264 video encoding: it takes one frame from the encoder's queue, converts it,
 * feeds it to MediaCodec and drains at most one output buffer into the MediaMuxer. It returns
 * without work when recording is off, when there is no encoder, when VideoEncodeTask has not
 * finished codec setup, or when no more frames will come and the queue is empty. A zero-length
 * frame makes it block on a new stopLatch until another thread counts it down, then poll again.
 * Exceptions are logged and swallowed, so the caller can keep scheduling the task.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WillVideoEncoder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

public class RecordTask implements Runnable {

    public final FaceWillVideoRecorder recorder;

    public RecordTask(FaceWillVideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        // cancelRecord clears this flag before it queues the encoder stop, so steps still pending
        // after a cancel do nothing.
        if (!recorder.recording) {
            return;
        }
        WillVideoEncoder videoEncoder = recorder.videoEncoder;
        if (videoEncoder == null) {
            return;
        }
        // videoEncoding is set only at the end of a successful VideoEncodeTask setup, so a failed
        // codec setup leaves every step a no-op.
        if (videoEncoder.enabled && videoEncoder.videoEncoding) {
            // Nothing is left to encode once the producer has signalled the end and the queue is
            // drained.
            if (videoEncoder.noMoreFrames && videoEncoder.videoFrameQueue.size() == 0) {
                return;
            }
            WillVideoEncoder.EncodedFrame videoData = videoEncoder.videoFrameQueue.poll();
            // A frame with empty data is a marker rather than an image; the latch is created under
            // latchLock so that the code counting it down sees this same instance.
            if (videoData != null && videoData.data.length == 0) {
                CountDownLatch latch;
                synchronized (videoEncoder.latchLock) {
                    latch = videoEncoder.stopLatch = new CountDownLatch(1);
                }
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After the wait the next queued frame replaces the marker; if the queue is empty
                // this is null and the step ends.
                videoData = videoEncoder.videoFrameQueue.poll();
            }

            if (videoData != null && videoData.data != null) {
                try {
                    // Converts the raw frame into the encoder's input layout, using the static
                    // frame size set by VideoEncodeTask.
                    byte[] data = videoEncoder
                            .convertFrame(WillVideoEncoder.frameWidth,
                                    WillVideoEncoder.frameHeight, videoData.data);
                    // Waits at most 10000 µs (10 ms) for a free input buffer; a negative index
                    // means none was free.
                    int index = videoEncoder.videoEncoder
                            .dequeueInputBuffer(10000);
                    // The first queued frame sets the time base; because the count rises only when
                    // a frame is queued, a frame dropped for lack of an input buffer lets the next
                    // frame reset it.
                    if (videoEncoder.videoFrameCount == 0) {
                        videoEncoder.videoStartTime = videoData.timestamp;
                    }
                    // Divides the timestamp difference by 1000, so a frame 40,000,000 after the
                    // start gets a presentation time of 40,000 µs.
                    long presentationTimeUs =
                            (videoData.timestamp - videoEncoder.videoStartTime)
                                    / 1000;
                    // If no input buffer is free, the frame is dropped, but the output side is
                    // still drained below.
                    if (index >= 0) {
                        ByteBuffer inputBuffer = videoEncoder
                                .inputBufferFor(WillVideoEncoder.TrackType.VideoType, index);
                        inputBuffer.clear();
                        inputBuffer.put(data);
                        videoEncoder.videoEncoder.queueInputBuffer(index, 0, data.length,
                                presentationTimeUs, 0);
                        videoEncoder.videoFrameCount += 1;
                    }

                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // Only one output buffer is taken per step, with the same 10 ms limit, so
                    // output can fall behind input by a few buffers.
                    int encoderStatus = videoEncoder.videoEncoder.dequeueOutputBuffer(bufferInfo,
                            10000);
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        WLogger.e("WillVideoEncoder", "video No output from encoder available,获得编码器输出缓存区超时");
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat newFormat = videoEncoder.videoEncoder
                                .getOutputFormat();
                        videoEncoder.addTrack(WillVideoEncoder.TrackType.VideoType, newFormat);
                        WLogger.i("WillVideoEncoder", "编码器输出缓存区格式改变，添加视频轨道到混合器");
                    } else {
                        if (encoderStatus >= 0) {
                            if (encoderStatus >= 0) {
                                ByteBuffer encoderOutputBuffer = videoEncoder
                                        .outputBufferFor(WillVideoEncoder.TrackType.VideoType,
                                                encoderStatus);
                                if (encoderOutputBuffer == null) {
                                    WLogger.e("WillVideoEncoder", "encoderOutputBuffer " + encoderStatus
                                            + " was null");
                                } else {

                                    // Restricts the buffer to the valid bytes that the codec
                                    // reported, so only they reach the muxer.
                                    encoderOutputBuffer.position(bufferInfo.offset);
                                    encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                                    // NAL unit type
                                    byte type = encoderOutputBuffer.get(4);
                                    // In H.264 the low five bits of the NAL header give the unit
                                    // type; byte 4 is the header when the unit starts with a
                                    // 4-byte start code.
                                    type &= 0x1f;

                                    String deviceModel = Param.getDeviceModel();
                                    // An empty or null model becomes "" so the contains check
                                    // cannot fail on null.
                                    if (TextUtils.isEmpty(deviceModel)) {
                                        deviceModel = "";
                                    }

                                    // On models whose name contains "Pixel", every output buffer
                                    // is written, including config units and frames before the
                                    // first key frame.
                                    if (deviceModel.contains("Pixel")) {
                                        synchronized (videoEncoder.muxer) {
                                            videoEncoder.muxer.
                                                    writeSampleData(videoEncoder.videoTrackIndex,
                                                            encoderOutputBuffer, bufferInfo);
                                        }
                                    } else {
                                        // Type 7 (SPS) and type 8 (PPS) carry codec configuration
                                        // rather than a picture and are not written.
                                        if (type == 7 || type == 8) {
                                            WLogger.i("WillVideoEncoder", "------PPS、SPS帧(非图像数据)，忽略-------");
                                        } else if (type == 5) {
                                            synchronized (videoEncoder.muxer) {
                                                videoEncoder.muxer.
                                                        writeSampleData(videoEncoder.videoTrackIndex,
                                                                encoderOutputBuffer, bufferInfo);
                                            }
                                            videoEncoder.muxerReady = true;
                                        } else {
                                            // Non-key frames that come before the first key frame
                                            // are dropped.
                                            if (videoEncoder.muxerReady) {
                                                synchronized (videoEncoder.muxer) {
                                                    videoEncoder.muxer.
                                                            writeSampleData(videoEncoder.videoTrackIndex,
                                                                    encoderOutputBuffer, bufferInfo);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The output buffer goes back to the codec whether it was written,
                                // skipped or null.
                                videoEncoder.videoEncoder
                                        .releaseOutputBuffer(encoderStatus, false);
                            }
                        } else {
                            // Any other negative status is only logged, and no buffer is released
                            // for it.
                            WLogger.e("WillVideoEncoder", "unexpected result from encoder.dequeueOutputBuffer: "
                                    + encoderStatus);
                        }
                    }
                } catch (Exception e) {
                    // The stack trace is turned into a string so the whole trace goes to WLogger;
                    // the exception is not rethrown.
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    e.printStackTrace(printWriter);
                    String error = stringWriter.toString();
                    try {
                        stringWriter.close();
                        printWriter.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    WLogger.e("WillVideoEncoder", error);
                    e.printStackTrace();
                }
            }
        }
    }
}
