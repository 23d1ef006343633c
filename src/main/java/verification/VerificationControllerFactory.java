/*
 * Builds a verification controller for the requested type. WITH_PRESTART yields the two-phase
 * controller that runs prestart then liveness, and WITHOUT_PRESTART the liveness-only one. Each
 * controller starts its own initialization thread when constructed.
 */
package verification;

import android.app.Activity;
import android.os.Handler;

import liveness.ImageProcessParameter;
import liveness.LivenessDetectorConfig;
import listener.VerificationListener;
import util.Logger;

public abstract class VerificationControllerFactory {
	public static enum ControllerType {
		WITH_PRESTART, // 带预检
		WITHOUT_PRESTART, // 不带预检
	}

	public static VerificationController createController(ControllerType controllerType,
		VerificationListener callback,
		ImageProcessParameter imageProcessParameter,
		LivenessDetectorConfig livenessDetectorConfig,
		Activity activity,
		Handler handler) {
		// A null controllerType makes this switch throw NullPointerException. Any constant not
		// listed falls to default and returns null.
		switch (controllerType) {
		case WITH_PRESTART:
			Logger.d("Factory","createVerificationController,WITH_PRESTART");
			return new PrestartVerificationController(callback, imageProcessParameter, livenessDetectorConfig,
				activity,
				handler);
		case WITHOUT_PRESTART:
			Logger.d("Factory","createVerificationController,WITHOUT_PRESTART");
			return new BasicVerificationController(callback, imageProcessParameter, livenessDetectorConfig, activity,
				handler);
		default:
			return null;
		}

	}
}
