package p6;

/**
 * Audio format of a recognition request, with its wire name.
 */
public enum QCloudAudioFormat {
    /**
     * format is the lowercase name carried in the request.
     */
    QCloudAudioFormatWav("wav");

    public final String format;

    QCloudAudioFormat(String format) {
        this.format = format;
    }
}
