/*
 * Stand-in for the native bridge libtransfer.so that ships with the Unity build: TransferMono.call
 * opens the named module, looks the named function up and calls it with the string; when either
 * fails, it logs why and returns.
 */
#include <dlfcn.h>
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_peltevan_senki_TransferMono_call(JNIEnv *env, jobject self,
        jstring module, jstring method, jstring args) {
    const char *module_path = (*env)->GetStringUTFChars(env, module, NULL);
    const char *method_name = (*env)->GetStringUTFChars(env, method, NULL);
    const char *text = (*env)->GetStringUTFChars(env, args, NULL);
    void *handle = dlopen(module_path, RTLD_LAZY);
    void (*function)(const char *) = handle ? (void (*)(const char *)) dlsym(handle, method_name) : NULL;
    if (function) {
        function(text);
    } else {
        fprintf(stderr, "transfer: %s(%s) not called: %s\n", method_name, text, dlerror());
    }
    (*env)->ReleaseStringUTFChars(env, module, module_path);
    (*env)->ReleaseStringUTFChars(env, method, method_name);
    (*env)->ReleaseStringUTFChars(env, args, text);
}
