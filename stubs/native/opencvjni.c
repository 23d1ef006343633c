/*
 * Stand-in for the native face-liveness engine behind org.fensadex.bdc.OpenCVJNI (a vendor
 * library that cannot be had here). Written from the callers: every answer is computed from the
 * frame and arguments given. A frame is sampled onto the window grid read from the cascade file
 * (<width>, <height>); a cell is skin when its colour lies in the usual skin range of YCbCr; a face
 * is a skin blob that covers part of the frame, not all of it. Flows: the face must sit centred
 * for 3 frames; a started flow then asks for a head turn (prompt "1": the blob moves left and
 * right of where it sat) or, for the light flow, for two screen colours (prompt "6" with the
 * colour in [4]; the face must take on the colour asked for within 30 frames). 30 frames without
 * a face fail a flow.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int gridW, gridH; /* 0 until a cascade file was read */

typedef struct { const unsigned char *nv21; const jint *argb; int w, h; } Frame;
typedef struct { int face, centred, n; float cx, cy, size, cb, cr; long luma; } Look;

static void ycc(const Frame *f, int x, int y, int *Y, int *cb, int *cr) {
    if (f->nv21) {
        const unsigned char *vu = f->nv21 + f->w * f->h + (y / 2) * f->w + (x & ~1);
        *Y = f->nv21[y * f->w + x]; *cr = vu[0]; *cb = vu[1];
    } else {
        int p = f->argb[y * f->w + x], r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
        *Y = (77 * r + 150 * g + 29 * b) >> 8;
        *cb = 128 + ((-43 * r - 85 * g + 128 * b) >> 8);
        *cr = 128 + ((128 * r - 107 * g - 21 * b) >> 8);
    }
}

static Look look(const Frame *f) {
    Look l; memset(&l, 0, sizeof l);
    int minx = gridW, maxx = -1, sx = 0, sy = 0, scb = 0, scr = 0;
    for (int gy = 0; gy < gridH; gy++)
        for (int gx = 0; gx < gridW; gx++) {
            int Y, cb, cr;
            ycc(f, (2 * gx + 1) * f->w / (2 * gridW), (2 * gy + 1) * f->h / (2 * gridH), &Y, &cb, &cr);
            l.luma += Y;
            if (Y > 60 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173) {
                l.n++; sx += gx; sy += gy; scb += cb; scr += cr;
                if (gx < minx) minx = gx;
                if (gx > maxx) maxx = gx;
            }
        }
    int all = gridW * gridH;
    l.face = all && l.n * 20 >= all && l.n * 10 <= all * 7;
    if (l.n) {
        l.cx = (sx / (float) l.n + 0.5f) / gridW; l.cy = (sy / (float) l.n + 0.5f) / gridH;
        l.size = (maxx - minx + 1) / (float) gridW; l.cb = scb / (float) l.n; l.cr = scr / (float) l.n;
    }
    l.centred = l.face && l.cx > 0.35f && l.cx < 0.65f && l.cy > 0.3f && l.cy < 0.7f && l.size >= 0.2f;
    return l;
}

/* one flow: 0 = centring, 1 = head turn, 2.. = colour checks */
typedef struct { int started, stage, still, noFace, left, right, tries; float x0, cb0, cr0; const char *colour; } Flow;
static Flow normal, light;
static int autoStarted, autoNoFace;
static unsigned char *photo; static int photoLen; /* BMP of the last centred frame */
static const char *colours[] = {"#FF0000", "#00FF00", "#0000FF"};

