package app.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera device as the controller drives it: {@link Proxy} over android.hardware.Camera, and
 * the listeners it reports to. Callbacks are delivered on the handler given with them.
 */
public final class CameraApi {

    public interface ShutterListener {
        void onShutter(Proxy camera);
    }

    public interface PictureListener {
        void onPictureTaken(byte[] data, Proxy camera);
    }

    public interface AutoFocusListener {
        void onAutoFocus(boolean focused, Proxy camera);
    }

    public interface FocusMovingListener {
        void onAutoFocusMoving(boolean start, Proxy camera);
    }

    public interface PreviewDataListener {
        void onPreviewData(byte[] data, Proxy camera);
    }

    public interface MediaRecordListener {
    }

    public interface ErrorListener {
        void onCameraDisabled(int cameraId);

        void onDeviceOpenFailure(int cameraId);

        void onCameraConnectionFailure(CameraApi cameraApi);
    }

    /**
     * Wraps one Camera. Most calls pass straight through, and callbacks are posted to a handler so
     * listeners run on that handler's thread and receive the proxy instead of the raw Camera.
     */
    public static class Proxy {
        public final Camera camera;
        public MediaRecordListener mediaRecordListener;
        public MediaRecordCallback mediaRecordCallback;

        public Proxy(Camera camera) {
            this.camera = camera;
        }

        public Camera.Parameters getParameters() {
            return camera.getParameters();
        }

        public void setParameters(Camera.Parameters parameters) {
            camera.setParameters(parameters);
        }

        public void autoFocus(final Handler handler, final AutoFocusListener listener) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(final boolean success, Camera c) {
                    // Posting moves the result onto handler's thread, whatever thread Camera used
                    // to deliver it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAutoFocus(success, Proxy.this);
                        }
                    });
                }
            });
        }

        public void cancelAutoFocus() {
            camera.cancelAutoFocus();
        }

        public void setDisplayOrientation(int degrees) {
            camera.setDisplayOrientation(degrees);
        }

        public void setErrorCallback(Camera.ErrorCallback callback) {
            camera.setErrorCallback(callback);
        }

        public void setFaceDetectionCallbacks(Handler handler, Camera.FaceDetectionListener listener) {
            camera.setFaceDetectionListener(listener);
        }

        public void setFocusMoveCallback(final Handler handler, final FocusMovingListener listener) {
            // A null listener clears the camera's callback instead of wrapping null.
            camera.setAutoFocusMoveCallback(listener == null ? null : new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(final boolean start, Camera c) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAutoFocusMoving(start, Proxy.this);
                        }
                    });
                }
            });
        }

        /**
         * Only stores the listener and callback on the proxy. The camera itself is not touched.
         */
        public void setMediaRecordCallback(Handler handler, MediaRecordListener listener, MediaRecordCallback callback) {
            mediaRecordListener = listener;
            mediaRecordCallback = callback;
        }

        /** Frames go to the listener on dataHandler; a null listener stops them. */
        public void setPreviewCallbacks(Handler handler, final Handler dataHandler, final PreviewDataListener listener) {
            camera.setPreviewCallback(listener == null ? null : new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, Camera c) {
                    // Frames are posted, not handled inline, so a slow listener queues them on
                    // dataHandler instead of holding up the camera callback.
                    dataHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPreviewData(data, Proxy.this);
                        }
                    });
                }
            });
        }

        public void setPreviewDisplay(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                // The checked IOException is rethrown unchecked, so callers need no try block, but
                // a failing surface ends in a RuntimeException.
                throw new RuntimeException(e);
            }
        }

        public void setPreviewTexture(SurfaceTexture texture) {
            try {
                camera.setPreviewTexture(texture);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public void setZoomChangeListener(Camera.OnZoomChangeListener listener) {
            camera.setZoomChangeListener(listener);
        }

        public void startPreview() {
            camera.startPreview();
        }

        public void stopPreview() {
            camera.stopPreview();
        }

        /**
         * The postview image is not asked for (most devices never send one); the controller then
         * times the JPEG from the raw callback.
         */
        public void takePicture(final Handler handler, final ShutterListener shutter, final PictureListener raw,
                                PictureListener postview, final PictureListener jpeg) {
            // Unlike raw and jpeg, shutter is called directly on the Camera callback and is not
            // posted to handler.
            camera.takePicture(shutter == null ? null : new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    shutter.onShutter(Proxy.this);
                }
            }, pictureCallback(handler, raw), pictureCallback(handler, jpeg));
        }

        /**
         * A null listener gives a null callback, so Camera delivers no image of that kind.
         */
        private Camera.PictureCallback pictureCallback(final Handler handler, final PictureListener listener) {
            return listener == null ? null : new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera c) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPictureTaken(data, Proxy.this);
                        }
                    });
                }
            };
        }
    }
}
