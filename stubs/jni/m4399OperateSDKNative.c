/*
 * Stand-in for the operate SDK's native library m4399OperateSDKNative, which is not shipped here.
 * Its one method, TaskMerge.applyPatch, applies an xdelta3 patch; this replacement hands the work
 * to Debian's xdelta3 program: xdelta3 -d -f -s old patch new. It returns xdelta3's exit status,
 * 0 on success, or -1 when the program cannot be run.
 */
#include <jni.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL
Java_cn_m4399_operate_upgrade_TaskMerge_applyPatch(JNIEnv *env, jclass clazz,
                                                   jstring patchFile, jstring oldFile, jstring newFile) {
    const char *patch = (*env)->GetStringUTFChars(env, patchFile, NULL);
    const char *old = (*env)->GetStringUTFChars(env, oldFile, NULL);
    const char *target = (*env)->GetStringUTFChars(env, newFile, NULL);
    int status = -1;

    pid_t pid = fork();
    if (pid == 0) {
        execlp("xdelta3", "xdelta3", "-d", "-f", "-s", old, patch, target, (char *) NULL);
        _exit(127);
    }
    if (pid > 0 && waitpid(pid, &status, 0) == pid) {
        status = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    } else {
        status = -1;
    }

    (*env)->ReleaseStringUTFChars(env, patchFile, patch);
    (*env)->ReleaseStringUTFChars(env, oldFile, old);
    (*env)->ReleaseStringUTFChars(env, newFile, target);
    return status;
}
