// Stand-in for the vendor face SDK's will-check parameters: fields set by the host, read by getters.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public class WillParam {
    public String willType, question, answer, audio;
    public boolean recordWillVideo, screenshot, useTuring, passVolCheck;
    public float playVolThreshold, lowestPlayVolThre, screenshotTime, readSpeed, willVideoBitrateFactor, left, top, borderTop, scale;
    public double muteThreshold;
    public long muteTimeout, muteWaitTime, playModeWaitTime;
    public int asrRequestTimeout, asrRequestRetryCount, asrCurCount, asrRetryCount, nodRetryCount, readExtraTime,
            camWidth, camHeight, camRotate, previewPicWidth, previewPicHeight;

    public String getWillType() { return willType; }
    public String getQuestion() { return question; }
    public String getAnswer() { return answer; }
    public String getAudio() { return audio; }
    public boolean isRecordWillVideo() { return recordWillVideo; }
    public boolean isScreenshot() { return screenshot; }
    public boolean isUseTuring() { return useTuring; }
    public boolean isPassVolCheck() { return passVolCheck; }
    public float getPlayVolThreshold() { return playVolThreshold; }
    public float getLowestPlayVolThre() { return lowestPlayVolThre; }
    public float getScreenshotTime() { return screenshotTime; }
    public float getReadSpeed() { return readSpeed; }
    public float getWillVideoBitrateFactor() { return willVideoBitrateFactor; }
    public float getLeft() { return left; }
    public float getTop() { return top; }
    public float getBorderTop() { return borderTop; }
    public float getScale() { return scale; }
    public double getMuteThreshold() { return muteThreshold; }
    public long getMuteTimeout() { return muteTimeout; }
    public long getMuteWaitTime() { return muteWaitTime; }
    public long getPlayModeWaitTime() { return playModeWaitTime; }
    public int getAsrRequestTimeout() { return asrRequestTimeout; }
    public int getAsrRequestRetryCount() { return asrRequestRetryCount; }
    public int getAsrCurCount() { return asrCurCount; }
    public int getAsrRetryCount() { return asrRetryCount; }
    public int getNodRetryCount() { return nodRetryCount; }
    public int getReadExtraTime() { return readExtraTime; }
    public int getCamWidth() { return camWidth; }
    public int getCamHeight() { return camHeight; }
    public int getCamRotate() { return camRotate; }
    public int getPreviewPicWidth() { return previewPicWidth; }
    public int getPreviewPicHeight() { return previewPicHeight; }
}
