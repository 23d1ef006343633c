package common;

/**
 * Only the text shown while loading; null until it is set.
 */
public class LoadingConfig {
    public String loadingText;
}
