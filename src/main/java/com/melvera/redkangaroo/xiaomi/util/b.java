package com.melvera.redkangaroo.xiaomi.util;

import android.opengl.GLES10;

import com.a.a.b.a.e;
import com.a.a.b.a.h;
import com.a.a.b.e.a_2;

/**
 * Computes target sizes, sample sizes and scales for decoding images.
 */
public final class b {
	private static final int MAX_TEXTURE_SIZE = 2048;
	private static e maxTextureSize;

	private b() {
	}

	static {
		int[] maxTextureSizeArray = new int[1];
		// 3379 = GL_MAX_TEXTURE_SIZE
		GLES10.glGetIntegerv(3379, maxTextureSizeArray, 0);
		// The array starts at zero, so if the query writes nothing the limit is 2048; a smaller
		// reported size is also raised to 2048.
		int max = Math.max(maxTextureSizeArray[0], 2048);
		maxTextureSize = new e(max, max);
	}

	/** Uses the view's size, falling back to the default size for any side that is not positive. */
	public static e a(a_2 imageView, e defaultSize) {
		int width = imageView.a();
		if (width <= 0) {
			width = defaultSize.a();
		}

		int height = imageView.b();
		if (height <= 0) {
			height = defaultSize.b();
		}

		return new e(width, height);
	}

	/**
	 * Decode sample size. The power-of-two loop doubles from 1, measured on half the image size:
	 * FIT_INSIDE keeps going while either side exceeds the target, CROP only while both do. A
	 * 4000x3000 image into 500x500 with FIT_INSIDE gives 4, or max(8, 6) = 8 without
	 * powerOf2Scale. Never returns less than 1.
	 */
	public static int a(e imageSize, e targetSize, h viewScaleType, boolean powerOf2Scale) {
		int w = imageSize.a();
		int h = imageSize.b();
		int targetWidth = targetSize.a();
		int targetHeight = targetSize.b();
		int scale = 1;
		int originalWidth;
		int originalHeight;
		switch(viewScaleType) {
		case FIT_INSIDE:
			if(powerOf2Scale) {
				originalWidth = w / 2;

				for(originalHeight = h / 2; originalWidth / scale > targetWidth || originalHeight / scale > targetHeight; scale *= 2) {
					;
				}
			} else {
				scale = Math.max(w / targetWidth, h / targetHeight);
			}
			break;
		case CROP:
			if(powerOf2Scale) {
				originalWidth = w / 2;

				for(originalHeight = h / 2; originalWidth / scale > targetWidth && originalHeight / scale > targetHeight; scale *= 2) {
					;
				}
			} else {
				scale = Math.min(w / targetWidth, h / targetHeight);
			}
		}

		if(scale < 1) {
			scale = 1;
		}

		return scale;
	}

	/** Smallest sample size that keeps the image within the maximum texture size. */
	public static int a(e imageSize) {
		int originalWidth = imageSize.a();
		int originalHeight = imageSize.b();
		int maxWidth = maxTextureSize.a();
		int maxHeight = maxTextureSize.b();
		// Rounds up, so a 5000-pixel side against a 2048 limit needs ceil(2.44) = 3.
		int widthScale = (int)Math.ceil((float)originalWidth / (float)maxWidth);
		int heightScale = (int)Math.ceil((float)originalHeight / (float)maxHeight);
		return Math.max(widthScale, heightScale);
	}

	/**
	 * Fits one target side to the image's aspect ratio, then returns targetWidth / w, or 1.
	 * Without stretch it scales only when the fitted target is smaller on both sides. With stretch
	 * it scales when the fitted target differs on both sides. A 1000x500 image into 200x200 with
	 * FIT_INSIDE fits to 200x100 and returns 0.2.
	 */
	public static float b(e imageSize, e targetSize, h viewScaleType, boolean stretch) {
		int w = imageSize.a();
		int h = imageSize.b();
		int targetWidth = targetSize.a();
		int targetHeight = targetSize.b();
		float widthScale = (float)w / (float)targetWidth;
		float heightScale = (float)h / (float)targetHeight;
		if((viewScaleType != com.a.a.b.a.h.FIT_INSIDE || widthScale < heightScale) && (viewScaleType != com.a.a.b.a.h.CROP || widthScale >= heightScale)) {
			targetWidth = (int)((float)w / heightScale);
		} else {
			targetHeight = (int)((float)h / widthScale);
		}

		float scale;
		if((stretch || targetWidth >= w || targetHeight >= h) && (!stretch || targetWidth == w || targetHeight == h)) {
			scale = 1.0F;
		} else {
			scale = (float)targetWidth / (float)w;
		}

		return scale;
	}
}
