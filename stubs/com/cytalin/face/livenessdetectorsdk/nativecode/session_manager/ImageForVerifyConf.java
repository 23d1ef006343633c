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

    public int getRotation() { return rotation; }

    public void setHeight(int height) { this.height = height; }

    public void setWidth(int width) { this.width = width; }

    public void setRotation(int rotation) { this.rotation = rotation; }

    public void setTargetWidth(int targetWidth) { this.targetWidth = targetWidth; }

    public void setTargetHeight(int targetHeight) { this.targetHeight = targetHeight; }

    @Override
    public String toString() {
        return width + "x" + height + " -> " + targetWidth + "x" + targetHeight + " rot " + rotation
                + " crop " + cropWidthPercent + " offset " + verticalOffsetPercent + " margin " + margin + " mirror " + mirrored;
    }
}
