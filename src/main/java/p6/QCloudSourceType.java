package p6;

/**
 * Where a recognition request's audio comes from: 1 = the data sent with it.
 */
public enum QCloudSourceType {
    /**
     * type holds the number the request carries, here 1.
     */
    QCloudSourceTypeData(1);

    public final int type;

    QCloudSourceType(int type) {
        this.type = type;
    }
}
