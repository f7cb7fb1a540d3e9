/*
 * Stand-in for the native library ndkMethods: the real one hides the app's keys. This one holds
 * none; each getter returns an empty string.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL Java_il_co_calrivia_base_BaseEncryption_encryptionKey(JNIEnv *env, jclass c) { return empty(env); }
JNIEXPORT jstring JNICALL Java_il_co_calrivia_base_BaseEncryption_accessKeyId(JNIEnv *env, jclass c) { return empty(env); }
JNIEXPORT jstring JNICALL Java_il_co_calrivia_base_BaseEncryption_secretKey(JNIEnv *env, jclass c) { return empty(env); }
JNIEXPORT jstring JNICALL Java_il_co_calrivia_base_BaseEncryption_bucketName(JNIEnv *env, jclass c) { return empty(env); }
