package app.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.uls.facetrack.UlsFunction;
import com.uls.facetrack.UlsGlassesTryOn;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import appcontext.AppContextHolder;
import app.telemetry.CameraManager2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Engine encargado de:
 * - Analizar cada frame de preview
 * - Ejecutar detección y prueba de vida mediante SDK
 * - Avanzar por etapas hasta alcanzar los resultados requeridos
 * - Capturar snapshot cuando la postura es considerada confiable
 */
public class LivenessChecker {

    // =============================================================
    // 			Configuración / parámetros internos
    // =============================================================

    // Componentes principales
    public LivenessListener listener;
    public Bitmap snapshot;
    public int expectedResult;

    // Margen tolerado para la estabilidad de pose
    public final double poseThreshold = 0.85;

    // Optimización tracking
    public int frameSkipCounter = 0;
    public int detectInterval = 1;

    // Control de progreso / reintentos
    public int successCount = 0;       // Cantidad de validaciones correctas
    public int attemptCount = 0;       // Frames fallidos en el paso actual
    public int stageFailures = 0;      // Cantidad de fallas acumuladas
    public int attemptsPerStep = 50;   // Número de frames permitidos antes de registrar una falla

    public static int requiredStreak = 3;  // Número de detecciones correctas que indican éxito total

    // Flag que indica que se debe capturar el snapshot en el próximo frame
    public volatile static boolean captureRequested;

    public LivenessChecker(Context ctx, LivenessListener cb) {
        listener = cb;
        UlsGlassesTryOn.activate(ctx);
        resetState();
    }

    // Retorna true si alguna de las proyecciones no supera el umbral
    public final boolean isPoseUnreliable(float[] landmarks) {
        if (landmarks == null) return false;

        // chequeo por bloque
        final double pairThresh = 0.85;

        // Each ratio projects a third landmark onto the segment between two others; indices are
        // flat x,y pairs, so the shape needs at least 96 values.
        float eyeCond = projectionRatio(landmarks[72], landmarks[73], landmarks[74], landmarks[75], landmarks[82], landmarks[83]);
        float browCond = projectionRatio(landmarks[78], landmarks[79], landmarks[76], landmarks[77], landmarks[80], landmarks[81]);
        float mouthCond = projectionRatio(landmarks[84], landmarks[85], landmarks[86], landmarks[87], landmarks[94], landmarks[95]);
        float cheekCond = projectionRatio(landmarks[90], landmarks[91], landmarks[88], landmarks[89], landmarks[92], landmarks[93]);

        // Unreliable unless all four ratios exceed 0.85; poseThreshold is not read here, only the
        // local value.
        boolean lost = true;

        if (eyeCond > pairThresh) {
            if (browCond > pairThresh) {
                if (mouthCond > pairThresh) {
                    if (cheekCond > pairThresh)  {
                        lost = false;
                    }
                }
            }
        }
        return lost;
    }

    // Calcula la proyección relativa de un punto sobre el segmento (x1,y1)-(x2,y2)
    public float projectionRatio(float x1, float y1, float x2, float y2, float px, float py) {
        float vx = x2 - x1;
        float vy = y2 - y1;
        double lenV = vx * vx + vy * vy;

        float wx = px - x1;
        float wy = py - y1;
        double dot = wx * vx + wy * vy;

        // sqrt(lenV) squared equals lenV, so this is dot over squared length: 0 at the first
        // endpoint, 1 at the second. Example: (0,0)-(2,0) with point (1,5) gives 2/4 = 0.5.
        // Coincident endpoints make lenV zero and the result NaN or infinite.
        return (float) (dot / (Math.sqrt(lenV) * Math.sqrt(lenV)));
    }

    // =============================================================
    // 			Procesamiento de cada frame de la cámara
    // =============================================================

