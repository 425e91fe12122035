/*
 * IMA ADPCM for com.beltavan.audio.MyADPCM. len is the number of samples: the PCM side holds len
 * 16-bit little-endian samples (2 * len bytes), the code side (len + 1) / 2 bytes, two 4-bit codes a
 * byte, the first in the low nibble. Encoder and decoder each keep their state between calls until
 * their reset.
 */
#include <jni.h>

static const int index_table[16] = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };

static const int step_table[89] = {
	7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66,
	73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449,
	494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272,
	2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493,
	10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
};

struct state {
	int predicted;
	int index;
};

static struct state encoder, decoder;

/* Applies code to the state as the decoder does, so encoder and decoder stay in step. */
static int update(struct state *st, int code)
{
	int step = step_table[st->index];
	int diff = step >> 3;
	if (code & 4) diff += step;
	if (code & 2) diff += step >> 1;
	if (code & 1) diff += step >> 2;
	st->predicted += (code & 8) ? -diff : diff;
	if (st->predicted > 32767) st->predicted = 32767;
	if (st->predicted < -32768) st->predicted = -32768;
	st->index += index_table[code];
	if (st->index < 0) st->index = 0;
	if (st->index > 88) st->index = 88;
	return st->predicted;
}

static int encode(int sample)
{
	int step = step_table[encoder.index];
	int diff = sample - encoder.predicted, code = 0;
	if (diff < 0) {
		code = 8;
		diff = -diff;
	}
	if (diff >= step) { code |= 4; diff -= step; }
	if (diff >= step >> 1) { code |= 2; diff -= step >> 1; }
	if (diff >= step >> 2) code |= 1;
	update(&encoder, code);
	return code;
}

JNIEXPORT void JNICALL Java_com_beltavan_audio_MyADPCM_ADPCMEncode(JNIEnv *env, jclass cls,
		jbyteArray s, jint len, jbyteArray code)
{
	jbyte *pcm = (*env)->GetByteArrayElements(env, s, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, code, NULL);
	for (int i = 0; i < len; i++) {
		int nibble = encode((short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)));
		out[i / 2] = (i % 2) ? (out[i / 2] & 0x0F) | (nibble << 4) : nibble;
	}
	(*env)->ReleaseByteArrayElements(env, s, pcm, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, code, out, 0);
}

JNIEXPORT void JNICALL Java_com_beltavan_audio_MyADPCM_ADPCMDecode(JNIEnv *env, jclass cls,
		jbyteArray code, jint len, jbyteArray decoded)
{
	jbyte *in = (*env)->GetByteArrayElements(env, code, NULL);
	jbyte *pcm = (*env)->GetByteArrayElements(env, decoded, NULL);
	for (int i = 0; i < len; i++) {
		int sample = update(&decoder, (in[i / 2] >> ((i % 2) * 4)) & 0x0F);
		pcm[2 * i] = sample & 0xFF;
		pcm[2 * i + 1] = (sample >> 8) & 0xFF;
	}
	(*env)->ReleaseByteArrayElements(env, code, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, decoded, pcm, 0);
}

JNIEXPORT void JNICALL Java_com_beltavan_audio_MyADPCM_ResetADPCMEncode(JNIEnv *env, jclass cls)
{
	encoder.predicted = 0;
	encoder.index = 0;
}

JNIEXPORT void JNICALL Java_com_beltavan_audio_MyADPCM_ResetADPCMDecode(JNIEnv *env, jclass cls)
{
	decoder.predicted = 0;
	decoder.index = 0;
}
