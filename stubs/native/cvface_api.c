/*
 * Stand-in for the face vendor's engine library "cvface_api", which the app loads before its JNI
 * library "jni_cvface_api" (see jni_cvface_api.c). The engine itself is not available: this
 * library only lets the load succeed, so that the JNI stand-in answers every call with the SDK's
 * failure (licences refused, no engine handles).
 */
int cvface_api_stand_in_loaded(void) {
    return 0;
}
