/*
 * Starts the encoder's audio recording and then prepares the MP4 muxer and the H.264 video codec
 * from the recorder's VideoParams. Failing to start audio skips all setup, and failing to create
 * the muxer returns before video setup. When the encoder is enabled it sets the static frame size
 * and allocates the frame buffers. It then picks the first encoder that lists video/avc, chooses a
 * YUV420 color format, and configures and starts the codec, swapping the dimensions for some
 * rotation values. Only a setup that completes sets videoEncoding, which RecordTask needs before
 * it encodes anything.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.tencent.cloud.huiyansdkface.facelight.common.RotateSetting;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.VideoParams;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WillVideoEncoder;

import java.io.File;
import java.util.concurrent.Callable;

public class VideoEncodeTask implements Callable {

    public final FaceWillVideoRecorder recorder;

    public VideoEncodeTask(FaceWillVideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public Object call() throws Exception {
        WillVideoEncoder videoEncoder = recorder.videoEncoder;
        // The audio start result gates the rest; if it is false, nothing else is set up and false
        // is returned.
        boolean isStartAudioEncoderSucess = videoEncoder
                .startAudioRecord(true,
                        recorder.config.audioSampleRate,
                        recorder.config.audioBufferSize,
                        recorder.config.maxFrames);
        if (isStartAudioEncoderSucess) {
            VideoParams config = recorder.config;
            File outputFile = new File(recorder.outputPath);
            int width = config.width;
            int height = config.height;
            int frameRate = config.frameRate;
            int bitrate = config.bitrate;
            try {
                // Removes any earlier file at the output path before the muxer is opened on it.
                outputFile.delete();
                String canonicalPath = outputFile.getCanonicalPath();
                // An existing muxer is kept; one is created only when the field is null.
                if (videoEncoder.muxer == null) {
                    videoEncoder.muxer = new MediaMuxer(canonicalPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On this path audio has already started, so the task still returns true even
                // though no muxer or video codec exists.
                return isStartAudioEncoderSucess;
            }
            WLogger.d("WillVideoEncoder", "startEncoding:" + width + "," + height + ",bitrate=" + bitrate);
            if (videoEncoder.enabled) {
                // These sizes are static, so they are shared by every WillVideoEncoder, and
                // RecordTask reads them when converting frames.
                WillVideoEncoder.frameWidth = width;
                WillVideoEncoder.frameHeight = height;
                videoEncoder.frameRate = frameRate;
                // YUV420 frame size
                int frameSize = width * height * 3 / 2;
                videoEncoder.yuvBuffer = new byte[frameSize];
                videoEncoder.rotateBuffer = new byte[frameSize];
                videoEncoder.convertBuffer = new byte[frameSize];
                videoEncoder.outputFile = outputFile;
                // Any failed step leaves the block early, so videoEncoding stays false and
                // RecordTask skips encoding.
                setup:
                {
                    try {
                        String canonicalPath = outputFile.getCanonicalPath();
                        WLogger.d("WillVideoEncoder", "new MediaMuxer");
                        // This normally finds the muxer created above, so a second one is made
                        // only if the earlier creation left the field null.
                        if (videoEncoder.muxer == null) {
                            videoEncoder.muxer = new MediaMuxer(canonicalPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WLogger.w("WillVideoEncoder", "Unable to get path for " + outputFile + "," + e.toString());
                        break setup;
                    }
                    WLogger.d("WillVideoEncoder", "selectCodec");
                    MediaCodecInfo codecInfo = null;
                    int codecCount = MediaCodecList.getCodecCount();
                    // The outer loop stops at the first encoder in MediaCodecList order that lists
                    // video/avc; decoders are skipped.
                    for (int i = 0; i < codecCount && codecInfo == null; i++) {
                        MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                        if (!info.isEncoder()) {
                            continue;
                        }
                        String[] supportedTypes = info.getSupportedTypes();
                        for (int j = 0; j < supportedTypes.length; j++) {
                            if (supportedTypes[j].equalsIgnoreCase("video/avc")) {
                                codecInfo = info;
                                break;
                            }
                        }
                    }
                    // Without an H.264 encoder, videoEncoding stays false while audio keeps
                    // running.
                    if (codecInfo == null) {
                        WLogger.e("WillVideoEncoder", "Unable to find an appropriate codec for video/avc");
                        break setup;
                    }
                    WLogger.i("WillVideoEncoder", "found codec: " + codecInfo.getName());
                    // Semi-planar YUV420 is used if the capability query throws or no listed format matches.
                    videoEncoder.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    try {
                        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
                        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                        // Takes the first of the five YUV420 formats found in the codec's own list
                        // order; if none appears, the semi-planar default set before the loop
                        // stays.
                        for (int i = 0; i < capabilities.colorFormats.length; i++) {
                            int format = capabilities.colorFormats[i];
                            WLogger.d("WillVideoEncoder", "found colorformat: " + format);
                            // supported YUV420 formats
                            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                                    || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar
                                    || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                                    || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
                                    || format == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
                                colorFormat = format;
                                break;
                            }
                        }
                        videoEncoder.colorFormat = colorFormat;
                    } catch (Exception e) {
                        e.printStackTrace();
                        WLogger.e("WillVideoEncoder", "Unable to find color format use default");
                        videoEncoder.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    }
                    try {
                        // The codec is created by name, so it is the exact encoder chosen above
                        // rather than whatever default the platform would pick for the type.
                        videoEncoder.videoEncoder = MediaCodec.createByCodecName(codecInfo.getName());
                        WLogger.d("WillVideoEncoder", "Create videoEncoder createByCodecName");
                    } catch (Exception e) {
                        e.printStackTrace();
                        WLogger.w("WillVideoEncoder", "Unable to create MediaCodec " + e.toString());
                        break setup;
                    }
                    try {
                        int rotate = RotateSetting.getRotate();
                        int encodeWidth = WillVideoEncoder.frameWidth;
                        int encodeHeight = WillVideoEncoder.frameHeight;
                        // Rotation values 5 to 8 swap the encoded size, so 640×480 frames are
                        // encoded as 480×640.
                        if (rotate == 5 || rotate == 6 || rotate == 7 || rotate == 8) {
                            int swap = encodeHeight;
                            encodeHeight = encodeWidth;
                            encodeWidth = swap;
                        }
                        MediaFormat format = MediaFormat.createVideoFormat("video/avc", encodeWidth, encodeHeight);
                        // These are the MediaFormat key strings; the frame rate is fixed at 25
                        // rather than taken from config, and a key frame is requested every
                        // second.
                        format.setInteger("bitrate", bitrate);
                        format.setInteger("frame-rate", 25);
                        format.setInteger("color-format", videoEncoder.colorFormat);
                        format.setInteger("i-frame-interval", 1);
                        // Configured as an encoder with no surface and no crypto, so frames must
                        // be queued as byte buffers, as RecordTask does.
                        videoEncoder.videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        videoEncoder.videoEncoder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        WLogger.e("WillVideoEncoder", "encoder configure failed:" + e.toString());
                        break setup;
                    }
                    WLogger.i("WillVideoEncoder",
                            "Initialization complete. Starting encoder..."
                                    + Thread.currentThread().getName());
                    // Reached only when every step above succeeded.
                    videoEncoder.videoEncoding = true;
                }
            }
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reports only whether audio recording started, not whether video setup succeeded.
        return isStartAudioEncoderSucess;
    }
}
