package e5;

/**
 * An EXIF rational value, numerator over denominator.
 */
public class ExifTagValue {
    public final long numerator;
    /**
     * Stored as given; a zero denominator is not rejected here.
     */
    public final long denominator;

    public ExifTagValue(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }
}
