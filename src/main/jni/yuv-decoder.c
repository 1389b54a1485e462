/*
 * Native YUV-to-RGB routines of GPUImageNativeLibrary: a camera preview frame in NV21 (width*height bytes
 * of Y, then one V,U pair for each 2x2 block of pixels) becomes width*height pixels, with the ITU-R BT.601
 * full-range conversion in 16.16 fixed point, each channel clamped to 0..255 and alpha 255.
 */
#include <jni.h>

static int clamp(int v) {
	return v < 0 ? 0 : v > 255 ? 255 : v;
}

/* rgba != 0: bytes R, G, B, A in memory (little-endian 0xAABBGGRR); else Android's ARGB 0xAARRGGBB. */
static void convert(JNIEnv *env, jbyteArray yuv, jint width, jint height, jintArray out, int rgba) {
	jbyte *frame = (*env)->GetByteArrayElements(env, yuv, NULL);
	jint *pixels = (*env)->GetIntArrayElements(env, out, NULL);
	const unsigned char *luma = (const unsigned char *) frame;
	const unsigned char *chroma = luma + width * height;
	for (int y = 0; y < height; y++) {
		for (int x = 0; x < width; x++) {
			const unsigned char *vu = chroma + (y / 2) * width + (x & ~1);
			int Y = luma[y * width + x] << 16, V = vu[0] - 128, U = vu[1] - 128;
			int r = clamp((Y + 91881 * V + 32768) >> 16);
			int g = clamp((Y - 22554 * U - 46802 * V + 32768) >> 16);
			int b = clamp((Y + 116130 * U + 32768) >> 16);
			pixels[y * width + x] = (jint) (0xFF000000u | (rgba ? b << 16 | g << 8 | r : r << 16 | g << 8 | b));
		}
	}
	(*env)->ReleaseIntArrayElements(env, out, pixels, 0);
	(*env)->ReleaseByteArrayElements(env, yuv, frame, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_garreza_square_camera_gpuimage_GPUImageNativeLibrary_YUVtoRBGA(
		JNIEnv *env, jclass clazz, jbyteArray yuv, jint width, jint height, jintArray out) {
	convert(env, yuv, width, height, out, 1);
}

JNIEXPORT void JNICALL Java_com_garreza_square_camera_gpuimage_GPUImageNativeLibrary_YUVtoARBG(
		JNIEnv *env, jclass clazz, jbyteArray yuv, jint width, jint height, jintArray out) {
	convert(env, yuv, width, height, out, 0);
}
