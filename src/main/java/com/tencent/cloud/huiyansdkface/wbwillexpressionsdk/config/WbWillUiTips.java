/*
 * Holds the default Chinese prompt strings for the will-check screens as public mutable fields:
 * audio-permission prompts, read or answer instructions, and nod confirmations. A caller can
 * overwrite any field to replace its default.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config;

public class WbWillUiTips {

    /**
     * 录音权限申请UI
    */
    public String kyc_will_audio_open = "请允许使用录音";
    public String kyc_will_audio_tip = "亲，需要您设置使用录音权限才能使用本服务";
    public String kyc_will_audio_setup = "您可尝试在手机应用权限管理中打开录音权限";


    public String kyc_will_play_text_in_frame = "即将播报框内文字语音";
    public String kyc_will_listen_and_confirm = "请倾听并确认框内文字";
    public String kyc_will_answer_question = "请用普通话大声回答框内问题";
    public String kyc_will_read = "请用普通话大声朗读框内文字";
    public String kyc_will_asr_wait_tip = "请勿人脸移出框外";

    public String kyc_will_answer_nod = "请缓慢点头确认";
    public String kyc_will_answer_nod_again_please = "请再次点头确认";
    public String kyc_will_answer_nod_again = "再次点头确认";
}
