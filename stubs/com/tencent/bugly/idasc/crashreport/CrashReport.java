// Stand-in for the crash-report SDK (com.tencent.bugly), which no registry serves: it keeps the app id
// and reports nothing anywhere.
package com.tencent.bugly.idasc.crashreport;

import android.content.Context;

public class CrashReport {
    private static String appId;

    /**
     * The real SDK starts catching and uploading crashes here; this stub only stores the id.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }
}
