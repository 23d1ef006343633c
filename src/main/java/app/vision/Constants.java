package app.vision;

import java.io.File;

/**
 * Model and frame settings of the liveness session.
 */
public class Constants {
    public static String storageDir = System.getProperty("java.io.tmpdir") + File.separator + "cytalin";
    public static String modelDir = storageDir + File.separator + "cytalin_face_model";
    public static String modelZipPath = storageDir + File.separator + "cytalin_face_model.zip";
    public static int frameWidth = 640;
    public static int frameHeight = 480;
    public static int cropWidth = 640;
    public static int cropHeight = 480;
    public static int margin = 0;
    /**
     * Size of the session's thread pool.
     */
    public static int threadPoolSize = 1;

    static {
        // Runs once, when the class is first loaded, so the storage folder is made before any
        // model path under it is used.
        new File(storageDir).mkdirs();
    }
}
