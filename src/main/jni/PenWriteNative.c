/*
 * Native drawing of TouchHandlerPassivePen (library PenWriteNative).
 *
 * Each pen owns one PenState: its colour and the bitmap it draws into (the pen's current
 * mBitmap). Each dot is offset by the scroll last set on the pen (its mScrollX and mScrollY). The pen keeps the state's handle in its int field ptrBindNativeObj.
 * Dots are drawn pixel by pixel through Bitmap.getPixel and Bitmap.setPixel, with the same
 * arithmetic as Stroke's drawPoint and drawCircle, so a stroke drawn live and the same stroke
 * redrawn from the Page look alike.
 */
#include <jni.h>
#include <math.h>
#include <limits.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jobject bitmap; /* global reference, or NULL when the pen has no bitmap */
    jint width;
    jint height;
    jint color;
    jmethodID getPixel;
    jmethodID setPixel;
} PenState;

static PenState **states = NULL;
static int stateCount = 0;
static pthread_mutex_t statesLock = PTHREAD_MUTEX_INITIALIZER;

static jfieldID field(JNIEnv *env, jobject pen, const char *name, const char *sig)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, pen), name, sig);
}

static PenState *lookup(jint handle)
{
    PenState *state = NULL;
    pthread_mutex_lock(&statesLock);
    if (handle > 0 && handle <= stateCount) {
        state = states[handle - 1];
    }
    pthread_mutex_unlock(&statesLock);
    return state;
}

static PenState *penState(JNIEnv *env, jobject pen)
{
    return lookup((*env)->GetIntField(env, pen, field(env, pen, "ptrBindNativeObj", "I")));
}

/* Binds the pen's current mBitmap. */
static void bind(JNIEnv *env, jobject pen, PenState *state)
{
    jobject bitmap = (*env)->GetObjectField(env, pen, field(env, pen, "mBitmap", "Landroid/graphics/Bitmap;"));
    if (state->bitmap != NULL) {
        (*env)->DeleteGlobalRef(env, state->bitmap);
        state->bitmap = NULL;
    }
    if (bitmap == NULL) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    state->width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    state->height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    state->getPixel = (*env)->GetMethodID(env, cls, "getPixel", "(II)I");
    state->setPixel = (*env)->GetMethodID(env, cls, "setPixel", "(III)V");
    state->bitmap = (*env)->NewGlobalRef(env, bitmap);
}

/* Java's float to int conversion. */
static int toInt(float f)
{
    if (f != f) {
        return 0;
    }
    if (f >= 2147483647.0f) {
        return INT_MAX;
    }
    if (f <= -2147483648.0f) {
        return INT_MIN;
    }
    return (int) f;
}

/* Pixels outside the bitmap, and those of its first row and column, are skipped. */
static int inside(JNIEnv *env, PenState *s, int i, int j)
{
    return i > 0 && i < s->width && j > 0 && j < s->height && !(*env)->ExceptionCheck(env);
}

/* Mixes the colour into pixel (i, j) with weight dep, channel by channel. */
static void blend(JNIEnv *env, PenState *s, int i, int j, float dep)
{
    float dep2 = 1 - dep;
    uint32_t color = (uint32_t) (*env)->CallIntMethod(env, s->bitmap, s->getPixel, i, j);
    uint32_t pen = (uint32_t) s->color;
    uint32_t nowColor = 0;
    for (int shift = 24; shift >= 0; shift -= 8) {
        nowColor |= (uint32_t) toInt(dep * (float) ((pen >> shift) & 0xff)
                + dep2 * (float) ((color >> shift) & 0xff)) << shift;
    }
    (*env)->CallVoidMethod(env, s->bitmap, s->setPixel, i, j, (jint) nowColor);
}

/* An edge pixel covered by the fraction dep; thin dots are lightened further. */
static void edge(JNIEnv *env, PenState *s, int i, int j, float dep, float width, float w)
{
    if (width < 1 && dep > w) {
        dep *= width;
    }
    blend(env, s, i, j, dep);
}

