/*
 * A FrameLayout that forces a fixed aspect ratio. The ratio and the fix mode come from XML
 * attributes, and onMeasure derives one dimension from the other before the children are measured.
 */
package com.example.authlibrary.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.example.authlibrary.R;

import n3.ScreenUtil;

public class FixedAspectLayout extends FrameLayout {
    /**
     * Divides the height in mode 1 and multiplies the width in mode 2; a value of 0 makes the
     * mode-1 width division undefined.
     */
    public float aspectRatio = 1;

    private static final int FIX_MODE_HEIGHT = 1;
    private static final int FIX_MODE_HEIGHT_BY_WIDTH = 2;
    /**
     * Which dimension is derived; any value other than the two constants behaves like
     * FIX_MODE_HEIGHT.
     */
    public int fixMode=FIX_MODE_HEIGHT;

    public FixedAspectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public final void loadAttributes(Context context, AttributeSet attrs) {
        // The result indexes follow this array's order: 0 for the ratio, 1 for the mode.
        TypedArray array = context.obtainStyledAttributes(attrs
                , new int[]{R.attr.cytalin_aspectRatio, R.attr.cytalin_fixMode});
        // The ratio comes from cytalin_aspectRatio, else from the screen.
        aspectRatio = array.getFloat(0, (float) ScreenUtil.getScreenRatio(context));
        // Index 1 is cytalin_fixMode, the second entry in the attribute array; it falls back to 1
        // (FIX_MODE_HEIGHT) when unset.
        fixMode = array.getInt(1, FIX_MODE_HEIGHT);
        array.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = FrameLayout.MeasureSpec.getSize(widthMeasureSpec);
        int h = FrameLayout.MeasureSpec.getSize(heightMeasureSpec);

        // With no width available, the height is forced to 0 as well, whatever the mode.
        if (w == 0) {
            h = 0;
        } else {
            switch (this.fixMode) {
                case FIX_MODE_HEIGHT:
                    // Width follows height: h=1600 with ratio 2 gives w=800.
                    w = (int) (h / aspectRatio);
                    break;
                case FIX_MODE_HEIGHT_BY_WIDTH:
                    // Height follows width: w=720 with ratio 1.5 gives h=1080.
                    h = (int) (w * aspectRatio);
                    break;
                default:
                    w = (int) (h / aspectRatio);
                    break;
            }
        }

        // The original measure modes are kept, so a size that arrived as EXACTLY stays exact at
        // the new value.
        super.onMeasure(FrameLayout.MeasureSpec.makeMeasureSpec(w, FrameLayout.MeasureSpec.getMode(widthMeasureSpec))
                , FrameLayout.MeasureSpec.makeMeasureSpec(h, FrameLayout.MeasureSpec.getMode(heightMeasureSpec)));
    }
}
