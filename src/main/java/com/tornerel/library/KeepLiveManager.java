package com.tornerel.library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

/**
 * This is one shared instance, so activity and receiver always hold whatever was set or registered
 * last.
 */
public class KeepLiveManager {
    public static KeepLiveManager instance = new KeepLiveManager();
    public PixelActivity activity;
    public ScreenReceiver receiver;

    public static KeepLiveManager getInstance() {
        return instance;
    }

    public void setActivity(PixelActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call replaces the stored receiver. Only the most recently registered one is later
     * unregistered.
     */
    public void registerScreenReceiver(Context context) {
        receiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    public void unregisterScreenReceiver(Context context) {
        if (receiver != null) context.unregisterReceiver(receiver);
    }

    public void runAsForeground(Service service) {
        // Below API 25 the inner service is also started. It uses the same notification id, 1001.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            service.startService(new Intent(service, GrayInnerService.class));
            service.startForeground(1001, new Notification());
        } else {
            service.startForeground(1001, notification(service));
        }
    }

    /** From API 26 a foreground notification needs a channel and an icon. */
    static Notification notification(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return new Notification();
        context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("keep_live", context.getString(R$string.app_name), NotificationManager.IMPORTANCE_MIN));
        return new Notification.Builder(context, "keep_live").setSmallIcon(context.getApplicationInfo().icon).build();
    }

    public final void startPixelActivity(Context context) {
        Intent intent = new Intent(context, PixelActivity.class);
        // NEW_TASK is required because the context here can be a receiver's context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public final void finishActivity() {
        if (activity != null) activity.finish();
    }

    public static class GrayInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // This uses the same id 1001 as runAsForeground. stopForeground(true) removes the
            // notification before the service stops itself.
            startForeground(1001, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Screen off opens PixelActivity. Unlocking finishes whichever activity was last
                // passed to setActivity.
                case Intent.ACTION_SCREEN_OFF:
                    startPixelActivity(context);
                    break;
                case Intent.ACTION_USER_PRESENT:
                    finishActivity();
                    break;
            }
        }
    }
}
