/*
 * Shows the tip banner as an overlay window for as long as the service exists. onCreate fills the
 * shared layout parameters for a full-width, semi-transparent, non-focusable window with top-left
 * gravity, then creates the banner button and adds it; if adding fails the service stops itself.
 * onDestroy removes the window only if it was added. BaseApplication starts and stops this service
 * from activity lifecycle callbacks.
 */
package org.fensadex.bdc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class FloatingActionService extends Service {

    /**
     * Guards removal in onDestroy so a failed addView is not followed by removing a view that was
     * never attached.
     */
    public boolean added = false;

    public int screenWidth;

    public int screenHeight;

    public WindowManager windowManager;

    public View floatingView;

    public FloatingActionButton floatingButton;

    public FloatingActionService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void onButtonClick(View view) {


    }

    public final void setClickListener(){
        floatingButton.setOnClickListener(FloatingActionService::onButtonClick);
    }

    public final void addFloatingView() {
        floatingView = LayoutInflater.from(getApplication()).inflate(R.layout.layout_floating_button, null);
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = ((BaseApplication) getApplication()).getLayoutParams();
        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26; older versions use the toast
        // window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // The window takes no key focus and lets touches outside its bounds reach the windows
        // beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = screenWidth;
        layoutParams.x = 0;
        // y starts at the full screen height, the bottom edge measured from the top, and x at 0
        // with the full screen width.
        layoutParams.y = screenHeight;
        layoutParams.alpha = 0.8f;

        // Created after the parameters are set because the button keeps a reference to this same
        // object for dragging.
        floatingButton = FloatingActionButton.create(this);

        try {
            windowManager.addView(floatingButton,layoutParams);
            added = true;
        } catch (Exception e){
            e.printStackTrace();
            added = false;
            // Without a window the service has nothing to show, so it ends itself, and onDestroy
            // skips removal since added is false.
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addFloatingView();
        setClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (added && floatingButton != null && windowManager != null) {
            try {
                windowManager.removeViewImmediate(floatingButton);
                added = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
