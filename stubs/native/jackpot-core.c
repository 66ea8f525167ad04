/* Stand-in for the device library jackpot-core (host build): looks for an su binary. */
#include <jni.h>
#include <unistd.h>

static const char *paths[] = {
    "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
    "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
    "/data/local/xbin/su", "/su/bin/su", NULL
};

JNIEXPORT jboolean JNICALL Java_com_mellelia_jackpot_JackpotActivityCallback_isSuBinaryPresent(JNIEnv *env, jclass cls)
{
    int i;
    for (i = 0; paths[i] != NULL; i++) {
        if (access(paths[i], F_OK) == 0) {
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}
