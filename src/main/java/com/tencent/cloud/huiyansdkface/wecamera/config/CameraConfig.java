/*
 * Collects the choices used to open and set up a camera: which side faces, a selector for each
 * size, flash and focus list, a focus-mode selector, an optional zoom level and an optional size
 * list. Setters return this for chaining. Selector setters ignore null, so each selector keeps its
 * previous value, which starts as Unset.INSTANCE. Facing and sizes are stored as given, including
 * null.
 */
package com.tencent.cloud.huiyansdkface.wecamera.config;

import com.tencent.cloud.huiyansdkface.wecamera.config.model.FocusMode;
import com.tencent.cloud.huiyansdkface.wecamera.config.model.Resolution;
import com.tencent.cloud.huiyansdkface.wecamera.config.selector.Unset;

import java.util.List;

public class CameraConfig {
    private Facing facing;
    /**
     * Every selector starts as the shared Unset.INSTANCE, so a config that sets nothing still
     * hands each getter a selector object.
     */
    private Selector<Resolution> previewSelector = Unset.INSTANCE;
    private Selector<Resolution> pictureSelector = Unset.INSTANCE;
    private Selector<Resolution> videoSelector = Unset.INSTANCE;
    private Selector<String> flashSelector = Unset.INSTANCE;
    private Selector<String> focusSelector = Unset.INSTANCE;
    private Selector<FocusMode> focusModeSelector = Unset.INSTANCE;
    /**
     * −1 marks "not set". Accepted values lie in 0..1, so any value below zero means the caller
     * never chose a zoom.
     */
    private float zoom = -1F;
    private List<Size> sizes;

    public CameraConfig setZoom(float zoom) {
        // Out-of-range input is silently dropped, and the previous zoom stays. For example, 1.5 or
        // −0.2 leave zoom at −1 on a fresh config. NaN also fails both comparisons and is ignored.
        if (zoom >= 0F && zoom <= 1.0F) {
            this.zoom = zoom;
        }

        return this;
    }

    public CameraConfig setFocusSelector(Selector<String> selector) {

        // Null keeps the current selector, so a caller can pass an optional selector without
        // clearing the default.
        if (null != selector) {
            this.focusSelector = selector;
        }

        return this;
    }

    public CameraConfig setFocusModeSelector(Selector<FocusMode> selector) {

        if (null != selector) {
            this.focusModeSelector = selector;
        }

        return this;
    }

    public CameraConfig setPictureSelector(Selector<Resolution> pictureSizeSelector) {

        if (null != pictureSizeSelector) {
            this.pictureSelector = pictureSizeSelector;
        }

        return this;
    }

    public CameraConfig setPreviewSelector(Selector<Resolution> previewSizeSelector) {

        if (null != previewSizeSelector) {
            this.previewSelector = previewSizeSelector;
        }

        return this;

    }

    public CameraConfig setVideoSelector(Selector<Resolution> videoSizeSelector) {

        if (null != videoSizeSelector) {
            this.videoSelector = videoSizeSelector;
        }

        return this;
    }

    /**
     * No null guard here, unlike the selector setters, so facing can be reset to null.
     */
    public CameraConfig setFacing(Facing facing) {

        this.facing = facing;

        return this;
    }

    public Facing getFacing() {
        return facing;
    }

    public Selector<String> getFlashSelector() {
        return flashSelector;
    }

    public Selector<String> getFocusSelector() {
        return focusSelector;
    }

    public Selector<FocusMode> getFocusModeSelector() {
        return focusModeSelector;
    }

    public Selector<Resolution> getPictureSelector() {
        return pictureSelector;
    }

    public CameraConfig setFlashSelector(Selector<String> selector) {

        if (null != selector) {
            this.flashSelector = selector;
        }

        return this;
    }

    /**
     * The list reference is kept as passed, so later changes by the caller show through getSizes.
     */
    public CameraConfig setSizes(List<Size> sizes) {
        this.sizes = sizes;
        return this;
    }

    public List<Size> getSizes() {
        return sizes;
    }

    public Selector<Resolution> getPreviewSelector() {
        return previewSelector;
    }

    public Selector<Resolution> getVideoSelector() {
        return videoSelector;
    }

    /**
     * Returns −1 when no valid zoom was ever set.
     */
    public float getZoom() {
        return zoom;
    }
}
