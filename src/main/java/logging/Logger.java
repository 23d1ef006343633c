package logging;

import android.util.Log;

/**
 * Log output by level, over android.util.Log.
 */
public class Logger {

    public static void log(String tag, String msg) {
        // Same level as info.
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void assertion(String tag, String msg) {
        // Log.wtf may end the process, depending on system settings.
        Log.wtf(tag, msg);
    }
}
