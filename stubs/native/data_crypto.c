/*
 * Stand-in for the vendor's native library "data_crypto" (loaded by
 * com.taltato.gallery.media.DataCrypto): answers getAESKey() with a key of its own, 16 random
 * bytes (from /dev/urandom) made on first use and kept in <app files dir>/data_crypto.key, so the
 * encrypted hidden-media info stays readable for the app's lifetime. The key is Base64, as the
 * Java side decodes it. Nothing of the original library is reproduced and nothing hidden is
 * decoded.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define KEY_BYTES 16

static unsigned char process_key[KEY_BYTES];
static int process_key_ready = 0;

/* Absolute path of the application's files dir, via ActivityThread.currentApplication(). */
static int files_dir(JNIEnv *env, char *out, size_t size) {
    jclass thread_class = (*env)->FindClass(env, "android/app/ActivityThread");
    if (thread_class == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jmethodID current = (*env)->GetStaticMethodID(env, thread_class, "currentApplication",
                                                  "()Landroid/app/Application;");
    if (current == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jobject application = (*env)->CallStaticObjectMethod(env, thread_class, current);
    if ((*env)->ExceptionCheck(env) || application == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jclass context_class = (*env)->GetObjectClass(env, application);
    jmethodID get_files_dir = (*env)->GetMethodID(env, context_class, "getFilesDir", "()Ljava/io/File;");
    jobject dir = get_files_dir ? (*env)->CallObjectMethod(env, application, get_files_dir) : NULL;
    if ((*env)->ExceptionCheck(env) || dir == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jclass file_class = (*env)->GetObjectClass(env, dir);
    jmethodID get_path = (*env)->GetMethodID(env, file_class, "getAbsolutePath", "()Ljava/lang/String;");
    jstring path = get_path ? (jstring) (*env)->CallObjectMethod(env, dir, get_path) : NULL;
    if ((*env)->ExceptionCheck(env) || path == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    int ok = chars != NULL && strlen(chars) + 1 < size;
    if (ok) {
        strcpy(out, chars);
    }
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, path, chars);
    }
    return ok;
}

static int random_bytes(unsigned char *out, size_t count) {
    FILE *random = fopen("/dev/urandom", "rb");
    if (random == NULL) {
        return 0;
    }
    size_t read = fread(out, 1, count, random);
    fclose(random);
    return read == count;
}

/* The key kept in the files dir, made there on first use; else one key for this process. */
static int load_key(JNIEnv *env, unsigned char *key) {
    char dir[4096];
    char path[4200];
    if (files_dir(env, dir, sizeof(dir))) {
        mkdir(dir, 0700);
        snprintf(path, sizeof(path), "%s/data_crypto.key", dir);
        FILE *in = fopen(path, "rb");
        if (in != NULL) {
            size_t read = fread(key, 1, KEY_BYTES, in);
            fclose(in);
            if (read == KEY_BYTES) {
                return 1;
            }
        }
        if (!random_bytes(key, KEY_BYTES)) {
            return 0;
        }
        FILE *out = fopen(path, "wb");
        if (out != NULL) {
            fwrite(key, 1, KEY_BYTES, out);
            fclose(out);
        }
        return 1;
    }
    if (!process_key_ready) {
        if (!random_bytes(process_key, KEY_BYTES)) {
            return 0;
        }
        process_key_ready = 1;
    }
    memcpy(key, process_key, KEY_BYTES);
    return 1;
}

static void base64(const unsigned char *in, size_t length, char *out) {
    static const char alphabet[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t o = 0;
    for (size_t i = 0; i < length; i += 3) {
        unsigned int block = in[i] << 16;
        if (i + 1 < length) block |= in[i + 1] << 8;
        if (i + 2 < length) block |= in[i + 2];
        out[o++] = alphabet[(block >> 18) & 63];
        out[o++] = alphabet[(block >> 12) & 63];
        out[o++] = i + 1 < length ? alphabet[(block >> 6) & 63] : '=';
        out[o++] = i + 2 < length ? alphabet[block & 63] : '=';
    }
    out[o] = '\0';
}

JNIEXPORT jstring JNICALL Java_com_taltato_gallery_media_DataCrypto_getAESKey(JNIEnv *env, jclass clazz) {
    (void) clazz;
    unsigned char key[KEY_BYTES];
    char text[((KEY_BYTES + 2) / 3) * 4 + 1];
    if (!load_key(env, key)) {
        jclass error = (*env)->FindClass(env, "java/lang/IllegalStateException");
        if (error != NULL) {
            (*env)->ThrowNew(env, error, "data_crypto: no random source for the key");
        }
        return NULL;
    }
    base64(key, KEY_BYTES, text);
    return (*env)->NewStringUTF(env, text);
}