static void keepPhoto(const Frame *f) {
    int w = f->w > 160 ? 160 : f->w, h = f->h * w / f->w, row = (w * 3 + 3) & ~3, size = 54 + row * h;
    free(photo); photo = calloc(size, 1); photoLen = size;
    unsigned char *p = photo;
    p[0] = 'B'; p[1] = 'M'; memcpy(p + 2, &size, 4); p[10] = 54; p[14] = 40;
    memcpy(p + 18, &w, 4); memcpy(p + 22, &h, 4); p[26] = 1; p[28] = 24;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int Y, cb, cr, c[3];
            ycc(f, x * f->w / w, (h - 1 - y) * f->h / h, &Y, &cb, &cr);
            c[0] = Y + 1772 * (cb - 128) / 1000; c[1] = Y - (344 * (cb - 128) + 714 * (cr - 128)) / 1000;
            c[2] = Y + 1402 * (cr - 128) / 1000;
            for (int i = 0; i < 3; i++) p[54 + y * row + x * 3 + i] = c[i] < 0 ? 0 : c[i] > 255 ? 255 : c[i];
        }
}

static const char *take(Flow *fl, const char *r[5], const char *status, const char *msg, const char *voice) {
    r[0] = status; r[1] = msg; r[2] = voice;
    if (status[0] != '1') { int s = fl->started; memset(fl, 0, sizeof *fl); fl->started = s; }
    return status;
}

/* fills r[0..4]: status 0 fail / 1 go on / 2 pass, message, voice key, "", colour */
static void step(Flow *fl, int isLight, const Frame *f, const char *r[5]) {
    r[3] = ""; r[4] = "";
    if (!gridW) { take(fl, r, "0", "人脸模型未加载", ""); return; }
    Look l = look(f);
    if (!l.face) {
        if (++fl->noFace >= 30) { take(fl, r, "0", "未检测到人脸，认证失败", ""); return; }
        fl->still = 0;
        take(fl, r, "1", "未检测到人脸", fl->stage == 0 ? "99" : "");
        return;
    }
    fl->noFace = 0;
    if (fl->stage == 0) {
        if (!l.centred) { fl->still = 0; take(fl, r, "1", "请将人脸移入框内", "99"); return; }
        if (++fl->still < 3) { take(fl, r, "1", "请保持不动", "99"); return; }
        keepPhoto(f);
        if (!fl->started) { take(fl, r, "2", "检测成功", ""); return; }
        fl->stage = isLight ? 2 : 1; fl->x0 = l.cx; fl->cb0 = l.cb; fl->cr0 = l.cr;
        fl->colour = colours[(l.luma / 7) % 3];
    }
    if (fl->stage == 1) {
        if (l.cx < fl->x0 - 0.08f) fl->left = 1;
        if (l.cx > fl->x0 + 0.08f) fl->right = 1;
        if (fl->left && fl->right && l.centred) { take(fl, r, "2", "检测成功", ""); return; }
        take(fl, r, "1", "请左右转头", "1");
        return;
    }
    r[4] = fl->colour;
    /* each frame is judged against the colour asked for, whatever colour the caller says it shows */
    float dcb = l.cb - fl->cb0, dcr = l.cr - fl->cr0;
    int lit = fl->colour[1] == 'F' ? dcr >= 6 : fl->colour[3] == 'F' ? dcr <= -4 && dcb <= -4 : dcb >= 6;
    if (lit) {
        if (++fl->stage == 4) { take(fl, r, "2", "检测成功", ""); r[4] = ""; return; }
        int i = fl->colour == colours[0] ? 0 : fl->colour == colours[1] ? 1 : 2;
        fl->colour = colours[(i + 1 + (l.luma & 1)) % 3];
        fl->tries = 0; r[4] = fl->colour;
    } else if (++fl->tries >= 30) {
        take(fl, r, "0", "光线活体检测失败", ""); return;
    }
    take(fl, r, "1", "请保持不动", "6");
}

static jobjectArray strings(JNIEnv *env, const char **s, int n) {
    jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, s[i]));
    return a;
}

static jint *bitmapPixels(JNIEnv *env, jobject bmp, Frame *f) {
    if (!bmp) return NULL;
    jclass c = (*env)->GetObjectClass(env, bmp);
    f->w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    f->h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jintArray a = (*env)->NewIntArray(env, f->w * f->h);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), a, 0, f->w, 0, 0, f->w, f->h);
    jint *px = malloc(sizeof(jint) * f->w * f->h);
    (*env)->GetIntArrayRegion(env, a, 0, f->w * f->h, px);
    f->argb = px; f->nv21 = NULL;
    return px;
}

