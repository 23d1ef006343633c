package p6;

/**
 * Sample rate of a recognition request's audio.
 */
public enum QCloudAudioFrequence {
    /**
     * rate is in hertz, the same 16000 that the recorder and PcmConverter use.
     */
    QCloudAudioFrequence16k(16000);

    public final int rate;

    QCloudAudioFrequence(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }
}
