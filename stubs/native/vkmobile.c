/*
 * Stand-in for the app's native voice engine "vkmobile", which cannot be had here. It keeps one
 * engine state, {"connected":…,"muted":…}, and answers every call with it as JSON:
 * "join" connects (the UI's side joins a room), "set" takes {"muted":true|false}, "leave" and
 * "quit" disconnect, "state" only reads. An unknown call answers {"error":"unknown call"}.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdlib.h>

static int connected;
static int muted;

static char *copy_bytes(JNIEnv *env, jbyteArray array) {
    jsize len = (*env)->GetArrayLength(env, array);
    char *text = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, array, 0, len, (jbyte *) text);
    text[len] = 0;
    return text;
}

/* The boolean after "key": in a JSON object, or -1 when the key or a boolean is missing. */
static int json_bool(const char *json, const char *key) {
    const char *at = strstr(json, key);
    if (!at) return -1;
    at += strlen(key);
    while (*at == ' ' || *at == ':') at++;
    if (strncmp(at, "true", 4) == 0) return 1;
    if (strncmp(at, "false", 5) == 0) return 0;
    return -1;
}

JNIEXPORT void JNICALL Java_net_welvino_app_VkNative_init(JNIEnv *env, jobject self, jobject ctx) {
    connected = 0;
    muted = 0;
}

JNIEXPORT jbyteArray JNICALL Java_net_welvino_app_VkNative_call(JNIEnv *env, jobject self, jbyteArray bits, jbyteArray value) {
    char *name = copy_bytes(env, bits);
    char *args = copy_bytes(env, value);
    char answer[64];
    int known = 1;
    if (strcmp(name, "join") == 0) {
        connected = 1;
    } else if (strcmp(name, "set") == 0) {
        int m = json_bool(args, "\"muted\"");
        if (m >= 0) muted = m;
    } else if (strcmp(name, "leave") == 0 || strcmp(name, "quit") == 0) {
        connected = 0;
    } else if (strcmp(name, "state") != 0) {
        known = 0;
    }
    if (known) {
        snprintf(answer, sizeof answer, "{\"connected\":%s,\"muted\":%s}", connected ? "true" : "false", muted ? "true" : "false");
    } else {
        snprintf(answer, sizeof answer, "{\"error\":\"unknown call\"}");
    }
    free(name);
    free(args);
    jsize len = (jsize) strlen(answer);
    jbyteArray result = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) answer);
    return result;
}
