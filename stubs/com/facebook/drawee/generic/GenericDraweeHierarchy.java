/*
 * Stands in for Fresco's com.facebook.drawee.generic.GenericDraweeHierarchy: how a drawee shows its
 * image (fade, rounding, placeholder and failure images), read by PipelineDraweeController.
 */
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;

public class GenericDraweeHierarchy {

	private final int fadeDuration;
	private final RoundingParams roundingParams;
	private final Drawable placeholderImage;
	private final Drawable failureImage;

	GenericDraweeHierarchy(GenericDraweeHierarchyBuilder builder) {
		fadeDuration = builder.fadeDuration;
		roundingParams = builder.roundingParams;
		placeholderImage = builder.placeholderImage;
		failureImage = builder.failureImage;
	}

	public int getFadeDuration() {
		return fadeDuration;
	}

	public RoundingParams getRoundingParams() {
		return roundingParams;
	}

	public Drawable getPlaceholderImage() {
		return placeholderImage;
	}

	public Drawable getFailureImage() {
		return failureImage;
	}
}
