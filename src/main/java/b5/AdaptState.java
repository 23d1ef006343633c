package b5;

/**
 * Whether this process has already had its adapt-version report answered.
 */
public final class AdaptState {
    /**
     * Volatile because it is set on the handler's thread and may be read from any other.
     */
    public static volatile boolean adaptChecked;
}
