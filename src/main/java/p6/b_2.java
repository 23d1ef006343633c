package p6;

/**
 * Sample rate of a recognition request's audio.
 */
public enum b_2 {
    QCloudAudioFrequence16k(16000);

    public final int rate;

    b_2(int rate) {
        this.rate = rate;
    }

    public int a() {
        return rate;
    }
}
