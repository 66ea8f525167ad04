/* Stand-in for the device library rsnative (host build): keeps the AssetManager it is handed. */
#include <jni.h>

static jobject assetManager;

JNIEXPORT void JNICALL Java_com_telrezo_penguin_PenguinActivity_initreadFromAssets(JNIEnv *env, jobject self, jobject asset)
{
    if (assetManager != NULL) {
        (*env)->DeleteGlobalRef(env, assetManager);
    }
    assetManager = (*env)->NewGlobalRef(env, asset);
}
