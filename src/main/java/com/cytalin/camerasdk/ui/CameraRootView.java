package com.cytalin.camerasdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The camera screen's root; CameraUi lays the preview and the controls out in it.
 */
public class CameraRootView extends FrameLayout {
    /**
     * The constructor used when the view is inflated from a layout.
     */
    public CameraRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
