/*
 * Stand-in for the plug-in's native half, which the browser loaded together with the plug-in
 * (mellatix.tango.structures.LocalBase declares these methods native). Only the methods that
 * the project calls are here:
 *   getLocalPort    the local port for applications: TANGO_LOCAL_PORT, or 4444 when unset
 *                   (0 lets the system choose a free port, -1 for a value that is no number)
 *   audioAvailable  1 when the machine has a sound device (/dev/snd), else 0
 *   runApplication  starts the command line through /bin/sh with aid, gid, uid and the local
 *                   port appended, in that order, and does not wait for it
 */
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

JNIEXPORT jint JNICALL
Java_mellatix_tango_structures_LocalBase_getLocalPort(JNIEnv *env, jobject self)
{
    const char *s = getenv("TANGO_LOCAL_PORT");
    char *end;
    long port;

    if (s == NULL || *s == '\0')
        return 4444;
    port = strtol(s, &end, 10);
    return (*end != '\0' || port < 0 || port > 65535) ? -1 : (jint) port;
}

JNIEXPORT jint JNICALL
Java_mellatix_tango_structures_LocalBase_audioAvailable(JNIEnv *env, jobject self)
{
    return access("/dev/snd", F_OK) == 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL
Java_mellatix_tango_structures_LocalBase_runApplication(JNIEnv *env, jobject self,
        jstring commandline, jint aid, jint gid, jint uid, jint localport)
{
    const char *cmd = (*env)->GetStringUTFChars(env, commandline, NULL);
    size_t len;
    char *line;
    char *argv[4];
    pid_t pid;
    int rc;

    if (cmd == NULL)
        return -1;
    len = strlen(cmd) + 64;
    line = malloc(len);
    if (line == NULL) {
        (*env)->ReleaseStringUTFChars(env, commandline, cmd);
        return -1;
    }
    /* the trailing '&' lets the shell return at once; the application goes on without it */
    snprintf(line, len, "%s %d %d %d %d &", cmd, (int) aid, (int) gid, (int) uid, (int) localport);
    (*env)->ReleaseStringUTFChars(env, commandline, cmd);

    argv[0] = "sh";
    argv[1] = "-c";
    argv[2] = line;
    argv[3] = NULL;
    rc = posix_spawn(&pid, "/bin/sh", NULL, NULL, argv, environ);
    if (rc == 0)
        waitpid(pid, NULL, 0);
    free(line);
    return rc == 0 ? 0 : -1;
}
