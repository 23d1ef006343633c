package util;

import android.util.Log;

/**
 * The logger with the short names the controllers and the camera module use; the DEBUG gate
 * guards the verbose traces of its callers.
 */
public class Logger extends logging.Logger {
    /**
     * Not read here; callers check it themselves.
     */
    public static boolean DEBUG = false;

    public static void v(String tag, String msg) {
        // v and the two-argument e go straight to android.util.Log, while the rest go through the
        // parent class.
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }

    public static void exception(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }
}