    public int processFrame(byte[] frame, Camera.Size imgSize ) {

        try {
            // ======== Captura snapshot de imagen si fue solicitado ========
            if (isCapturing()) {
                setCapturing(false);
                // Compresses a copy of the frame.
                byte[]tmp=frame.clone();
                // Convierte el frame YUV a Bitmap
                YuvImage yuv = new YuvImage(tmp, ImageFormat.NV21, imgSize.width, imgSize.height, null);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                yuv.compressToJpeg(new Rect(0, 0, imgSize.width, imgSize.height), 100, baos);
                Bitmap bmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());

                try { baos.close(); } catch (IOException e) { e.printStackTrace(); }

                // Flip y rotación respetando el sensor real
                Matrix m = new Matrix();
                if (CameraManager2.getInstance().isMirrored())
                    m.postScale(-1, -1);
                // Mirroring scales both axes by -1, a 180 degree turn, before the display rotation
                // about the bitmap centre.
                m.postRotate(CameraManager2.getInstance().getDisplayOrientation(), bmp.getWidth() / 2, bmp.getHeight() / 2);

                // Only one snapshot is kept; capture is requested again only while snapshot is
                // still null.
                snapshot = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                setCapturing(false);
            }

            final long t0 = System.currentTimeMillis();

            // A counter of zero marks the start of a new ten-frame timing window.
            if (UlsGlassesTryOn.mTimingCounter == 0)
                UlsGlassesTryOn.mTimeStartFrame = t0;

            // ======== Tracking de landmarks ========
            if (++frameSkipCounter >= detectInterval) {
                UlsFunction.refreshClock();
                UlsGlassesTryOn.mAliveFace = UlsGlassesTryOn.mUlsMultiTracker.update(
                        frame, imgSize.width, imgSize.height, UlsMultiTracker.ImageDataType.NV21
                );
                frameSkipCounter = 0;
            }

            final long t1 = System.currentTimeMillis();

            UlsGlassesTryOn.mTimingCounter++;
            UlsGlassesTryOn.mTimingMS += (int)(t1 - t0);

            if (UlsGlassesTryOn.mTimingCounter == 10) {

                // Milliseconds per frame, averaged over the nine gaps in
                // ten frames. Example: 450 ms / 9 = 50 ms, 1000/50 = 20 fps, not below 20, so the
                // interval stays.
                double msPerFrame =
                        (double)(t1 - UlsGlassesTryOn.mTimeStartFrame) / (UlsGlassesTryOn.mTimingCounter - 1);

                // The interval only rises, and only up to 2; resetState is the one place it
                // returns to 1.
                if ((1000.0 / msPerFrame) < 20 && detectInterval < 2)
                    detectInterval++;

                UlsGlassesTryOn.mTimingMS = 0;
                UlsGlassesTryOn.mTimingCounter = 0;
            }

            // ======== Detección de rostro adicional si se perdió tracking ========
            if (UlsGlassesTryOn.mAliveFace == 0
                    && t0 - UlsGlassesTryOn.mTimeDoFaceDet >= 500
                    && !UlsGlassesTryOn.mbFaceDetectionThreadRunning) {
                UlsGlassesTryOn.mbFaceDetectionThreadRunning = true;
                // The worker reads the same frame array the camera passed in, with no copy.
                Thread worker = new Thread(new FaceDetectTask(this, frame, imgSize));
                worker.start();
            }

            // ======== Si hay un rostro: extrae landmarks y pose ========
            if (UlsGlassesTryOn.mAliveFace > 0) {

                float[] landmarks = UlsGlassesTryOn.mUlsMultiTracker.getShape(0);
                float[] gaze = UlsGlassesTryOn.mUlsMultiTracker.getGaze(0);
                if (landmarks != null && gaze != null) {

                    // consultar la postura y la dirección de la vista
                    boolean poseUnreliable = isPoseUnreliable(landmarks);
                    boolean gazeCentered = isGazeCentered(gaze);

                    // si se cumplen ambas condiciones, solicitar captura del snapshot
                    if (!poseUnreliable && gazeCentered) {
                        if (snapshot == null) {
                            setCapturing(true);
                        }
                    }
                }

                UlsGlassesTryOn.mShape[0] = UlsGlassesTryOn.mUlsMultiTracker.getShape(0);
                UlsGlassesTryOn.mConfidence[0] = UlsGlassesTryOn.mUlsMultiTracker.getConfidence(0);

                float[] trans = UlsGlassesTryOn.mUlsMultiTracker.getTranslationInImage(0);
                if (trans != null) {
                    // Pose layout: three rotation angles in radians, then image x, y and scale.
                    UlsGlassesTryOn.mPose[0] = new float[6];
                    float[] rot = UlsGlassesTryOn.mUlsMultiTracker.getRotationAngles(0);
                    UlsGlassesTryOn.mPose[0][0] = rot[0];
                    UlsGlassesTryOn.mPose[0][1] = rot[1];
                    UlsGlassesTryOn.mPose[0][2] = rot[2];
                    UlsGlassesTryOn.mPose[0][3] = trans[0];
                    UlsGlassesTryOn.mPose[0][4] = trans[1];
                    UlsGlassesTryOn.mPose[0][5] = UlsGlassesTryOn.mUlsMultiTracker.getScaleInImage(0);
                } else UlsGlassesTryOn.mPose[0] = null;

                UlsGlassesTryOn.mPoseQuality[0] = UlsGlassesTryOn.mUlsMultiTracker.getPoseQuality(0);
                UlsGlassesTryOn.mGaze[0] = UlsGlassesTryOn.mUlsMultiTracker.getGaze(0);
                UlsGlassesTryOn.mPupils[0] = UlsGlassesTryOn.mUlsMultiTracker.getPupils(0);

            } else {
                // Si no hay rostros: limpiar arrays
                for (int i = UlsGlassesTryOn.mAliveFace; i < 1; i++) {
                    UlsGlassesTryOn.mShape[i] = null;
                    UlsGlassesTryOn.mConfidence[i] = null;
                    UlsGlassesTryOn.mPose[i] = null;
                    UlsGlassesTryOn.mPoseQuality[i] = 0;
                    UlsGlassesTryOn.mGaze[i] = null;
                    UlsGlassesTryOn.mPupils[i] = null;
                }
            }

            // ======== Parámetros listos: ejecutar análisis de vida ========
            float[] shape = null;
            int numPts = 0;
            float pitch = 0, roll = 0, yaw = 0;

            if (UlsGlassesTryOn.mAliveFace > 0) {
                shape = UlsGlassesTryOn.mShape[0];
                numPts = UlsGlassesTryOn.mUlsMultiTracker.getNumberOfPoints(0);

                // When a face is present but mPose[0] was set to null, this throws and the catch
                // below reports -1.
                pitch = (float)(UlsGlassesTryOn.mPose[0][1] * 180 / Math.PI);
                // Roll is the third angle shifted by 90 degrees and negated. Example: pi/2 rad
                // gives -(90 - 90) = 0.
                roll =  (float)(-1 * (UlsGlassesTryOn.mPose[0][2] * 180 / Math.PI - 90));
                yaw = (float)(UlsGlassesTryOn.mPose[0][0] * 180 / Math.PI);

            } else {
                // With no face, all zero values and a null shape are passed on.
                UlsFunction.countFrames();
            }

            int analysis = UlsFunction.doLivenessAnalysis(
                    numPts, shape, pitch, roll, yaw, UlsGlassesTryOn.mAliveFace
            );

            // Procesar el resultado de prueba de vida
            handleResult(analysis);

        } catch (Exception err) {
            // Any exception in the frame counts as result -1, which is a failure unless -1 is the
            // expected result.
            handleResult(-1);
        }

