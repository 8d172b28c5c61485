/*
 * LzoPack's native library lzo: packs and unpacks files with LZO1X (Debian's liblzo2).
 *
 * A packed file is the original length as 4 bytes, big-endian, followed by the LZO1X data.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <lzo/lzo1x.h>

#define PACK_ERR_READ (-1)
#define PACK_ERR_WRITE (-2)
#define PACK_ERR_DATA (-3)

static unsigned char *readFile(const char *path, size_t *len)
{
    FILE *f = fopen(path, "rb");
    unsigned char *data = NULL;
    long size;
    if (f == NULL) {
        return NULL;
    }
    if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
        data = malloc(size + 1);
        if (data != NULL && fread(data, 1, size, f) != (size_t) size) {
            free(data);
            data = NULL;
        }
        *len = size;
    }
    fclose(f);
    return data;
}

static int writeFile(const char *path, const unsigned char *head, size_t headLen,
        const unsigned char *data, size_t len)
{
    FILE *f = fopen(path, "wb");
    int ok;
    if (f == NULL) {
        return PACK_ERR_WRITE;
    }
    ok = fwrite(head, 1, headLen, f) == headLen && fwrite(data, 1, len, f) == len;
    return fclose(f) == 0 && ok ? 0 : PACK_ERR_WRITE;
}

static int pack(const unsigned char *in, size_t len, const char *outPath, int level)
{
    unsigned char head[4] = { len >> 24, len >> 16, len >> 8, len };
    lzo_uint outLen = len + len / 16 + 64 + 3;
    unsigned char *out = malloc(outLen);
    void *work = malloc(level >= 7 ? LZO1X_999_MEM_COMPRESS : LZO1X_1_MEM_COMPRESS);
    int ret = PACK_ERR_DATA;
    if (out != NULL && work != NULL) {
        int r = level >= 7 ? lzo1x_999_compress(in, len, out, &outLen, work)
                : lzo1x_1_compress(in, len, out, &outLen, work);
        if (r == LZO_E_OK) {
            ret = writeFile(outPath, head, sizeof(head), out, outLen);
        }
    }
    free(out);
    free(work);
    return ret;
}

static int unpack(const unsigned char *in, size_t len, const char *outPath)
{
    lzo_uint origLen;
    lzo_uint outLen;
    unsigned char *out;
    int ret = PACK_ERR_DATA;
    if (len < 4) {
        return PACK_ERR_DATA;
    }
    origLen = (lzo_uint) in[0] << 24 | (lzo_uint) in[1] << 16 | (lzo_uint) in[2] << 8 | in[3];
    outLen = origLen;
    out = malloc(origLen + 1);
    if (out != NULL && lzo1x_decompress_safe(in + 4, len - 4, out, &outLen, NULL) == LZO_E_OK
            && outLen == origLen) {
        ret = writeFile(outPath, NULL, 0, out, outLen);
    }
    free(out);
    return ret;
}

/* mode 0 packs inpath into outpath (level 1 to 6: fast, 7 to 9: best); mode 1 unpacks it. */
JNIEXPORT jint JNICALL Java_com_elravo_writependemo_LzoPack_native_1lzopack(JNIEnv *env, jclass cls,
        jstring inpath, jstring outpath, jint level, jint mode)
{
    const char *inPath = (*env)->GetStringUTFChars(env, inpath, NULL);
    const char *outPath = (*env)->GetStringUTFChars(env, outpath, NULL);
    size_t len = 0;
    unsigned char *in = readFile(inPath, &len);
    int ret = PACK_ERR_READ;
    if (in != NULL && lzo_init() == LZO_E_OK) {
        ret = mode == 0 ? pack(in, len, outPath, level) : mode == 1 ? unpack(in, len, outPath) : PACK_ERR_DATA;
    }
    free(in);
    (*env)->ReleaseStringUTFChars(env, inpath, inPath);
    (*env)->ReleaseStringUTFChars(env, outpath, outPath);
    return ret;
}
