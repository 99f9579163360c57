/*
 * Stands in for Fresco's com.facebook.drawee.generic.GenericDraweeHierarchyBuilder. The default fade
 * is Fresco's 300 ms.
 */
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class GenericDraweeHierarchyBuilder {

	int fadeDuration = 300;
	RoundingParams roundingParams;
	Drawable placeholderImage;
	Drawable failureImage;

	/**
	 * The resources are ignored here; Fresco's builder keeps them to load images given as resource
	 * ids.
	 */
	public GenericDraweeHierarchyBuilder(Resources resources) {
	}

	public GenericDraweeHierarchyBuilder setFadeDuration(int fadeDuration) {
		this.fadeDuration = fadeDuration;
		return this;
	}

	public GenericDraweeHierarchyBuilder setRoundingParams(RoundingParams roundingParams) {
		this.roundingParams = roundingParams;
		return this;
	}

	public GenericDraweeHierarchyBuilder setPlaceholderImage(Drawable placeholderDrawable) {
		this.placeholderImage = placeholderDrawable;
		return this;
	}

	public GenericDraweeHierarchyBuilder setFailureImage(Drawable failureDrawable) {
		this.failureImage = failureDrawable;
		return this;
	}

	public GenericDraweeHierarchy build() {
		return new GenericDraweeHierarchy(this);
	}
}