static jobjectArray stepBytes(JNIEnv *env, Flow *fl, int isLight, jbyteArray data, int w, int h) {
    Frame f = {0}; const char *r[5];
    f.w = w; f.h = h; f.nv21 = data ? (unsigned char *) (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    pthread_mutex_lock(&lock);
    if (!data || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, data) < w * h * 3 / 2) {
        r[0] = "0"; r[1] = "图像数据错误"; r[2] = r[3] = r[4] = "";
    } else {
        step(fl, isLight, &f, r);
    }
    jobjectArray out = strings(env, r, 5);
    pthread_mutex_unlock(&lock);
    if (data) (*env)->ReleaseByteArrayElements(env, data, (jbyte *) f.nv21, JNI_ABORT);
    return out;
}

JNIEXPORT void JNICALL Java_org_fensadex_bdc_OpenCVJNI_nativeInit(JNIEnv *env, jclass c, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *in = fopen(p, "r");
    (*env)->ReleaseStringUTFChars(env, path, p);
    char buf[4096] = {0}, *w, *h;
    size_t n = in ? fread(buf, 1, sizeof buf - 1, in) : 0;
    if (in) fclose(in);
    buf[n] = 0;
    pthread_mutex_lock(&lock);
    w = strstr(buf, "<width>"); h = strstr(buf, "<height>");
    gridW = w && h ? atoi(w + 7) : 0; gridH = w && h ? atoi(h + 8) : 0;
    if (gridW <= 0 || gridH <= 0) gridW = gridH = 0;
    pthread_mutex_unlock(&lock);
}

/* a session opens on a JSON object config; the cascade may come later (initDetector runs in onResume) */
static jboolean start(JNIEnv *env, Flow *fl, jstring config) {
    const char *c = config ? (*env)->GetStringUTFChars(env, config, NULL) : NULL;
    pthread_mutex_lock(&lock);
    memset(fl, 0, sizeof *fl); fl->started = c && c[strspn(c, " \t\r\n")] == '{';
    pthread_mutex_unlock(&lock);
    if (c) (*env)->ReleaseStringUTFChars(env, config, c);
    return fl->started;
}

static void stop(Flow *fl) { pthread_mutex_lock(&lock); memset(fl, 0, sizeof *fl); pthread_mutex_unlock(&lock); }

JNIEXPORT jboolean JNICALL Java_org_fensadex_bdc_OpenCVJNI_StartLiveDetectionFlows(JNIEnv *env, jclass c, jstring a, jstring b) { return start(env, &normal, a); }
JNIEXPORT jboolean JNICALL Java_org_fensadex_bdc_OpenCVJNI_StartLightLiveDetectionFlows(JNIEnv *env, jclass c, jstring a, jstring b) { return start(env, &light, a); }
JNIEXPORT void JNICALL Java_org_fensadex_bdc_OpenCVJNI_StopLiveDetection(JNIEnv *env, jclass c) { stop(&normal); }
JNIEXPORT void JNICALL Java_org_fensadex_bdc_OpenCVJNI_StopLightLiveDetectionFlows(JNIEnv *env, jclass c) { stop(&light); }

/* callers pass (data, width, height, cameraId) */
JNIEXPORT jobjectArray JNICALL Java_org_fensadex_bdc_OpenCVJNI_ProcessLiveDetectionFlow(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h, jint cam) {
    return stepBytes(env, &normal, 0, data, w, h);
}

JNIEXPORT jobjectArray JNICALL Java_org_fensadex_bdc_OpenCVJNI_ProcessLightLiveDetectionFlows(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h, jint cam, jstring shown) {
    return stepBytes(env, &light, 1, data, w, h);
}

