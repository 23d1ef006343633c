package common;

/**
 * Something that reports how many items it holds.
 */
public interface Countable {
    /**
     * Implementations report their own size; nothing here bounds the value.
     */
    int count();
}
