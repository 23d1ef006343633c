package utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws the base drawable (the dimmed screen) with a clear hole: a circle, or a rounded rectangle.
 */
public class MaskDrawable extends Drawable {
    private final Drawable base;
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole;
    private final float rx;
    private final float ry;

    /** Circular hole of the given radius around (cx, cy). */
    public MaskDrawable(Drawable base, int cx, int cy, int radius) {
        // A rounded square whose corner radii equal half its side is a circle; radius 50 at (100,
        // 100) gives the square 50..150 with 50 corners.
        this(base, cx - radius, cy - radius, cx + radius, cy + radius, radius, radius);
    }

    /** Rounded-rectangle hole with corner radii rx, ry. */
    public MaskDrawable(Drawable base, int left, int top, int right, int bottom, int rx, int ry) {
        this.base = base;
        this.hole = new RectF(left, top, right, bottom);
        this.rx = rx;
        this.ry = ry;
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void draw(Canvas canvas) {
        // The offscreen layer keeps CLEAR to the base drawn here, so the hole shows what lies
        // beneath instead of erasing it.
        int layer = canvas.saveLayer(null, null);
        // Resized on every draw so the dimmed base always fills this drawable's bounds.
        base.setBounds(getBounds());
        base.draw(canvas);
        canvas.drawRoundRect(hole, rx, ry, clear);
        canvas.restoreToCount(layer);
    }

    @Override
    public void setAlpha(int alpha) {
        base.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        base.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the hole lets whatever is beneath show through.
        return PixelFormat.TRANSLUCENT;
    }
}
