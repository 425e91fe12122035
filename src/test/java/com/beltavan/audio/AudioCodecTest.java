/*
 * Round-trips a generated sine wave through the G711 coder, for both values of its law argument,
 * and through the ADPCM coder. Each decoded sample must stay within an error bound. The ADPCM test
 * also encodes twice with a reset before each run and expects identical bytes, which checks that
 * the reset returns the encoder to its starting state.
 */
package com.beltavan.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AudioCodecTest {
	private static final int SAMPLES = 800;

	/** 100 ms of a 440 Hz sine at 8 kHz, 16-bit little-endian. */
	private static byte[] sine() {
		byte[] pcm = new byte[2 * SAMPLES];
		for (int i = 0; i < SAMPLES; i++) {
			int sample = (int) (12000 * Math.sin(2 * Math.PI * 440 * i / 8000));
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		return pcm;
	}

	private static int sample(byte[] pcm, int i) {
		// Masking the low byte stops its sign from spreading, and the short cast restores
		// negatives. For example, bytes 0x30 and 0xD4 give 0xD430, which is -11216.
		return (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
	}

	/** Each sample after the first skip comes back within the codec's error: a share of its size plus a step. */
	private static void assertClose(byte[] expected, byte[] actual, int skip, double share, int step) {
		for (int i = skip; i < SAMPLES; i++) {
			int error = Math.abs(sample(expected, i) - sample(actual, i));
			// For example, with share 1/16 and step 16, a sample of 1600 may be off by up to 116.
			assertTrue("sample " + i + " off by " + error, error <= Math.abs(sample(expected, i)) * share + step);
		}
	}

	@Test
	public void g711BringsASineBackInBothLaws() {
		byte[] pcm = sine();
		for (int aNum = 0; aNum < 2; aNum++) {
			byte[] coded = new byte[SAMPLES];
			byte[] decoded = new byte[2 * SAMPLES];
			G711.G711Encoder(pcm, coded, SAMPLES, aNum);
			G711.G711Decoder(coded, decoded, SAMPLES, aNum);
			assertClose(pcm, decoded, 0, 1 / 16.0, 16);
		}
	}

	@Test
	public void adpcmBringsASineBackAndStartsOverAfterAReset() {
		byte[] pcm = sine();
		// The coded buffer holds half a byte per sample: 400 bytes for 800 samples.
		byte[] coded = new byte[SAMPLES / 2];
		byte[] decoded = new byte[2 * SAMPLES];
		MyADPCM.ResetADPCMEncode();
		MyADPCM.ResetADPCMDecode();
		MyADPCM.ADPCMEncode(pcm, SAMPLES, coded);
		MyADPCM.ADPCMDecode(coded, SAMPLES, decoded);
		// Skips the first 40 samples, then allows a flat error of up to 600 with no share of the
		// sample's size.
		assertClose(pcm, decoded, 40, 0, 600);

		byte[] again = new byte[SAMPLES / 2];
		MyADPCM.ResetADPCMEncode();
		MyADPCM.ADPCMEncode(pcm, SAMPLES, again);
		assertArrayEquals(coded, again);
	}
}
