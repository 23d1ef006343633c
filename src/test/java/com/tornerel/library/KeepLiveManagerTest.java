package com.tornerel.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Checks the screen receiver's one-pixel activity and the foreground notification path.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepLiveManagerTest {

    @Test
    public void screenOffStartsThePixelActivityAndUserPresentFinishesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeepLiveManager.getInstance().registerScreenReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Delivers the queued broadcast before the started activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PixelActivity.class.getName(), started.getComponent().getClassName());
        ActivityInfo info = app.getPackageManager().getActivityInfo(started.getComponent(), 0);
        // The started activity must carry LiveActivityStyle as its theme.
        assertEquals(R$style.LiveActivityStyle, info.getThemeResource());

        ActivityController<PixelActivity> controller = Robolectric.buildActivity(PixelActivity.class, started).setup();
        // The activity's window must be one pixel wide.
        assertEquals(1, controller.get().getWindow().getAttributes().width);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        KeepLiveManager.getInstance().unregisterScreenReceiver(app);
    }

    @Test
    public void runAsForegroundShowsAChannelNotification() {
        KeepLiveManager.GrayInnerService service = Robolectric.buildService(KeepLiveManager.GrayInnerService.class).create().get();
        KeepLiveManager.getInstance().runAsForeground(service);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        // below API 25 the gray inner service is started too, and it leaves the foreground and stops itself
        int sdk = android.os.Build.VERSION.SDK_INT;
        // Forces the below-25 branch. The finally restores the real level so later tests in this
        // JVM see it.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 24);
        try {
            KeepLiveManager.getInstance().runAsForeground(service);
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent inner = shadowOf(service).getNextStartedService();
        assertEquals(KeepLiveManager.GrayInnerService.class.getName(), inner.getComponent().getClassName());
        // Flags 0 and start id 1. Starting the service runs the part that must leave the
        // foreground and stop itself.
        KeepLiveManager.GrayInnerService gray = Robolectric.buildService(KeepLiveManager.GrayInnerService.class, inner).startCommand(0, 1).get();
        assertTrue(shadowOf(gray).isStoppedBySelf());
        assertTrue(shadowOf(gray).isForegroundStopped());
    }
}
