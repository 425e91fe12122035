/*
 * G.711 for com.beltavan.audio.G711. len is the number of samples: PCM_data holds len 16-bit
 * little-endian samples (2 * len bytes) and ADPCM_data len G.711 bytes. ANum picks the law: 0 is
 * mu-law, any other value A-law.
 */
#include <jni.h>

/* The segment of value, where segment seg ends at ((first_end + 1) << seg) - 1. */
static int segment(int value, int first_end)
{
	int seg = 0;
	while (seg < 8 && value > ((first_end + 1) << seg) - 1)
		seg++;
	return seg;
}

static unsigned char linear_to_alaw(int pcm)
{
	int mask = 0xD5, seg, value = pcm >> 3;
	if (value < 0) {
		mask = 0x55;
		value = -value - 1;
	}
	seg = segment(value, 0x1F);
	if (seg >= 8)
		return 0x7F ^ mask;
	return ((seg << 4) | ((value >> (seg < 2 ? 1 : seg)) & 0xF)) ^ mask;
}

static int alaw_to_linear(unsigned char alaw)
{
	int seg, value;
	alaw ^= 0x55;
	value = (alaw & 0xF) << 4;
	seg = (alaw & 0x70) >> 4;
	value += seg == 0 ? 8 : 0x108;
	if (seg > 1)
		value <<= seg - 1;
	return (alaw & 0x80) ? value : -value;
}

static unsigned char linear_to_ulaw(int pcm)
{
	int mask = 0xFF, seg, value = pcm >> 2;
	if (value < 0) {
		mask = 0x7F;
		value = -value;
	}
	if (value > 8159)
		value = 8159;
	value += 0x84 >> 2;
	seg = segment(value, 0x3F);
	if (seg >= 8)
		return 0x7F ^ mask;
	return ((seg << 4) | ((value >> (seg + 1)) & 0xF)) ^ mask;
}

static int ulaw_to_linear(unsigned char ulaw)
{
	int value;
	ulaw = ~ulaw;
	value = (((ulaw & 0xF) << 3) + 0x84) << ((ulaw & 0x70) >> 4);
	return (ulaw & 0x80) ? 0x84 - value : value - 0x84;
}

JNIEXPORT void JNICALL Java_com_beltavan_audio_G711_G711Encoder(JNIEnv *env, jclass cls,
		jbyteArray PCM_data, jbyteArray ADPCM_data, jint len, jint ANum)
{
	jbyte *pcm = (*env)->GetByteArrayElements(env, PCM_data, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, ADPCM_data, NULL);
	for (int i = 0; i < len; i++) {
		int sample = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
		out[i] = ANum ? linear_to_alaw(sample) : linear_to_ulaw(sample);
	}
	(*env)->ReleaseByteArrayElements(env, PCM_data, pcm, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, ADPCM_data, out, 0);
}

JNIEXPORT void JNICALL Java_com_beltavan_audio_G711_G711Decoder(JNIEnv *env, jclass cls,
		jbyteArray ADPCM_data, jbyteArray PCM_data, jint len, jint ANum)
{
	jbyte *in = (*env)->GetByteArrayElements(env, ADPCM_data, NULL);
	jbyte *pcm = (*env)->GetByteArrayElements(env, PCM_data, NULL);
	for (int i = 0; i < len; i++) {
		int sample = ANum ? alaw_to_linear(in[i]) : ulaw_to_linear(in[i]);
		pcm[2 * i] = sample & 0xFF;
		pcm[2 * i + 1] = (sample >> 8) & 0xFF;
	}
	(*env)->ReleaseByteArrayElements(env, ADPCM_data, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, PCM_data, pcm, 0);
}
