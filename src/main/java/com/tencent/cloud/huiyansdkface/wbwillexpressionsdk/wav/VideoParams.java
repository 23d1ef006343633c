/*
 * Default capture settings for video and audio; bitrate is computed once at construction from the
 * initial size, 640 × 480 × 2.1 = 645120.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav;

public class VideoParams {
    public int width = 640;
    public int height = 480;
    public int bitrate = (int) (width * height * 2.1f);
    public int maxFrames = 1;
    public int cameraRotation;
    public int audioSampleRate = 16000;
    public int audioBufferSize = 16000;
    public int frameRate = 25;
}
