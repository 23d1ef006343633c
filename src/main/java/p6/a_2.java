package p6;

/**
 * Audio format of a recognition request, with its wire name.
 */
public enum a_2 {
    QCloudAudioFormatWav("wav");

    public final String format;

    a_2(String format) {
        this.format = format;
    }
}
