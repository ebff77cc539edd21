/*
 * Stand-in for the classifier vendor's engine library "stmobile_classifier", which the app loads
 * before its JNI library "jni_classifier_api" (see jni_classifier_api.c). The engine itself is
 * not available: this library only lets the load succeed, so that the JNI stand-in answers every
 * call with the SDK's failure (licence refused, no classifier handle).
 */
int stmobile_classifier_stand_in_loaded(void) {
    return 0;
}
