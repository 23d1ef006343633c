/*
 * Holds process-wide state in static fields and sets up shared services when the process starts.
 * onCreate stores the instance, builds one HTTP client with long timeouts, starts crash reporting,
 * registers lifecycle callbacks and initialises the payment API. The callbacks drive a floating
 * tip banner: a screen started with a "tipText" extra sets the text and turns the banner on or
 * off. Each screen start while the process is in the foreground starts FloatingActionService, and
 * a stop that leaves the process in the background stops it.
 */
package org.fensadex.bdc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.symetor.ccbnetpay.platform.CCBWXPayAPI;
import com.tencent.bugly.idasc.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import startup.AppInitializer;

/**
 * 基础Application
 */
public class BaseApplication extends Application {
    public static BaseApplication instance; // 当前应用上下文
    public static OkHttpClient okHttpClient;
    public static boolean isDebug;

    public static int errorCode = 0;
    public static String tipText = "";
    public static String currentActivityName = "";//当前Activity名称
    public static boolean floatingEnabled;//悬浮窗显示开关
    public static boolean floatingStopped = false;//悬浮窗已停止
    public static String extraText = "";
    public static boolean initialized;
    public static Intent floatingServiceIntent;
    /**
     * One instance serves every service start and every banner button, so a drag changes the same
     * object the service configured.
     */
    public static WindowManager.LayoutParams floatingLayoutParams = new WindowManager.LayoutParams();//悬浮窗布局参数

    public BaseApplication() {
    }

    /**
     * 获取应用上下文
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Below API 23 (no runtime overlay permission) overlay permission is treated as granted.
     */
    public boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this);
        } else {
            return true;
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return floatingLayoutParams;
    }

    /**
     * Returns true only when the running-process list has an entry with this app's process name at
     * foreground importance; a missing activity manager or process list counts as background.
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call adds another listener, so calling it more than once would start and stop the
     * service once per listener.
     */
    public final void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A caller hands the tip text in with the intent that starts a screen; taken here,
                // inside the screen's super.onCreate, before the screen reads it.
                String tip = activity.getIntent() == null ? null : activity.getIntent().getStringExtra("tipText");
                if (tip != null) {
                    tipText = tip;
                    // An empty extra switches the banner off, while an intent without the extra
                    // leaves both fields as they were.
                    floatingEnabled = !tip.isEmpty();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {


                currentActivityName = activity.getLocalClassName();
                // Starting a service that is already running does not create it again, and the
                // banner reads tipText only when the service is created. A new tip therefore shows
                // only after the service has been stopped and started.
                if (isAppInForeground()) {
                    floatingServiceIntent = new Intent(BaseApplication.this, FloatingActionService.class);
                    if (floatingEnabled) {
                        if (canDrawOverlays()) {
                            floatingStopped = false;
                            startService(floatingServiceIntent);
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When one screen of this app replaces another, the old one stops after the new
                // one has started, so the process is still foreground and the service keeps
                // running; only leaving the app stops it.
                if (!isAppInForeground()) {
                    floatingStopped = true;
                    if (floatingServiceIntent != null) {
                        stopService(floatingServiceIntent);
                    }
                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code reached from the initialisers below can already use getInstance.
        instance = this;

        AppInitializer.init(this);
        // Connect timeout is 50 seconds and read timeout 300 seconds; the same client is handed to
        // OkHttpUtils so both request paths use these settings.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(50 * 1000L, TimeUnit.MILLISECONDS)
                .readTimeout(300 * 1000L, TimeUnit.MILLISECONDS)
                .build();

        OkHttpUtils.getInstance(okHttpClient);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", isDebug);
        registerActivityCallbacks();
        CCBWXPayAPI.getInstance().init(this, "YOUR_WECHAT_APP_ID");
    }


}
