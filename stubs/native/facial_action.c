/* Stand-in for the liveness engine's native library libfacial_action (vendor, served by no registry):
   the plainest library System.loadLibrary("facial_action") can load; the engine's work is done by the
   Java stand-in in com/cytalin/face/livenessdetectorsdk/nativecode/session_manager. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
