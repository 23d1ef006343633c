package util;

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WavWriter;

import java.io.File;
import java.io.IOException;

import utils.AudioRecordUtil;

/**
 * 音频格式转换：录音得到的PCM转为WAV
 */
public class FormatUtils {

    /**
     * PCM转WAV（与录音一致：16位单声道）
     * @param pcmPath   源PCM文件
     * @param wavPath   目标WAV文件
     * @param deletePcm 转换成功后删除PCM
     * @return 是否成功
     */
    public boolean convert(String pcmPath, String wavPath, boolean deletePcm) {
        // A null path becomes "", so the check below returns false instead of throwing.
        File pcm = new File(pcmPath == null ? "" : pcmPath);
        if (!pcm.isFile() || pcm.length() == 0) {
            return false;
        }
        try {
            // The header values must match the recording, so the rate comes from AudioRecordUtil.
            new WavWriter(AudioRecordUtil.SAMPLE_RATE, 16, 1).convert(pcmPath, wavPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (deletePcm) {
            // Removed only after a successful conversion.
            pcm.delete();
        }
        return true;
    }
}