/* One dot of width `width` centred on (x, y): square, or round when `round` is set. */
static void dot(JNIEnv *env, jobject pen, jint handle, float x, float y, float width, int round)
{
    PenState *s = lookup(handle);
    if (s == NULL || s->bitmap == NULL) {
        return;
    }
    x -= (*env)->GetIntField(env, pen, field(env, pen, "mScrollX", "I"));
    y -= (*env)->GetIntField(env, pen, field(env, pen, "mScrollY", "I"));
    float w = width / 2;
    if (w < 0) {
        return;
    }
    float fx1 = x - w;
    float fy1 = y - w;
    float fx2 = x + w;
    float fy2 = y + w;
    float fLeft = (float) (1 - fx1 + floor(fx1));
    float fTop = (float) (1 - fy1 + floor(fy1));
    float fRight = (float) (fx2 - floor(fx2));
    float fBottom = (float) (fy2 - floor(fy2));
    int px1 = toInt(fx1);
    int py1 = toInt(fy1);
    int px2 = toInt(1 + fx2);
    int py2 = toInt(1 + fy2);

    if (!round) {
        if (inside(env, s, px1, py1)) edge(env, s, px1, py1, fTop * fLeft, width, w);
        if (inside(env, s, px2, py1)) edge(env, s, px2, py1, fTop * fRight, width, w);
        if (inside(env, s, px1, py2)) edge(env, s, px1, py2, fBottom * fLeft, width, w);
        if (inside(env, s, px2, py2)) edge(env, s, px2, py2, fBottom * fRight, width, w);
    }
    for (int i = px1 + 1; i < px2; i++) {
        if (inside(env, s, i, py1) && (!round || (float) hypot(i - x, py1 - y) < w + 1)) {
            edge(env, s, i, py1, fTop, width, w);
        }
        if (inside(env, s, i, py2) && (!round || (float) hypot(i - x, py2 - y) < w + 1)) {
            edge(env, s, i, py2, fBottom, width, w);
        }
    }
    for (int i = py1 + 1; i < py2; i++) {
        if (inside(env, s, px1, i) && (!round || (float) hypot(i - y, px1 - x) < w + 1)) {
            edge(env, s, px1, i, fLeft, width, w);
        }
        if (inside(env, s, px2, i) && (!round || (float) hypot(i - y, px2 - x) < w + 1)) {
            edge(env, s, px2, i, fRight, width, w);
        }
    }
    for (int i = px1 + 1; i < px2; i++) {
        for (int j = py1 + 1; j < py2; j++) {
            if (!inside(env, s, i, j)) {
                continue;
            }
            if (width < 1) {
                blend(env, s, i, j, width * width);
            } else if (!round || (float) hypot(i - x, j - y) <= w + 0.5f) {
                (*env)->CallVoidMethod(env, s->bitmap, s->setPixel, i, j, s->color);
            }
        }
    }
}

JNIEXPORT void JNICALL Java_com_elravo_writependemo_TouchHandlerPassivePen_initNative(
        JNIEnv *env, jobject pen, jint scrollX, jint scrollY)
{
    PenState *state = calloc(1, sizeof(PenState));
    int handle = 0;
    state->color = (*env)->GetIntField(env, pen, field(env, pen, "mColor", "I"));
    bind(env, pen, state);

    pthread_mutex_lock(&statesLock);
    while (handle < stateCount && states[handle] != NULL) {
        handle++;
    }
    if (handle == stateCount) {
        states = realloc(states, (stateCount + 16) * sizeof(PenState *));
        for (int i = stateCount; i < stateCount + 16; i++) {
            states[i] = NULL;
        }
        stateCount += 16;
    }
    states[handle] = state;
    pthread_mutex_unlock(&statesLock);
    (*env)->SetIntField(env, pen, field(env, pen, "ptrBindNativeObj", "I"), handle + 1);
}

JNIEXPORT void JNICALL Java_com_elravo_writependemo_TouchHandlerPassivePen_deInitNative(
        JNIEnv *env, jobject pen)
{
    jfieldID handleField = field(env, pen, "ptrBindNativeObj", "I");
    jint handle = (*env)->GetIntField(env, pen, handleField);
    PenState *state = lookup(handle);
    if (state == NULL) {
        return;
    }
    pthread_mutex_lock(&statesLock);
    states[handle - 1] = NULL;
    pthread_mutex_unlock(&statesLock);
    if (state->bitmap != NULL) {
        (*env)->DeleteGlobalRef(env, state->bitmap);
    }
    free(state);
    (*env)->SetIntField(env, pen, handleField, 0);
}

/* The bitmap's handle cannot be used through JNI alone: the pen's current mBitmap is bound. */
JNIEXPORT void JNICALL Java_com_elravo_writependemo_TouchHandlerPassivePen_updateBitmapNative(
        JNIEnv *env, jobject pen, jint bitmap)
{
    PenState *state = penState(env, pen);
    if (state != NULL) {
        bind(env, pen, state);
    }
}

JNIEXPORT void JNICALL Java_com_elravo_writependemo_TouchHandlerPassivePen_updateColorNative(
        JNIEnv *env, jobject pen, jint color)
{
    PenState *state = penState(env, pen);
    if (state != NULL) {
        state->color = color;
    }
}

JNIEXPORT void JNICALL Java_com_elravo_writependemo_TouchHandlerPassivePen_drawPointNative(
        JNIEnv *env, jobject pen, jint obj, jfloat x, jfloat y, jfloat w)
{
    dot(env, pen, obj, x, y, w, 0);
}

JNIEXPORT void JNICALL Java_com_elravo_writependemo_TouchHandlerPassivePen_drawCircleNative(
        JNIEnv *env, jobject pen, jint obj, jfloat x, jfloat y, jfloat w)
{
    dot(env, pen, obj, x, y, w, 1);
}
