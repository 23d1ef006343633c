package org.fensadex.bdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndShowsTheLauncherScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        assertEquals(app, BaseApplication.getInstance());
        // The shared HTTP client must keep a 50 000 ms connect timeout.
        assertEquals(50_000, BaseApplication.okHttpClient.connectTimeoutMillis());
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AuthorizeActivity.class.getName(), main.getComponent().getClassName());
        AuthorizeActivity activity = Robolectric.buildActivity(AuthorizeActivity.class, main).setup().get();
        assertNotNull(activity.findViewById(R.id.checkbox));
        // Pins the generated id of R.id.agree, so a resource change that shifts ids fails this
        // test.
        assertEquals(0x7F090048, R.id.agree);
    }

    @Test
    public void agreeNeedsTheTickedBox() {
        AuthorizeActivity activity = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        activity.findViewById(R.id.agree).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("请勾选同意授权政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        activity.findViewById(R.id.agree).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeClearsFirstRunPreferencesAndLeaves() {
        AuthorizeActivity activity = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        // commit() writes synchronously, so the flag is stored before the close click has to clear
        // it.
        activity.getSharedPreferences("FIRST", Context.MODE_PRIVATE).edit().putBoolean("shown", true).commit();
        SecurityManager before = System.getSecurityManager();
        // checkPermission is empty so that every other check passes and the old manager can be put
        // back. checkExit throws, so System.exit ends the click instead of the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.closeDialog).performClick();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The close path must leave the "FIRST" preferences empty.
        assertTrue(activity.getSharedPreferences("FIRST", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overlayShowsTheTipWhileTheAppIsInFront() {
        Application app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted, so starting the screen with a tip starts the floating
        // service.
        ShadowSettings.setCanDrawOverlays(true);
        Intent intent = new Intent(app, AuthorizeActivity.class).putExtra("tipText", "请注意【谨防诈骗】风险");
        ActivityController<AuthorizeActivity> controller = Robolectric.buildActivity(AuthorizeActivity.class, intent).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingActionService.class.getName(), started.getComponent().getClassName());

        FloatingActionService service = Robolectric.buildService(FloatingActionService.class, started).create().get();
        assertTrue(service.added);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(service.floatingButton));
        TextView label = service.floatingButton.findViewById(R.id.text1);
        assertEquals("请注意【谨防诈骗】风险", label.getText().toString());

        // Drag example: down at x 10, move to x 200, so the button's x becomes 200 - 10 = 190. On
        // release it goes back to x 0.
        long t = SystemClock.uptimeMillis();
        service.floatingButton.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        service.floatingButton.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 300, 0));
        assertEquals(190, service.floatingButton.layoutParams.x);
        service.floatingButton.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 300, 0));
        assertEquals(0, service.floatingButton.layoutParams.x);

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the app look not in front, so stopping the activity must
        // stop the service.
        shadowOf(am).setProcesses(Collections.emptyList());
        controller.pause().stop();
        assertEquals(started, shadowOf(app).getNextStoppedService());
        // Called by hand because the service controller is never destroyed. It must take the
        // button off the window manager.
        service.onDestroy();
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(service.floatingButton));
    }

    @Test
    public void noOverlayWithoutThePermissionOnApi23To25() {
        ShadowSettings.setCanDrawOverlays(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorizeActivity.class).putExtra("tipText", "请注意【谨防诈骗】风险");
        ActivityController<AuthorizeActivity> controller = Robolectric.buildActivity(AuthorizeActivity.class, intent).create();
        int sdk = Build.VERSION.SDK_INT;
        // SDK 24 falls in the 23–25 range under test. The real value is restored in finally so
        // later code sees it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            controller.start();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void noOverlayWithoutTip() {
        ShadowSettings.setCanDrawOverlays(true);
        // No tipText extra and floating turned off, so no service may start even with the
        // permission.
        BaseApplication.floatingEnabled = false;
        Robolectric.buildActivity(AuthorizeActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
