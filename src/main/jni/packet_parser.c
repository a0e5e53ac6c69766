/*
 * Native side of the packet codec and of SimpleVPN's descriptor calls. compress and decompress run
 * LZO1X (minilzo, built as liblzo-static.so) over direct ByteBuffers, which the Java callers fill
 * and read from position 0.
 */
#include <jni.h>
#include <fcntl.h>
#include <unistd.h>

#include "minilzo.h"

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    if (lzo_init() != LZO_E_OK)
        return JNI_ERR;
    return JNI_VERSION_1_6;
}

/*
 * Compresses srcLength bytes of src into dst. Returns the compressed length, or -1 when the worst
 * case for that input would not fit dst.
 */
JNIEXPORT jint JNICALL Java_com_telreren_simple_core_LocalPacketEncoder_compress(JNIEnv *env, jobject thiz, jobject src, jint srcLength, jobject dst)
{
    lzo_align_t wrkmem[(LZO1X_1_MEM_COMPRESS + sizeof(lzo_align_t) - 1) / sizeof(lzo_align_t)];
    lzo_uint outLength = 0;

    if (srcLength + srcLength / 16 + 64 + 3 > (*env)->GetDirectBufferCapacity(env, dst))
        return -1;
    lzo1x_1_compress((*env)->GetDirectBufferAddress(env, src), (lzo_uint) srcLength,
                     (*env)->GetDirectBufferAddress(env, dst), &outLength, wrkmem);
    return (jint) outLength;
}

/*
 * Decompresses length bytes of src into dest. Returns the decompressed length, or a negative LZO
 * error code when the input is malformed or its output would not fit dest.
 */
JNIEXPORT jint JNICALL Java_com_telreren_simple_core_RemotePacketDecoder_decompress(JNIEnv *env, jobject thiz, jobject src, jint length, jobject dest)
{
    lzo_uint outLength = (lzo_uint) (*env)->GetDirectBufferCapacity(env, dest);
    int result = lzo1x_decompress_safe((*env)->GetDirectBufferAddress(env, src), (lzo_uint) length,
                                       (*env)->GetDirectBufferAddress(env, dest), &outLength, NULL);
    if (result != LZO_E_OK)
        return result;
    return (jint) outLength;
}

/* Clears O_NONBLOCK on the descriptor, so reads of the interface wait for a packet. */
JNIEXPORT void JNICALL Java_com_telreren_simple_SimpleVPN_makeFdBlocking(JNIEnv *env, jobject thiz, jint fd)
{
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) & ~O_NONBLOCK);
}

JNIEXPORT void JNICALL Java_com_telreren_simple_SimpleVPN_close(JNIEnv *env, jobject thiz, jint fd)
{
    close(fd);
}
