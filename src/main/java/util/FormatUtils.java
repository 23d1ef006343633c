package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import utils.AudioRecordUtil;

/**
 * 音频格式转换：录音得到的PCM转为WAV
 */
public class FormatUtils {
    private static final int SAMPLE_RATE = AudioRecordUtil.SAMPLE_RATE;//与录音一致
    private static final int CHANNELS = 1;//单声道
    private static final int BITS = 16;//16位

    /**
     * PCM转WAV
     * @param pcmPath   源PCM文件
     * @param wavPath   目标WAV文件
     * @param deletePcm 转换成功后删除PCM
     * @return 是否成功
     */
    public boolean convert(String pcmPath, String wavPath, boolean deletePcm) {
        File pcm = new File(pcmPath == null ? "" : pcmPath);
        if (!pcm.isFile() || pcm.length() == 0) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(pcm); FileOutputStream out = new FileOutputStream(wavPath)) {
            out.write(wavHeader(pcm.length()));
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (deletePcm) {
            pcm.delete();
        }
        return true;
    }

    private static byte[] wavHeader(long dataLen) {
        int blockAlign = CHANNELS * BITS / 8;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (dataLen + 36)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) CHANNELS)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * blockAlign).putShort((short) blockAlign).putShort((short) BITS);
        header.put("data".getBytes()).putInt((int) dataLen);
        return header.array();
    }
}
