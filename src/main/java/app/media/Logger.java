/*
 * Gates Android log output behind one static flag that initDebugFlag sets from the application's
 * debuggable flag; until initDebugFlag runs, the flag is true and both methods write to the log.
 */
package app.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public abstract class Logger {
    public static boolean debugEnabled = true;

    public static void logDebug(String tag, String msg) {
        if (!debugEnabled) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        if (!debugEnabled) {
            return;
        }
        Log.e(tag, msg);
    }

    // Logging stays on only for debuggable builds
    public static void initDebugFlag(Context context) {
        debugEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
