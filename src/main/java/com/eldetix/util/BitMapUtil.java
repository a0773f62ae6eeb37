/*
 * Decodes an image file at a power-of-two reduced size chosen from the requested dimensions.
 */
package com.eldetix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 本地图片按需要的大小缩小后解码，避免大图占用过多内存.
 */
public class BitMapUtil {

	/**
	 * 解码 filePath 的图片，采样到不小于 reqWidth x reqHeight 的最小尺寸
	 */
	public static Bitmap getBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(filePath, options);

		int inSampleSize = 1;
		// Doubles the sample size while halving again would still meet both targets. A 4000x3000
		// file with 1000x750 requested goes 1, 2, 4 and stops, decoding at 1000x750.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
