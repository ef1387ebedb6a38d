package com.garmetro.android.weatherforecast;

import android.graphics.Bitmap;

public class Util {

	/** The bitmap scaled to width by height. */
	public static Bitmap resizeBitmap(Bitmap bitmap, Integer width, Integer height) {
		// Passing true filters the scaled pixels, which smooths the result.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
