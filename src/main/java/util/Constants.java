package util;

/**
 * analyzeFlag is static and mutable, so a change applies to every later call.
 */
public class Constants {
    /**
     * Last argument of the verifier's analyzeFrame.
     */
    public static int analyzeFlag = 0;
}
