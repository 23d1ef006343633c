package p6;

/**
 * Where a recognition request's audio comes from: 1 = the data sent with it.
 */
public enum d {
    QCloudSourceTypeData(1);

    public final int type;

    d(int type) {
        this.type = type;
    }
}
