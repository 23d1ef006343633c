// Stand-in for the liveness engine's frame settings (vendor native SDK, served by no registry):
// holds the frame size, the target size and the rotation that the callers set.
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

public class ImageForVerifyConf {
    private int width;
    private int height;
    private int targetWidth;
    private int targetHeight;
    private final float cropWidthPercent;
    private final float verticalOffsetPercent;
    private int rotation;
    private final int margin;
    private final boolean mirrored;

    public ImageForVerifyConf(int width, int height, int targetWidth, int targetHeight, float cropWidthPercent,
                              float verticalOffsetPercent, int rotation, int margin, boolean mirrored) {
        this.width = width;
        this.height = height;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.cropWidthPercent = cropWidthPercent;
        this.verticalOffsetPercent = verticalOffsetPercent;
        this.rotation = rotation;
        this.margin = margin;
        this.mirrored = mirrored;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /** rotation */
    public int e() { return rotation; }

    /** frame height */
    public void f(int height) { this.height = height; }

    /** frame width */
    public void g(int width) { this.width = width; }

    /** rotation */
    public void h(int rotation) { this.rotation = rotation; }

    /** target width */
    public void i(int targetWidth) { this.targetWidth = targetWidth; }

    /** target height */
    public void j(int targetHeight) { this.targetHeight = targetHeight; }

    @Override
    public String toString() {
        return width + "x" + height + " -> " + targetWidth + "x" + targetHeight + " rot " + rotation
                + " crop " + cropWidthPercent + " offset " + verticalOffsetPercent + " margin " + margin + " mirror " + mirrored;
    }
}
