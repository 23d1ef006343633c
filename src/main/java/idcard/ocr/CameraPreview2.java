/*
 * Runs a camera preview on a SurfaceView to photograph ID card sides, crop each shot and send it
 * for OCR. The preview starts only when the surface exists, the page is not paused, no preview is
 * running and the activity check passes. Surface callbacks and pause/resume change these flags and
 * retry the start. takePicture hands a PhotoTakenCallback to the camera manager; that callback
 * crops the photo through cropAndEncode and gives a file path to the activity. recognizeFile
 * decodes that file and requests OCR, and OcrResultCallback merges the answer into idCardBuilder.
 * modeFlags decides which side is current.
 */
package idcard.ocr;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.activity.CameraActivity;

import identity.api.ApiCallback;
import identity.api.IdentityApi;
import app.authui.ImageUtils;
import app.authui.MediaFiles;
import appcontext.AppContextHolder;
import app.telemetry.CameraManager2;
import app.telemetry.DeviceInfo;

public class CameraPreview2 implements SurfaceHolder.Callback {

    public SurfaceView surfaceView;
    public CameraActivity activity;

    /**
     * Stops the camera from being opened twice; stopPreview clears it.
     */
    public boolean previewStarted = false;
    // 0x10: the portrait side is to be captured; 0x1: the emblem side is to be captured
    public int modeFlags = 0;
    public boolean paused;
    public boolean surfaceValid;

    /**
     * Created lazily and kept across both sides, so one builder collects the portrait and emblem
     * fields.
     */
    public IDCardInfo.Builder idCardBuilder;
    public IdentityApi.ResultCallback resultCallback = new OcrResultCallback(this);

    public CameraPreview2(CameraActivity activity, SurfaceView surfaceView) {
        this.activity = activity;
        this.surfaceView = surfaceView;

        surfaceView.setKeepScreenOn(true);
        surfaceView.setFocusable(true);

        surfaceView.getHolder().addCallback(this);

        // Modes 0 and 1 capture both sides (17 = 0x10 | 0x1). Mode 4 captures only the emblem side
        // (1), and mode 3 only the portrait side (16). In mode 2, manualPictureType 0 gives 16 and
        // 1 gives 17; any other value leaves 0.
        if (AppContextHolder.getMode() == 0
                || AppContextHolder.getMode() == 1) {
            modeFlags = 17;
        } else if (AppContextHolder.getMode() == 2) {
            if (AppContextHolder.getMode() == 3
                    || AppContextHolder.getConfig().manualPictureType == 0) {
                modeFlags = 16;
            } else if (AppContextHolder.getConfig().manualPictureType == 1) {
                modeFlags = 17;
            }
        } else if (AppContextHolder.getMode() == 4) {
            modeFlags = 1;
        } else if (AppContextHolder.getMode() == 3) {
            modeFlags = 16;
        } else {
            modeFlags = 0;
        }
    }

    /**
     * Rotates the capture by 90 degrees, then crops a centred region whose size is given by point.
     * Example: a rotated 1080x1920 image with point (800, 500) gives offsets 140 and 710. An axis
     * where the target is larger than the image falls back to the whole image from 0. A null
     * bitmap returns null. Otherwise the input, the rotated copy and the crop are all recycled
     * after saving.
     */
    public final String cropAndEncode(Bitmap bitmap, Point point) {
        String filepath = null;

        if (null != bitmap) {
            int w = point.x;
            int h = point.y;
            Bitmap srcBitmap = ImageUtils.rotateBitmap(bitmap, 90.0F);

            // 偏移到目标区域左上角
            int offsetX = srcBitmap.getWidth() / 2 - w / 2;
            int offsetY = srcBitmap.getHeight() / 2 - h / 2;

            if (offsetX < 0) {
                offsetX = 0;
                w = srcBitmap.getWidth();
            }
            if (offsetY < 0) {
                offsetY = 0;
                h = srcBitmap.getHeight();
            }
            Bitmap croppedBitmap = Bitmap.createBitmap(srcBitmap, offsetX, offsetY, w, h);

            if (null != croppedBitmap) {
                filepath = MediaFiles.saveImage(croppedBitmap);
            }
            if (!srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }
            if (!croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
            }
        }

        //  仅仅保存截屏，可以释放内存了
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return filepath;
    }

