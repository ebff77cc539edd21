/*
 * Stand-in for the classifier vendor's JNI library "jni_classifier_api" (behind
 * com.beldatec.classifier.ClassifierLibrary). The vendor's engine is not available and does not
 * work unlicensed, so every call gives the SDK's failure as the Java side reads it:
 *  - initLicense always refuses (STM_E_FAIL, non-zero), whatever licence it is given;
 *  - createClassifierHandle gives a zero handle with STM_E_HANDLE in retCode[0];
 *  - classifyImage / classifyVideo give null with STM_E_HANDLE in retCode[0];
 *  - breakVideoDetect gives STM_E_HANDLE; version queries give null; the rest do nothing.
 * Nothing of the vendor's library is reproduced; no licence is checked, made or accepted.
 */
#include <jni.h>

#define STM_E_HANDLE (-2)
#define STM_E_FAIL   (-4)

static void fail(JNIEnv *env, jintArray retCode) {
    if (retCode != NULL && (*env)->GetArrayLength(env, retCode) > 0) {
        jint code = STM_E_HANDLE;
        (*env)->SetIntArrayRegion(env, retCode, 0, 1, &code);
    }
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_beldatec_classifier_ClassifierLibrary_##name

FN(jstring, getVersion)(JNIEnv *env, jclass cls) { return NULL; }
FN(jint, initLicense)(JNIEnv *env, jclass cls, jstring licenseKey) { return STM_E_FAIL; }
FN(void, setLogLevel)(JNIEnv *env, jclass cls, jint logLevel) {}
FN(jstring, getModelVersion)(JNIEnv *env, jclass cls, jstring modelPath, jbyteArray modelBuffer) { return NULL; }
FN(jlong, createClassifierHandle)(JNIEnv *env, jclass cls, jobject handleInputParam, jintArray retCode) {
    fail(env, retCode);
    return 0;
}
FN(void, destroyClassifierHandle)(JNIEnv *env, jclass cls, jlong handle) {}
FN(jint, breakVideoDetect)(JNIEnv *env, jclass cls, jlong handle) { return STM_E_HANDLE; }
FN(jobject, classifyImage)(JNIEnv *env, jclass cls, jlong handler, jobject stmImage, jintArray retCode) {
    fail(env, retCode);
    return NULL;
}
FN(jobject, classifyVideo)(JNIEnv *env, jclass cls, jlong handler, jobject stmVideo, jintArray retCode) {
    fail(env, retCode);
    return NULL;
}
