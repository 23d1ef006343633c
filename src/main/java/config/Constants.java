package config;

/**
 * Paths handed to the native detector in its JSON config.
 */
public class Constants {
    /**
     * Copied when this class initializes; later changes in app.vision.Constants are not seen here.
     */
    public static String sdcardPath = app.vision.Constants.storageDir;
    public static String modelPath = app.vision.Constants.modelDir;
}
