/* native-lib.c: the project's own JNI MP3 encoder (libmp3lame) behind com.nortetra.utils.Mp3Utils.wav2mp3. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <lame/lame.h>

/* Return codes: 0 ok, 1 bad args, 2 can't open input, 3 not a PCM16 WAV,
   4 can't open output, 5 lame init failure, 6 encode/write error. */
enum { OK = 0, E_ARGS, E_IN, E_WAV, E_OUT, E_LAME, E_ENC };
#define FRAMES 4096

static unsigned rd16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static unsigned long rd32(const unsigned char *p) {
    return (unsigned long)p[0] | ((unsigned long)p[1] << 8) | ((unsigned long)p[2] << 16) | ((unsigned long)p[3] << 24);
}

/* Walks the RIFF chunks; leaves fp at the start of the sample data. */
static int read_wav_header(FILE *fp, int *rate, int *channels, unsigned long *data_len) {
    unsigned char h[16];
    int have_fmt = 0;
    if (fread(h, 1, 12, fp) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) return E_WAV;
    for (;;) {
        unsigned long size;
        if (fread(h, 1, 8, fp) != 8) return E_WAV;           /* no data chunk found */
        size = rd32(h + 4);
        if (!memcmp(h, "fmt ", 4)) {
            if (size < 16 || fread(h, 1, 16, fp) != 16) return E_WAV;
            if (rd16(h) != 1 || rd16(h + 14) != 16) return E_WAV;   /* PCM, 16-bit only */
            *channels = (int)rd16(h + 2);
            *rate = (int)rd32(h + 4);
            if ((*channels != 1 && *channels != 2) || *rate <= 0) return E_WAV;
            have_fmt = 1;
            size -= 16;
        } else if (!memcmp(h, "data", 4)) {
            if (!have_fmt) return E_WAV;
            /* streaming writers leave 0 or 0xFFFFFFFF: read to end of file */
            *data_len = (size == 0 || size == 0xFFFFFFFFUL) ? (unsigned long)-1 : size;
            return OK;
        }
        if (fseek(fp, (long)(size + (size & 1)), SEEK_CUR)) return E_WAV;  /* chunks are word aligned */
    }
}

static int encode(const char *in_path, const char *out_path, int kbps) {
    unsigned char raw[FRAMES * 4], mp3[FRAMES * 5 / 4 + 7200];
    short pcm[FRAMES * 2];
    int rate = 0, channels = 0, rc = OK, n;
    unsigned long left = 0;
    lame_global_flags *gf;
    FILE *out, *in = fopen(in_path, "rb");
    if (!in) return E_IN;
    if ((rc = read_wav_header(in, &rate, &channels, &left)) != OK) { fclose(in); return rc; }
    if (!(out = fopen(out_path, "ab"))) { fclose(in); return E_OUT; }   /* append: chunks form one stream */
    if (!(gf = lame_init())) { fclose(in); fclose(out); return E_LAME; }
    lame_set_in_samplerate(gf, rate);
    lame_set_num_channels(gf, channels);
    lame_set_mode(gf, channels == 1 ? MONO : JOINT_STEREO);
    lame_set_brate(gf, kbps);
    lame_set_VBR(gf, vbr_off);
    lame_set_write_id3tag_automatic(gf, 0);   /* no ID3 tags ... */
    lame_set_bWriteVbrTag(gf, 0);             /* ... and no Xing/Info frame: plain MPEG frames only */
    if (lame_init_params(gf) < 0) { lame_close(gf); fclose(in); fclose(out); return E_LAME; }

    while (rc == OK && left > 0) {
        size_t want = sizeof raw, got, i;
        if (left < want) want = left;
        want -= want % (size_t)(2 * channels);        /* whole sample frames only */
        if (want == 0 || (got = fread(raw, 1, want, in)) == 0) break;
        got -= got % (size_t)(2 * channels);
        left -= got;
        for (i = 0; i < got / 2; i++) pcm[i] = (short)rd16(raw + 2 * i);
        if (channels == 1) n = lame_encode_buffer(gf, pcm, NULL, (int)(got / 2), mp3, (int)sizeof mp3);
        else n = lame_encode_buffer_interleaved(gf, pcm, (int)(got / 4), mp3, (int)sizeof mp3);
        if (n < 0 || fwrite(mp3, 1, (size_t)n, out) != (size_t)n) rc = E_ENC;
    }
    if (rc == OK) {
        n = lame_encode_flush(gf, mp3, (int)sizeof mp3);
        if (n < 0 || fwrite(mp3, 1, (size_t)n, out) != (size_t)n) rc = E_ENC;
    }
    lame_close(gf);
    fclose(in);
    if (fclose(out) != 0 && rc == OK) rc = E_ENC;
    return rc;
}

JNIEXPORT jint JNICALL Java_com_nortetra_utils_Mp3Utils_wav2mp3(JNIEnv *env, jclass cls, jobjectArray argv) {
    const char *args[8] = { 0 };
    jstring js[8] = { 0 };
    jsize argc, i;
    int rc = E_ARGS, kbps = 128, pos = 1;
    (void)cls;
    if (!argv || (argc = (*env)->GetArrayLength(env, argv)) < 3 || argc > 8) return E_ARGS;
    for (i = 0; i < argc; i++) {   /* argv[0] is the program name, ignored */
        js[i] = (jstring)(*env)->GetObjectArrayElement(env, argv, i);
        if (!js[i] || !(args[i] = (*env)->GetStringUTFChars(env, js[i], NULL))) goto done;
    }
    while (pos < argc && args[pos][0] == '-') {
        if (strcmp(args[pos], "-b") != 0 || pos + 1 >= argc) goto done;   /* only -b <kbps> */
        kbps = atoi(args[pos + 1]);
        if (kbps <= 0) goto done;
        pos += 2;
    }
    if (argc - pos == 2) rc = encode(args[pos], args[pos + 1], kbps);
done:
    for (i = 0; i < 8; i++) {
        if (args[i]) (*env)->ReleaseStringUTFChars(env, js[i], args[i]);
        if (js[i]) (*env)->DeleteLocalRef(env, js[i]);
    }
    return rc;
}
