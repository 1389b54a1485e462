package com.garreza.square.camera.gpuimage;

/**
 * Native YUV to RGB conversion routines.
 * 
 */
public class GPUImageNativeLibrary {
	// Load the native library
	static {
		// Runs on first use of the class; a missing library throws UnsatisfiedLinkError.
		System.loadLibrary("com.tppm.photo.frames.template.gpuimage-library");
	}

	// Native methods
	public static native void YUVtoRBGA(byte[] yuv, int width, int height,
			int[] out);
	public static native void YUVtoARBG(byte[] yuv, int width, int height,
			int[] out);
}
