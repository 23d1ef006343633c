/*
 * Wraps raw PCM audio in a 44-byte little-endian WAV header. convert reads the whole PCM file into
 * memory, then writes createWavHeader's output followed by the samples to the target path. convert
 * reads only sampleRate, bitsPerSample and channels, which only the three-argument constructor
 * sets; the other constructor fills recording and config instead.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class WavWriter {

    public boolean recording;
    public ByteArrayOutputStream pcmBuffer;
    public VideoParams config;


    public WavWriter(boolean recording, VideoParams config) {
        this.recording = recording;
        this.config = config;
    }

    public int sampleRate;
    public int bitsPerSample;
    public int channels;

    public WavWriter(int sampleRate, int bitsPerSample, int channels) {
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
    }

    /**
     * Raw PCM file to a WAV file at this writer's rate, sample size and channels.
     */
    public void convert(String pcmPath, String wavPath) throws IOException {
        // The whole file is read at once, so memory use grows with the length of the recording.
        byte[] pcm = Files.readAllBytes(Paths.get(pcmPath));
        try (FileOutputStream out = new FileOutputStream(wavPath)) {
            // ChunkSize is the file length minus the 8 bytes of "RIFF" and the size field itself,
            // which is the data plus the 36 remaining header bytes. Example for 16000 Hz mono
            // 16-bit: byteRate is 16000 × 1 × 16 / 8 = 32000, so one second is 32000 data bytes
            // and ChunkSize is 32036.
            out.write(createWavHeader(pcm.length, pcm.length + 36, sampleRate, channels,
                    (long) sampleRate * channels * bitsPerSample / 8));
            out.write(pcm);
        }
    }

    /**
     * Multi-byte fields are written low byte first. Four-byte fields keep the low 32 bits of each
     * value, and NumChannels keeps only its low 8 bits; no argument is range-checked.
     */
    public final byte[] createWavHeader(long totalAudioLen, long totalDataLen, long audioSampleRate, int numAudioChannels, long byteRate) throws IOException {
        // WAV header length
        long offset = 44;

        // RIFF header
        byte[] header = new byte[(int) offset];
        header[0] = 'R'; // ChunkID
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff); // ChunkSize
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W'; // Format
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        // fmt subchunk
        header[12] = 'f'; // Subchunk1ID
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16; // Subchunk1Size
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // 1 marks uncompressed PCM in the WAV format.
        header[20] = 1; // AudioFormat
        header[21] = 0;
        header[22] = (byte) numAudioChannels; // NumChannels
        header[23] = 0;
        header[24] = (byte) (audioSampleRate & 0xff); // SampleRate
        header[25] = (byte) ((audioSampleRate >> 8) & 0xff);
        header[26] = (byte) ((audioSampleRate >> 16) & 0xff);
        header[27] = (byte) ((audioSampleRate >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff); // ByteRate
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // BlockAlign is the channel count times two bytes, which matches the 16 bits per sample
        // written below: 2 for mono, 4 for stereo.
        header[32] = (byte) (numAudioChannels * 2); // BlockAlign
        header[33] = 0;
        header[34] = 16; // BitsPerSample
        header[35] = 0;

        // data subchunk
        header[36] = 'd'; // Subchunk2ID
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (totalAudioLen & 0xff); // Subchunk2Size
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        return header;
    }
}
