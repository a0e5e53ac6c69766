/*
 * Stand-in for the TUN device Android's VpnService.Builder.establish() gives: a packet socketpair
 * (SOCK_SEQPACKET keeps each packet whole), its two ends put in place of two open descriptors.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/socket.h>

static int fdOf(JNIEnv *env, jobject fd) {
    jclass c = (*env)->GetObjectClass(env, fd);
    return (*env)->GetIntField(env, fd, (*env)->GetFieldID(env, c, "fd", "I"));
}

/* Makes appSide and deviceSide the two ends of a new packet socketpair; 0, or -errno. */
JNIEXPORT jint JNICALL Java_com_telreren_simple_host_ShadowTunBuilder_pair(JNIEnv *env, jclass cls,
        jobject appSide, jobject deviceSide) {
    int sv[2];
    if (socketpair(AF_UNIX, SOCK_SEQPACKET, 0, sv) < 0)
        return -errno;
    if (dup3(sv[0], fdOf(env, appSide), O_CLOEXEC) < 0 || dup3(sv[1], fdOf(env, deviceSide), O_CLOEXEC) < 0) {
        int e = errno;
        close(sv[0]);
        close(sv[1]);
        return -e;
    }
    close(sv[0]);
    close(sv[1]);
    return 0;
}