        // Always 0; results reach the caller only through the listener.
        return 0;
    }

    // =============================================================
    // 			Reinicia variables internas al estado inicial
    // =============================================================

    public void resetState() {
        successCount = 0;
        attemptCount = 0;
        snapshot = null;
        setCapturing(false);
        stageFailures = 0;

        frameSkipCounter = 0;
        detectInterval = 1;

        // Also resets the shared tracker state in UlsGlassesTryOn, which FaceTracker uses too.
        UlsGlassesTryOn.init();
    }

    // Establece el resultado de análisis esperado para considerar aprobación
    public void setExpectedResult(int value) {
        expectedResult = value;
    }

    // Controla el flag que define cuándo se capturará snapshot
    public synchronized static void setCapturing(boolean flag) {
        captureRequested = flag;
    }

    public synchronized static boolean isCapturing() {
        return captureRequested;
    }

    // Revisa si la vista del usuario está centrada
    public final boolean isGazeCentered(float[] orientation) {
        if (orientation == null) return false;
        // Index 1 must be under 0.3 and index 0 under 0.27 in absolute value.
        return Math.abs(orientation[1]) < 0.3 &&
                Math.abs(orientation[0]) < 0.27;
    }

    // =============================================================
    // 			Maneja el resultado del análisis por frame
    // =============================================================

    public final void handleResult(int detected) {

        // Si existe un rostro pero aún no se capturó snapshot, activar modo captura
        if (UlsGlassesTryOn.mAliveFace != 0) {
            // Result 0 with a face present asks for a capture even when it is not the expected
            // result.
            if (detected == 0 && snapshot == null) {
                setCapturing(true);
            }
        }

        // Si el frame no corresponde a un expectedResult → computar falla
        if (detected != expectedResult) {

            attemptCount++;

            // Cada N intentos fallidos, incrementar nivel de fracaso
            if (attemptCount % attemptsPerStep == 0) {
                stageFailures++;
            }

            // Si falla demasiado → avisar que no puede seguir
            if (stageFailures > AppContextHolder.getConfig().maxActionFailures) {
                listener.onGiveUp();
            } else {
                listener.onRetry();
            }

            return;
        }

        // ======== El resultado SÍ coincide ========
        successCount++;

        // Si alcanzó la cantidad requerida de estabilidad → enviar snapshot final
        if (successCount == requiredStreak) {
            // The snapshot may still be null if no capture has finished yet.
            listener.onComplete(snapshot);

        } else if (successCount <= requiredStreak) {
            // Etapas intermedias de validación
            attemptCount = 0;
            stageFailures = 0;

            listener.onNextStage();
        }
    }

    // =============================================================
    // 			Callback de eventos producidos durante el proceso
    // =============================================================

    public interface LivenessListener {

        void onGiveUp();                    // Usuario falló demasiado
        void onRetry();                     // Reintentar paso
        void onNextStage();                 // Validación parcial aprobada
        void onComplete(Bitmap finalShot);  // Proceso completado exitosamente
    }
}
