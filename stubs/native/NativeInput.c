/* Stand-in for the device library NativeInput (host build): a touch buffer guarded by a mutex,
 * filled by NativeInput.onTouchEvent for the engine to read. */
#include <jni.h>
#include <pthread.h>

#define MAX_TOUCHES 64

struct touch {
    jlong fingerId;
    jfloat x;
    jfloat y;
    jint state;
    jdouble time;
};

static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;
static struct touch touches[MAX_TOUCHES];
static int touchCount;

JNIEXPORT void JNICALL Java_com_mellelia_penguin_nativeinputplugin_NativeInput_stockNativeTouch(JNIEnv *env, jobject self,
        jlong fingerId, jfloat x, jfloat y, jint state, jdouble time)
{
    /* Called between lock and unlock; a full buffer drops the oldest touch. */
    if (touchCount == MAX_TOUCHES) {
        int i;
        for (i = 1; i < MAX_TOUCHES; i++) {
            touches[i - 1] = touches[i];
        }
        touchCount--;
    }
    touches[touchCount].fingerId = fingerId;
    touches[touchCount].x = x;
    touches[touchCount].y = y;
    touches[touchCount].state = state;
    touches[touchCount].time = time;
    touchCount++;
}

JNIEXPORT void JNICALL Java_com_mellelia_penguin_nativeinputplugin_NativeInput_lock(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mutex);
}

JNIEXPORT void JNICALL Java_com_mellelia_penguin_nativeinputplugin_NativeInput_unlock(JNIEnv *env, jobject self)
{
    pthread_mutex_unlock(&mutex);
}

JNIEXPORT void JNICALL Java_com_mellelia_penguin_nativeinputplugin_NativeInput_clearTouch(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&mutex);
    touchCount = 0;
    pthread_mutex_unlock(&mutex);
}
