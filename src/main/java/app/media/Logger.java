package app.media;

import android.content.Context;
import android.util.Log;

/**
 * Logging gate; it is on until initDebugFlag runs.
 */
public abstract class Logger {
    public static boolean debugEnabled = true;

    public static void logDebug(String str, String str2) {
        if (!debugEnabled) {
            return;
        }
        Log.d(str, str2);
    }

    public static void logError(String str, String str2) {
        if (!debugEnabled) {
            return;
        }
        Log.e(str, str2);
    }

    // Logging stays on only for debuggable builds
    public static void initDebugFlag(Context context) {
        // A mask of 2 tests the debuggable flag in ApplicationInfo.
        debugEnabled = (context.getApplicationInfo().flags & 2) != 0;
    }
}
