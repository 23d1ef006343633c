package base;

/**
 * Marker type of the SDK's listeners.
 */
public interface BaseListener {
}
