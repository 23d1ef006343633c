/*
 * Draws a recording sound wave as rounded bars mirrored about the view's center, using the heights
 * list. init sets up the paint and copies baseHeights into heights. onDraw and resetHeights are
 * synchronized on the view, so a reset cannot refill the list halfway through a frame.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

/**
 * 录音音浪
 */
public class WaveView extends View {

    public int barWidth;
    public int barSpacing;
    public int defaultBarWidth = 4;
    public int defaultMargin = 2;
    public int defaultMaxHeight = 12;
    /**
     * Only the first half (nine entries) is drawn. Index 0 sits next to the center and index 8
     * (value 12) is the outermost pair.
     */
    public int[] baseHeights = {2, 4, 2, 4, 3, 5, 7, 9, 12, 9, 7, 3, 4, 3, 4, 2, 4, 2};

    public RectF barRect = new RectF();
    public Paint paint;

    public float heightRatio = 0.8F;
    public LinkedList<Integer> pendingHeights = new LinkedList<>();
    public LinkedList<Integer> heights = new LinkedList<>();
    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        paint = new Paint();
        paint.setColor(0xFF5065FF);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true); //抗锯齿
        fillHeights(heights, baseHeights);

        barWidth = defaultBarWidth;
        // The spacing is twice the bar width: 4 px bars with 8 px gaps.
        barSpacing = defaultBarWidth * 2;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        int startX = getWidth() / 2;
        int startY = getHeight() / 2;
        // Each pass draws one bar on each side of the center, so 18 heights give 9 pairs.
        for (int i = 0; i < heights.size() / 2; i++) {
            // Example with barWidth 4 and barSpacing 8: i=0 gives x from cx+4 to cx+8, and i=1
            // gives x from cx+16 to cx+20.
            int right = startX + barSpacing / 2 + (i * barWidth) + (i * barSpacing);
            barRect.left = right;
            barRect.right = right + barWidth;
            // Bar height is the stored value times barWidth. For example, 2×4 = 8 px, so top is
            // cy−4 and bottom is cy+4.
            barRect.top = startY - (heights.get(i) * barWidth / 2);
            barRect.bottom = startY + (heights.get(i) * barWidth / 2);
            // 圆角矩形
            canvas.drawRoundRect(barRect, 6, 6, paint);

            // Mirror of the right bar. i=0 spans cx−8 to cx−4.
            int left = startX - barSpacing / 2 - (i * barWidth) - (i * barSpacing);
            barRect.right = left;
            barRect.left = left - barWidth;
            barRect.top = startY - (heights.get(i) * barWidth / 2);
            barRect.bottom = startY + (heights.get(i) * barWidth / 2);
            // 圆角矩形
            canvas.drawRoundRect(barRect, 6, 6, paint);
        }
    }

    /**
     * Discards queued heights and restores the base shape. postInvalidate lets this be called from
     * a non-UI thread.
     */
    public synchronized void resetHeights(){
        pendingHeights.clear();
        fillHeights(heights, baseHeights);
        postInvalidate();
    }

    //用source中的高度重新填充dest
    public final void fillHeights(List dest, int[] source) {
        // Clearing first makes this a replace, not an append. Without it, repeated resets would
        // grow the list and draw more bars.
        dest.clear();
        for (int i = 0; i < source.length; i++) {
            dest.add(source[i]);
        }
    }

}
