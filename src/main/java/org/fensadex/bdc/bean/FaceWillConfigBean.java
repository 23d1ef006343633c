/*
 * Holds tip and hint text, a voice text and URL, and an integer array giving an order, with plain
 * getters and setters and no validation.
 */
package org.fensadex.bdc.bean;

public class FaceWillConfigBean {
    private String Tip;
    private String ReadHint;
    private String VoiceTxt;
    private String VoiceUrl;
    /**
     * The array is kept and returned by reference, so later changes to it by any holder show up in
     * the bean.
     */
    private int[] FaceWillOrder;

    public int[] getFaceWillOrder() {
        return FaceWillOrder;
    }

    public String getReadHint() {
        return ReadHint;
    }

    public String getTip() {
        return Tip;
    }

    public String getVoiceTxt() {
        return VoiceTxt;
    }

    public String getVoiceUrl() {
        return VoiceUrl;
    }

    public void setFaceWillOrder(int[] faceWillOrder) {
        FaceWillOrder = faceWillOrder;
    }

    public void setReadHint(String readHint) {
        ReadHint = readHint;
    }

    public void setTip(String tip) {
        Tip = tip;
    }

    public void setVoiceTxt(String voiceTxt) {
        VoiceTxt = voiceTxt;
    }

    public void setVoiceUrl(String voiceUrl) {
        VoiceUrl = voiceUrl;
    }
}
