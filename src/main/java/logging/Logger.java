package logging;

import android.util.Log;

/**
 * Plain logger over android.util.Log.
 */
public final class Logger {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
