/*
 * Tracks a face across NV21 preview frames and reports where it sits in a SurfaceView. checkFrame
 * updates the shared tracker and adapts how often it runs. When the face is lost, it starts a
 * background FaceDetectWorker. It then stores mirrored landmarks and a face rectangle under the
 * lock and returns a placement code. getFaceAnchor later reads those landmarks to give one point
 * in view coordinates.
 */
package app.face;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.uls.facetrack.UlsFunction;
import com.uls.facetrack.UlsGlassesTryOn;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import app.telemetry.CameraManager2;

import java.util.Arrays;

public class FaceTracker implements FaceSource  {
    /**
     * Guards the writes to landmarks and faceRect, which checkFrame sets and getFaceAnchor reads.
     */
    public Object lock = new Object();
    public float[] landmarks;
    public SurfaceView surfaceView;
    public Context context;
    public Rect faceRect = null;



    /**
     * frameInterval starts at 1, which updates the tracker every frame; checkFrame may raise it to
     * 2, which updates every other frame.
     */
    public int frameCounter = 0;
    public int frameInterval = 1;

    public  FaceTracker(Context context, SurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;

        UlsGlassesTryOn.activate(context);
        UlsGlassesTryOn.init();
    }



    @Override
    public int checkFrame(byte[] raw,Camera.Size imageSize,int rotation){
        // Process image bytes
        final long start1 = System.currentTimeMillis();
        // The first call of each ten-call window records the window's start time.
        if (UlsGlassesTryOn.mTimingCounter==0) UlsGlassesTryOn.mTimeStartFrame=start1;

        if( ++frameCounter >= frameInterval ) {
            UlsFunction.refreshClock();
            UlsGlassesTryOn.mAliveFace=UlsGlassesTryOn.mUlsMultiTracker.update(raw,imageSize.width,imageSize.height, UlsMultiTracker.ImageDataType.NV21);
            frameCounter = 0;
        }
        final long end1 = System.currentTimeMillis();
        UlsGlassesTryOn.mTimingCounter++;
        UlsGlassesTryOn.mTimingMS+=(end1-start1);
        if (UlsGlassesTryOn.mTimingCounter==10) {
            long windowMs = end1-UlsGlassesTryOn.mTimeStartFrame;
            // The rate is taken over the nine gaps between ten calls. With 600 ms elapsed, 600/9 ≈
            // 66.7 ms per frame, about 15 fps, so frameInterval goes from 1 to 2. It never goes
            // above 2.
            int fps = (int)(1000.0/((double) windowMs/(UlsGlassesTryOn.mTimingCounter - 1)));

            if( fps < 20 && frameInterval < 2 ) frameInterval++;

            UlsGlassesTryOn.mTimingMS = 0;
            UlsGlassesTryOn.mTimingCounter = 0;

        }
        // Detection starts only when there is no live face, at least 500 ms have passed since the
        // last detection ended, and no detection is running. Setting the flag before start keeps
        // the next frame from launching a second thread.
        if( UlsGlassesTryOn.mAliveFace == 0 && start1-UlsGlassesTryOn.mTimeDoFaceDet>= 500&& !UlsGlassesTryOn.mbFaceDetectionThreadRunning ) {
            UlsGlassesTryOn.mbFaceDetectionThreadRunning =true;
            Thread thread = new Thread(new FaceDetectWorker(this,raw,imageSize,rotation));
            thread.start();
        }
            float[] shape=UlsGlassesTryOn.mUlsMultiTracker.getShape(0);
            synchronized (lock) {
            faceRect=null;
            if (shape != null) {
                // Crear una copia de landmarks para evitar problemas de concurrencia
                landmarks = Arrays.copyOf(shape, shape.length);

                // Intercambiar y reflejar las coordenadas x/y de cada punto
                for (int i = 0; i < landmarks.length; i += 2) {
                    // Each (x, y) becomes (height − y, width − x). In a 640x480 image, (100, 50)
                    // becomes (430, 540), which swaps the axes and mirrors both.
                    float tempx =imageSize.height -landmarks[i + 1];
                    float tempy = imageSize.width - landmarks[i];

                    landmarks[i]=tempx;
                    landmarks[i + 1]=tempy;
                }
            } else {
                landmarks = null;
            }
        }
        // Obtener dimensiones de la cámara y SurfaceView
        Rect surfaceFrame = surfaceView.getHolder().getSurfaceFrame();
        final int viewWidth = surfaceFrame.width();
        final int viewHeight = surfaceFrame.height();

        // The landmarks use swapped axes, so the view height scales against the image width. A
        // 1080x1920 view over a 1280x720 image gives 1.5 for both factors.
        final double widthScaleFactor = (float) viewHeight/ imageSize.width;
        double heightScaleFactor=(float) viewWidth/imageSize.height;
        // A return of 2 means the tracker gave no shape for face 0.
        if(landmarks==null)return 2;

        int jawStartX=(int)landmarks[0];
        int jawEndX=(int)landmarks[32];

        // foreheadY is point 18's y raised by 100 pixels; chinY is point 8's y.
        int foreheadY=(int)landmarks[37]-100;
        int chinY=(int)landmarks[17];

        synchronized (lock) {
            // faceRect stays in image coordinates; only the locals below are mapped to view
            // coordinates.
            faceRect = new Rect(jawEndX, foreheadY, jawStartX, chinY);
        }
        int     left = (int) (jawStartX * heightScaleFactor+surfaceView.getX());
        int      right = (int)(jawEndX * heightScaleFactor+surfaceView.getX());
        int      top = (int) (foreheadY * widthScaleFactor+surfaceView.getY());
        int   bottom = (int) (chinY * widthScaleFactor+surfaceView.getY());



        // A return of 1 means the face is within 100 pixels of the left or right edge, or above
        // the view's top. A return of 0 means it is placed well.
        if(right<100 || left>(surfaceView.getX()+surfaceFrame.width()-100) || top<surfaceView.getY()){
            return 1;
        }


        return 0;
    }


    @Override
    public float[] getFaceAnchor(){
        final Camera.Size imageSize = CameraManager2.getInstance().getPreviewSize();
        Rect surfaceFrame = surfaceView.getHolder().getSurfaceFrame();
        final int viewWidth = surfaceFrame.width();

        final float widthScaleFactor = (float) surfaceView.getHolder().getSurfaceFrame().height() / imageSize.width;
        final float heightScaleFactor = (float) viewWidth / imageSize.height;


        // One read of the field, so checkFrame setting it to null after the check cannot reach the copy.
        final float[] marks = landmarks;
        if (marks != null) {
            float[] anchor=new float[2];
            synchronized (lock) {

                // Copies point 44 (indices 88 and 89) and maps it with the same kind of scales and
                // view offset that checkFrame uses.
                System.arraycopy(marks,88,anchor,0,2);
                anchor[0]=anchor[0]*heightScaleFactor+surfaceView.getX();
                anchor[1]=anchor[1]*widthScaleFactor+surfaceView.getY();


                return anchor;
            }

        }
        else{
            // Returns null when no shape was tracked on the last checked frame.
            return null;
        }

    }
}
