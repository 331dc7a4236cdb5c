/*
 * Size arithmetic for decoding images, using Universal Image Loader types. It picks the target
 * size from a view, computes a power-of-two or plain sample size, finds the minimum sample size
 * that fits the GL texture limit, and works out a final scale after decoding. The texture limit is
 * queried once in a static initialiser and shared by all calls.
 */
package com.melvera.redkangaroo.xiaomi.util;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Computes target sizes, sample sizes and scales for decoding images.
 */
public final class ImageSizeUtils {
	private static final int MAX_TEXTURE_SIZE = 2048;
	/**
	 * Square, with both sides at the same limit. It is set once by the static block and only read
	 * afterwards.
	 */
	private static ImageSize maxTextureSize;

	private ImageSizeUtils() {
	}

	static {
		int[] maxTextureSizeArray = new int[1];
		// Runs when the class is first loaded, on whichever thread touches the class first.
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSizeArray, 0);
		// The array starts at zero, so if the query writes nothing the limit is 2048; a smaller
		// reported size is also raised to 2048.
		int max = Math.max(maxTextureSizeArray[0], MAX_TEXTURE_SIZE);
		maxTextureSize = new ImageSize(max, max);
	}

	/** Uses the view's size, falling back to the default size for any side that is not positive. */
	public static ImageSize defineTargetSizeForView(ImageAware imageView, ImageSize defaultSize) {
		int width = imageView.getWidth();
		// Each side falls back on its own, so a 300x0 view with a 480x800 default gives 300x800.
		if (width <= 0) {
			width = defaultSize.getWidth();
		}

		int height = imageView.getHeight();
		if (height <= 0) {
			height = defaultSize.getHeight();
		}

		return new ImageSize(width, height);
	}

	/**
	 * Decode sample size. The power-of-two loop doubles from 1, measured on half the image size:
	 * FIT_INSIDE keeps going while either side exceeds the target, CROP only while both do. A
	 * 4000x3000 image into 500x500 with FIT_INSIDE gives 4, or max(8, 6) = 8 without
	 * powerOf2Scale. Never returns less than 1.
	 */
	public static int computeImageSampleSize(ImageSize imageSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale) {
		int w = imageSize.getWidth();
		int h = imageSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();
		int scale = 1;
		int originalWidth;
		int originalHeight;
		switch(viewScaleType) {
		case FIT_INSIDE:
			if(powerOf2Scale) {
				originalWidth = w / 2;

				// The comparisons use integer division. For 1000x800 into 200x200 the halves are
				// 500x400; scales 1 and 2 still exceed the target (500 and 250 > 200), and at 4
				// both sides fit (125 and 100), so the loop stops at 4.
				for(originalHeight = h / 2; originalWidth / scale > targetWidth || originalHeight / scale > targetHeight; scale *= 2) {
					;
				}
			} else {
				// Integer division truncates, so 1000x800 into 300x300 gives max(3, 2) = 3. A zero
				// target side throws an ArithmeticException.
				scale = Math.max(w / targetWidth, h / targetHeight);
			}
			break;
		case CROP:
			if(powerOf2Scale) {
				originalWidth = w / 2;

				// With && the loop stops as soon as one side fits, so the other side stays larger
				// and the image can fill the view before cropping. For 1000x800 into 200x300 the
				// halves are 500x400, and at scale 2 the height is 200, which is not above 300, so
				// the result is 2.
				for(originalHeight = h / 2; originalWidth / scale > targetWidth && originalHeight / scale > targetHeight; scale *= 2) {
					;
				}
			} else {
				// Taking the minimum leaves the side with the larger ratio to be cropped, so
				// 1000x800 into 300x300 gives min(3, 2) = 2.
				scale = Math.min(w / targetWidth, h / targetHeight);
			}
		}

		// Reached when the image is smaller than the target, e.g. 100 / 300 = 0 without
		// powerOf2Scale, or when the scale type matched neither case.
		if(scale < 1) {
			scale = 1;
		}

		return scale;
	}

	/** Smallest sample size that keeps the image within the maximum texture size. */
	public static int computeMinImageSampleSize(ImageSize imageSize) {
		int originalWidth = imageSize.getWidth();
		int originalHeight = imageSize.getHeight();
		int maxWidth = maxTextureSize.getWidth();
		int maxHeight = maxTextureSize.getHeight();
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
	public static float computeImageScale(ImageSize imageSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch) {
		int w = imageSize.getWidth();
		int h = imageSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();
		float widthScale = (float)w / (float)targetWidth;
		float heightScale = (float)h / (float)targetHeight;
		// Chooses which side to refit. FIT_INSIDE refits the width only when the width ratio is
		// smaller, CROP only when it is at least as large, and any other type always refits the
		// width. For 1000x500 into 200x200 with CROP the ratios are 5 and 2.5, so the width
		// becomes 1000 / 2.5 = 400.
		if((viewScaleType != ViewScaleType.FIT_INSIDE || widthScale < heightScale) && (viewScaleType != ViewScaleType.CROP || widthScale >= heightScale)) {
			targetWidth = (int)((float)w / heightScale);
		} else {
			targetHeight = (int)((float)h / widthScale);
		}

		float scale;
		// Without stretch, a refitted target at least as large as the image on either side keeps
		// 1, so the image is never enlarged. With stretch, 1 is kept only when a side already
		// matches exactly. The CROP example above gives 400 / 1000 = 0.4.
		if((stretch || targetWidth >= w || targetHeight >= h) && (!stretch || targetWidth == w || targetHeight == h)) {
			scale = 1.0F;
		} else {
			scale = (float)targetWidth / (float)w;
		}

		return scale;
	}
}
