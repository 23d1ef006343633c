package com.cytalin.camerasdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The shutter: pressing it asks for focus, releasing lets it go, a click takes the picture.
 */
public class ShutterButton extends ImageView {

    public interface Listener {
        void onShutterButtonFocus(boolean pressed);

        void onShutterButtonClick();
    }

    private Listener listener;
    /**
     * The last state reported, so only changes reach the listener.
     */
    private boolean oldPressed;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShutterButtonListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        // With no listener a change is not recorded, so the first change after one is set is
        // reported.
        if (pressed == oldPressed || listener == null) {
            return;
        }
        oldPressed = pressed;
        if (pressed) {
            listener.onShutterButtonFocus(true);
        } else {
            // The release is told after the click, so a click on release is seen first.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onShutterButtonFocus(false);
                }
            });
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // A disabled shutter reports no click.
        if (listener != null && isEnabled()) {
            listener.onShutterButtonClick();
        }
        return handled;
    }
}
