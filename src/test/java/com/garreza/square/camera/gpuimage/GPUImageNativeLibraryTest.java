/*
 * Checks that GPUImageNativeLibrary's two converters turn one NV21 frame into pixels whose
 * channels match the usual YUV-to-RGB formulas, give or take one step. The ARGB output keeps red,
 * green and blue from high byte to low. The RGBA output keeps red in the low byte. Both are
 * expected to have full alpha.
 */
package com.garreza.square.camera.gpuimage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GPUImageNativeLibraryTest {
	@Test
	public void convertsNv21FrameToArgbAndRgba() {
		// 4x2 pixels: a different Y in each pixel, then one V,U pair for each of the two 2x2 blocks
		byte[] yuv = {60, 90, (byte) 150, (byte) 180, 70, 100, (byte) 160, (byte) 200,
				(byte) 200, 90, 60, (byte) 180};
		int[] argb = new int[8];
		int[] rgba = new int[8];
		GPUImageNativeLibrary.YUVtoARBG(yuv, 4, 2, argb);
		GPUImageNativeLibrary.YUVtoRBGA(yuv, 4, 2, rgba);
		for (int i = 0; i < 8; i++) {
			// Finds the chroma pair for the pixel's column: columns 0 and 1 give block 0, columns
			// 2 and 3 give block 1, and both rows share it. For example, i = 6 is column 2, so
			// block 1, reading V from yuv[10] and U from yuv[11].
			int block = i % 4 / 2;
			int y = yuv[i] & 0xFF, v = (yuv[8 + 2 * block] & 0xFF) - 128, u = (yuv[9 + 2 * block] & 0xFF) - 128;
			// Pixel 0 has y = 60, v = 200 - 128 = 72 and u = 90 - 128 = -38. That gives red 60 +
			// 100.944 → 161, green 60 + 13.077 - 51.418 → 22, and blue 60 - 67.336, which clamps
			// to 0.
			long[] expected = {clamp(y + 1.402 * v), clamp(y - 0.344136 * u - 0.714136 * v), clamp(y + 1.772 * u), 255};
			int[] fromArgb = {argb[i] >> 16 & 0xFF, argb[i] >> 8 & 0xFF, argb[i] & 0xFF, argb[i] >>> 24};
			int[] fromRgba = {rgba[i] & 0xFF, rgba[i] >> 8 & 0xFF, rgba[i] >> 16 & 0xFF, rgba[i] >>> 24};
			for (int channel = 0; channel < 4; channel++) {
				// The delta of 1 allows rounding in the converter to differ from Math.round here.
				assertEquals("ARGB pixel " + i, expected[channel], fromArgb[channel], 1);
				assertEquals("RGBA pixel " + i, expected[channel], fromRgba[channel], 1);
			}
		}
	}

	private static long clamp(double value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
