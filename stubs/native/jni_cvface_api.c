/*
 * Stand-in for the face vendor's JNI library "jni_cvface_api" (behind
 * com.beldatec.faceapi.FaceLibrary and LicenseHelper). The vendor's engine is not available and
 * does not work unlicensed, so every call gives the SDK's failure as the Java side reads it:
 *  - initLicence / initLicenceStr always refuse (non-zero), whatever licence they are given;
 *  - the create calls give a zero handle (cvVideoFaceCreateCluster a non-zero result);
 *  - detect, attribute, feature, compare, cluster and threshold calls put a non-zero code into
 *    resultCode[0] and give null, 0 or nothing;
 *  - version queries give null, video key frame counts 0, brightness evaluation -1;
 *  - destroy and break calls do nothing.
 * Nothing of the vendor's library is reproduced; no licence is checked, made or accepted.
 */
#include <jni.h>

#define CV_E_LICENSE (-1)   /* licence refused */
#define CV_E_HANDLE  (-2)   /* no engine behind the handle */

static void fail(JNIEnv *env, jintArray resultCode) {
    if (resultCode != NULL && (*env)->GetArrayLength(env, resultCode) > 0) {
        jint code = CV_E_HANDLE;
        (*env)->SetIntArrayRegion(env, resultCode, 0, 1, &code);
    }
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_beldatec_faceapi_FaceLibrary_##name

/* Licence */
FN(jint, initLicence)(JNIEnv *env, jclass cls, jbyteArray licenseData) { return CV_E_LICENSE; }
FN(jint, initLicenceStr)(JNIEnv *env, jclass cls, jstring license) { return CV_E_LICENSE; }

/* Detection */
FN(jlong, cvFaceCreateDetector)(JNIEnv *env, jclass cls, jstring modelPath, jint config) { return 0; }
FN(void, cvFaceShowInsideModel)(JNIEnv *env, jclass cls) {}
FN(jobjectArray, cvFaceDetectInts)(JNIEnv *env, jclass cls, jlong handle, jintArray image, jint pixelFormat,
        jint width, jint height, jint stride, jint orientation, jintArray resultCode) {
    fail(env, resultCode);
    return NULL;
}
FN(jobjectArray, cvFaceDetectBytes)(JNIEnv *env, jclass cls, jlong handle, jbyteArray image, jint pixelFormat,
        jint width, jint height, jint stride, jint orientation, jintArray resultCode) {
    fail(env, resultCode);
    return NULL;
}
FN(jfloat, getDetectThreshold)(JNIEnv *env, jclass cls, jlong handle, jintArray resultCode) {
    fail(env, resultCode);
    return 0.0f;
}
FN(void, setDetectThreshold)(JNIEnv *env, jclass cls, jlong handle, jfloat threshold, jintArray resultCode) {
    fail(env, resultCode);
}
FN(void, cvFaceDestroyDetector)(JNIEnv *env, jclass cls, jlong handle) {}

/* Attributes */
FN(jlong, cvFaceCreateAttribute)(JNIEnv *env, jclass cls, jstring modelPath, jint config) { return 0; }
FN(jobject, cvFaceAttributeInts)(JNIEnv *env, jclass cls, jlong handle, jintArray image, jint pixelFormat,
        jint width, jint height, jint stride, jobject faceInfo, jintArray resultCode) {
    fail(env, resultCode);
    return NULL;
}
FN(jobject, cvFaceAttributeBytes)(JNIEnv *env, jclass cls, jlong handle, jbyteArray image, jint pixelFormat,
        jint width, jint height, jint stride, jobject faceInfo, jintArray resultCode) {
    fail(env, resultCode);
    return NULL;
}
FN(void, cvFaceDestroyAttribute)(JNIEnv *env, jclass cls, jlong handle) {}

/* Verification (features) */
FN(jlong, cvFaceCreateVerify)(JNIEnv *env, jclass cls, jstring modelPath) { return 0; }
FN(jbyteArray, cvFaceGetFeatureBytes)(JNIEnv *env, jclass cls, jlong handle, jbyteArray image, jint pixelFormat,
        jint width, jint height, jint stride, jobject faceInfo, jintArray resultCode) {
    fail(env, resultCode);
    return NULL;
}
FN(jbyteArray, cvFaceGetFeatureInts)(JNIEnv *env, jclass cls, jlong handle, jintArray image, jint pixelFormat,
        jint width, jint height, jint stride, jobject faceInfo, jintArray resultCode) {
    fail(env, resultCode);
    return NULL;
}
FN(jfloat, cvFaceCompareFeature)(JNIEnv *env, jclass cls, jlong handle, jbyteArray feature1, jbyteArray feature2,
        jintArray resultCode) {
    fail(env, resultCode);
    return 0.0f;
}
FN(jstring, cvGetModelVersion)(JNIEnv *env, jclass cls, jlong handle) { return NULL; }
FN(jstring, cvGetVersion)(JNIEnv *env, jclass cls, jlong handle) { return NULL; }
FN(void, cvFaceDestroyVerify)(JNIEnv *env, jclass cls, jlong handle) {}

/* Clustering */
FN(jlong, cvFaceCreateCluster)(JNIEnv *env, jclass cls, jstring modelDir) { return 0; }
FN(void, cvFaceCluster)(JNIEnv *env, jclass cls, jlong handle, jobjectArray features, jintArray group,
        jintArray resultCode) {
    fail(env, resultCode);
}
FN(void, breakCluster)(JNIEnv *env, jclass cls, jlong handle) {}
FN(void, getRepresentative)(JNIEnv *env, jclass cls, jlong handle, jint clusterId, jint count, jintArray indexes,
        jintArray resultCode) {
    fail(env, resultCode);
}
FN(void, getNoneRepresentative)(JNIEnv *env, jclass cls, jlong handle, jint clusterId, jint count,
        jintArray indexes, jintArray resultCode) {
    fail(env, resultCode);
}
FN(void, getClusterQualityScore)(JNIEnv *env, jclass cls, jlong handle, jfloatArray qualityScores,
        jintArray resultCode) {
    fail(env, resultCode);
}
FN(void, setClusterPasserByThreshold)(JNIEnv *env, jclass cls, jlong handle, jint value, jintArray resultCode) {
    fail(env, resultCode);
}
FN(void, setClusterGoodPicThreshold)(JNIEnv *env, jclass cls, jlong handle, jfloat value, jintArray resultCode) {
    fail(env, resultCode);
}
FN(void, setClusterAffinityThreshold)(JNIEnv *env, jclass cls, jlong handle, jfloat value, jintArray resultCode) {
    fail(env, resultCode);
}
FN(void, setClusterQualityThreshold)(JNIEnv *env, jclass cls, jlong handle, jfloat value, jintArray resultCode) {
    fail(env, resultCode);
}
FN(void, loadFaceAgeThreshold)(JNIEnv *env, jclass cls, jlong handle, jintArray ages, jintArray resultCode) {
    fail(env, resultCode);
}
FN(void, loadQualityThreshold)(JNIEnv *env, jclass cls, jlong handle, jfloatArray thresholds, jintArray resultCode) {
    fail(env, resultCode);
}
FN(void, cvFaceDestroyCluster)(JNIEnv *env, jclass cls, jlong handle) {}

/* Video clustering */
FN(jint, cvVideoFaceCreateCluster)(JNIEnv *env, jclass cls, jstring modelPath, jstring licensePath,
        jstring license) {
    return CV_E_LICENSE;
}
FN(jint, cvGetVideoKeyFrameCount)(JNIEnv *env, jclass cls, jstring videoPath) { return 0; }
FN(void, cvGetVideoSize)(JNIEnv *env, jclass cls, jstring videoPath, jintArray size) {}
FN(void, cvGetVideoKeyFrameBuffer)(JNIEnv *env, jclass cls, jstring videoPath, jobject frame, jlong timeVideo,
        jint timeOffset) {}
FN(jobjectArray, cvVideoFaceCluster)(JNIEnv *env, jclass cls, jstring videoPath, jint clustering,
        jintArray faceCount) {
    return NULL;
}
FN(jobjectArray, cvVideoFragmentCluster)(JNIEnv *env, jclass cls, jstring videoPath,
        jlongArray fragmentTimes, jint segmentCount, jintArray resultCode) {
    fail(env, resultCode);
    return NULL;
}
FN(void, breakVideoCluster)(JNIEnv *env, jclass cls) {}
FN(void, cvVideoFaceDestroyCluster)(JNIEnv *env, jclass cls) {}

/* Evaluation */
FN(jint, faceBrightEvaluate)(JNIEnv *env, jclass cls, jbyteArray image, jint format, jint width, jint stride,
        jint height, jint imageHeight, jint startX, jint startY, jint clipWidth, jint clipHeight) {
    return -1;
}