JNIEXPORT jobjectArray JNICALL Java_org_fensadex_bdc_OpenCVJNI_ProcessLiveDetectionFlow2(JNIEnv *env, jclass c, jobject bmp, jint a, jint b, jint d) {
    Frame f; const char *r[5];
    jint *px = bitmapPixels(env, bmp, &f);
    pthread_mutex_lock(&lock);
    if (px) step(&normal, 0, &f, r);
    else { r[0] = "0"; r[1] = "图像数据错误"; r[2] = r[3] = r[4] = ""; }
    jobjectArray out = strings(env, r, 5);
    pthread_mutex_unlock(&lock);
    free(px);
    return out;
}

JNIEXPORT jobjectArray JNICALL Java_org_fensadex_bdc_OpenCVJNI_StartAutoCheckFace(JNIEnv *env, jclass c, jstring a, jstring b) {
    pthread_mutex_lock(&lock);
    autoStarted = gridW > 0; autoNoFace = 0;
    const char *r[2] = {autoStarted ? "1" : "0", autoStarted ? "开始检测" : "人脸模型未加载"};
    pthread_mutex_unlock(&lock);
    return strings(env, r, 2);
}

JNIEXPORT jstring JNICALL Java_org_fensadex_bdc_OpenCVJNI_StopAutoCheckFace(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    const char *r = autoStarted ? "1" : "0";
    autoStarted = 0;
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, r);
}

/* [0] face 1/0, [1] message, [2] tip, [3] status 0/1/2 (2 once the caller says the time is up), [4] voice key, [5] colour; all empty but [5] while no check runs */
JNIEXPORT jobjectArray JNICALL Java_org_fensadex_bdc_OpenCVJNI_CheckAutoHasFace(JNIEnv *env, jclass c, jobject bmp, jint fmt, jstring colour, jboolean timeUp) {
    Frame f; const char *r[6] = {"0", "", "", "1", "", ""};
    const char *col = colour ? (*env)->GetStringUTFChars(env, colour, NULL) : NULL;
    jint *px = bitmapPixels(env, bmp, &f);
    pthread_mutex_lock(&lock);
    r[5] = col ? col : "#FFFFFF";
    if (!autoStarted) {
        r[0] = r[3] = ""; /* stopped (or not yet started): the frame tells nothing, so nothing changes */
    } else if (px && look(&f).face) {
        autoNoFace = 0; r[0] = "1";
        keepPhoto(&f); /* the reader's photo, for completePrepares after the read-aloud step */
        if (timeUp) { r[3] = "2"; r[1] = r[2] = "检测成功"; }
    } else {
        r[1] = "未检测到人脸"; r[2] = "请保持人脸在框内";
        if (++autoNoFace >= 30) r[3] = "0";
    }
    jobjectArray out = strings(env, r, 6);
    pthread_mutex_unlock(&lock);
    free(px);
    if (col) (*env)->ReleaseStringUTFChars(env, colour, col);
    return out;
}

/* [0] 1 ok, [1] message, [2] Base64 of the kept photo (BMP), [3] error */
JNIEXPORT jobjectArray JNICALL Java_org_fensadex_bdc_OpenCVJNI_CompletePrepares(JNIEnv *env, jclass c) {
    static const char *b64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    pthread_mutex_lock(&lock);
    char *enc = calloc(photoLen / 3 * 4 + 8, 1), *o = enc;
    for (int i = 0; i < photoLen; i += 3) {
        int v = photo[i] << 16 | (i + 1 < photoLen ? photo[i + 1] << 8 : 0) | (i + 2 < photoLen ? photo[i + 2] : 0);
        *o++ = b64[v >> 18 & 63]; *o++ = b64[v >> 12 & 63];
        *o++ = i + 1 < photoLen ? b64[v >> 6 & 63] : '='; *o++ = i + 2 < photoLen ? b64[v & 63] : '=';
    }
    const char *r[4] = {photoLen ? "1" : "0", photoLen ? "采集完成" : "", enc, photoLen ? "" : "未采集到人脸照片"};
    jobjectArray out = strings(env, r, 4);
    pthread_mutex_unlock(&lock);
    free(enc);
    return out;
}
