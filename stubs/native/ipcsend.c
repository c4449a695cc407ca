/*
 * STAND-IN for the modem's IPC library (the device's native library is not to be had here).
 * It defines the one JNI entry that IpcSendHelper declares and, instead of sending the payload to
 * the modem, appends it as one line of hex to the file that the system property
 * "ipcsend.stub.out" names. It returns the number of bytes taken.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL Java_com_samsung_android_ipcsend_IpcSendHelper_sendIpcToCp(
    JNIEnv *env, jobject self, jbyteArray data, jint size) {
  jclass system = (*env)->FindClass(env, "java/lang/System");
  jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                    "(Ljava/lang/String;)Ljava/lang/String;");
  jstring out = (jstring)(*env)->CallStaticObjectMethod(env, system, getProperty,
                                                        (*env)->NewStringUTF(env, "ipcsend.stub.out"));
  if (data == NULL) return -1;
  jsize length = (*env)->GetArrayLength(env, data);
  if (size < 0 || size > length) size = length;
  if (out == NULL) return size;
  const char *path = (*env)->GetStringUTFChars(env, out, NULL);
  jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
  FILE *file = fopen(path, "a");
  if (file != NULL) {
    for (jint i = 0; i < size; i++) fprintf(file, "%02x", (unsigned char)bytes[i]);
    fputc('\n', file);
    fclose(file);
  }
  (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
  (*env)->ReleaseStringUTFChars(env, out, path);
  return size;
}