    /**
     * Clears paused before startPreview, which would otherwise return early.
     */
    public void resume() {
        paused = false;

        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Retries the start, because an attempt made before the surface existed returned early.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceValid = true;
        startPreview();
    }

    /**
     * Releases the camera when the surface goes away; a later surfaceCreated opens it again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceValid = false;
        stopPreview();
    }

    /**
     * point carries the crop size through to cropAndEncode.
     */
    public void takePicture(Point point) {
        CameraManager2.getInstance().takePicture(new PhotoTakenCallback(this, point));
    }

    /**
     * The portrait side fills the ID number, name and address. The emblem side fills the authority
     * and validity date.
     */
    public final void fillIdCardInfo(ApiCallback.IdCardData idCardData) {
        if (idCardBuilder == null) {
            idCardBuilder = new IDCardInfo.Builder();
        }
        if (isFaceSide()) {
            idCardBuilder
                    .IDcard(idCardData.idCard)
                    .name(idCardData.name)
                    .IDcard_address(idCardData.address);
        } else {
            idCardBuilder
                    .authority(idCardData.authority)
                    .valid_date(idCardData.validDate);
        }
    }

    /**
     * After recognition starts, reports an upload stat named after the current side.
     */
    public void recognizeFile(String filepath) {
        decodeAndRecognize(filepath);
        DeviceInfo.getInstance(activity).reportStat(
                isFaceSide() ? "ocrface.upload" : "ocrback.upload",
                4);
    }

    public void pause() {
        paused = true;
        stopPreview();
    }

    /**
     * Decodes with 1000x1000 bounds before upload; side code 0 means portrait and 1 means emblem.
     * A null bitmap or any exception reports failure through r with a fixed hint.
     */
    public final void decodeAndRecognize(String filepath) {
        try {
            Bitmap bitmap = ImageUtils.decodeBitmap(filepath, 1000, 1000);
            if (bitmap != null) {
                activity.g();
                IdentityApi.getInstance().requestOcr(bitmap, isFaceSide() ? 0 : 1, resultCallback);
            } else {
                activity.r(false, null, "ocr识别失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.r(false, null, "ocr识别失败");
        }
    }

    /**
     * True when bit 0x10 is set, as in 17 or 16; false for 1 or 0.
     */
    public boolean isFaceSide() {
        return (this.modeFlags & 0x10) == 16;
    }

    /**
     * True only for 17. When 0x10 is clear the result is false, even if bit 0x1 is set.
     */
    public boolean isSideFlagSet() {
        int face = ((modeFlags & 0x10) == 16) ? (modeFlags & 1) : 0;
        return face != 0;
    }

    /**
     * Drops the portrait bit once that side is done. 17 becomes 1, so the emblem side comes next;
     * 16 becomes 0; 1 and 0 become 0.
     */
    public int consumeMode() {
        int face = ((modeFlags & 0x10) == 16) ? (modeFlags & 1) : 0;
        modeFlags = face;
        return modeFlags;
    }

    /**
     * Each guard returns without touching the camera. resume and surfaceCreated call this again
     * when their flag changes.
     */
    public void startPreview() {
        if (paused) {
            return;
        }

        if (!surfaceValid) {
            return;
        }

        if (previewStarted) {
            return;
        }

        if (activity.s() == 1) {
            return;
        }

        try {
            CameraManager2.getInstance().openCamera(false);
            // Passes the current display rotation and the surface size so the manager can orient
            // and size the preview.
            int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();
            CameraManager2.getInstance().togglePreview(surfaceView.getHolder(), surfaceView.getWidth(), surfaceView.getHeight(), orientation, false);

            previewStarted = true;

            activity.d();
        } catch (Exception e) {
            e.printStackTrace();
            activity.b("相机开启失败");
        }
    }

    /**
     * Drops the activity reference, then releases the camera.
     */
    public void release() {
        this.activity = null;
        stopPreview();
    }

    /**
     * Clears the flag first so that a later startPreview may reopen the camera.
     */
    public final void stopPreview() {
        previewStarted = false;
        CameraManager2.getInstance().release();
    }
}
