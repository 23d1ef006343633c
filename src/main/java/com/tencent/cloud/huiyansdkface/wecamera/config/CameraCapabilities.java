/*
 * Records what a camera reports it can do: default size, flash and focus modes, picture, preview
 * and video sizes, exposure ranges, and whether zoom works. Each setter stores the given reference
 * unchanged and returns this, so a probe can build the whole description in one chained
 * expression. Getters hand back the same list objects, so changes made through them alter this
 * description. No null checks are done, and unset lists read back as null.
 */
package com.tencent.cloud.huiyansdkface.wecamera.config;

import com.tencent.cloud.huiyansdkface.wecamera.config.model.FocusMode;
import com.tencent.cloud.huiyansdkface.wecamera.config.model.Resolution;

import java.util.List;

public class CameraCapabilities {

    /**
     * Set here, but no getter in this class reads it back.
     */
    private Resolution defaultSize;
    private List<String> flashModes;
    private List<String> focusModes;
    private List<Resolution> pictureSizes;
    private List<Resolution> previewSizes;
    private List<Resolution> videoSizes;
    /**
     * Starts false, so zoom counts as unsupported unless the probe says otherwise.
     */
    private boolean zoomSupported = false;
    /**
     * Exposure ranges are stored as FocusMode values, matching the type CameraConfig's
     * focusModeSelector uses.
     */
    private List<FocusMode> exposureRanges;

    /**
     * Returns this so calls can be chained, as with every setter here.
     */
    public CameraCapabilities setDefaultSize(Resolution defaultSize) {
        this.defaultSize = defaultSize;
        return this;

    }

    public CameraCapabilities setFlashModes(List<String> flashModes) {
        this.flashModes = flashModes;

        return this;
    }

    public CameraCapabilities setFocusModes(List<String> focusModes) {

        this.focusModes = focusModes;

        return this;
    }

    public CameraCapabilities setPictureSizes(List<Resolution> pictureSizes) {

        this.pictureSizes = pictureSizes;

        return this;
    }

    public CameraCapabilities setPreviewSizes(List<Resolution> previewSizes) {

        this.previewSizes = previewSizes;

        return this;
    }

    public CameraCapabilities setVideoSizes(List<Resolution> videoSizes) {
        this.videoSizes = videoSizes;

        return this;
    }

    public CameraCapabilities setExposureRanges(List<FocusMode> exposureRanges) {
        this.exposureRanges = exposureRanges;

        return this;
    }

    public List<String> getFlashModes() {
        return flashModes;
    }

    public List<String> getFocusModes() {
        return focusModes;
    }

    public List<Resolution> getPictureSizes() {
        return pictureSizes;
    }

    public List<Resolution> getPreviewSizes() {
        return previewSizes;
    }

    public List<Resolution> getVideoSizes() {
        return videoSizes;
    }

    public CameraCapabilities setZoomSupported(boolean zoomSupported) {
        this.zoomSupported = zoomSupported;

        return this;
    }

    public List<FocusMode> getExposureRanges() {
        return exposureRanges;
    }

    public boolean isZoomSupported() {
        return zoomSupported;
    }
}
