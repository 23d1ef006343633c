package e5;

/**
 * One EXIF tag: its id and value.
 */
public class ExifTag {
    public final int id;
    /**
     * Its type depends on the tag; orientation holds an Integer.
     */
    public final Object value;

    public ExifTag(int id, Object value) {
        this.id = id;
        this.value = value;
    }
}
