package e5;

import java.util.HashMap;
import java.util.Map;

/**
 * The EXIF tags read from a JPEG, by tag id.
 */
public class ExifData {
    /** EXIF "Make" (0x010F), the first tag of the primary image directory. */
    public static final int TAG_MAKE = 0x010F;
    /** EXIF "Orientation" (0x0112), values 1, 3, 6, 8 for 0, 180, 90, 270 degrees. */
    public static final int TAG_ORIENTATION = 0x0112;

    /**
     * Keyed by tag id, so a second tag with the same id replaces the first.
     */
    public final Map<Integer, ExifTag> tags = new HashMap<>();

    /**
     * Only builds the tag; it is not stored until passed to addTag.
     */
    public ExifTag buildTag(int id, Object value) {
        return new ExifTag(id, value);
    }

    public void addTag(ExifTag tag) {
        tags.put(tag.id, tag);
    }

    public ExifTag getTag(int id) {
        return tags.get(id);
    }
}
