/*
 * Clips a SurfaceView's drawing to a circle whose centre and radius are recomputed on each measure
 * pass. onMeasure sets center and radius from the measured size and clears clipPath, and draw
 * rebuilds the circular path on its first call after that. draw clips the canvas before calling
 * the superclass, so all drawing stays inside the circle. draw needs onMeasure to have run first,
 * because center is null until then.
 */
package org.fensadex.bdc.auths;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

/**
 * 按圆形区域剪裁显示的 SurfaceView
 */
public class RoundSurfaceView extends SurfaceView {

    //中心点
    public Point center;
    //半径
    public int radius;
    // 圆形区域
    public Path clipPath;

    public RoundSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        //对画布裁剪
        if (clipPath == null) {
            // The circle is built once and kept until onMeasure sets clipPath back to null.
            clipPath = new Path();
            clipPath.addCircle(center.x, center.y, radius, Path.Direction.CCW);
        }

        // From API 26 the one-argument clipPath is used, which intersects with the current clip;
        // older versions replace the clip with the circle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipPath(clipPath);
        } else {
            canvas.clipPath(clipPath, Region.Op.REPLACE);
        }

        super.draw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);


        //求圆心
        center = new Point(width >> 1, height / 3);
        //求半径
        radius = (width >> 1) > (height >> 1) ? (height >> 1) : (width >> 1);
        // Clearing the path makes the next draw rebuild it from the new values. Example: width 600
        // and height 900 give center (300, 300) and radius 300, the smaller of 300 and 450.
        clipPath = null;
        setMeasuredDimension(width, height);
    }
}
