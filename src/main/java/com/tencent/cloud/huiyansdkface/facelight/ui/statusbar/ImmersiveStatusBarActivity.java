/*
 * Makes the activity's status bar transparent with content laid out behind it, and picks light or
 * dark status bar icons from a theme string. setStatusBarTheme asks getEmuiVersion, through
 * isEmui31, whether to leave the translucent-status flag alone. getEmuiVersion reads a system
 * property reflectively. The bar-background flag is added before the transparent color is applied.
 */
package com.tencent.cloud.huiyansdkface.facelight.ui.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 基于Activity沉浸式状态栏功能实现类
 *
 */
public abstract class ImmersiveStatusBarActivity extends Activity {
    /**
     * 设置状态栏样式
     *
     * @param theme 状态栏主题 black / white
     */
    public void setStatusBarTheme(String theme) {
        View decorView = this.getWindow().getDecorView();
        // Any other ROM, including a failed lookup that returns "", clears the translucent flag so
        // the status bar color set below governs the bar.
        if (!isEmui31()) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        int vis;
        // Any value other than "black", null included, takes the dark-icon branch with the
        // light-status-bar flag.
        if ("black".equals(theme)) {
            //浅色状态栏图标
            vis = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            //深色状态栏图标
            vis = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        decorView.setSystemUiVisibility(vis);

        // Android honours setStatusBarColor only while the window draws system bar backgrounds, so
        // this flag must be added before the color.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    private boolean isEmui31() {
        String emuiVersion = getEmuiVersion();
        if ("EmotionUI_3.1".equals(emuiVersion)) {
            return true;
        }
        return false;
    }

    private String getEmuiVersion() {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored; any reflection failure
            // falls through to "".
            return (String) getMethod.invoke(systemPropertiesClass, "ro.build.version.emui");
        } catch (Exception e) {
        }
        return "";
    }
}
