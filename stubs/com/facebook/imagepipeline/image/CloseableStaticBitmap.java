/*
 * Stands in for Fresco's com.facebook.imagepipeline.image.CloseableStaticBitmap: the decoded bitmap
 * that ControllerListener.onFinalImageSet receives as its image info.
 */
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

public class CloseableStaticBitmap implements ImageInfo {

	private final Bitmap bitmap;

	public CloseableStaticBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getUnderlyingBitmap() {
		return bitmap;
	}

	@Override
	public int getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getHeight() {
		return bitmap.getHeight();
	}
}
